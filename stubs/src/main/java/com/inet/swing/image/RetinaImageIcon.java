/*
 * Stand-in for the Swing library's high resolution image icon: an image icon that also reports its size as
 * Dimension.
 */
package com.inet.swing.image;

import java.awt.Dimension;
import java.net.URL;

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
}
