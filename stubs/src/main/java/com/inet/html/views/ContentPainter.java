/*
 * Stand-in for the HTML library's content painter: measures and paints the text of a ContentView with the metrics of
 * its font, in its color also where the pane is disabled.
 */
package com.inet.html.views;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;

import com.inet.html.ViewPainter;

/**
 * Paints the text of a {@link ContentView}. The text of the view may be longer than its range in the document (see
 * {@link ContentView#getSegment()}); positions are kept within the range.
 */
public class ContentPainter extends GlyphView.GlyphPainter
{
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
     * Returns the metrics of the font of a view.
     * @param v the view
     * @return the metrics
     */
    protected FontMetrics getMetrics( GlyphView v )
    {
        java.awt.Container c = v.getContainer();
        java.awt.Font font = v.getFont();
        return c != null ? c.getFontMetrics( font ) : java.awt.Toolkit.getDefaultToolkit().getFontMetrics( font );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getSpan( GlyphView v, int p0, int p1, TabExpander e, float x )
    {
        Segment text = v.getText( p0, p1 );
        return Utilities.getTabbedTextWidth( text, getMetrics( v ), (int)x, e, p0 );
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
        Utilities.drawTabbedText( text, modelToView( v, p0, Position.Bias.Forward, a ).getBounds().x, r.y + fm.getAscent(), g, v.getTabExpander(), p0 );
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
        Segment text = v.getText( p0, end );
        int width = Utilities.getTabbedTextWidth( text, getMetrics( v ), r.x, v.getTabExpander(), p0 );
        return new Rectangle( r.x + width, r.y, 0, r.height );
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
        int offset = Utilities.getTabbedTextOffset( text, getMetrics( v ), r.x, (int)x, v.getTabExpander(), p0 );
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
        int offset = Utilities.getTabbedTextOffset( text, getMetrics( v ), (int)x, (int)( x + len ), v.getTabExpander(), p0, false );
        return Math.min( p1, p0 + offset );
    }
}
