package com.inet.designer.dialog.factur;

import com.inet.report.FormulaField;

import java.awt.Component;
import java.util.EventObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Custom cell editor using the {@link FacturMappingPanel}.
 */
public class FacturCellEditor extends AbstractCellEditor implements TableCellEditor {

    /** The edited row */
    private FacturRow row;

    /** The editor component */
    private FacturMappingPanel panel;

    /**
     * {@inheritDoc}
     * <b>Note:</b> The panel component will be created if the cell value holds an instance of {@link FacturRow} and
     * it represents a business term.</br>
     * The component will be initialized with the current state of the cell value.
     *
     * @return the panel component if the cell value represents a business term, a button for a business group in
     *         the source column, else {@code null}
     */
    @Override
    public @Nullable Component getTableCellEditorComponent( @Nonnull final JTable table, @Nonnull final Object value,
                                                            boolean isSelected, int rowIndex, int vColIndex )
    {
        // The value is cast without a check; the table model returns a FacturRow for columns 1 and
        // 2.
        row = (FacturRow)value;

        if( row.hasFieldType() ) {
            panel = new FacturMappingPanel( row, true );
            if( isSelected  ) {
                panel.setBackground( table.getSelectionBackground() );
            } else {
                panel.setBackground( table.getBackground() );
            }

            // The text for a formula field of type 13 and formula type 3 is its formula; for other
            // fields it is the field name.
            if( row.getMapping() != null && row.getMapping().getField()!= null) {
                String text = row.getMapping().getFieldRefName();
                if(row.getMapping()!=null && row.getMapping().getField()!= null && row.getMapping().getField().getType()==13 && ((FormulaField)row.getMapping().getField()).getFormulaType()==3 ) {
                    text = ( (FormulaField)row.getMapping().getField()).getFormula();
                }

                panel.setText(text);

            } else {

                panel.setText( "" );
            }

            return panel;

        } else if (vColIndex ==2 && row.getBusinessTermsText().startsWith( "BG" ) ) {
            BackgroundButton panel1 = new BackgroundButton( table, row, row.getNode().getModelNode().getNodeNumber()==0 );

            if( isSelected  ) {
                panel1.setBackground( table.getSelectionBackground() );
            } else {
                panel1.setBackground( table.getBackground() );
            }


            return panel1;
        }
        // Returning null for other rows leaves the cell without an editor component.
        return null;
    }

    /**
     * {@inheritDoc}
     * <b>Note:</b> The cell value must be an instance of {@link FacturRow} and it must have a valid mapping field.
     * If the mapping field is {@code null} this method returns {@code null}.
     *
     * @return the row of the created editor or {@code null} if no mapping available
     */
    @Override
    public @Nullable Object getCellEditorValue() {
       // Without a mapped field null is returned, which setCellValue treats as removing the
       // mapping.
       if(row !=null && row.getMapping() !=null && row.getMapping().getField() !=null ) {
           return row;
       }
        return null;
    }

    /**
     * {@inheritDoc}
     * <b>Note:</b> This method always returns {@code true} and has no further implications on the cell value.
     *
     * @return {@code true} in all cases
     */
    @Override
    public boolean isCellEditable( EventObject anEvent ) {
        // Any event, including a single click, starts editing.
        return true;
    }
}
