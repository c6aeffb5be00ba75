/*
 * Draws a 150 by 150 plane for the hue of a shared HsbColorModel and sets brightness and
 * saturation from mouse presses and drags. Brightness runs left to right and saturation top to
 * bottom. The background is a cached gradient image built from a private model holding the current
 * hue. When the hue changes, a background thread renders a new image while paint keeps drawing the
 * old one. A change of only brightness or saturation just repaints the crosshair over the cached
 * image.
 */
package com.inet.designer.swing.colorchooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorPlanePanel extends JPanel implements ChangeListener {

    private HsbColorModel model;

    /**
     * This is the cached background and also the lock shared by paint and the render thread. The
     * render thread replaces it while holding that lock.
     */
    private BufferedImage planeImage;

    /**
     * The render in progress, if any. Every startRender call follows a cancelRender call, so at
     * most one render runs at a time.
     */
    private Thread renderThread;

    /**
     * Holds only the current hue. createPlaneImage changes its saturation row by row, so two
     * renders must not use it at once.
     */
    private HsbColorModel hueModel;

    public class ImageRenderThread extends Thread {

        public ImageRenderThread() {
            super();
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // The lock is the image in place when the render starts. After the swap, later paints
            // lock the new image.
            synchronized( planeImage ) {
                BufferedImage image = createPlaneImage( getInnerWidth(), getInnerHeight() );
                // A cancelled render stops early and its image is dropped.
                if( !isInterrupted() ) {
                    planeImage = image;
                    repaint();
                }
            }
        }
    }

    public ColorPlanePanel( HsbColorModel m ) {
        super();

        model = m;

        Dimension d = new Dimension( 150, 150 );
        setPreferredSize( d );
        setMaximumSize( d );
        setMinimumSize( d );
        setBorder( BorderFactory.createLoweredBevelBorder() );

        // listeners
        model.addChangeListener( this );

        hueModel = new HsbColorModel( m.getHue(), 1, 1 );

        // Presses and drags both move the selected point.
        addMouseMotionListener( new PlaneMouseListener() );
        addMouseListener( new PlaneMouseListener() );

        setOpaque( false );
    }

    private int getInnerWidth() {
        Insets i = getBorder().getBorderInsets( this );
        return getWidth() - i.left - i.right;
    }

    private int getInnerHeight() {
        Insets i = getBorder().getBorderInsets( this );
        return getHeight() - i.top - i.bottom;
    }

    private void paintPlane( Graphics g ) {

        Graphics2D g2d = (Graphics2D) g;

        Insets i = getBorder().getBorderInsets( this );
        int left = i.left;
        int top = i.top;
        int w = getInnerWidth();
        int h = getInnerHeight();

        // The first paint renders the image synchronously at the current inner size, because no
        // thread has produced one yet.
        if( planeImage == null ) {
            planeImage = createPlaneImage( w, h );
        }

        // A live render is stopped so the lock is free for drawing the current image. It then
        // starts again from the first row.
        boolean restartRender = cancelRender();
        synchronized( planeImage ) {
            g2d.drawImage( planeImage, left, top, null );
        }
        if( restartRender ) {
            startRender();
        }

        g2d.setColor( Color.WHITE );
        // The crosshair and a 6-pixel marker sit at the model's point. With an inner width of 146
        // and a brightness of 0.5, the vertical line is 73 pixels right of the inset.
        float x = left + w * model.getBrightness();
        float y = top + h * model.getSaturation();
        g2d.draw( new Line2D.Float( left, y, w, y ) );
        g2d.draw( new Line2D.Float( x, top, x, h ) );

        g2d.draw( new Rectangle2D.Float( x - 3, y - 3, 6, 6 ) );
    }

    private BufferedImage createPlaneImage( int width, int height ) {
        BufferedImage planeImg = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
        Graphics2D planeGraphics = (Graphics2D) planeImg.getGraphics();
        // Each row is a horizontal gradient from black at the left to the hue model's color at the
        // right, with saturation set from the row position. The loop stops early once the
        // rendering thread is interrupted, leaving later rows unfilled.
        for( int y = 0; y < height && !Thread.currentThread().isInterrupted(); y++ ) {
            hueModel.setSaturation( y / (float) getHeight() );
            planeGraphics.setPaint( new GradientPaint( 0, y, Color.BLACK, width, y, hueModel.getColor() ) );
            planeGraphics.draw( new Rectangle2D.Float( 0, y, width, y + 1 ) );
        }
        return planeImg;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    protected final void paintComponent( Graphics g ) {
        paintPlane( g );
        super.paintComponents( g );
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public void stateChanged( ChangeEvent e ) {
        // Only a hue change needs a new background image; a brightness or saturation change only
        // moves the crosshair.
        if( hueModel.getHue() != model.getHue() ) {
            hueModel = new HsbColorModel( model.getHue(), 1, 1 );
            // Before the first paint there is no image to lock on; the first paint renders the new
            // hue.
            if( planeImage != null ) {
                cancelRender();
                startRender();
            }
        } else {
            repaint();
        }
    }

    private void startRender() {
        renderThread = new ImageRenderThread();
        renderThread.start();
    }

    /**
     * Returns whether a live render was interrupted, so the caller can restart it. The render has
     * ended on return, so no two renders share the hue model.
     */
    private boolean cancelRender() {
        if( renderThread != null && renderThread.isAlive() ) {
            renderThread.interrupt();
            try {
                renderThread.join();
            } catch( InterruptedException e ) {
                // If the wait itself is interrupted, the calling thread's interrupt flag is
                // restored.
                Thread.currentThread().interrupt();
            }
            renderThread = null;
            return true;
        }
        return false;
    }

    class PlaneMouseListener implements MouseListener, MouseMotionListener {

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseDragged( MouseEvent e ) {
            updateFromMouse( e );
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseMoved( MouseEvent e ) {
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseClicked( MouseEvent e ) {
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseEntered( MouseEvent e ) {
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseExited( MouseEvent e ) {
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed( MouseEvent e ) {
            updateFromMouse( e );
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased( MouseEvent e ) {
        }

    }

    /**
     * Clamps the point into the inner area and maps it to the range 0 to 1. With an inner width of
     * 146, a press 73 pixels right of the inset gives brightness 0.5, and dragging past the right
     * edge gives 1.0.
     */
    private void updateFromMouse( MouseEvent e ) {
        Insets i = getBorder().getBorderInsets( this );
        int x = e.getX() - i.left;
        int y = e.getY() - i.top;

        if( x < 0 ) {
            x = 0;
        }
        if( y < 0 ) {
            y = 0;
        }
        if( x > getInnerWidth() ) {
            x = getInnerWidth();
        }
        if( y > getInnerHeight() ) {
            y = getInnerHeight();
        }

        float b = x / (float) getInnerWidth();
        float s = y / (float) getInnerHeight();

        model.setBrightness( b );
        model.setSaturation( s );
    }

}
