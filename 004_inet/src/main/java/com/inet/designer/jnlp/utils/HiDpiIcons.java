package com.inet.designer.jnlp.utils;

import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.designer.jnlp.utils.HiDpiImageIcon.IconSource;

/**
 * Contains utility methods related to HiDpi display support.
 *
 */
public class HiDpiIcons {

    /**
     * Check whether there's a HiDpi (i.e. retina) display.
     * @return if we think this is a HiDpi display.
     */
    public static boolean isHiDpi() {
        AffineTransform xform = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
            .getDefaultConfiguration().getDefaultTransform();
        return 2.0 == xform.getScaleX() && 2.0 == xform.getScaleY();
    }

    /**
     * Converts a url to point to its HiDpi variant if possible.
     *
     * @param url the url of the original image
     * @return An IconSource with the url pointing to the HiDpi variant if there is one and, if possible, it also knows
     *         whether images must be scaled.
     */
    private static @Nonnull IconSource resolveHiDpiUrl( URL url ) {
        URL hiDpiUrl = null;

        // if we're on a HiDpi display and the url is NOT for a remote resource
        if( isHiDpi() && url.getProtocol().startsWith( "file:" ) ) {
            String str = url.toString();
            int dotIndex = str.lastIndexOf( '.' );

            // first check whether a variant like xxx_16@2.png exists
            String hiDpiStr = str.substring( 0, dotIndex ) + "@2" + str.substring( dotIndex );
            try {
                hiDpiUrl = new URL( hiDpiStr );
            } catch( MalformedURLException e ) {
                // ignore
            }

            try {
                // else try a variant with the doubled size, e.g. xxx_16.png --> xxx_32.png
                if( hiDpiUrl == null || !new File( hiDpiUrl.toURI() ).exists() ) {
                    // the size of the current image is the number between the last '_' and the extension
                    int sizeMarkStart = str.lastIndexOf( '_', dotIndex );
                    // The size is the text between the last '_' before the dot and the dot; a name
                    // without such a number ends the search through the caught exceptions.
                    int w = Integer.parseInt( str.substring( sizeMarkStart + 1, dotIndex ) );

                    int w2 = w * 2;

                    // For "img_16.png" this tries "img_32.png"; it is used only if that file
                    // exists.
                    String hiDpiStr2 = str.substring( 0, sizeMarkStart + 1 ) + w2 + str.substring( dotIndex );
                    hiDpiUrl = new URL( hiDpiStr2 );
                    // only support 2x hidpi icon
                    if( !new File( hiDpiUrl.toURI() ).exists() )
                        hiDpiUrl = null;
                }
            } catch( MalformedURLException | NumberFormatException | StringIndexOutOfBoundsException
                | URISyntaxException e ) {
                // no HiDpi variant
            }
        }

        // if we found the HiDpi there is scaling. HiDpi are twice as large as their originals
        boolean scale = hiDpiUrl != null;
        // The scale flag tells the icon to paint the found image at half size.
        return new IconSource( hiDpiUrl != null ? hiDpiUrl : url, scale );
    }

    /**
     * Creates an icon pointing to the HiDpi variant of the image pointed to by the passed url. If HiDpi isn't supported
     * or one can't be found it returns an ImageIcon of the component that can be created with the passed url.
     * If there is no url it returns <code>null</code>.
     *
     * @param url Url pointing to an icon from which one should be created.
     * @return the created icon or null if there is no url.
     */
    public static @Nullable HiDpiImageIcon createIcon( URL url ) {
        IconSource source = resolveHiDpiUrl( url );

        // Returns null only if the passed url was null.
        if( source.getUrl() != null ) {
            return new HiDpiImageIcon( source );
        }

        return null;
    }

}
