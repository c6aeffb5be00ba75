/*
 * Supplies the editor for Factur table cells. For a node whose model node has a type, it builds a
 * new FormulaMappingPanel filled with the linked field's text; for an untyped node it returns no
 * component. The node being edited is kept in currentNode, so getCellEditorValue can return it
 * when a field is linked and null when none is. FacturTableNode.setCellValue treats that null in
 * column 2 as clearing the link.
 */
package com.inet.designer.dialog.factur;

import com.inet.report.FormulaField;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Custom cell editor for factur table.
 */
public class FacturCellEditor extends AbstractCellEditor implements TableCellEditor
{
    private FacturTableNode currentNode;

    private FormulaMappingPanel editor;

    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
        // Only column 2 is editable, and its values are FacturTableNode wrappers; a new panel is
        // made for each edit.
        currentNode = (FacturTableNode)value;

        if( currentNode.hasType() )
        {
            editor = new FormulaMappingPanel( currentNode, true );

            if( isSelected )
            {
                editor.setBackground( table.getSelectionBackground() );
            }
            else
            {
                editor.setBackground( table.getBackground() );
            }

            if( currentNode.getFieldRef() != null && currentNode.getFieldRef().getField() != null )
            {
                String text = currentNode.getFieldRef().getFieldName();

                // A formula field with type code 13 and formula type 3 shows its formula text
                // instead of its reference name, the same rule FieldSelection.getDisplayText uses.
                if( currentNode.getFieldRef() != null && currentNode.getFieldRef().getField() != null
                        && currentNode.getFieldRef().getField().getType() == 13
                        && ((FormulaField)currentNode.getFieldRef().getField()).getFormulaType() == 3 )
                {
                    text = ((FormulaField)currentNode.getFieldRef().getField()).getFormula();
                }

                editor.setText( text );
            }
            else
            {
                editor.setText( "" );
            }

            return editor;
        }

        return null;
    }

    @Override
    public Object getCellEditorValue()
    {
        if(
                currentNode != null
                && currentNode.getFieldRef() != null
                && currentNode.getFieldRef().getField() != null )
        {
            return currentNode;
        }

        return null;
    }

    @Override
    public boolean isCellEditable( EventObject anEvent )
    {
        // Always true here, because JTable first asks the model's isCellEditable, which limits
        // editing to typed nodes in column 2.
        return true;
    }
}
