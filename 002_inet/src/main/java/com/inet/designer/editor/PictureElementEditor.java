/*
 * Draws a picture element inside the designer and manages loading its preview image. paintContent
 * asks loadImage for a cropped image. When connections are disabled, the image is rendered on the
 * calling thread; otherwise a daemon thread renders it while a timer advances a spinner, which
 * paintContent draws until the thread finishes and repaints. The cached image and the needsReload
 * flag are shared by these paths: refreshView, the refresh menu action and a change of cropping
 * clear the cache and set the flag, and renderImage fills the cache and clears the flag. Once the
 * image is available, it is placed according to the element's alignment and scaling option.
 */
package com.inet.designer.editor;

import com.inet.designer.DesignerApp;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.report.AbstractPictureElement;
import com.inet.report.DatabasePicture;
import com.inet.report.Element;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.Picture;
import com.inet.report.SQLField;
import com.inet.report.encode.DecoderFactory;
import com.inet.report.encode.PictureMetaData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Editor part responsible for editing a picture element
 * 
 */
public class PictureElementEditor extends DesignElement {

    /**
     * Cached loaded image
     */
    private transient volatile Image cachedImage;

    /**
     * Set if the image needs to be (re)loaded.
     */
    private boolean needsReload     = true;

    /**
     * Last seen cropping values, each being the element's cropping divided by 15. refreshCrop
     * compares against them to decide whether a reload is needed, and they start at 0.
     */
    private int     topCrop;
    private int     bottomCrop;

    private int     leftCrop;
    private int     rightCrop;

    /**
     * Indicates if the image is currently loaded and rendered.
     */
    private transient volatile boolean loading;

    /**
     * The related picture element
     */
    private AbstractPictureElement pictureElement;

    /**
     * Indicates if the picture is auto scaled and aligned
     */
    private transient volatile boolean autoScaled;

    /**
     * Create the Part
     * 
     * @param section
     * @param element
     * @param agent
     */
    public PictureElementEditor( Band section, Element element, DesignView agent ) {
        super( section, element, agent );
        // The cast requires the element to be an AbstractPictureElement; the factory creates this
        // editor for types 46 and 48.
        pictureElement = (AbstractPictureElement)getElement();
        // For type 48 the tooltip shows the bound field's name, or no tooltip when no field is
        // set. Every other type gets the fixed-image message.
        if( getElement().getType() == 48 ) {
            Field field = getElement().getField();
            if( field != null ) {
                setToolTipText( field.getName() );
            } else {
                setToolTipText( null );
            }
        } else {
            setToolTipText( Messages.getMessage( "DPicture.fixed_Image" ) );
        }
    }

    /**
     * Load the associated picture.
     * 
     * @return the picture or null, if not loaded.
     */
    private Image loadImage() {
        // A cached image is returned as is. Otherwise null is returned when no reload is wanted,
        // which also covers a render that produced no image.
        if( cachedImage != null ) {
            return cachedImage;
        }
        if( !needsReload ) {
            return null;
        }
        // Without connections the image is rendered synchronously, so the first paint already has
        // it, or has null if there is no preview.
        if (!DesignerApp.isConnectionsEnabled()) {
            renderImage();
            return cachedImage;
        } else {
            // The loading flag prevents a second loader thread while one is still running; callers
            // get null and the spinner is painted instead.
            if( loading ) {
                return null;
            }
            loading = true;
            // The daemon timer is created on the first asynchronous load only and is reused after
            // the loader has cancelled it.
            if( animationTimer == null ) {
                animationTimer = new Timer( true );
            }
            Thread loadThread = new Thread( new Runnable() {

                // On success the timer is cancelled and the component repainted before loading is
                // cleared.
                public void run() {
                    try {
                        renderImage();
                        animationTimer.cancel();
                        repaint();
                        loading = false;
                    } catch( Throwable t ) {
                        // Any failure, errors included, replaces the image with an error image
                        // sized from the element size divided by 15, e.g. 1500 by 750 gives 100 by
                        // 50. needsReload stays true, but the cache is no longer empty, so no new
                        // load starts until the cache is cleared.
                        cachedImage = DecoderFactory.getErrorImage( t.toString(), ( pictureElement.getWidth() / 15 ),
                                ( pictureElement.getHeight() / 15 ) );
                        animationTimer.cancel();
                        loading = false;
                    }
                }
            }, "Designer Image Loader" );
            loadThread.setDaemon( true );
            loadThread.start();

            try {
                // The fixed rate of 100 milliseconds gives ten spinner steps per second, each one
                // repainting through animationTask.
                animationTimer.scheduleAtFixedRate( animationTask, new Date(), 100 );
            } catch( IllegalStateException e ) {
                // the timer is already cancelled or the task is already scheduled
            }
        }

        // Returns null for now; the loader thread's repaint picks up the image later.
        return null;
    }

    /* <<< Spinner part >>> */
    /**
     * Current spinner frame
     */
    private int                 spinnerFrame;

    /**
     * List of shapes used in the spinner animation.
     */
    private List<Shape>         spinnerShapes = new ArrayList<Shape>();

    /**
     * Indicates that the spinner init was not already done. Done only when the paintSpinner method is invoked first
     * time.
     */
    private boolean             spinnerInit   = true;

    /**
     * Task to continue the animation
     */
    private TimerTask           animationTask = new TimerTask() {

                                                  @Override
                                                  public void run() {
                                                      // move spinner forward
                                                      if( !spinnerShapes.isEmpty() ) {
                                                          // Wraps around the shape count, e.g. with 10 shapes
                                                          // frame 9 goes back to 0. Before the first spinner
                                                          // paint the list is empty and only a repaint
                                                          // happens.
                                                          spinnerFrame = ( spinnerFrame + 1 ) % spinnerShapes.size();
                                                      }
                                                      // repaint to show the animation
                                                      repaint();
                                                  }
                                              };

    /**
     * Timer to run the spinner animation
     */
    private Timer               animationTimer;

    /**
     * Playing around with those points can result in a different shape.
     * 
     * @param pt Source point
     * @param length distance source midpoint to destination midpoint
     * @param degrees angle
     * @return the new point rotated by 'degrees' around the provided source
     */
    private Point2D offsetPoint( Point2D pt, double length, double degrees ) {
        // Y is subtracted because screen coordinates grow downwards, so growing degrees turn
        // counter-clockwise on screen. For example, from (0,0) with length 10 at 90 degrees the
        // result is about (0,-10).
        double angle = Math.toRadians( degrees );
        double x = pt.getX() + Math.cos( angle ) * length;
        double y = pt.getY() - Math.sin( angle ) * length;
        return new Point2D.Double( x, y );
    }

    /**
     * Paints a waiting spinner into the given rect
     * 
     * @param g2
     * @param rect Spinner rectangle
     */
    private void paintSpinner( Graphics2D g2, Rectangle rect, boolean init ) {
        // calculate basic points
        int adjust = rect.height / 2;
        // The midpoint is the centre of the given rectangle. Shapes are built around it only when
        // init is true, so later frames reuse the shapes from the first call even if the rectangle
        // changes.
        Point2D.Double midPoint = new Point2D.Double( rect.x + rect.width / 2.0, rect.y + adjust );
        if( init ) {
            spinnerShapes.clear();
            // store the shape data
            for( int i = 10; i < 360; i += 36 ) {
                Point2D point1 = offsetPoint( midPoint, 9, i );
                Point2D point2 = offsetPoint( midPoint, 19, i );
                Point2D point3 = offsetPoint( midPoint, 19, i + 10 );
                Point2D point4 = offsetPoint( midPoint, 9, i + 10 );

                // build shape
                GeneralPath p = new GeneralPath( GeneralPath.WIND_NON_ZERO, 5 );
                p.moveTo( (float)point1.getX(), (float)point1.getY() );
                p.lineTo( (float)point2.getX(), (float)point2.getY() );
                p.lineTo( (float)point3.getX(), (float)point3.getY() );
                p.lineTo( (float)point4.getX(), (float)point4.getY() );
                p.closePath();
                spinnerShapes.add( p );
            }
        }
        // Each segment's grey depends on its distance from the current frame: offset 0 gives
        // 224-180=44, offset 1 gives 224-90=134 and offset 9 gives 224-18=206. One dark segment
        // therefore fades into lighter ones, and the pattern rotates as spinnerFrame advances.
        for( int i = 0; i < spinnerShapes.size(); i++ ) {
            int offset = ( i + spinnerFrame ) % spinnerShapes.size();
            int value = ( 224 - ( 180 / ( offset + 1 ) ) );
            g2.setColor( new Color( value, value, value ) );
            g2.fill( spinnerShapes.get( i ) );
            g2.draw( spinnerShapes.get( i ) );
        }
    }
    
    /**
     * If false, the bounds are adjusted to the image size on the next image loading of a database picture.
     */
    private boolean resizePending = true;

    /**
     * Load the preview image and store a cropped copy of it.
     */
    private void renderImage() {
        // Crops by drawing the preview shifted left and up by the left and top cropping divided by
        // 15 into a buffer shrunk by all four croppings. For a 200x100 image with 300 left and 150
        // right cropping, the buffer is 170 wide and the image is drawn at x=-20.
        Image image = getPreviewImage();
        BufferedImage buffImage = null;
        if( image != null ) {
            int width = image.getWidth( this );
            int height = image.getHeight( this );
            // Only when neither dimension is positive is no buffer made, and the cache then stays
            // null.
            if( width > 0 || height > 0 ) {
                int croppedW = width - pictureElement.getLeftCropping() / 15 - pictureElement.getRightCropping() / 15;
                int croppedH = height - pictureElement.getTopCropping() / 15 - pictureElement.getBottomCropping() / 15;
                // Each size is clamped to at least 1, so cropping larger than the image does not
                // make BufferedImage reject a non-positive size.
                buffImage = new BufferedImage( Math.max( croppedW,1 ), Math.max( croppedH,1 ), BufferedImage.TYPE_INT_ARGB );
                buffImage.getGraphics().drawImage( image, -pictureElement.getLeftCropping() / 15,
                        -pictureElement.getTopCropping() / 15, this );
            }
        }

        // needsReload is cleared even when the result is null, so loadImage does not retry until
        // something sets the flag again.
        cachedImage = buffImage;
        needsReload = false;
    }

    /**
     * Get the image in this report engine independent flavor.
     * 
     * @return the image
     */
    public Image getPreviewImage() {
        // In debug mode the image comes straight from the element, and the metadata, the
        // auto-scaled flag and the resize handling are not touched.
        if( DesignView.isDebugMode() ) {
            if( getElement() instanceof DatabasePicture ) {
                return ( (DatabasePicture)getElement() ).getImage( null, true );
            }
            return ( (Picture)getElement() ).getImage();
        }
        PictureMetaData pictureMetaData = pictureElement.createPictureMetaData();
        if( pictureMetaData == null ) {
            return null;
        }
        this.autoScaled = pictureMetaData.isAutoScaledAndAligned();
        // Resizing happens only for type 48 while resizePending is false, which
        // setResizePending(false) arranges. The block sets it back to true, so the bounds follow
        // the image size once per request.
        if( getElement().getType() == 48 && !resizePending ) {
            int width = pictureMetaData.getWidth();
            int height = pictureMetaData.getHeight();
            // A zero width or height in the metadata skips the resize but still resets
            // resizePending.
            if( width != 0 && height != 0 ) {
                // for the first time paint adjust the element size directly from this details
                Rectangle bounds = getEditBounds();
                bounds.width = width;
                bounds.height = height;
                updateBounds( bounds );
                applyBoundsToElement();
                // update the band heights
                getEditor().sectionList.resetBandHeights();
                // Multi-page pictures are switched to can-grow with scaling option 1.
                if( pictureMetaData.isMultiPage() ) {
                    // enable resizing
                    pictureElement.setCanGrow( true );
                    pictureElement.setScalingOption( 1 );
                }
            }
            resizePending = true;

        }

        return pictureElement.createPreviewImage( pictureMetaData );
    }

    @Override
    protected void paintContent( Graphics2D g ) {
        try {
            // With connections disabled and no image, a 100x100 light grey placeholder is drawn so
            // the element is not blank.
            Image image = loadImage();
            if( image == null && !DesignerApp.isConnectionsEnabled()) {
                BufferedImage windowCapture = new BufferedImage( 100, 100, BufferedImage.TYPE_INT_RGB );
                Graphics bg = windowCapture.getGraphics();
                bg.setColor( Color.LIGHT_GRAY );
                bg.fillRect( 0, 0, windowCapture.getWidth(), windowCapture.getHeight() );
                image = windowCapture;
            }
            Insets insets = getInsets();
            if( image != null ) {
                g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
                g.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED );
                // Auto-scaled images are drawn at their own size times the zoom factor, at the top
                // left inside the insets, and alignment is ignored.
                if( autoScaled ) {
                    // clip to temporary
                    Rectangle clip = g.getClipBounds();
                    // The clip is narrowed to the area inside the insets and restored afterwards,
                    // so the picture does not paint over the border.
                    g.setClip( clip.intersection( new Rectangle( insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight()
                            - insets.top - insets.bottom ) ) );

                    double fac = getEditor().getZoomFactor();
                    g.drawImage( image, insets.left, insets.top, (int)Math.round( fac * image.getWidth( null ) ),
                            (int)Math.round( fac * image.getHeight( null ) ), this );
                    g.setClip( clip );
                } else {
                    // the new rendering
                    double scaleFactor = 1;
                    double vOff = 0.5;
                    double hOff = 0.5;
                    // Alignment codes 2 and 3 map to offsets 0.5 and 1. Any other code gives 0,
                    // which with the formula below pins the image to the top or left edge.
                    switch( pictureElement.getVerAlign() ) {
                        case 2:
                            vOff = 0.5;
                            break;
                        case 3:
                            vOff = 1;
                            break;
                        default:
                            vOff = 0;
                            break;
                    }
                    switch( pictureElement.getHorAlign() ) {
                        case 2:
                            hOff = 0.5;
                            break;
                        case 3:
                            hOff = 1;
                            break;
                        default:
                            hOff = 0;
                            break;
                    }

                    int width = pictureElement.getWidth();
                    int height = pictureElement.getHeight();
                    // Image pixel sizes are multiplied by 15 so they are in the same units as the
                    // element's width and height.
                    int iw = image.getWidth( null ) * 15;
                    int ih = image.getHeight( null ) * 15;

                    double aspectRatio = (double)iw / ih;
                    // Option 6 fits the image inside the element while keeping its ratio. For
                    // example, an element of 3000x1500 and an image of 1500x1500 (ratio 1, less
                    // than 2) give height 1500 and width 1500.
                    if( pictureElement.getScalingOption() == 6 ) {
                        if( aspectRatio < (double)pictureElement.getWidth() / pictureElement.getHeight() ) {
                            // adjust width to height
                            height = pictureElement.getHeight();
                            width = (int)( aspectRatio * height );
                        } else {
                            width = pictureElement.getWidth();
                            height = (int)( width / aspectRatio );
                        }
                    }
                    // Options 1 and 3 take the width from the image scaled by the width rendering
                    // factor, and options 1 and 2 do the same for the height, so option 1 sets
                    // both.
                    if( pictureElement.getScalingOption() == 3
                            || pictureElement.getScalingOption() == 1 ) {
                        width = (int)( ( iw * pictureElement.getWidthRenderingFactor() ) );
                    }
                    if( pictureElement.getScalingOption() == 2
                            || pictureElement.getScalingOption() == 1 ) {
                        height = (int)( ( ih * pictureElement.getHeightRenderingFactor() ) );
                    }

                    // this resize to the required aspect ratio in the mode specified
                    if( pictureElement.getScalingOption() == 4 ) {
                        height = (int)( width / aspectRatio );
                    }
                    if( pictureElement.getScalingOption() == 5 ) {
                        width = (int)( height * aspectRatio );
                    }

                    // The offset places the drawn size within the element. With offset 0.5,
                    // element width 3000 and drawn width 1500, x is 750, which centres the image;
                    // offset 1 aligns the far edges and 0 the near ones.
                    int x = (int)( hOff * pictureElement.getWidth() - hOff * width );
                    int y = (int)( vOff * pictureElement.getHeight() - vOff * height );

                    // clip to temporary
                    Rectangle clip = g.getClipBounds();
                    g.setClip( clip.intersection( new Rectangle( insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight()
                            - insets.top - insets.bottom ) ) );

                    // Positions and sizes are in element units and are converted with the editor's
                    // toPixels before drawing.
                    g.drawImage( image, insets.left + getEditor().toPixels( x ), insets.top + getEditor().toPixels( y ),
                            getEditor().toPixels(width),
                            getEditor().toPixels( height ), this );
                    g.setClip( clip );

                }

            } else if( loading ) {
                // While the loader runs, a dark translucent shade covers the inner area and the
                // spinner is painted over it.
                int width = pictureElement.getWidth();
                int height = pictureElement.getHeight();
                int x = insets.left;
                int y = insets.top;

                // paint shade

                g.setColor( new Color( 0, 0, 0, 200 ) );
                g.fillRect( insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom );
                g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

                // The graphics passed is a copy translated to the inset origin. Only the first
                // call builds the spinner shapes, and spinnerInit stays false after it.
                paintSpinner( (Graphics2D)g.create( x, y, width - insets.right - insets.left, height - insets.top - insets.bottom ), new Rectangle( insets.left
                        + getEditor().toPixels( x ), insets.top + getEditor().toPixels( y ), getEditor().toPixels( width ),
                        getEditor().toPixels( height ) ), spinnerInit );
                spinnerInit = false;
            }
        } catch( Throwable t ) {
            // Any failure while painting is logged and rethrown, with checked throwables and
            // errors wrapped in a RuntimeException.
            DesignerLog.logWarn( t );
            throw t instanceof RuntimeException ? (RuntimeException)t : new RuntimeException( t );
        }
    }

    @Override
    void addCommonMenuItems() {
        // Type 48 editors get the refresh item and a separator ahead of the common items.
        if( getElement().getType() == 48 ) {
            this.getPopupMenu().add( EditorPopupMenu.refreshItem );
            this.getPopupMenu().add( EditorPopupMenu.createSeparator() );
        }
        super.addCommonMenuItems();
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        if( e.getSource() == EditorPopupMenu.refreshItem ) {
            // Refresh flushes and drops the cached image and starts a new load at once. It then
            // returns before the base handler and the crop check run.
            if( cachedImage != null ) {
                cachedImage.flush();
                cachedImage = null;
            }
            needsReload = true;
            loadImage();
            return;
        } else if( e.getSource() == EditorPopupMenu.changeFormulaItem ) {
            // Field type 13 is cast to FormulaField and opens the formula dialog; any other field
            // is cast to SQLField and opens the SQL dialog.
            if( getElement().getField().getType() == 13 ) {
                FormulaField field = (FormulaField)getElement().getField();
                DesignerApp.dataModel.openUserFormulaDialog( field );
            }
            else {
                DesignerApp.dataModel.openSQLDialog( (SQLField)getElement().getField() ); 
            }
        }
        // After the base class has handled the action, the cropping values are compared again so
        // that a changed cropping forces a reload.
        super.actionPerformed( e );
        refreshCrop();
    }

    @Override
    public void mouseClicked( MouseEvent e ) {
        // The change-formula item is hidden on each click and shown again only for a type 48
        // element bound to a field of type 13 or 17.
        if( EditorPopupMenu.changeFormulaItem != null ) {
            EditorPopupMenu.changeFormulaItem.setVisible( false );
        }
        if( getElement() != null ) {
            if( getElement().getType() == 48 && getElement().getField() != null
                    && ( getElement().getField().getType() == 13 || getElement().getField().getType() == 17 ) ) {
                EditorPopupMenu.changeFormulaItem.setVisible( true );
            }
        }
        // A plain left double click, with modifiers exactly BUTTON1_MASK, passes this editor to
        // DesignerApp.applyToEditors and then checks for changed cropping.
        if( e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() > 1 ) {
            DesignerApp.applyToEditors( new DesignElement[]{this}, null );
            refreshCrop();
        }
    }

    private void refreshCrop() {
        // Cropping is compared after dividing by 15, so a change from 0 to 14 on one side does not
        // trigger a reload. On a change, the cache is cleared, the new values are stored and the
        // element is repainted, which reloads the image through paintContent.
        if( pictureElement.getTopCropping() / 15 != topCrop || pictureElement.getLeftCropping() / 15 != leftCrop
                || pictureElement.getRightCropping() / 15 != rightCrop || pictureElement.getBottomCropping() / 15 != bottomCrop ) {
            needsReload = true;
            cachedImage = null;
            topCrop = pictureElement.getTopCropping() / 15;
            bottomCrop = pictureElement.getBottomCropping() / 15;
            leftCrop = pictureElement.getLeftCropping() / 15;
            rightCrop = pictureElement.getRightCropping() / 15;
            repaint();
        }
    }

    @Override
    public void refreshView() {
        // Only clears the cache and marks a reload; the next paint loads the image.
        cachedImage = null;
        needsReload = true;
    }

    /**
     * Set the state that indicates the changing operation of the bounds.
     * 
     * @param resizePending indicate pending action
     */
    public void setResizePending( boolean resizePending ) {
        // Passing false makes the next metadata load of a type 48 element resize the bounds to the
        // image size.
        this.resizePending = resizePending;
    }

}
