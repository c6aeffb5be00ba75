/*
 * Stand-in for the Swing library's configuration GUI helpers: high resolution icons, the default layout of a
 * configuration renderer and the logger of the configuration GUI.
 */
package com.inet.swing.configuration.util;

import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.image.BaseMultiResolutionImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import com.inet.logging.LogManager;
import com.inet.logging.Logger;

import info.clearthought.layout.TableLayout;

/**
 * Helpers of the configuration GUI.
 */
public class GUIUtils
{
    /** The logger of the configuration GUI. */
    public static final Logger LOGGER = LogManager.getLogger( "Configuration" );

    /**
     * Creates an icon of an image and its double resolution variant, the file with "@2x" before the extension.
     * @param path the path of the image relative to the package of the class
     * @param base the class
     * @return the icon, or null if the image or its double resolution variant does not exist
     */
    public static Icon createMultiResolutionImage( String path, Class<?> base )
    {
        int dot = path.lastIndexOf( '.' );
        if( dot < 0 )
        {
            return null;
        }
        URL normal = base.getResource( path );
        URL large = base.getResource( path.substring( 0, dot ) + "@2x" + path.substring( dot ) );
        if( normal == null || large == null )
        {
            return null;
        }
        Image image = new ImageIcon( normal ).getImage();
        Image image2x = new ImageIcon( large ).getImage();
        return new ImageIcon( new BaseMultiResolutionImage( image, image2x ) );
    }

    /**
     * Returns the layout of a renderer: one column that fills the width, one row.
     * @return the layout; the cell is "0,0"
     */
    public static LayoutManager getDefaultSingleColumnLayout()
    {
        return new TableLayout( new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED } } );
    }
}
