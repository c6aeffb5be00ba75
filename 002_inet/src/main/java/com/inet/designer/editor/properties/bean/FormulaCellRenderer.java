/*
 * Draws each formula cell as a button whose icon shows whether the property has a formula; the
 * same button instance is returned for every cell.
 */
package com.inet.designer.editor.properties.bean;

import com.inet.designer.DesignerApp;
import com.inet.report.FormulaField;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class FormulaCellRenderer extends JButton implements TableCellRenderer
{

    /**
     * Loaded once and shared by all renderers.
     */
    private static ImageIcon filledIcon = DesignerApp.getImageIcon( "formula2.gif" );

    private static ImageIcon emptyIcon = DesignerApp.getImageIcon( "formula.gif" );

    public FormulaCellRenderer()
    {
        setOpaque( true );
    }

    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                    int row, int column )
    {
        FormulaField field = (FormulaField)value;
        // A null formula and an empty one both get the empty icon; selection and focus do not
        // change the look.
        if( field != null && !field.isEmpty() )
        {
            setIcon( filledIcon );
        }
        else
        {
            setIcon( emptyIcon );
        }
        return this;
    }

}
