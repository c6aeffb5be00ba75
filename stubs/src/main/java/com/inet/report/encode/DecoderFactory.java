/*
 * Stand-in for the report engine's image decoder factory: here only the image that is shown in
 * place of a picture that can not be decoded.
 */
package com.inet.report.encode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Decodes pictures.
 */
public class DecoderFactory
{
    /**
     * Creates the image that is shown in place of a picture that can not be decoded: a crossed
     * frame with the error message.
     * @param message the error message
     * @param width the width in pixels
     * @param height the height in pixels
     * @return the image
     */
    public static Image getErrorImage( String message, int width, int height )
    {
        int w = Math.max( 1, width );
        int h = Math.max( 1, height );
        BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
        Graphics2D g = image.createGraphics();
        g.setColor( Color.WHITE );
        g.fillRect( 0, 0, w, h );
        g.setColor( Color.RED );
        g.drawRect( 0, 0, w - 1, h - 1 );
        g.drawLine( 0, 0, w - 1, h - 1 );
        g.drawLine( 0, h - 1, w - 1, 0 );
        g.setColor( Color.BLACK );
        g.setFont( new Font( Font.SANS_SERIF, Font.PLAIN, 10 ) );
        g.drawString( String.valueOf( message ), 2, Math.min( h - 2, 12 ) );
        g.dispose();
        return image;
    }
}
