/*
 * Stand-in for the Swing library's image helpers: loads image icons from class path resources.
 */
package com.inet.swing.image;

import java.net.URL;

/**
 * Loads image icons.
 */
public class ImageUtils
{
    /**
     * Loads an icon from a resource relative to a class.
     * @param path the path relative to the package of the class
     * @param base the class
     * @return the icon, or null if the resource does not exist
     */
    public static RetinaImageIcon getImageIcon( String path, Class<?> base )
    {
        return getImageIcon( base.getResource( path ) );
    }

    /**
     * Loads an icon from a URL.
     * @param url the URL, or null
     * @return the icon, or null if the URL is null
     */
    public static RetinaImageIcon getImageIcon( URL url )
    {
        return url == null ? null : new RetinaImageIcon( url );
    }
}
