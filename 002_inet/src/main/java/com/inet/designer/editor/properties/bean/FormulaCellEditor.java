/*
 * Lets the formula column be edited through a button: pressing it ends editing, and the table's
 * following request for the editor value opens the formula dialog for the selected property. The
 * editing flag is set when the button is handed out, and it makes only that path open the dialog.
 */
package com.inet.designer.editor.properties.bean;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.report.Element;
import com.inet.report.FormulaField;
import com.inet.swing.LaF;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class FormulaCellEditor extends DefaultCellEditor
{
    protected JButton button;

    private boolean editing;

    private FormulaField formula;

    private PropertyTable table;

    private Element element;

    public FormulaCellEditor( JCheckBox box, PropertyTable table )
    {
        // The check box only serves the superclass constructor; the component actually shown is
        // the button.
        super( box );
        this.table = table;
        button = LaF.BUTTONFACTORY.createPlainButton( DesignerIcons.getIcon( "formula.gif" ) );
        button.setOpaque( true );
        button.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Fires the stop event without going through stopCellEditing, so the editing flag
                // is still set when the table reads the value.
                fireEditingStopped();
            }
        } );
    }

    public Component getTableCellEditorComponent( JTable aTable, Object value, boolean isSelected, int row, int column )
    {
        if( isSelected )
        {
            button.setForeground( aTable.getSelectionForeground() );
            button.setBackground( aTable.getSelectionBackground() );
        }
        else
        {
            button.setForeground( aTable.getForeground() );
            button.setBackground( aTable.getBackground() );
        }
        formula = (FormulaField)value;
        editing = true;
        return button;
    }

    public Object getCellEditorValue()
    {
        if( editing )
        {
            // Uses the table's selected row rather than the row being edited; the dialog's result
            // becomes the cell value.
            PropertyRow row = table.getPropertyModel().getRow( table.getSelectedRow() );
            formula = DesignerApp.dataModel.openPropertyFormulaDialog( formula, row.typeCode, element, row.value, row.name,
                    false );
        }
        editing = false;
        return formula;
    }

    /**
     * Sets the element that is passed to the formula dialog.
     * 
     * @param element the element
     */
    public void setElement( Element element )
    {
        this.element = element;
    }

    public boolean stopCellEditing()
    {
        // Cleared before the event fires, so a stop from elsewhere returns the stored formula
        // without opening the dialog.
        editing = false;
        return super.stopCellEditing();
    }

    protected void fireEditingStopped()
    {
        super.fireEditingStopped();
    }
}
