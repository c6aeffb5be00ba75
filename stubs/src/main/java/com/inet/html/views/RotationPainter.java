/*
 * Stand-in for the HTML library's rotating painter: paints each character of a ContentView rotated by the glyph
 * orientation.
 */
package com.inet.html.views;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.GlyphView;
import javax.swing.text.Segment;

import com.inet.html.ViewPainter;

/**
 * Paints the characters of a view each rotated around its own center; measuring is that of {@link ContentPainter}.
 */
public class RotationPainter extends ContentPainter
{
    private final int orientation;

    /**
     * Creates the painter.
     * @param orientation the rotation of each glyph in degrees, counterclockwise
     * @param background the painter of the background, or null
     */
    public RotationPainter( int orientation, ViewPainter background )
    {
        super( background );
        this.orientation = orientation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint( GlyphView v, Graphics g, Shape a, int p0, int p1 )
    {
        Rectangle r = a.getBounds();
        Segment text = v.getText( p0, p1 );
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setFont( v.getFont() );
        FontMetrics fm = g2.getFontMetrics();
        int x = r.x;
        for( int i = 0; i < text.count; i++ )
        {
            char c = text.array[text.offset + i];
            int w = fm.charWidth( c );
            double cx = x + w / 2.0;
            double cy = r.y + fm.getHeight() / 2.0;
            Graphics2D cg = (Graphics2D)g2.create();
            cg.rotate( Math.toRadians( -orientation ), cx, cy );
            cg.drawString( String.valueOf( c ), x, r.y + fm.getAscent() );
            cg.dispose();
            x += w;
        }
        g2.dispose();
    }
}
