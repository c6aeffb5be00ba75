/*
 * Stand-in for the HTML library's rotating painter: paints each character of a ContentView rotated by the glyph
 * orientation.
 */
package com.inet.html.views;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.text.GlyphView;
import javax.swing.text.Segment;

import com.inet.html.ViewPainter;

/**
 * Paints the characters of a view each rotated around its own center; measuring, placing and coloring are those of
 * {@link ContentPainter}.
 */
public class RotationPainter extends ContentPainter
{
    private final int degrees;

    /**
     * Creates the painter.
     * @param orientation the glyph orientation of the text: 1 right (a quarter turn clockwise), 2 left, 3 upside
     *            down, 0 and 4 upright
     * @param background the painter of the background, or null
     */
    public RotationPainter( int orientation, ViewPainter background )
    {
        super( background );
        this.degrees = orientation == 1 ? 90 : orientation == 2 ? 270 : orientation == 3 ? 180 : 0;
    }

    /**
     * {@inheritDoc} Each character is rotated around its own center.
     */
    @Override
    protected void drawText( GlyphView v, Graphics g, Segment text, float x, float y, int p0 )
    {
        FontMetrics fm = g.getFontMetrics();
        for( int i = 0; i < text.count; i++ )
        {
            char c = text.array[text.offset + i];
            float w = getWidth( v, p0 + i, p0 + i + 1, x );
            double cx = x + w / 2.0;
            double cy = y - fm.getAscent() + fm.getHeight() / 2.0;
            Graphics2D cg = (Graphics2D)g.create();
            cg.rotate( Math.toRadians( degrees ), cx, cy );
            cg.drawString( String.valueOf( c ), x, y );
            cg.dispose();
            x += w;
        }
    }
}
