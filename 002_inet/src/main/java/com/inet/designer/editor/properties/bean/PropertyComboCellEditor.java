package com.inet.designer.editor.properties.bean;

import java.awt.Component;
import java.beans.PropertyEditor;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Is used to show a combo box with all possible tags.
 */
public class PropertyComboCellEditor extends DefaultCellEditor
{

    private PropertyEditor propertyEditor;

    /**
     * @param propertyEditor the editor that converts the values
     * @param box the combo box to show
     */
    public PropertyComboCellEditor( PropertyEditor propertyEditor, JComboBox box )
    {
        super( box );
        this.propertyEditor = propertyEditor;
    }

    /**
     * @param propertyEditor the editor whose tags are shown in the combo box
     */
    public PropertyComboCellEditor( PropertyEditor propertyEditor )
    {
        this( propertyEditor, new JComboBox( propertyEditor.getTags() ) );
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.DefaultCellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue()
    {
        // The value comes from the property editor, not the combo box, so it reflects the tag
        // chosen in stopCellEditing after conversion by the editor.
        return propertyEditor.getValue();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.DefaultCellEditor#stopCellEditing()
     */
    public boolean stopCellEditing()
    {
        JComboBox combo = (JComboBox)editorComponent;
        // This must run before super.stopCellEditing, because that call notifies listeners, and
        // they read getCellEditorValue, which in turn reads the property editor.
        Object item = combo.getSelectedItem();
        if( item instanceof String )
        {
            propertyEditor.setAsText( (String)item );
        }
        else
        {
            propertyEditor.setValue( item );
        }
        return super.stopCellEditing();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable,
     * java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
        // The property editor is loaded first so the combo box can preselect the tag text that
        // matches the current value.
        propertyEditor.setValue( value );
        JComboBox box = (JComboBox)getComponent();
        try
        {
            box.setSelectedItem( propertyEditor.getAsText() );
        }
        catch( ClassCastException e )
        {
            // This fallback is used when getAsText cannot handle the value's type; the box then
            // tries to select the raw value instead.
            box.setSelectedItem( value );
        }
        return super.getTableCellEditorComponent( table, value, isSelected, row, column );
    }

}
