package com.inet.designer.chart.preview;

import com.inet.swing.IconCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import com.inet.designer.i18n.Messages;

/**
 * Displays a small preview image of the current chart configuration in a
 * {@link JWindow JWindow-Popup}. The image can be detached to be displayed as an
 * independent {@link JWindow JWindow}, which can be located and dragged anywhere on the current desktop.
 * Drag operations are not restricted to the desktop bounds.
 */
public class PreviewPopup extends JWindow implements Observer
{

    /**
     * Notified of visibility changes so its arrow reflects the popup state.
     */
    private PreviewButton button;

    private PreviewPanel previewPanel;

    // the underlying preview data source
    private ChartPreviewRenderer previewSource;

    /**
     * mouse location when drag was started
     */
    private Point dragStartPoint;

    /**
     * window location when drag was started
     */
    private Point dragStartLocation;

    /**
     * flag for drag detection (-> detached popup)
     */
    private boolean dragging = false;

    /**
     * time of the last move event of the parent dialog. Written on the event dispatch thread and read by the
     * reposition thread.
     */
    private volatile long lastMoveTime = 0;

    /**
     * stores a reference to the move-thread which runs the PopUp's auto repositioning. Is 
     * <code>null</code> or no longer alive if no such thread is running.
     */
    private Thread repositionThread = null;

    /**
     * Creates a new {@link PreviewPopup}. 
     * @param parent the dialog the popup belongs to.
     * @param parentButton the button which toggles the popup.
     */
    public PreviewPopup( JDialog parent, PreviewButton parentButton )
    {
        // The parent must be a JDialog; getParent() is cast to JDialog throughout the class.
        super( parent );
        this.button = parentButton;
        previewPanel = new PreviewPanel();
        previewSource = new ChartPreviewRenderer();
        previewSource.addObserver( this );
        setBackground( Color.WHITE );
        // Not focusable, so the parent dialog keeps keyboard focus and its shortcut keeps working.
        setFocusableWindowState( false );
        setContentPane( previewPanel );
        installListeners();
    }

    /* 
     * Fetches the new preview image and triggers a visual update.
     */
    public void update( Observable o, Object arg )
    {
        // Skipped while hidden; setVisible(true) calls update directly so the image is fetched on
        // showing.
        if( isVisible() )
        {
            previewPanel.setPreviewImage( previewSource.getPreviewImage() );
            previewPanel.repaint();
        }
    }

    /**
     * Installs the required {@link ComponentListener} to detect parent dialogs move and resize events. This will
     * enable automatic repositioning of the popup Window. Also the {@link MouseListener} and {@link MouseMotionListener}
     * for the customDrag Operation are enabled here.
     */
    private void installListeners()
    {
        final JDialog parent = (JDialog)getParent();
        final ComponentListener listener = createComponentListener();
        // Removed again when the parent closes, so the closed dialog no longer repositions this
        // popup.
        parent.addComponentListener( listener );
        parent.addWindowListener( new WindowAdapter()
        {

            @Override
            public void windowClosed( WindowEvent e )
            {
                parent.removeComponentListener( listener );
            }
        } );
        previewPanel.addMouseListener( new MouseAdapter()
        {

            public void mousePressed( MouseEvent e )
            {
                Point p = e.getPoint();
                SwingUtilities.convertPointToScreen( p, previewPanel );
                dragStartPoint = p;
                // Start point and window location are recorded on press; dragging derives the
                // offset from both.
                dragStartLocation = getLocationOnScreen();
            }
        } );
        previewPanel.addMouseMotionListener( new MouseMotionAdapter()
        {

            public void mouseDragged( MouseEvent e )
            {
                Point p = e.getPoint();
                SwingUtilities.convertPointToScreen( p, previewPanel );
                if( !dragging )
                {
                    // Drags of 3 px or less count as clicks, so a click does not detach the popup.
                    if( dragStartPoint == null || !(p.distance( dragStartPoint ) > 3) )
                    {
                        return;
                    }
                    dragging = true;
                    previewPanel.repaint();
                }
                // Keeps the grab point under the cursor: new location = cursor - (start cursor -
                // start location).
                int dx = p.x - (dragStartPoint.x - dragStartLocation.x);
                int dy = p.y - (dragStartPoint.y - dragStartLocation.y);
                setLocation( dx, dy );
            }
        } );
    }

    /**
     * Creates the special {@link ComponentListener} used to realize resize mode and movemode
     * @return the special {@link ComponentListener} used to realize resize mode and movemode
     */
    private ComponentListener createComponentListener()
    {
        return new ComponentAdapter()
        {

            @Override
            public void componentResized( ComponentEvent e )
            {
                // follow the parent while the popup is attached
                if( !dragging )
                {
                    // Resizes move the anchor at once, with no settle delay.
                    setLocation( computeAnchorLocation() );
                }
            }

            @Override
            public void componentMoved( ComponentEvent e )
            {
                // give the moved window some time to settle and then move the popup
                if( !dragging )
                {
                    lastMoveTime = System.currentTimeMillis();
                    // Only one reposition thread at a time; further moves just refresh
                    // lastMoveTime.
                    if( (repositionThread == null || !repositionThread.isAlive()) )
                    {
                        // execution of moveThread will stop as soon as no move events have occurred since 200ms
                        repositionThread = new Thread() {
                            public void run()
                            {
                                // give the moved window some time to settle and then move the popup
                                while( System.currentTimeMillis() - lastMoveTime < 200 )
                                {
                                    try
                                    {
                                        Thread.sleep( 50 );
                                    }
                                    catch( InterruptedException e )
                                    {
                                        // ignored, keep waiting
                                    }
                                }
                                // Called off the EDT from the reposition thread.
                                setLocation( computeAnchorLocation() );
                            }
                        };
                        repositionThread.setPriority( Thread.MIN_PRIORITY );
                        repositionThread.start();
                    }
                }
            }
        };
    }

    /**
     * Calculates the anchor location for the parent dialog: the right edge of the
     * dialog, 64 pixels below its top inset.
     * @return the determined anchor location
     */
    public Point computeAnchorLocation()
    {

        JDialog parent = (JDialog)getParent();
        Point loc = parent.getLocation();
        int x = loc.x + parent.getWidth();
        // 64 px below the top inset of the parent.
        int y = loc.y + parent.getInsets().top + 64;

        return new Point( x, y );
    }

    public void setVisible( boolean visible )
    {
        // The parent method runs first, so isVisible() is already true when update is called.
        super.setVisible( visible );
        if( visible )
        {
            button.setArrowVisible( false );
            update( null, null );
        }
        else
        {
            button.setArrowVisible( true );
        }
    }

    public void dispose()
    {
        // clean up the underlying image source 
        if( previewSource != null )
        {
            previewSource.cleanUp();
        }
        // setPreviewImage also marks the panel as loaded, so after disposal an empty panel shows
        // the no-preview text.
        previewPanel.setPreviewImage( null );
        super.dispose();
    }

    /**
     * The popup is only usable while its parent dialog is visible. This method
     * disposes the window after a short delay if the parent dialog is missing or no
     * longer visible.
     */
    public void scheduleAutoClose()
    {
        // The 500 ms sleep runs on the EDT and blocks event handling for that time.
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                try
                {
                    Thread.sleep( 500 );
                }
                catch( InterruptedException e )
                {

                }
                JDialog parent = (JDialog)getParent();
                if( parent == null || !parent.isVisible() )
                {
                    try
                    {
                        // Exceptions from dispose are swallowed so the closing attempt cannot
                        // break the EDT task.
                        dispose();
                    }
                    catch( RuntimeException e )
                    {

                    }
                }
            }
        } );
    }

    /**
     * @return {@link Dimension} of the preview popup (fix).
     */
    public static Dimension getPopupSize()
    {
        // Fixed 290x215 size; ChartPreviewRenderer renders at twice this, and PreviewPanel
        // hard-codes 290, 215 and the 300 px header.
        return new Dimension( 290, 215 );
    }

    // -------------------------- PreviewPanel ----------------------------------
    /* The content panel to hold and present the chart image*/

    private final class PreviewPanel extends JPanel
    {

        private final String emptyText = Messages.getString( "Nopreview" );

        private final Font emptyFont = new Font( "Dialog", Font.PLAIN, 18 );

        private final Icon closeIcon = IconCache.getIcon( "close.gif" );

        private final Icon attachIcon = IconCache.getIcon( "attach.gif" );

        /**
         * Close box is placed from the fixed 290 px width, at the right edge of the header row.
         */
        private Rectangle closeBounds = new Rectangle( 290 - 5, 3,
            closeIcon.getIconWidth() + 3, closeIcon.getIconHeight() + 3 );

        /**
         * Attach box sits 6 px plus its own icon width to the left of the close box.
         */
        private Rectangle attachBounds = new Rectangle(
            closeBounds.x - attachIcon.getIconWidth() - 6,
            3,
            attachIcon.getIconWidth() + 3,
            attachIcon.getIconHeight() + 3 );

        private MouseInputListener mouseListener;

        private Image image;

        /**
         * Separates "no image fetched yet" (blank) from "fetched, but null" (no-preview text).
         */
        private boolean imageLoaded = false;

        public PreviewPanel()
        {
            mouseListener = createMouseListener();
            setBackground( Color.WHITE );
            setBorder( BorderFactory.createLineBorder(Color.BLACK ));
            // 5 px side margins, a 20 px header row for the buttons and 5 px at the bottom around
            // the 290x215 image.
            setPreferredSize(new Dimension(5 + 290 + 5, 20 + 215 + 5));
            addMouseListener( mouseListener );
            addMouseMotionListener( mouseListener );
        }

        @Override
        protected void paintComponent( Graphics g )
        {
            super.paintComponent( g );
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
            Point mousePos = getMousePosition();
            // paint close button
            boolean hoverClose = (mousePos != null && closeBounds.contains( mousePos ));
            if( hoverClose )
            {
                g2.setPaint( Color.WHITE.darker() );
                g2.fill( closeBounds );
            }
            closeIcon.paintIcon( this, g2, closeBounds.x + 2, closeBounds.y + 2 );
            g2.setPaint( Color.BLACK );
            g2.draw( closeBounds );
            // paint attach button (dragging only)
            if( dragging )
            {
                boolean hoverAttach = (mousePos != null && attachBounds.contains( mousePos ));
                if( hoverAttach )
                {
                    g2.setPaint( Color.WHITE.darker() );
                    g2.fill( attachBounds );
                }
                attachIcon.paintIcon( this, g2, attachBounds.x + 2, attachBounds.y + 2 );
                g2.setPaint( Color.BLACK );
                g2.draw( attachBounds );
            }
            // paint image
            if( image != null )
            {
                // Drawn below the 20 px header row and 5 px in from the left.
                g2.drawImage( image, 5, 20, this );
            }
            else if( imageLoaded )
            {
                g2.setFont( emptyFont );
                Rectangle2D bounds = g2.getFont().getStringBounds( emptyText, g2.getFontRenderContext() );
                // Centered across the 300 px panel width.
                g2.drawString( emptyText, (290 + 10 - (int)bounds.getWidth()) / 2, 120 );
            }
        }

        /**
         * Sets the image to be displayed.
         * @param image the image to be displayed.
         */
        public void setPreviewImage( Image image )
        {
            imageLoaded = true;
            this.image = image;
        }

        /**
         * @return the {@link MouseListener} used to track clicks on the close and attach-button.
         */
        public MouseInputListener createMouseListener()
        {
            // The constructor assigns the result to the same field, so a second call returns the
            // existing listener.
            if( mouseListener == null )
            {
                mouseListener = new MouseInputAdapter()
                {

                    public void mouseClicked( MouseEvent e )
                    {

                        if( closeBounds.contains( e.getPoint() ) )
                        {
                            button.hidePopup();
                        }
                        else if( dragging
                            && (attachBounds.contains( e.getPoint() ) || e.getClickCount() > 1) )
                        {
                            dragging = false;
                            PreviewPopup.this.setLocation( computeAnchorLocation() );
                            PreviewPanel.this.repaint();
                        }
                    }

                    public void mouseMoved( MouseEvent e )
                    {
                        // Repaints only the 300x18 header strip so the button hover highlight
                        // follows the mouse.
                        repaint( 0, 0, 300, 18 );
                    }
                };
            }
            return mouseListener;
        }
    }
}
