/*
 * Stand-in for the Swing library's glass button border: a rounded light frame around a button.
 */
package com.inet.swing.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A rounded border with a dark outer and a light inner line.
 */
public class GlassButtonBorder extends AbstractBorder
{
    private final Insets insets;

    /**
     * Creates the border.
     * @param insets the insets of the border
     */
    public GlassButtonBorder( Insets insets )
    {
        this.insets = insets;
    }

    /**
     * Draws the lines of the border into a rectangle.
     * @param g the graphics
     * @param x the x position
     * @param y the y position
     * @param width the width
     * @param height the height
     */
    public static void drawButtonBorder( Graphics g, int x, int y, int width, int height )
    {
        Color old = g.getColor();
        g.setColor( new Color( 0x8C9CB0 ) );
        g.drawRoundRect( x, y, width - 1, height - 1, 4, 4 );
        g.setColor( new Color( 255, 255, 255, 160 ) );
        g.drawRoundRect( x + 1, y + 1, width - 3, height - 3, 3, 3 );
        g.setColor( old );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
    {
        drawButtonBorder( g, x, y, width, height );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Insets getBorderInsets( Component c, Insets result )
    {
        result.set( insets.top, insets.left, insets.bottom, insets.right );
        return result;
    }
}
