/*
 * Stand-in for the Swing library's sorting table model: shows the rows of another table model sorted by columns.
 */
package com.inet.swing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted. Each column has a sorting status: 1 ascending, -1
 * descending, 0 unsorted; the columns are compared in the order in which they got a status.
 */
public class TableSorter extends AbstractTableModel
{
    private TableModel model;

    private final List<int[]> sorting = new ArrayList<int[]>();

    private final Map<Class<?>, Comparator<?>> comparators = new HashMap<Class<?>, Comparator<?>>();

    private int[] viewToModel;

    private int[] modelToView;

    /**
     * Creates a sorter of a model.
     * @param model the unsorted model
     */
    public TableSorter( TableModel model )
    {
        setTableModel( model );
    }

    /**
     * Returns the unsorted model.
     * @return the model
     */
    public TableModel getTableModel()
    {
        return model;
    }

    /**
     * Sets the unsorted model.
     * @param model the model
     */
    public void setTableModel( TableModel model )
    {
        this.model = model;
        model.addTableModelListener( e -> {
            clearIndexes();
            if( e.getFirstRow() == TableModelEvent.HEADER_ROW )
            {
                sorting.clear();
                fireTableStructureChanged();
            }
            else
            {
                fireTableDataChanged();
            }
        } );
        clearIndexes();
        fireTableStructureChanged();
    }

    private void clearIndexes()
    {
        viewToModel = null;
        modelToView = null;
    }

    /**
     * Returns the sorting status of a column.
     * @param column the column
     * @return 1 ascending, -1 descending, 0 unsorted
     */
    public int getSortingStatus( int column )
    {
        for( int[] s : sorting )
        {
            if( s[0] == column )
            {
                return s[1];
            }
        }
        return 0;
    }

    /**
     * Sets the sorting status of a column.
     * @param column the column
     * @param status 1 ascending, -1 descending, 0 unsorted
     */
    public void setSortingStatus( int column, int status )
    {
        for( int i = 0; i < sorting.size(); i++ )
        {
            if( sorting.get( i )[0] == column )
            {
                sorting.remove( i );
                break;
            }
        }
        if( status != 0 )
        {
            sorting.add( new int[] { column, status } );
        }
        clearIndexes();
        fireTableDataChanged();
    }

    /**
     * Sets the comparator for the values of a class.
     * @param type the class of the column values
     * @param comparator the comparator
     */
    public void setColumnComparator( Class<?> type, Comparator<?> comparator )
    {
        comparators.put( type, comparator );
        clearIndexes();
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private int compare( int row1, int row2 )
    {
        for( int[] s : sorting )
        {
            int column = s[0];
            Object o1 = model.getValueAt( row1, column );
            Object o2 = model.getValueAt( row2, column );
            int result;
            if( o1 == null || o2 == null )
            {
                result = o1 == o2 ? 0 : o1 == null ? -1 : 1;
            }
            else
            {
                Comparator comparator = comparators.get( model.getColumnClass( column ) );
                if( comparator != null )
                {
                    result = comparator.compare( o1, o2 );
                }
                else if( o1 instanceof Comparable && o1.getClass().isInstance( o2 ) )
                {
                    result = ( (Comparable)o1 ).compareTo( o2 );
                }
                else
                {
                    result = o1.toString().compareToIgnoreCase( o2.toString() );
                }
            }
            if( result != 0 )
            {
                return s[1] < 0 ? -result : result;
            }
        }
        return row1 - row2;
    }

    private int[] getViewToModel()
    {
        if( viewToModel == null )
        {
            int count = model.getRowCount();
            Integer[] rows = new Integer[count];
            for( int i = 0; i < count; i++ )
            {
                rows[i] = i;
            }
            if( !sorting.isEmpty() )
            {
                Arrays.sort( rows, this::compare );
            }
            viewToModel = new int[count];
            for( int i = 0; i < count; i++ )
            {
                viewToModel[i] = rows[i];
            }
        }
        return viewToModel;
    }

    /**
     * Returns the model row of a view row.
     * @param viewIndex the row in this model
     * @return the row in the unsorted model
     */
    public int modelIndex( int viewIndex )
    {
        int[] map = getViewToModel();
        return viewIndex < 0 || viewIndex >= map.length ? viewIndex : map[viewIndex];
    }

    /**
     * Returns the view row of a model row.
     * @param modelIndex the row in the unsorted model
     * @return the row in this model
     */
    public int viewIndex( int modelIndex )
    {
        if( modelToView == null )
        {
            int[] map = getViewToModel();
            modelToView = new int[map.length];
            for( int i = 0; i < map.length; i++ )
            {
                modelToView[map[i]] = i;
            }
        }
        return modelIndex < 0 || modelIndex >= modelToView.length ? modelIndex : modelToView[modelIndex];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRowCount()
    {
        return model.getRowCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnCount()
    {
        return model.getColumnCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColumnName( int column )
    {
        return model.getColumnName( column );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getColumnClass( int column )
    {
        return model.getColumnClass( column );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCellEditable( int row, int column )
    {
        return model.isCellEditable( modelIndex( row ), column );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt( int row, int column )
    {
        return model.getValueAt( modelIndex( row ), column );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValueAt( Object value, int row, int column )
    {
        model.setValueAt( value, modelIndex( row ), column );
    }
}
