/*
 * Stand-in for the Swing library's page layout: places components in rows that wrap at the width of the
 * container, like words on a page.
 */
package com.inet.swing.configuration.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Lays out the components from left to right in rows that wrap at the width of the container. With uniform cells
 * all components get the size of the largest one, like a grid of thumbnails.
 */
public class PageLayout implements LayoutManager2
{
    private final int     hgap;

    private final int     vgap;

    private final boolean uniform;

    /**
     * Creates a layout with uniform cells.
     * @param hgap the horizontal gap
     * @param vgap the vertical gap
     */
    public PageLayout( int hgap, int vgap )
    {
        this( hgap, vgap, true );
    }

    /**
     * Creates a layout.
     * @param hgap the horizontal gap
     * @param vgap the vertical gap
     * @param uniform true to give all components the size of the largest one
     */
    public PageLayout( int hgap, int vgap, boolean uniform )
    {
        this.hgap = hgap;
        this.vgap = vgap;
        this.uniform = uniform;
    }

    /**
     * Returns the size that the container needs at its current width, or at the width of its parent if it has none
     * yet.
     * @param parent the container
     * @return the size
     */
    public Dimension getPreferredSize( Container parent )
    {
        return layout( parent, false );
    }

    private Dimension cellSize( Container parent )
    {
        Dimension max = new Dimension();
        for( Component c : parent.getComponents() )
        {
            if( c.isVisible() )
            {
                Dimension d = c.getPreferredSize();
                max.width = Math.max( max.width, d.width );
                max.height = Math.max( max.height, d.height );
            }
        }
        return max;
    }

    private Dimension layout( Container parent, boolean place )
    {
        synchronized( parent.getTreeLock() )
        {
            Insets in = parent.getInsets();
            int width = parent.getWidth();
            if( width <= 0 && parent.getParent() != null )
            {
                width = parent.getParent().getWidth();
            }
            int maxX = width > 0 ? width - in.right : Integer.MAX_VALUE;
            Dimension cell = uniform ? cellSize( parent ) : null;
            int x = in.left + hgap;
            int y = in.top + vgap;
            int rowHeight = 0;
            int right = 0;
            for( Component c : parent.getComponents() )
            {
                if( !c.isVisible() )
                {
                    continue;
                }
                Dimension d = uniform ? cell : c.getPreferredSize();
                if( x > in.left + hgap && x + d.width + hgap > maxX )
                {
                    x = in.left + hgap;
                    y += rowHeight + vgap;
                    rowHeight = 0;
                }
                if( place )
                {
                    c.setBounds( x, y, d.width, d.height );
                }
                x += d.width + hgap;
                right = Math.max( right, x );
                rowHeight = Math.max( rowHeight, d.height );
            }
            return new Dimension( Math.max( right, 0 ) + in.right, y + rowHeight + vgap + in.bottom );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void layoutContainer( Container parent )
    {
        layout( parent, true );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension preferredLayoutSize( Container parent )
    {
        return layout( parent, false );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension minimumLayoutSize( Container parent )
    {
        Dimension cell = cellSize( parent );
        Insets in = parent.getInsets();
        return new Dimension( cell.width + 2 * hgap + in.left + in.right, cell.height + 2 * vgap + in.top + in.bottom );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension maximumLayoutSize( Container target )
    {
        return new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addLayoutComponent( String name, Component comp )
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addLayoutComponent( Component comp, Object constraints )
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeLayoutComponent( Component comp )
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getLayoutAlignmentX( Container target )
    {
        return 0f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getLayoutAlignmentY( Container target )
    {
        return 0f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void invalidateLayout( Container target )
    {
    }
}
