package com.inet.lib.swing.progress;

import com.inet.logging.LogManager;
import com.inet.swing.i18n.LibConstants;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * Show a ProgressPanel while performing a long running task Typically it is used like this:
 * 
 * <pre>
 * CancelableTask&lt;Integer&gt; task = new AbstractProgressTask&lt;Integer&gt;() {
 * 
 *     public Integer call() {
 *         setMessage(&quot;starting&quot;);
 *         setProgress(0);
 *         for(int i=0;i&lt;10; i++) {
 *             setProgress(100*i/10);
 *             setMessage(&quot;wait for &quot;+(i*100)+&quot;ms&quot;);
 *             try {
 *                 Thread.sleep(i*100);
 *             } catch(InterruptedException e) {
 *                 break; // cancel was called
 *             }
 *         }
 *         return 0;
 *     }
 * 
 *     public void cancel() {
 *         // cancel the wait above
 *     }
 * 
 * };
 * Integer result = new ProgressRunner&lt;Integer&gt;(null, task).call();
 * </pre>
 */
public class ProgressRunner<V> implements ProgressListener, ActionListener
{
    private InterruptedException interruptedException;

    private ExecutionException executionException;

    private final CancelableTask<V> task;

    private V result;

    private ProgressView view;

    private ProgressModel model;

    private final Component parent;

    private boolean cancelled;

    private Timer timer;

    private SwingWorker<V, Void> worker;

    /**
     * Create a ProgressRunner.
     * 
     * @param parent parent component
     * @param task task to run
     */
    public ProgressRunner( Component parent, CancelableTask<V> task )
    {
        this.parent = parent;
        this.task = task;
        // The model is created first because the default view reads it.
        this.model = createModel();
        this.view = createView( model );
        view.addActionListener( this );
        // The runner hears the task's progress and forwards it to the model and view.
        task.addListener( this );
    }

    /**
     * Override this method to provide a custom view using the custom model. Default is
     * 
     * <pre>
     * new ProgressPanel(model)
     * </pre>
     * 
     * @param model the model to use
     * @return the view
     */
    protected ProgressView createView( ProgressModel model )
    {
        return new ProgressPanel( model );
    }

    /**
     * Override this method to provide a custom model. e.g. {@link ProgressModel} Default is the default
     * implementation.
     * 
     * @return the model
     */
    protected ProgressModel createModel()
    {
        return new DefaultProgressModel();
    }

    // runs the runnable on the event dispatch thread and waits for it
    private static void runOnEventThread( Runnable runnable ) throws InterruptedException, InvocationTargetException
    {
        // Running directly on the dispatch thread avoids invokeAndWait, which refuses to be called
        // from that thread.
        if( EventQueue.isDispatchThread() )
        {
            runnable.run();
        }
        else
        {
            EventQueue.invokeAndWait( runnable );
        }
    }

    /**
     * Executes the task and shows progress.
     * 
     * @return result of the task
     * @throws InterruptedException if the current thread was interrupted while waiting
     * @throws ExecutionException if the computation threw an exception
     */
    public V call() throws InterruptedException, ExecutionException
    {
        try
        {
            runOnEventThread( new Runnable()
            {
                @Override
                public void run()
                {
                    // A Window passed as parent is used directly, since it has no window ancestor
                    // of its own.
                    Window window = parent == null ? null : SwingUtilities.getWindowAncestor( parent );
                    if (parent instanceof Window)
                    {
                        window = (Window)parent;
                    }
                    JDialog dialog;
                    // A non-Dialog window, including null, goes through the Frame constructor, so
                    // a null parent gives an ownerless modal dialog.
                    if( window instanceof Dialog )
                        dialog = new JDialog( (Dialog)window, true );
                    else
                        dialog = new JDialog( (Frame)window, true );
                    dialog.setUndecorated( true );

                    worker = new SwingWorker<V, Void>()
                    {
                        @Override
                        protected V doInBackground() throws Exception
                        {
                            V result = task.call();
                            // Once the task has finished, cancel is disabled so it cannot arrive
                            // after the result.
                            view.setCancelEnabled( false );
                            ProgressRunner.this.result = result;

                            return result;
                        }

                        @Override
                        protected void done()
                        {
                            try
                            {
                                collectResult();
                            }
                            finally
                            {
                                // Locking the dialog makes closing wait until the launching code
                                // has either released the lock in wait or finished showing.
                                synchronized( dialog )
                                {
                                    closeDialog( dialog );
                                }
                            }
                        }
                    };

                    dialog.add( view.getComponent() );
                    dialog.pack();
                    dialog.setLocationRelativeTo( window );

                    // The lock is taken before the worker starts so its done() cannot close the
                    // dialog before the wait begins.
                    synchronized( dialog )
                    {
                        worker.execute();

                        // if the worker is finished before 500ms then don't show the dialog
                        try
                        {
                            // wait releases the lock, so a fast done() can run and notify; a task
                            // under 500 ms shows no dialog.
                            dialog.wait( 500 );

                            if( !worker.isDone() )
                            {
                                // The timer closes the dialog when cancel was pressed, even while
                                // the task is still running.
                                scheduleDialog( dialog );

                                // The dialog is modal, so this blocks until closeDialog hides it.
                                dialog.setVisible( true );
                            }
                        }
                        catch( InterruptedException e )
                        {
                            // some problem in the threads... ignore it
                            LogManager.getLogger( "designer" ).debug( e.getMessage() );
                        }
                    }
                }
            } );
        }
        catch( InvocationTargetException e )
        {
            throw new ExecutionException( e );
        }

        // Collected again here because done() may run after the dialog block returns; worker.get
        // is only called once the worker is done.
        collectResult();

        if( executionException != null )
        {
            throw executionException;
        }
        if( interruptedException != null )
        {
            throw interruptedException;
        }

        // A cancelled run returns null even if the task produced a result.
        if( cancelled )
        {
            return null;
        }
        return result;
    }

    @Override
    public void setMessage( String msg )
    {
        // Once cancelled, progress updates are dropped so the canceling message stays visible.
        if( !cancelled )
        {
            model.setMessage( msg );
            view.refresh();
        }
    }

    @Override
    public void setProgress( int progress )
    {
        if( !cancelled )
        {
            model.setValue( progress );
            view.refresh();
        }
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // The message is set before the flag so the last refresh shows the canceling text.
        model.setMessage( LibConstants.MSG.getMsg( "ProgressRunner.canceling" ) );
        cancelled = true;
        task.cancel();
        view.refresh();
    }

    /**
     * Hides and disposes the dialog, stops the timer and closes the view.
     * 
     * @param dialog the dialog to close
     */
    private void closeDialog( final JDialog dialog )
    {
        // Closing is queued on the dispatch thread, as done() and the timer may both request it;
        // hiding twice does no harm.
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                dialog.setVisible( false );
                dialog.dispose();

                if( timer != null )
                    timer.stop();

                view.close();
            }
        } );
    }

    /**
     * Starts a timer that closes the dialog once the task was cancelled.
     * 
     * @param dialog the progress dialog
     */
    private void scheduleDialog( final JDialog dialog )
    {
        // Checks every 100 ms whether cancel was pressed.
        timer = new Timer( 100, new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( cancelled )
                {
                    closeDialog( dialog );
                }
            }
        } );
        timer.start();
    }

    private void collectResult()
    {
        try
        {
            // Only a finished worker is queried, so get never blocks the caller.
            if( worker.isDone() )
            {
                worker.get();
            }
        }
        catch( InterruptedException e )
        {
            interruptedException = e;
        }
        catch( ExecutionException e )
        {
            executionException = e;
        }
    }

    /**
     * Check if the task was cancelled.
     * 
     * @return true if the task was cancelled
     */
    public boolean isCancelled()
    {
        return cancelled;
    }
}
