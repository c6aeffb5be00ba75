package com.inet.designer.swing.widgets;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Wrapper panel for easier usage of the {@link TableLayout} layout manager
 * and the show/hide of rows.
 */
public class TableLayoutPanel extends JPanel
{
    /**
     * Row sizes from construction. Reshown rows go back to these, not to any size set later.
     */
    private double[] originalRowSizes;

    /**
     * Defines the TableLayoutForPanel to use. The size of the Rows is defined here
     * in the Constructor
     * 
     * @param col The size of all colums
     * @param row The size of all rows
     */
    public TableLayoutPanel( double[] col, double[] row )
    {
        // The column sizes come first and the row sizes second, as TableLayout expects.
        this( new double[][] { col, row } );
    }

    /**
     * Defines the TableLayoutForPanel to use. The size of the row and column is defined here in
     * the Constructor
     * 
     * @param size double[][x][y] with x = {0,1}, [0][y] = colsum, [1][y] = rowsum.
     */
    public TableLayoutPanel( double[][] size )
    {
        // Called on super because setLayout below does nothing. The layout JPanel's own
        // constructor passes to setLayout is therefore never installed either.
        super.setLayout( new TableLayout( size ) );
        originalRowSizes = getTableLayout().getRow();
    }

    /**
     * Sets the horizontal gap between components in this layout
     * 
     * @param hgap the new horizontal gap to use in this layout
     */
    public void setHorizontalGap( int hgap )
    {
        getTableLayout().setHGap( hgap );
    }

    /**
     * Sets the vertival gap between components in this layout
     * 
     * @param vgap the new vertical gap to use in this layout
     */
    public void setVerticalGap( int vgap )
    {
        getTableLayout().setVGap( vgap );
    }

    /**
     * Sets the visibility state of the given rows.
     * 
     * @param visible the visibility state of the given rows.
     * @param rows the rows to set the visibility state.
     */
    public void setRowsVisible( boolean visible, int... rows )
    {
        TableLayout layout = getTableLayout();
        int rowCount = layout.getRow().length;
        // If the row count changed since construction, the stored sizes no longer line up by index
        // and the whole call does nothing.
        if( rowCount == originalRowSizes.length )
        {
            for( int rowIndex : rows )
            {
                // Indices outside the table are skipped without error.
                if( rowIndex >= 0 && rowIndex < rowCount )
                {
                    // A hidden row gets size 0. A shown row gets back its size from construction.
                    layout.setRow( rowIndex, visible ? originalRowSizes[rowIndex] : 0 );
                }
            }

            // Lays out at once so the change shows without waiting for a revalidate.
            layout.layoutContainer( this );
            repaint();
        }
    }

    /**
     * Sets the visibility of the given rows.
     * 
     * @param entries The rows which will be changed
     */
    public void setRowVisibilities( LayoutEntry... entries )
    {
        TableLayout layout = getTableLayout();
        int rowCount = layout.getRow().length;
        if( rowCount == originalRowSizes.length )
        {
            for( LayoutEntry entry : entries )
            {
                int rowIndex = entry.getRowIndex();
                if( rowIndex >= 0 && rowIndex < rowCount )
                {
                    // Same rules as setRowsVisible, but each row has its own state. If the same
                    // row is listed twice, the later entry wins.
                    layout.setRow( rowIndex, entry.isVisible() ? originalRowSizes[rowIndex] : 0 );
                }
            }

            layout.layoutContainer( this );
            repaint();
        }
    }

    /**
     * Returns the row of the given component.
     * 
     * @param comp the component to get the row.
     * @return the row of the given component. If no row can be retrieved -1 is returned.
     */
    public int getRowOf( Component comp )
    {
        TableLayoutConstraints constraints = getTableLayout().getConstraints( comp );
        // For a component spanning several rows this is the first row. A component not managed by
        // this layout gives -1.
        return constraints == null ? -1 : constraints.row1;
    }

    /**
     * Ignored, so the TableLayout cannot be replaced and the casts in getTableLayout always
     * succeed.
     */
    @Override
    public final void setLayout( LayoutManager mgr )
    {
        // the layout cannot be replaced
    }

    /**
     * Returns TableLayout
     * 
     * @return TableLayout
     */
    public TableLayout getTableLayout()
    {
        return (TableLayout)super.getLayout();
    }

    @Override
    public LayoutManager getLayout()
    {
        return getTableLayout();
    }

    /**
     * Layout entry is used for setting the new visbilities of the rows.
     * 
     * @see TableLayoutPanel#setRowVisibilities(LayoutEntry...)
     */
    public static class LayoutEntry
    {
        private int rowIndex;

        private boolean visible;

        /**
         * Instantiates a new layout entry with the given rowIndex and visbility.
         * 
         * @param rowIndex the row index. First row is 0.
         * @param visible if true the row will be visible otherwise hidden.
         */
        public LayoutEntry( int rowIndex, boolean visible )
        {
            // An entry cannot be changed after construction; build a new one to change a row's
            // state.
            this.rowIndex = rowIndex;
            this.visible = visible;
        }

        /**
         * The rowIndex. First row is 0.
         * 
         * @return the rowIndex.
         */
        public int getRowIndex()
        {
            return rowIndex;
        }

        /**
         * If true the row will be visible.
         * 
         * @return the visible state
         */
        public boolean isVisible()
        {
            return visible;
        }
    }

}
