/*
 * Stand-in for the Swing library's highlight pane: a transparent layer that darkens a clip area except for one
 * highlighted component, with a soft edge.
 */
package com.inet.swing.search;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A layer above a window content that shades the area of the clip component and leaves the highlighted component
 * bright. The edge of the bright area is shaded in some steps.
 */
public class HighlightPane extends JComponent
{
    private float transparency = 0.05f;

    private int steps = 4;

    private JComponent clipComponent;

    private JComponent highlighted;

    /**
     * Creates the pane.
     */
    public HighlightPane()
    {
        setOpaque( false );
    }

    /**
     * Sets the opacity of one shading step.
     * @param transparency the alpha from 0 to 1
     */
    public void setBackgroundTransparentcy( float transparency )
    {
        this.transparency = transparency;
        repaint();
    }

    /**
     * Sets the number of steps of the soft edge.
     * @param steps the steps
     */
    public void setSteps( int steps )
    {
        this.steps = steps;
        repaint();
    }

    /**
     * Sets the component whose area is shaded.
     * @param clipComponent the component
     */
    public void setClipComponent( JComponent clipComponent )
    {
        this.clipComponent = clipComponent;
        repaint();
    }

    /**
     * Sets the component that stays bright.
     * @param highlighted the component, or null
     */
    public void setHightlightArea( JComponent highlighted )
    {
        this.highlighted = highlighted;
        setVisible( highlighted != null );
        repaint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintComponent( Graphics g )
    {
        if( highlighted == null || !highlighted.isShowing() )
        {
            return;
        }
        Rectangle clip = clipComponent != null && clipComponent.isShowing()
                        ? SwingUtilities.convertRectangle( clipComponent.getParent(), clipComponent.getBounds(), this )
                        : new Rectangle( 0, 0, getWidth(), getHeight() );
        Rectangle bright = SwingUtilities.convertRectangle( highlighted.getParent(), highlighted.getBounds(), this );
        Graphics2D g2 = (Graphics2D)g.create();
        g2.clip( clip );
        for( int i = steps; i >= 0; i-- )
        {
            Area area = new Area( clip );
            Rectangle r = new Rectangle( bright );
            r.grow( i * 2, i * 2 );
            area.subtract( new Area( r ) );
            g2.setColor( new Color( 0f, 0f, 0f, Math.min( 1f, transparency ) ) );
            g2.fill( area );
        }
        g2.dispose();
    }
}
