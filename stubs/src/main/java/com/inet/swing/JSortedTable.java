/*
 * Stand-in for the Swing library's sortable table: a JTable whose model is wrapped in a TableSorter; a click on a
 * column header changes the sorting of that column.
 */
package com.inet.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A table that shows its model sorted through a {@link TableSorter}. {@link #getModel()} returns the sorter; the
 * selected rows that the table hands out and takes are rows of the unsorted model.
 */
public class JSortedTable extends JTable
{
    /**
     * Creates a table with an empty model.
     */
    public JSortedTable()
    {
        this( new DefaultTableModel() );
    }

    /**
     * Creates a table of a model.
     * @param model the unsorted model
     */
    public JSortedTable( TableModel model )
    {
        super( model instanceof TableSorter ? model : new TableSorter( model ) );
        getTableHeader().addMouseListener( new MouseAdapter()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseClicked( MouseEvent e )
            {
                int column = columnAtPoint( e.getPoint() );
                if( column >= 0 )
                {
                    column = convertColumnIndexToModel( column );
                    int status = getSorter().getSortingStatus( column );
                    getSorter().setSortingStatus( column, status == 1 ? -1 : 1 );
                }
            }
        } );
    }

    /**
     * {@inheritDoc} A model that is not a TableSorter is wrapped in one; once the table has a sorter, the sorter takes
     * it and keeps its sorting and comparators.
     */
    @Override
    public void setModel( TableModel model )
    {
        if( !( model instanceof TableSorter ) && getModel() instanceof TableSorter )
        {
            getSorter().setTableModel( model );
            return;
        }
        super.setModel( model instanceof TableSorter ? model : new TableSorter( model ) );
    }

    /**
     * Returns the sorter that is the model of this table.
     * @return the sorter
     */
    public TableSorter getSorter()
    {
        return (TableSorter)getModel();
    }

    /**
     * Returns the unsorted model that the sorter wraps.
     * @return the unsorted model
     */
    public TableModel getOriginalModel()
    {
        return getSorter().getTableModel();
    }

    /**
     * Returns the row of the unsorted model that a table row shows.
     * @param viewRow the table row
     * @return the model row
     */
    public int getModelRow( int viewRow )
    {
        return getSorter().modelIndex( viewRow );
    }

    /**
     * Returns the table row that shows a row of the unsorted model.
     * @param modelRow the model row
     * @return the table row
     */
    public int getViewRow( int modelRow )
    {
        return getSorter().viewIndex( modelRow );
    }

    /**
     * {@inheritDoc} The rows are rows of the unsorted model.
     */
    @Override
    public int[] getSelectedRows()
    {
        int[] rows = super.getSelectedRows();
        for( int i = 0; i < rows.length; i++ )
        {
            rows[i] = getModelRow( rows[i] );
        }
        return rows;
    }

    /**
     * {@inheritDoc} The row is a row of the unsorted model.
     */
    @Override
    public int getSelectedRow()
    {
        int row = super.getSelectedRow();
        return row < 0 ? row : getModelRow( row );
    }

    /**
     * {@inheritDoc} The rows are rows of the unsorted model.
     */
    @Override
    public void setRowSelectionInterval( int index0, int index1 )
    {
        super.setRowSelectionInterval( getViewRow( index0 ), getViewRow( index1 ) );
    }
}
