package com.inet.adhoc.client.page;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A {@link JPanel} class that provides a complete implementation of {@link TableLayout}.
 */
public class TableLayoutPanel extends JPanel
{

    /**
     * One row the table layout.<br>
     * It contains the information about the used values and if the row is weighted. (see {@link TableLayout
     * #TableLayout(double[][])}) An instance of the class is required as an parameter for the method {@link
     * TableLayoutPanel#setRowOptions(RowWeight...)}
     */
    public static class RowWeight
    {

        private int row;

        private boolean weighted;

        /**
         * Creates an object for one of table layout row.
         * @param row the index of the row.
         * @param weighted describes if the row is weighted or not.
         */
        public RowWeight( int row, boolean weighted )
        {
            this.row = row;
            this.weighted = weighted;
        }

        /**
         * Indicator which row should change the behavior to weighted or not weighted.
         * @return the row.
         */
        public int getRow2()
        {
            return row;
        }

        /**
         * Indicator if the row should be weighted or not.
         * @return true if the row should be weighted, otherwise false.
         */
        public boolean isWeighted()
        {
            return weighted;
        }
    }

    /**
     * Row sizes captured once at construction; every later restore of a weighted row reads from
     * this copy, so it must never be overwritten by setRowsStretch or setRowOptions.
     */
    private double[] originalRows;

    /**
     * Creates a {@link TableLayout}-Panel with row and columns layouts
     * @see TableLayout#TableLayout(double[][]) TableLayout(double[][])
     * @param col double-array for set the columns
     * @param row double-array for set the rows
     */
    public TableLayoutPanel( double[] col, double[] row )
    {
        this( new double[][] {col, row} );
    }

    /**
     * Creates an {@link TableLayout}-Panel
     * @see TableLayout#TableLayout(double[][]) TableLayout(double[][])
     * @param size is the two-dimensional array with the column and row info
     */
    public TableLayoutPanel( double[][] size )
    {
        // Goes through super because this class's own setLayout is a no-op; the TableLayout set
        // here is the only layout the panel ever has.
        super.setLayout( new TableLayout( size ) );
        // Must run after the layout is installed, since it reads the rows back from it.
        originalRows = getTableLayout().getRow();
    }

    /**
     * @see TableLayout#setHGap(int)
     * @param gap the horizontal gap.
     */
    public void setHorizontalGap( int gap )
    {
        getTableLayout().setHGap( gap );
    }

    /**
     * @see TableLayout#setVGap(int)
     * @param gap the vertical gap.
     */
    public void setVerticalGap( int gap )
    {
        getTableLayout().setVGap( gap );
    }

    /**
     * Set one or more rows with their stretch behavior changed.<br>
     * A row that is not weighted gets the size 0, a weighted row gets its original size back. Nothing is
     * changed if the row count of the layout differs from the original one.
     * @param weighted true if the rows should get their original size or false if the rows should be collapsed.
     * @param rows the indices of the rows which needs to be changed.
     */
    public void setRowsStretch( boolean weighted, int... rows )
    {
        TableLayout layout = getTableLayout();
        int length = layout.getRow().length;
        // If the row count changed since construction, indices into originalRows may no longer
        // match the layout, so the whole call does nothing.
        if ( length == originalRows.length )
        {
            for ( int r : rows )
            {
                // Out-of-range indices are skipped silently instead of throwing; an empty rows
                // list still relayouts and repaints.
                if ( r >= 0 && r < length )
                {
                    // Collapsing sets size 0; restoring reuses the constructor value, e.g. a row
                    // built as TableLayout.PREFERRED gets PREFERRED back, not a measured pixel
                    // size.
                    layout.setRow( r, weighted ? originalRows[r] : 0 );
                }
            }
            // Lays out immediately so the new row sizes take effect without waiting for a
            // revalidate.
            layout.layoutContainer( this );
            repaint();
        }
    }

    /**
     * Set the stretch behavior of one or more rows.<br>
     * A row that is not weighted gets the size 0, a weighted row gets its original size back. Nothing is
     * changed if the row count of the layout differs from the original one.
     * @param operations an array of {@link TableLayoutPanel.RowWeight}.
     */
    public void setRowOptions( RowWeight... operations )
    {
        TableLayout layout = getTableLayout();
        int length = layout.getRow().length;
        if ( length == originalRows.length )
        {
            for ( RowWeight o : operations )
            {
                // Same rules as setRowsStretch, but each entry carries its own weighted flag, so
                // one call can collapse some rows and restore others.
                int row = o.getRow2();
                if ( row >= 0 && row < length )
                {
                    layout.setRow( row, o.isWeighted() ? originalRows[row] : 0 );
                }
            }
            layout.layoutContainer( this );
            repaint();
        }
    }

    /**
     * Returns the row of a component that is added in the layout.
     * @param component the component of panel.
     * @return the index. If the layout manager has no constraints for the component then the
     *         method returns -1.
     * @see TableLayout#getConstraints(Component)
     */
    public int getComponentRow( Component component )
    {
        // Only row1 is returned; for a component spanning several rows this is its first row.
        @SuppressWarnings("deprecation")
        TableLayoutConstraints constraints = getTableLayout().getConstraints( component );
        return constraints == null ? -1 : constraints.row1;
    }

    /**
     * Disabled setter method. The given layout manager is ignored.
     * @param manager The layout manager.
     * @see javax.swing.JComponent#setLayout(LayoutManager)
     */
    @Override
    public final void setLayout( LayoutManager manager )
    {
    }

    /**
     * Returns the {@link TableLayout} that is set in this panel.
     * @return the set {@link TableLayout}
     * @see javax.swing.JComponent#getLayout()
     */
    public TableLayout getTableLayout()
    {
        // The cast cannot fail because setLayout is disabled and the constructor installs a
        // TableLayout.
        return (TableLayout)super.getLayout();
    }

    /**
     * Returns a {@link Dimension} with the size <code>(0,0)</code> (width and height with zero values).
     * @return {@link Dimension} the dimension with the values <code>(0,0)</code>
     * @see javax.swing.JComponent#getMinimumSize()
     */
    @Override
    public Dimension getMinimumSize()
    {
        // A zero minimum lets parents shrink the panel freely, including when rows are collapsed
        // to 0.
        return new Dimension( 0, 0 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LayoutManager getLayout()
    {
        return getTableLayout();
    }

}
