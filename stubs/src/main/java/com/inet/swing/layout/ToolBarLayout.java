/*
 * Stand-in for the Swing library's tool bar layout: lays the components of a tool bar out in a row, centered
 * vertically.
 */
package com.inet.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Places the visible components of a container from left to right at their preferred width and centers them
 * vertically.
 */
public class ToolBarLayout implements LayoutManager2
{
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
    public Dimension preferredLayoutSize( Container parent )
    {
        synchronized( parent.getTreeLock() )
        {
            Insets insets = parent.getInsets();
            int width = 0;
            int height = 0;
            for( Component c : parent.getComponents() )
            {
                if( c.isVisible() )
                {
                    Dimension d = c.getPreferredSize();
                    width += d.width;
                    height = Math.max( height, d.height );
                }
            }
            return new Dimension( width + insets.left + insets.right, height + insets.top + insets.bottom );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension minimumLayoutSize( Container parent )
    {
        return preferredLayoutSize( parent );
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
    public void layoutContainer( Container parent )
    {
        synchronized( parent.getTreeLock() )
        {
            Insets insets = parent.getInsets();
            int x = insets.left;
            int height = parent.getHeight() - insets.top - insets.bottom;
            for( Component c : parent.getComponents() )
            {
                if( c.isVisible() )
                {
                    Dimension d = c.getPreferredSize();
                    int h = Math.min( d.height, height );
                    c.setBounds( x, insets.top + ( height - h ) / 2, d.width, h );
                    x += d.width;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getLayoutAlignmentX( Container target )
    {
        return 0.5f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getLayoutAlignmentY( Container target )
    {
        return 0.5f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void invalidateLayout( Container target )
    {
    }
}
