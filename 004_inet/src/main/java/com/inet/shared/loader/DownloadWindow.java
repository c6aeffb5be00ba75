/*
 * Undecorated splash frame that shows a background image, a progress bar and one label per URL
 * currently being loaded, driven by the LoadProgressListener callbacks. Callbacks may come from
 * any thread: they record a state word per URL in stateMap under that map's lock, and
 * refreshStates copies the map and rebuilds the labels on the event thread. The volatile finished
 * flag ends all work; it is set by onAllPreloaded or when any other window opens, after which the
 * frame is disposed and every callback returns early. Texts come from the LanguageResources
 * bundle, with {n} placeholders filled in.
 */
package com.inet.shared.loader;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Simple Window to show information to the remote download of data, like jars or resource files.
 */
public class DownloadWindow extends JFrame implements LoadProgressListener {

    static {
        // Runs once when the class initialises, before any window is built; if the system look and
        // feel cannot be set, the default one stays.
        try {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        } catch( Exception ex ) {
            // could not set Native Look and Feel. ignore
        }
    }

    /**
     * Looked up per instance at construction; a missing bundle makes getBundle throw and
     * construction fail.
     */
    private ResourceBundle messages = ResourceBundle.getBundle( "com.inet.shared.loader.LanguageResources" );

    /**
     * Painted at 0,0 and used for the preferred size without a null check, so it must not be null.
     */
    private Icon backgroundIcon;

    /**
     * May be null; labels then simply show no icon.
     */
    private Icon loadingIcon;

    private JProgressBar progressBar;

    private JPanel stateList;

    /**
     * Insertion-ordered map from URL to a state word ("downloading", "upgrading", "validating",
     * "retrieving"); the order decides the label order. Every access synchronizes on the map
     * itself.
     */
    private LinkedHashMap<URL, String> stateMap = new LinkedHashMap<URL, String>();

    private JPanel contentPanel;

    /**
     * Volatile because it is written and read on different threads: the event thread, via the
     * window listener, and whichever thread calls the callbacks.
     */
    private volatile boolean finished = false;

    /**
     * Created a new download window with the given images that can be shown.
     * 
     * @param backgroundIcon the main content icon. The area under this icon is used to show the download progress.
     * @param loadingIcon the optional loading icon during downloading.
     * @param iconImage the optional icon of this window.
     */
    public DownloadWindow( Icon backgroundIcon, Icon loadingIcon, Image iconImage ) {
        this.backgroundIcon = backgroundIcon;
        this.loadingIcon = loadingIcon;
        // Must be set before the frame becomes displayable, because setUndecorated throws
        // otherwise.
        setUndecorated( true );
        getRootPane().setWindowDecorationStyle( JRootPane.NONE );
        setIconImage( iconImage );
        setTitle( getMessage( "DownloadWindow.title" ) );
        try {
            // Blocks the constructor until the window is built and shown on the event thread; the
            // constructor must not run on the event thread, where invokeAndWait throws an Error
            // that is not caught here.
            SwingUtilities.invokeAndWait( new Runnable() {

                @Override
                public void run() {
                    // Skips building and showing when finished is already set.
                    if( finished ) {
                        return;
                    }
                    createStateLabel( "", 0, 0 );
                    buildLayout();
                    pack();
                    // Centering uses the size computed by pack, so it must follow it.
                    centerWindow( DownloadWindow.this );
                    // Installed before setVisible; this window's own WINDOW_OPENED is ignored by
                    // the listener's equals check.
                    listenForWindowOpen();
                    // Shows any states already recorded; stateList exists only after buildLayout.
                    refreshStates();
                    setVisible( true );
                    System.out.println( "download: setVisible: " + Thread.currentThread() );
                }
            } );
        } catch( Exception ex ) {
            // Interruption or an exception from the runnable is only printed; construction still
            // completes.
            ex.printStackTrace();
        }
    }

    /**
     * Global AWT listener: the first WINDOW_OPENED of a window other than this one disposes the
     * splash, removes the listener and sets finished. If finished was already set another way, the
     * next WINDOW_OPENED just removes the listener.
     */
    private void listenForWindowOpen() {
        Toolkit.getDefaultToolkit().addAWTEventListener( new AWTEventListener() {

            @Override
            public void eventDispatched( AWTEvent event ) {
                if( event instanceof WindowEvent ) {
                    WindowEvent windowEvent = (WindowEvent)event;
                    if( windowEvent.getID() == WindowEvent.WINDOW_OPENED ) {
                        Window window = windowEvent.getWindow();
                        // Listening to and removing global AWT listeners can require a permission
                        // under a security manager; doPrivileged runs the removal with this code's
                        // own rights.
                        AccessController.doPrivileged( (PrivilegedAction<Void>)() -> {
                            if( finished ) {
                                System.out.println( "download: remove listener: " + Thread.currentThread() );
                                // Inside the lambda `this` is the anonymous AWTEventListener, so
                                // exactly this listener is removed.
                                Toolkit.getDefaultToolkit().removeAWTEventListener( this );
                            } else if( !DownloadWindow.this.equals( window ) ) {
                                System.out.println( "download: window opened: " + Thread.currentThread() );
                                dispose();
                                Toolkit.getDefaultToolkit().removeAWTEventListener( this );
                                // Set after dispose so every later callback and pending
                                // event-thread task returns early.
                                finished = true;
                            }
                            return null;
                        } );
                    }
                }
            }
        }, AWTEvent.WINDOW_EVENT_MASK );
    }

    /**
     * Called once when the window is initially created.
     */
    private void buildLayout() {
        // JFrame's default content pane is a JPanel, which this cast relies on.
        JPanel panel = (JPanel)getContentPane();
        panel.setLayout( new java.awt.BorderLayout() );

        // Paints the background image under the child components, so the progress bar and state
        // labels appear on top of it.
        contentPanel = new JPanel( new java.awt.BorderLayout() ) {

            /**
             * {@inheritDoc}
             */
            @Override
            public void paint( Graphics g ) {
                // Order matters: background first, then the icon, then the children; the border is
                // not painted.
                super.paintComponent( g );
                backgroundIcon.paintIcon( this, g, 0, 0 );
                super.paintChildren( g );
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Dimension getPreferredSize() {
                // Example: a 500x300 icon and a progress bar with preferred height 20 give
                // 500x320. progressBar is assigned after this panel is created, which works
                // because the size is first asked for during pack.
                return new Dimension( backgroundIcon.getIconWidth(),
                    backgroundIcon.getIconHeight() + progressBar.getUI().getPreferredSize( progressBar ).height );
            }

        };
        JPanel bottomPanel = new JPanel( new java.awt.BorderLayout() );
        // Transparent so the background image shows through behind the labels.
        bottomPanel.setOpaque( false );
        contentPanel.add( bottomPanel, BorderLayout.SOUTH );
        progressBar = new JProgressBar();
        // Stays indeterminate until onFinished counts the first URL that had a recorded state.
        progressBar.setIndeterminate( true );
        bottomPanel.add( progressBar, BorderLayout.SOUTH );
        stateList = new JPanel();
        stateList.setLayout( new BoxLayout( stateList, BoxLayout.Y_AXIS ) );
        stateList.setOpaque( false );
        bottomPanel.add( stateList, BorderLayout.CENTER );

        panel.add( contentPanel, BorderLayout.CENTER );
    }

    /**
     * Caps the window size to the display size for the calculation only and places the window so
     * that its middle is at the environment's center point. Example: a 400x300 window with center
     * (960,540) is placed at (760,390).
     */
    private void centerWindow( Window window ) {
        GraphicsEnvironment localEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        DisplayMode displayMode = localEnvironment.getDefaultScreenDevice().getDisplayMode();
        Dimension displaySize = null;
        // Falls back to the toolkit screen size when no display mode is available.
        if( displayMode != null ) {
            displaySize = new Dimension( displayMode.getWidth(), displayMode.getHeight() );
        } else {
            displaySize = Toolkit.getDefaultToolkit().getScreenSize();
        }

        Dimension windowSize = window.getSize();

        if( windowSize.height > displaySize.height ) {
            windowSize.height = displaySize.height;
        }

        if( windowSize.width > displaySize.width ) {
            windowSize.width = displaySize.width;
        }

        Point centerPoint = localEnvironment.getCenterPoint();
        window.setLocation( centerPoint.x - windowSize.width / 2, centerPoint.y - windowSize.height / 2 );
    }

    /**
     * Enqueue a refresh operation to the UI thread.
     */
    private void refreshStates() {
        // After finished nothing is rebuilt, since the window is disposed.
        if( finished ) {
            return;
        }
        // The copy is taken under the lock so the event-thread rebuild neither holds the lock nor
        // reads the shared map.
        LinkedHashMap<URL, String> snapshot = new LinkedHashMap<URL, String>();
        synchronized( stateMap ) {
            snapshot.putAll( stateMap );
        }
        Runnable refreshState = new Runnable() {

            @Override
            public void run() {
                stateList.removeAll();
                int i = 0;
                for( Map.Entry<URL, String> e : snapshot.entrySet() ) {
                    // First label gets a top gap of 10, the others 2; the last gets a bottom gap
                    // of 10, the others 0. Three entries give (10,0), (2,0), (2,10); a single
                    // entry gives (10,10).
                    int top = i == 0 ? 10 : 2;
                    int bottom = (i >= snapshot.size() - 1 ? 10 : 0);
                    JLabel label = createStateLabel(
                        getMessage( "DownloadWindow.state." + e.getValue(), e.getKey().toString() ), top, bottom );
                    stateList.add( label );
                    i++;
                }
                // Revalidate is needed after removing and adding children so the layout is
                // recomputed.
                contentPanel.revalidate();
                contentPanel.repaint();
            }
        };
        // Runs directly when already on the event thread, for example from the constructor's
        // runnable; otherwise it is queued.
        if( SwingUtilities.isEventDispatchThread() ) {
            refreshState.run();
        } else {
            SwingUtilities.invokeLater( refreshState );
        }
    }

    /**
     * Create the label of the download state.
     * 
     * @param title label title
     * @param top top gap
     * @param bottom bottom gap
     * @return the create label.
     */
    private JLabel createStateLabel( String title, int top, int bottom ) {
        JLabel label = new JLabel( title );
        label.setIcon( loadingIcon );
        label.setOpaque( false );
        label.setBorder( new EmptyBorder( top, 10, bottom, 10 ) );
        return label;
    }

    /**
     * Get a message and replace the placeholders in the key with the given messages.
     * 
     * @param key the message key
     * @param args the optional arguments
     * @return the result message as string
     */
    private String getMessage( String key, String... args ) {
        // Fallback when the key is missing: the key wrapped in '$', e.g. "$DownloadWindow.title$".
        String message = "$" + key + "$";
        try {
            message = messages.getString( key );
        } catch( MissingResourceException ex ) {
            // ignore
        }
        if( args != null && args.length > 0 ) {
            for( int i = 0; i < args.length; i++ ) {
                // Replaces {0}, {1} ... with the arguments in order; "Loading {0}" with one URL
                // argument gives "Loading " followed by that URL.
                message = message.replace( "{" + i + "}", args[i] );
            }
        }
        return message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void downloadFailed( URL url, String arg1 ) {
        if( finished ) {
            return;
        }
        // A failed download is handled like a finished one: its label is removed and, if it was
        // tracked, it counts toward the bar.
        onFinished( url );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void progress( URL url, String arg1, long arg2, long arg3, int arg4 ) {
        if( finished ) {
            return;
        }
        // Only progress ignores a null URL; the other state callbacks store whatever URL they get.
        if( url == null ) {
            return;
        }
        String currentState = null;
        synchronized( stateMap ) {
            currentState = stateMap.get( url );
        }
        // Only a change of state triggers a refresh, so repeated progress calls for the same URL
        // do not rebuild the labels each time.
        if( !"downloading".equals( currentState ) ) {
            synchronized( stateMap ) {
                stateMap.put( url, "downloading" );
            }
            refreshStates();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void upgradingArchive( URL url, String arg1, int arg2, int arg3 ) {
        if( finished ) {
            return;
        }
        String currentState = null;
        synchronized( stateMap ) {
            currentState = stateMap.get( url );
        }
        if( !"upgrading".equals( currentState ) ) {
            synchronized( stateMap ) {
                stateMap.put( url, "upgrading" );
            }
            refreshStates();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validating( URL url, String arg1, long arg2, long arg3, int arg4 ) {
        if( finished ) {
            return;
        }
        String currentState = null;
        synchronized( stateMap ) {
            currentState = stateMap.get( url );
        }
        if( !"validating".equals( currentState ) ) {
            synchronized( stateMap ) {
                stateMap.put( url, "validating" );
            }
            refreshStates();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setProgressMax( final int max ) {
        if( finished ) {
            return;
        }
        // Applied on the event thread, and skipped if the window finished before the task ran.
        SwingUtilities.invokeLater( new Runnable() {

            @Override
            public void run() {
                if( finished ) {
                    return;
                }
                progressBar.setMaximum( max );
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRetrieving( URL url ) {
        if( finished ) {
            return;
        }
        String currentState = null;
        synchronized( stateMap ) {
            currentState = stateMap.get( url );
        }
        if( !"retrieving".equals( currentState ) ) {
            synchronized( stateMap ) {
                stateMap.put( url, "retrieving" );
            }
            refreshStates();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFinished( URL url ) {
        if( finished ) {
            return;
        }
        String currentState = null;
        synchronized( stateMap ) {
            currentState = stateMap.get( url );
        }
        // Only URLs that had a recorded state advance the bar by one; unknown URLs just cause a
        // refresh. Example: after setProgressMax(5), five tracked URLs finishing fill the bar.
        if( currentState != null ) {
            SwingUtilities.invokeLater( new Runnable() {

                @Override
                public void run() {
                    if( finished ) {
                        return;
                    }
                    // The first counted finish switches the bar from indeterminate to counting.
                    progressBar.setIndeterminate( false );
                    progressBar.setValue( progressBar.getValue() + 1 );
                }
            } );
        }
        synchronized( stateMap ) {
            stateMap.remove( url );
        }
        // The removed URL's label disappears in this rebuild.
        refreshStates();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAllPreloaded() {
        // Idempotent: disposes the frame and sets finished only on the first call; it is called on
        // the caller's thread, not queued to the event thread.
        if( !finished ) {
            System.out.println( "download: all preloaded finish" );
            dispose();
            finished = true;
        }
    }
}
