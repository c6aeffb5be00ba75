package com.inet.designer.jnlp.utils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Subclass of ImageIcon that handles being either scaled or not.
 *
 */
public class HiDpiImageIcon extends ImageIcon {

    /**
     * Where an icon is located (url), and if it should be scaled or not.
     */
    public static final class IconSource {

        private URL url;

        private boolean scaled;

        /**
         * @param url the location of the image
         * @param scaled true if the image is a HiDpi variant that must be painted at half size
         */
        public IconSource( URL url, boolean scaled ) {
            this.url = url;
            this.scaled = scaled;
        }

        /**
         * @return the url
         */
        public URL getUrl() {
            return url;
        }

    }

    private final IconSource source;

    /**
     * @param source the location of the image and whether it is scaled
     */
    HiDpiImageIcon( IconSource source ) {
        super( source.getUrl() );
        this.source = source;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void paintIcon( Component c, Graphics g, int x, int y ) {
        if( !source.scaled ) {
            super.paintIcon( c, g, x, y );
            return;
        }
        Graphics2D g2 = (Graphics2D)g;
        // Drawing at half scale keeps a double sized image at its logical size; the coordinates
        // are doubled so the position is unchanged.
        g2.scale( 0.5, 0.5 );
        super.paintIcon( c, g, x * 2, y * 2 ); // x, y coordinates needs to be scaled as well.
        // Restores the transform so later painting on the same Graphics is not shrunk.
        g2.scale( 2.0, 2.0 ); // scale back
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIconHeight() {
        // A scaled icon reports half of the image height, e.g. 64 pixels for an image of 128.
        int h = super.getIconHeight();
        if( source.scaled ) {
            h /= 2;
        }
        return h;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIconWidth() {
        int w = super.getIconWidth();
        if( source.scaled ) {
            w /= 2;
        }
        return w;
    }

}
