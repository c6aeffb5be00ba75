/*
 * Stand-in for the Swing library's line breaking flow layout: a flow layout whose preferred size wraps the
 * components into lines of the container's width.
 */
package com.inet.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A {@link FlowLayout} that reports the height of all its lines as preferred size, so that a container in a scroll
 * pane or border layout grows when the components wrap.
 */
public class LineBreakingFlowLayout extends FlowLayout
{
    /**
     * Creates the layout.
     * @param align the alignment, e.g. {@link FlowLayout#LEFT}
     * @param hgap the horizontal gap
     * @param vgap the vertical gap
     */
    public LineBreakingFlowLayout( int align, int hgap, int vgap )
    {
        super( align, hgap, vgap );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension preferredLayoutSize( Container target )
    {
        synchronized( target.getTreeLock() )
        {
            int maxWidth = target.getWidth();
            if( maxWidth <= 0 )
            {
                return super.preferredLayoutSize( target );
            }
            Insets insets = target.getInsets();
            maxWidth -= insets.left + insets.right + getHgap() * 2;
            int width = 0;
            int height = 0;
            int lineWidth = 0;
            int lineHeight = 0;
            for( Component c : target.getComponents() )
            {
                if( !c.isVisible() )
                {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                if( lineWidth > 0 && lineWidth + getHgap() + d.width > maxWidth )
                {
                    width = Math.max( width, lineWidth );
                    height += lineHeight + getVgap();
                    lineWidth = 0;
                    lineHeight = 0;
                }
                lineWidth += ( lineWidth > 0 ? getHgap() : 0 ) + d.width;
                lineHeight = Math.max( lineHeight, d.height );
            }
            width = Math.max( width, lineWidth );
            height += lineHeight;
            return new Dimension( width + insets.left + insets.right + getHgap() * 2,
                                  height + insets.top + insets.bottom + getVgap() * 2 );
        }
    }
}
