/*
 * Stand-in for the GUI library's lock pane: runs an AsyncWorker in a background thread while a glass pane locks the
 * window and shows the message and progress of the job with a cancel button.
 */
package com.inet.guilib;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * The glass pane that locks a window while an {@link AsyncWorker} runs. The static methods start a job:
 * <ul>
 * <li>call: the job can be cancelled; message and progress are shown after the minimum time of the job</li>
 * <li>callAtomic: the job cannot be cancelled</li>
 * <li>callShort, callShortAtomic: for short jobs; the window shows only a wait cursor</li>
 * <li>callInPool: the job runs in a shared thread pool</li>
 * <li>callAndWait: waits for the result while the events of the window are processed</li>
 * </ul>
 * The callbacks of the job run on the event dispatch thread after the lock is removed.
 */
public class LockPane extends JComponent implements PropertyChangeListener
{
    private static final ExecutorService POOL = Executors.newCachedThreadPool( r -> {
        Thread t = new Thread( r, "LockPane pool" );
        t.setDaemon( true );
        return t;
    } );

    private static volatile boolean inverse;

    private final AsyncWorker<?, ?> worker;

    private final boolean shortJob;

    private final JLabel messageLabel = new JLabel();

    private final JProgressBar progressBar = new JProgressBar();

    private final JButton cancelButton = new JButton( UIManager.getString( "OptionPane.cancelButtonText" ) );

    private boolean showContent;

    private LockPane( AsyncWorker<?, ?> worker, boolean shortJob )
    {
        this.worker = worker;
        this.shortJob = shortJob;
        setOpaque( false );
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        addMouseListener( new MouseAdapter()
        {
        } );
        addMouseMotionListener( new MouseAdapter()
        {
        } );
        addKeyListener( new KeyAdapter()
        {
        } );
        setFocusTraversalKeysEnabled( false );
        setLayout( new GridBagLayout() );
        JPanel box = new JPanel();
        box.setLayout( new BoxLayout( box, BoxLayout.Y_AXIS ) );
        box.add( messageLabel );
        box.add( progressBar );
        if( !worker.isAtomic() )
        {
            cancelButton.addActionListener( e -> worker.cancel() );
            box.add( cancelButton );
        }
        box.setVisible( false );
        add( box );
        worker.addPropertyChangeListener( this );
        update();
    }

    /**
     * Sets whether the lock pane darkens the window (false) or lightens it (true).
     * @param inverse true to lighten
     */
    public static void setInverse( boolean inverse )
    {
        LockPane.inverse = inverse;
    }

    /**
     * Returns the job that this pane locks the window for.
     * @return the job
     */
    public AsyncWorker<?, ?> getWorker()
    {
        return worker;
    }

    /**
     * Runs a job that can be cancelled.
     * @param component a component of the window to lock
     * @param worker the job
     */
    public static void call( Component component, AsyncWorker<?, ?> worker )
    {
        start( component, worker, false, false, null );
    }

    /**
     * Runs a job that cannot be cancelled.
     * @param component a component of the window to lock
     * @param worker the job
     */
    public static void callAtomic( Component component, AsyncWorker<?, ?> worker )
    {
        worker.setAtomic( true );
        start( component, worker, false, false, null );
    }

    /**
     * Runs a short job that can be cancelled; the window shows only a wait cursor.
     * @param component a component of the window to lock
     * @param worker the job
     */
    public static void callShort( Component component, AsyncWorker<?, ?> worker )
    {
        start( component, worker, true, false, null );
    }

    /**
     * Runs a short job that cannot be cancelled; the window shows only a wait cursor.
     * @param component a component of the window to lock
     * @param worker the job
     */
    public static void callShortAtomic( Component component, AsyncWorker<?, ?> worker )
    {
        worker.setAtomic( true );
        start( component, worker, true, false, null );
    }

    /**
     * Runs a job in the shared thread pool.
     * @param component a component of the window to lock
     * @param worker the job
     */
    public static void callInPool( Component component, AsyncWorker<?, ?> worker )
    {
        start( component, worker, false, true, null );
    }

    /**
     * Runs a job and waits for its result. On the event dispatch thread the events of the window are processed
     * while the job runs.
     * @param component a component of the window to lock
     * @param worker the job
     * @param <T> the type of the result
     * @return the result of the job
     * @throws Exception the exception of the job, or a {@link CancellationException} if it was cancelled
     */
    @SuppressWarnings( "unchecked" )
    public static <T> T callAndWait( Component component, AsyncWorker<T, ?> worker ) throws Exception
    {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        if( EventQueue.isDispatchThread() )
        {
            final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            start( component, worker, false, false, ( r, e ) -> {
                result.set( r );
                error.set( e );
                loop.exit();
            } );
            loop.enter();
        }
        else
        {
            try
            {
                result.set( worker.call() );
            }
            catch( Throwable th )
            {
                error.set( th );
            }
        }
        Throwable th = error.get();
        if( th instanceof Exception )
        {
            throw (Exception)th;
        }
        if( th instanceof Error )
        {
            throw (Error)th;
        }
        if( worker.isCancelled() )
        {
            throw new CancellationException();
        }
        return (T)result.get();
    }

    /**
     * Receives the end of a job.
     */
    private interface Finisher
    {
        void finished( Object result, Throwable error );
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private static void start( Component component, final AsyncWorker worker, boolean shortJob, boolean pool, final Finisher finisher )
    {
        JRootPane root = component instanceof RootPaneContainer ? ( (RootPaneContainer)component ).getRootPane()
                        : component == null ? null : SwingUtilities.getRootPane( component );
        final LockPane pane;
        final Component oldGlass;
        if( root != null && component.isShowing() )
        {
            oldGlass = root.getGlassPane();
            pane = new LockPane( worker, shortJob );
            root.setGlassPane( pane );
            pane.setVisible( true );
            pane.requestFocusInWindow();
            Timer timer = new Timer( Math.max( 0, worker.getMinimumTime() ), e -> pane.showContent() );
            timer.setRepeats( false );
            timer.start();
        }
        else
        {
            pane = null;
            oldGlass = null;
        }
        worker.setState( AsyncWorker.State.RUNNING );
        Runnable job = () -> {
            Object result = null;
            Throwable error = null;
            try
            {
                result = worker.call();
            }
            catch( Throwable th )
            {
                error = th;
            }
            final Object r = result;
            final Throwable e = error;
            SwingUtilities.invokeLater( () -> {
                if( pane != null )
                {
                    worker.removePropertyChangeListener( pane );
                    pane.setVisible( false );
                    JRootPane rp = SwingUtilities.getRootPane( pane );
                    if( rp != null && rp.getGlassPane() == pane )
                    {
                        rp.setGlassPane( oldGlass );
                    }
                }
                boolean cancelled = worker.isCancelled();
                worker.setState( AsyncWorker.State.DONE );
                try
                {
                    if( e != null )
                    {
                        worker.onFailure( e );
                    }
                    else if( !cancelled )
                    {
                        worker.onSuccess( r );
                    }
                }
                finally
                {
                    if( finisher != null )
                    {
                        finisher.finished( r, e );
                    }
                }
            } );
        };
        if( pool )
        {
            POOL.execute( job );
        }
        else
        {
            Thread thread = new Thread( job, "LockPane job" );
            thread.setDaemon( true );
            thread.start();
        }
    }

    private void showContent()
    {
        if( !shortJob && worker.getState() != AsyncWorker.State.DONE )
        {
            showContent = true;
            getComponent( 0 ).setVisible( true );
            revalidate();
            repaint();
        }
    }

    private void update()
    {
        String message = worker.getMessage();
        messageLabel.setText( message == null ? " " : message );
        if( worker.getType() == AsyncWorker.Type.DETERMINATE && worker.getProgressModel() != null )
        {
            progressBar.setIndeterminate( false );
            progressBar.setModel( worker.getProgressModel() );
        }
        else
        {
            progressBar.setIndeterminate( true );
        }
        cancelButton.setEnabled( !worker.isCancelled() );
    }

    /**
     * Shows the changed message, progress or state of the job.
     * @param evt the event of the job
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        SwingUtilities.invokeLater( this::update );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintComponent( Graphics g )
    {
        if( showContent )
        {
            g.setColor( inverse ? new Color( 255, 255, 255, 128 ) : new Color( 0, 0, 0, 64 ) );
            g.fillRect( 0, 0, getWidth(), getHeight() );
        }
    }
}
