/*
 * Stand-in for the report engine's image reflection helper: scales an image into a target size,
 * draws a border around it on a background and adds a fading mirror image below it.
 */
package com.inet.report.util.image;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Creates a scaled copy of an image with border, background and reflection.
 */
public class ImageReflection
{
    /**
     * Where the scaled image is placed in the target size.
     */
    public enum CenterMode
    {
        /** In the middle of the target size. */
        center
    }

    private int reflectionSize;

    private boolean reflectionRelative;

    private int targetWidth = -1;

    private int targetHeight = -1;

    private boolean enlarge;

    private Color background;

    private int borderWidth;

    private Color borderColor;

    private CenterMode centerMode;

    /**
     * Sets the height of the reflection.
     * @param size the height in pixels, or in percent of the image height if relative
     * @param relative whether the size is in percent
     */
    public void setReflectionSize( int size, boolean relative )
    {
        reflectionSize = size;
        reflectionRelative = relative;
    }

    /**
     * Sets the size that the image is scaled into, keeping its proportions.
     * @param width the width
     * @param height the height
     * @param enlarge whether a smaller image is scaled up
     */
    public void setTargetSize( int width, int height, boolean enlarge )
    {
        targetWidth = width;
        targetHeight = height;
        this.enlarge = enlarge;
    }

    /**
     * Sets the background color, also behind the reflection.
     * @param color the color, null for transparent
     */
    public void setReflectionBGColor( Color color )
    {
        background = color;
    }

    /**
     * Sets the border around the scaled image.
     * @param width the width in pixels
     * @param color the color
     */
    public void setBorder( int width, Color color )
    {
        borderWidth = width;
        borderColor = color;
    }

    /**
     * Sets where the scaled image is placed in the target size; without a mode the result is as
     * large as the scaled image.
     * @param mode the mode
     */
    public void setCenterMode( CenterMode mode )
    {
        centerMode = mode;
    }

    /**
     * Creates the scaled image with border, background and reflection.
     * @param image the image, fully loaded
     * @return the new image
     */
    public Image createReflection( Image image )
    {
        int width = image.getWidth( null );
        int height = image.getHeight( null );
        if( targetWidth > 0 && targetHeight > 0 )
        {
            double scale = Math.min( (targetWidth - 2.0 * borderWidth) / width, (targetHeight - 2.0 * borderWidth) / height );
            if( scale < 1 || enlarge )
            {
                width = Math.max( 1, (int)Math.round( width * scale ) );
                height = Math.max( 1, (int)Math.round( height * scale ) );
            }
        }
        int boxWidth = width + 2 * borderWidth;
        int boxHeight = height + 2 * borderWidth;
        int reflection = reflectionRelative ? boxHeight * reflectionSize / 100 : reflectionSize;
        reflection = Math.min( reflection, boxHeight );
        int outWidth = boxWidth;
        int outHeight = boxHeight;
        if( centerMode == CenterMode.center && targetWidth > 0 && targetHeight > 0 )
        {
            outWidth = Math.max( boxWidth, targetWidth );
            outHeight = Math.max( boxHeight, targetHeight );
        }
        int x = (outWidth - boxWidth) / 2;
        int y = (outHeight - boxHeight) / 2;

        BufferedImage box = new BufferedImage( boxWidth, boxHeight, BufferedImage.TYPE_INT_ARGB );
        Graphics2D g = box.createGraphics();
        g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
        if( borderWidth > 0 && borderColor != null )
        {
            g.setColor( borderColor );
            g.fillRect( 0, 0, boxWidth, boxHeight );
        }
        g.drawImage( image, borderWidth, borderWidth, width, height, null );
        g.dispose();

        BufferedImage result = new BufferedImage( outWidth, outHeight + reflection, BufferedImage.TYPE_INT_ARGB );
        g = result.createGraphics();
        if( background != null )
        {
            g.setColor( background );
            g.fillRect( 0, 0, outWidth, outHeight + reflection );
        }
        g.drawImage( box, x, y, null );
        if( reflection > 0 )
        {
            BufferedImage mirror = new BufferedImage( boxWidth, reflection, BufferedImage.TYPE_INT_ARGB );
            Graphics2D mg = mirror.createGraphics();
            mg.drawImage( box, 0, boxHeight, boxWidth, -boxHeight, null );
            mg.setComposite( AlphaComposite.DstIn );
            mg.setPaint( new GradientPaint( 0, 0, new Color( 0, 0, 0, 128 ), 0, reflection, new Color( 0, 0, 0, 0 ) ) );
            mg.fillRect( 0, 0, boxWidth, reflection );
            mg.dispose();
            g.drawImage( mirror, x, y + boxHeight, null );
        }
        g.dispose();
        return result;
    }
}
