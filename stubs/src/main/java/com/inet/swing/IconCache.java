/*
 * Stand-in for the Swing library's icon cache: loads the library's small icons once.
 */
package com.inet.swing;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the icons of the library from the folder "images" beside this class and keeps them.
 */
public class IconCache
{
    /** Name of an empty icon of 14 x 14 pixels. */
    public static final String ICON_EMPTY = "empty_14.png";

    private static final Map<String, Icon> ICONS = new HashMap<String, Icon>();

    /**
     * Returns an icon of the library.
     * @param name the file name, e.g. "info_14.png"
     * @return the icon, or null if the library has no such icon
     */
    public static synchronized Icon getIcon( String name )
    {
        Icon icon = ICONS.get( name );
        if( icon == null )
        {
            URL url = IconCache.class.getResource( "images/" + name );
            if( url == null )
            {
                return null;
            }
            icon = new ImageIcon( url );
            ICONS.put( name, icon );
        }
        return icon;
    }
}
