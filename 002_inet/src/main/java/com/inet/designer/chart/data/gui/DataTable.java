package com.inet.designer.chart.data.gui;

import javax.swing.table.TableModel;

/**
 * The table of the chart's data fields. Its second column, the name of the summary, can be edited.
 */
public class DataTable extends FieldTable
{

    /**
     * Creates the table with the given model.
     * 
     * @param model the table model
     */
    public DataTable( TableModel model )
    {
        super( model );
    }

    /**
     * Only the name column, the second one, can be edited.
     * 
     * @param row the row
     * @param column the column
     * @return true for the name column
     */
    @Override
    public boolean isCellEditable( int row, int column )
    {
        // Converted to the model index so that the name column stays editable after the user moves
        // columns.
        return convertColumnIndexToModel( column ) == 1;
    }
}
