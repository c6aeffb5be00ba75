/*
 * Renders a property value as text through its PropertyEditor, so a value with a custom editor
 * shows that editor's text instead of toString.
 */
package com.inet.designer.editor.properties.bean;

import com.inet.designer.util.DesignerLog;

import java.beans.PropertyEditor;

import javax.swing.table.DefaultTableCellRenderer;

public class PropertyCellRenderer extends DefaultTableCellRenderer
{

    private final PropertyEditor editor;

    public PropertyCellRenderer( PropertyEditor editor )
    {
        this.editor = editor;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
     */
    protected void setValue( Object value )
    {
        super.setValue( value );
        // The editor is given each rendered value before getAsText, so its state follows the cell
        // being drawn.
        editor.setValue( value );
        String stringValue = null;
        if( value instanceof String )
        {
            stringValue = (String)value;
        }
        else
        {
            try
            {
                stringValue = editor.getAsText();
            }
            catch( ClassCastException e )
            {
                DesignerLog.logDebug( e );
            }
        }
        if( stringValue != null && stringValue.length() != 0 )
        {
            setText( stringValue );
        }
        else
        {
            // Fallback when getAsText failed or gave no text; for example, an Integer 3 whose
            // editor returns "" is shown as "3".
            setText( value == null ? "" : value.toString() );
        }
    }

}
