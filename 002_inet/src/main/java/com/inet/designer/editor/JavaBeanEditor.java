package com.inet.designer.editor;

import com.inet.designer.util.DesignerLog;
import com.inet.report.Element;
import com.inet.report.JavaBean;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.beans.Beans;

import javax.swing.JComponent;

/**
 * An editor which display any JavaBean as report item.
 */
public class JavaBeanEditor extends DesignElement {

    /**
     * Filled by a background thread and then reused unscaled; rebuildControls clears it to force a
     * new render.
     */
    private BufferedImage beanImage = null;

    /**
     * Create an editor element for the model object.
     * 
     * @param parent The section, which is parent of the element
     * @param model The model data.
     * @param view the design view the elements belongs to
     */
    public JavaBeanEditor( Band parent, Element model, DesignView view ) {
        super( parent, model, view );
    }

    /**
     * @see com.inet.designer.editor.DesignElement#paintContent(Graphics2D)
     */
    @Override
    protected void paintContent( final Graphics2D g ) {

        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int w = getWidth() - insets.right - x;
        int h = getHeight() - insets.bottom - y;

        // Kept at least 1 because the size is passed on to the BufferedImage constructor, which
        // rejects zero.
        if( w < 1 ) {
            w = 1;
        }
        if( h < 1 ) {
            h = 1;
        }
        Graphics2D g2 = (Graphics2D)g.create( x, y, w, h );

        // use preview image if available
        if( beanImage != null ) {
            g2.drawImage( beanImage, 0, 0, null );
            return;
        }

        // create the image in a separate thread
        final int finalW = w;
        final int finalH = h;
        Thread imgCreator = new Thread( new Runnable() {
            @Override
            public void run() {
                fetchBeanImage( finalW, finalH );
            }
        }, "JavaBean Image Fetcher" );
        imgCreator.setDaemon( true );
        imgCreator.start();

    }

    /**
     * Backs image from bean.
     * 
     * @param width with of the image
     * @param height height of the image
     */
    private void fetchBeanImage( int width, int height ) {
        // hint design-time for the bean, ignore errors
        try {
            // Global design-time flag; a failure to set it is ignored and the bean is painted
            // anyway.
            Beans.setDesignTime( true );
        } catch( Throwable e1 ) {
            // ignore
        }
        JavaBean javaBeanImage = (JavaBean)getElement();
        if( javaBeanImage != null ) {
            Component beanComponent = javaBeanImage.getBeanComponent();
            if( beanComponent != null ) {
                try {
                    beanImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
                    // prepare graphics and JavaBean
                    Graphics2D beanGraphics = (Graphics2D)beanImage.getGraphics();
                    beanGraphics.setColor( Color.BLACK );
                    // the bean did use 100% zoom, we have to paint unzoomed and scale later
                    beanGraphics.scale( width / getEditor().getZoomFactor() / beanComponent.getWidth(), height / getEditor().getZoomFactor()
                        / beanComponent.getHeight() );
                    beanGraphics.scale( getEditor().getZoomFactor(), getEditor().getZoomFactor() );
                    if( beanComponent instanceof JComponent ) {
                        ( (JComponent)beanComponent ).setDoubleBuffered( false );
                    }
                    boolean hadToSetNotify = false;
                    // A component without a peer may not paint; the peer is created only for this
                    // paint and released afterwards.
                    if( !beanComponent.isDisplayable() ) {
                        try {
                            beanComponent.addNotify();
                            hadToSetNotify = true;
                        } catch( NullPointerException ignore ) {
                            // may not work, bean component might restrict the call, then we could do nothing
                        }
                    }
                    beanComponent.paint( beanGraphics );
                    if( hadToSetNotify ) {
                        beanComponent.removeNotify();
                    }
                    // Triggers a new paint that draws the cached image.
                    repaint();
                } catch( Throwable e ) {
                    // may not work, catch everything the bean may throw
                    DesignerLog.logDebug( e );
                }
            }
        }
        // undo hint design-time for the bean, ignore errors
        try {
            Beans.setDesignTime( false );
        } catch( Throwable e ) {
            // ignore
        }
    }

    /**
     * @see com.inet.designer.editor.DesignElement#rebuildControls()
     */
    @Override
    public void rebuildControls() {
        // reset the cached image
        beanImage = null;
    }

}
