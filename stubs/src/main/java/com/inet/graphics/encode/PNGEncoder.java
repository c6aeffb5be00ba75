/*
 * Stand-in for the graphics library's PNG encoder: writes an image as PNG bytes.
 */
package com.inet.graphics.encode;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Encodes images as PNG.
 */
public class PNGEncoder
{
    /**
     * Returns the PNG data of an image.
     * @param img the image; an image that is not loaded yet is loaded first
     * @return the PNG bytes
     * @throws IOException if the image cannot be encoded
     */
    public static byte[] getPNGImageData( Image img ) throws IOException
    {
        BufferedImage buffered;
        if( img instanceof BufferedImage )
        {
            buffered = (BufferedImage)img;
        }
        else
        {
            Image loaded = new ImageIcon( img ).getImage();
            int w = Math.max( 1, loaded.getWidth( null ) );
            int h = Math.max( 1, loaded.getHeight( null ) );
            buffered = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
            Graphics2D g = buffered.createGraphics();
            g.drawImage( loaded, 0, 0, null );
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if( !ImageIO.write( buffered, "png", out ) )
        {
            throw new IOException( "No PNG writer for the image" );
        }
        return out.toByteArray();
    }
}
