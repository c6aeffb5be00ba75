package com.inet.adhoc.client.page;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import com.inet.adhoc.base.model.ReportField;

/**
 * Table model whose rows can be inserted, removed and moved.
 */
public abstract class RowListModel extends AbstractTableModel
{

    /**
     * While locked, removeRow is not called from the table's delete column, and drops go through
     * insertDropped instead of insertRow.
     */
    private boolean locked;

    /**
     * Injects the value at the given row.
     *
     * @param row the row for injection
     * @param value the value to be injected
     */
    public abstract void insertRow( int row, Object value );

    /**
     * Removes and returns the value in the row.
     *
     * @param row the row to remove
     * @return the removed value
     */
    public abstract Object removeRow( int row );

    /**
     * Create the value for the given item.
     *
     * @param item the item created
     * @return a value or null if this item is not supported
     */
    public abstract Object toRowValue( ReportField item );

    /**
     * Replaces the value at the given row. A row equal to the row count replaces the last row.
     *
     * @param row the target row
     * @param value the value
     */
    public void insertDropped( int row, Object value )
    {
        int count = getRowCount();
        if( row == count )
        {
            row--;
        }
        if( 0 <= row && row < count )
        {
            removeRow( row );
            insertRow( row, value );
        }
    }

    /**
     * Mehtod to determine if the current cell is hoverable. A hoverable cell will receive a hover arrow.
     *
     * @param row the rows
     * @param col the column
     * @return returns false for default
     */
    public boolean isHoverable( int row, int col )
    {
        return false;
    }

    /**
     * the item for the given row position
     *
     * @param row the row
     * @return the item or null
     */
    public ReportField getItemAt( int row )
    {
        return null;
    }

    /**
     * move a row from one row to another
     *
     * @param startRow the current position
     * @param endRow the final position
     */
    public void moveRow( int startRow, int endRow )
    {
        // Equal or negative indices are a no-op. Upper bounds are not checked here.
        if( startRow == endRow || Math.min( startRow, endRow ) < 0 )
        {
            // invalid row
            return;
        }
        Object o = removeRow( startRow );
        // After removal, the rows below startRow shift up by one. Example: moving row 1 to drop
        // index 4 inserts at 3, which lands before the original row 4.
        if( endRow > startRow )
        {
            endRow--;
        }
        insertRow( endRow, o );
    }

    /**
     * Sets the locked flag of this model. While locked, rows can not be removed and dropped values replace existing
     * rows.
     *
     * @param locked the new locked flag
     */
    public void setLocked( boolean locked )
    {
        this.locked = locked;
        // cause a table update
        fireTableChanged( new TableModelEvent( this ) );
    }

    /**
     * request for locked flag
     *
     * @return true if the model is locked
     */
    public boolean isLocked()
    {
        return locked;
    }

}
