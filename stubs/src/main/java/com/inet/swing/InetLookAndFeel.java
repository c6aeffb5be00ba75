/*
 * Stand-in for the Swing library's look and feel painting helpers.
 */
package com.inet.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * Painting helpers of the look and feel.
 */
public class InetLookAndFeel
{
    /**
     * Fills a rectangle with a vertical gradient.
     * @param g the graphics
     * @param top the color at the top
     * @param bottom the color at the bottom
     * @param x the x position
     * @param y the y position
     * @param width the width
     * @param height the height
     */
    public static void paintGradient( Graphics g, Color top, Color bottom, int x, int y, int width, int height )
    {
        Graphics2D g2 = (Graphics2D)g;
        Paint old = g2.getPaint();
        g2.setPaint( new GradientPaint( x, y, top, x, y + height, bottom ) );
        g2.fillRect( x, y, width, height );
        g2.setPaint( old );
    }
}
