/*
 * Stand-in for the Swing library's high resolution image icon: an image icon that also reports its size as
 * Dimension.
 */
package com.inet.swing.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;
import java.util.function.BiConsumer;

import javax.swing.ImageIcon;

/**
 * An image icon loaded from a URL.
 */
public class RetinaImageIcon extends ImageIcon
{
    /**
     * Loads the icon.
     * @param url the location of the image
     */
    public RetinaImageIcon( URL url )
    {
        super( url );
    }

    /**
     * Returns the size of the icon.
     * @return the width and height
     */
    public Dimension getPreferredSize()
    {
        return new Dimension( getIconWidth(), getIconHeight() );
    }

    /**
     * Paints the icon through the given painter, which draws the image of the icon. This icon holds one image only,
     * so the painter gets it with the index 0.
     * @param g the graphics to paint on
     * @param painter draws an image with its index
     */
    public void paintIcon( Graphics g, BiConsumer<Image, Integer> painter )
    {
        painter.accept( getImage(), 0 );
    }
}
