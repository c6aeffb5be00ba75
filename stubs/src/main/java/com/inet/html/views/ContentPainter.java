/*
 * Stand-in for the HTML library's content painter: measures and paints the text of a ContentView with the metrics of
 * its font, fractional where the root view paints with fractional metrics, in its color also where the pane is
 * disabled.
 */
package com.inet.html.views;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;
import javax.swing.text.View;

import com.inet.html.ViewPainter;

/**
 * Paints the text of a {@link ContentView}. The text of the view may be longer than its range in the document (see
 * {@link ContentView#getSegment()}); positions are kept within the range.
 */
public class ContentPainter extends GlyphView.GlyphPainter
{
    /**
     * Gives the metrics of fonts painted with fractional metrics.
     */
    private static final Graphics2D FRACTIONAL = new BufferedImage( 1, 1, BufferedImage.TYPE_INT_RGB ).createGraphics();

    static
    {
        FRACTIONAL.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
    }

    private final ViewPainter background;

    private ContentView view;

    /**
     * Creates the painter.
     * @param background the painter of the background, or null
     */
    public ContentPainter( ViewPainter background )
    {
        this.background = background;
    }

    /**
     * Sets the view that this painter paints.
     * @param view the view
     */
    public void setView( ContentView view )
    {
        this.view = view;
        view.setGlyphPainter( this );
    }

    /**
     * Returns the metrics of the font of a view, fractional where its root view paints with fractional metrics.
     * @param v the view
     * @return the metrics
     */
    protected FontMetrics getMetrics( GlyphView v )
    {
        java.awt.Container c = v.getContainer();
        java.awt.Font font = v.getFont();
        for( View p = v.getParent(); p != null; p = p.getParent() )
        {
            if( p instanceof HtmlRootView && ( (HtmlRootView)p ).isFraction() )
            {
                return FRACTIONAL.getFontMetrics( font );
            }
        }
        return c != null ? c.getFontMetrics( font ) : java.awt.Toolkit.getDefaultToolkit().getFontMetrics( font );
    }

    /**
     * Returns the width of the text p0..p1 of a view as it is painted.
     * @param v the view
     * @param p0 the start of the text
     * @param p1 the end of the text
     * @param x the position at which the text starts, for tabs
     * @return the width
     */
    protected float getWidth( GlyphView v, int p0, int p1, float x )
    {
        return Utilities.getTabbedTextWidth( v.getText( p0, p1 ), getMetrics( v ), x, v.getTabExpander(), p0 );
    }

    /**
     * {@inheritDoc} The span is rounded up, as the views are laid out at whole pixels, so that the next view starts
     * where the text of this one ends.
     */
    @Override
    public float getSpan( GlyphView v, int p0, int p1, TabExpander e, float x )
    {
        Segment text = v.getText( p0, p1 );
        return (float)Math.ceil( Utilities.getTabbedTextWidth( text, getMetrics( v ), x, e, p0 ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getHeight( GlyphView v )
    {
        return getMetrics( v ).getHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getAscent( GlyphView v )
    {
        return getMetrics( v ).getAscent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getDescent( GlyphView v )
    {
        return getMetrics( v ).getDescent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint( GlyphView v, Graphics g, Shape a, int p0, int p1 )
    {
        Rectangle r = a.getBounds();
        if( background != null )
        {
            background.paint( g, a, v );
        }
        Segment text = v.getText( p0, p1 );
        if( v.getContainer() != null && !v.getContainer().isEnabled() )
        {
            // a text that is not being edited shows in its own color, not in the disabled color of the pane
            g.setColor( v.getForeground() );
        }
        g.setFont( v.getFont() );
        FontMetrics fm = g.getFontMetrics();
        drawText( v, g, text, (float)modelToView( v, p0, Position.Bias.Forward, a ).getBounds2D().getX(), r.y + fm.getAscent(), p0 );
    }

    /**
     * Draws the text of a view in the font and color of the graphics.
     * @param v the view
     * @param g the graphics
     * @param text the text
     * @param x the position of the text
     * @param y the position of the base line
     * @param p0 the offset of the text in the document
     */
    protected void drawText( GlyphView v, Graphics g, Segment text, float x, float y, int p0 )
    {
        Utilities.drawTabbedText( text, x, y, (Graphics2D)g, v.getTabExpander(), p0 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Shape modelToView( GlyphView v, int pos, Position.Bias bias, Shape a )
    {
        Rectangle r = a.getBounds();
        int p0 = v.getStartOffset();
        int end = Math.max( p0, Math.min( pos, v.getEndOffset() ) );
        return new Rectangle2D.Float( r.x + getWidth( v, p0, end, r.x ), r.y, 0, r.height );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int viewToModel( GlyphView v, float x, float y, Shape a, Position.Bias[] biasReturn )
    {
        Rectangle r = a.getBounds();
        int p0 = v.getStartOffset();
        int p1 = v.getEndOffset();
        Segment text = v.getText( p0, p1 );
        int offset = Utilities.getTabbedTextOffset( text, getMetrics( v ), r.x, x, v.getTabExpander(), p0, true );
        biasReturn[0] = Position.Bias.Forward;
        return Math.min( p1, p0 + offset );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getBoundedPosition( GlyphView v, int p0, float x, float len )
    {
        int p1 = v.getEndOffset();
        Segment text = v.getText( p0, p1 );
        int offset = Utilities.getTabbedTextOffset( text, getMetrics( v ), x, x + len, v.getTabExpander(), p0, false );
        return Math.min( p1, p0 + offset );
    }
}
