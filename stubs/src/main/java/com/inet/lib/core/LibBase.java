// Stand-in for the base of the maker's core library (com.inet.lib.core), which hands out the images
// shipped with the library. Images are looked up as resources below com/inet/lib/core/images/; an
// image the program does not ship is a blank placeholder of the size its name gives (error_14.png: 14x14).
package com.inet.lib.core;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Access to the resources of the library.
 */
public class LibBase
{
    private static final LibBase INSTANCE = new LibBase();

    private static final Pattern SIZE = Pattern.compile( "_(\\d+)(?:x(\\d+))?\\.\\w+$" );

    private final Map<String, Icon> icons = new ConcurrentHashMap<>();

    /**
     * @return the single instance
     */
    public static LibBase getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns an image of the library as icon.
     *
     * @param name the file name of the image, for example "error_14.png"
     * @return the icon, never null
     */
    public Icon getIcon( String name )
    {
        return icons.computeIfAbsent( name, n -> {
            URL url = LibBase.class.getResource( "images/" + n );
            if( url != null )
            {
                return new ImageIcon( url );
            }
            int width = 16;
            int height = 16;
            Matcher matcher = SIZE.matcher( n );
            if( matcher.find() )
            {
                width = Integer.parseInt( matcher.group( 1 ) );
                height = matcher.group( 2 ) != null ? Integer.parseInt( matcher.group( 2 ) ) : width;
            }
            return new ImageIcon( new BufferedImage( Math.max( 1, width ), Math.max( 1, height ), BufferedImage.TYPE_INT_ARGB ) );
        } );
    }
}
