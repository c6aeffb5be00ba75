package com.inet.designer.dialog.formulaeditor2;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

/**
 * Panel that will keep the size of its contents minimum size when placed in a scrollpane.
 */
public class ScrollFitPanel extends JPanel
{

    /**
     * The scroll pane.
     */
    private JScrollPane scrollPane;

    /**
     * Creates a new instance.
     */
    public ScrollFitPanel()
    {
        super( new BorderLayout() );
        // The scroll pane's minimum width is synced whenever a child is added or removed, because
        // the panel's own minimum size may change then.
        addContainerListener( new ContainerListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void componentRemoved(ContainerEvent e)
            {
                syncViewportWidth();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void componentAdded(ContainerEvent e)
            {
                syncViewportWidth();
            }
        } );
        addHierarchyListener( new HierarchyListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void hierarchyChanged(HierarchyEvent e)
            {
                // The scroll pane is found only when the panel is the direct view of a JViewport
                // whose parent is a JScrollPane. Removing the panel from its parent drops the
                // reference.
                if( getParent() instanceof JViewport )
                {
                    Container vp = getParent().getParent();
                    if( vp instanceof JScrollPane )
                    {
                        scrollPane = (JScrollPane)vp;
                        syncViewportWidth();
                    }
                }
                if( getParent() == null )
                {
                    scrollPane = null;
                }
            }
        } );
    }

    /**
     * Sync viewport minimum size with panel minimum size.
     */
    protected void syncViewportWidth()
    {
        if( scrollPane == null )
        {
            return;
        }
        Dimension spMinimumSize = scrollPane.getMinimumSize();
        Dimension oldSpMinimumSize = new Dimension( spMinimumSize );
        Border border = scrollPane.getBorder();
        Insets insets;
        if( border != null )
        {
            insets = border.getBorderInsets( scrollPane );
        }
        else
        {
            insets = new Insets( 0, 0, 0, 0 );
        }
        Dimension size = getMinimumSize();
        // Room for the vertical scroll bar is reserved unless the policy forbids it, so the
        // content does not get narrower when the bar appears.
        if( scrollPane.getVerticalScrollBarPolicy() != ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER )
        {
            size.width += scrollPane.getVerticalScrollBar().getPreferredSize().width;
        }
        // The minimum width only grows. Example: panel 200, bar 15 and insets 1+1 give 217, and a
        // previous value of 250 stays 250.
        spMinimumSize.width = Math.max( spMinimumSize.width, size.width + insets.left + insets.right );
        scrollPane.setMinimumSize( spMinimumSize );
        if( oldSpMinimumSize.width != spMinimumSize.width )
        {
            // important: if the width changes revalidate the scrollpane so that it correctly shows scrollbars.
            scrollPane.revalidate();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        if( scrollPane != null )
        {
            JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
            // While the vertical bar shows, the panel is made wider by the bar's width. paint()
            // then clips the extra area so it is not drawn over the bar.
            if( scrollBar.isVisible() )
            {
                width += scrollBar.getWidth();
            }
        }
        super.setBounds( x, y, width, height );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint(Graphics g)
    {
        // The clip is set on a copy, and the copy is disposed afterwards, so the caller's Graphics
        // keeps its clip.
        g = g.create();
        // always set the clip for enlarged panel (so it is drawn correctly out of the scroll pane)
        Rectangle r = getBounds();
        // A negative x (scrolled left) is cut off so the clip starts at 0. The width shrinks by
        // the same amount.
        if( r.x < 0 )
        {
            r.width += r.x;
            r.x = 0;
        }
        if( scrollPane != null )
        {
            // also limit by the scrollpane bounds (so the panel does not drawn to the right of the scroll bar)
            r = r.intersection( scrollPane.getBounds() );
        }
        g.setClip( r );
        super.paint( g );
        g.dispose();
    }
}
