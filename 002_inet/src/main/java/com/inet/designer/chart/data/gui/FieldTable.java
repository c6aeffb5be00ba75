package com.inet.designer.chart.data.gui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table of the chart's data tab that lists fields, e.g. the group fields; fields are dropped on it.
 */
public class FieldTable extends JTable
{

    /**
     * Creates a table whose model is set later.
     */
    public FieldTable()
    {
        // JTable starts with an empty default model until setModel is called.
        super();
    }

    /**
     * Creates a table with the given model.
     * 
     * @param model the table model
     */
    public FieldTable( TableModel model )
    {
        super( model );
    }
}
