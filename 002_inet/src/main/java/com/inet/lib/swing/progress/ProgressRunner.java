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
 * This class manages the display of a {@code ProgressView}. The task runs in a background worker and
 * calls the {@code onMessage} and {@code onProgress} events to update the progress in the {@code ProgressView}.
 * The view can be canceled by the user.
 * 
 * @param <V> the result type returned by the task
 */
public class ProgressRunner<V> implements ProgressListener, ActionListener {

    private InterruptedException interruption;

    private ExecutionException executionError;

    private final ProgressTask<V> task;

    private V result;

    private ProgressView view;

    private ProgressModel model;

    private final Component parent;

    private volatile boolean canceled;

    private Timer closeTimer;

    private SwingWorker<V, Void> worker;

    /**
     * Create a new runner with a parent component as the context. The runner itself will not show up but creates its own
     * view. The view will be positioned in context of the parent.
     * 
     * @param parent used to receive the parent frame
     * @param task this task will be executed
     */
    public ProgressRunner( Component parent, ProgressTask<V> task ) {
        // Each runner is bound to one task and one view; the listeners are registered once here,
        // not per call.
        this.parent = parent;
        this.task = task;
        model = createModel();

        view = createView( model );
        view.addCancelListener( this );
        task.addListener( this );
    }

    protected ProgressView createView( ProgressModel model ) {
        return new DefaultProgressView( model );
    }

    protected ProgressModel createModel() {
        return new DefaultProgressModel();
    }

    /**
     * invokeAndWait may not be called on the event dispatch thread, so a caller already on it runs
     * the code directly.
     */
    private static void runOnEdt( Runnable runnable ) throws InterruptedException, InvocationTargetException {
        if( EventQueue.isDispatchThread() ) {
            runnable.run();
        } else {
            EventQueue.invokeAndWait( runnable );
        }
    }

    /**
     * Run the progress runner, will block if the caller is not the EDT.
     * 
     * @return the result of the task execution, or null if canceled
     * @throws InterruptedException if the task was interrupted
     * @throws ExecutionException if the task has thrown an exception
     */
    public V call() throws InterruptedException, ExecutionException {
        try {
            runOnEdt( new Runnable() {


                @Override
                public void run() {
                    // getWindowAncestor skips the component itself, so a window passed as parent
                    // is used directly.
                    Window parentFrame = parent == null ? null : SwingUtilities.getWindowAncestor( parent );
                    if( parent instanceof Window ) {
                        parentFrame = (Window)parent;
                    }
                    final JDialog dialog;
                    if( parentFrame instanceof Dialog ) {
                        dialog = new JDialog( (Dialog)parentFrame, true );
                    } else {
                        // A parent window that is not a Dialog must be a Frame or null; any other
                        // Window type fails this cast.
                        dialog = new JDialog( (Frame)parentFrame, true );
                    }
                    dialog.setUndecorated( true );
                    worker = new SwingWorker<V, Void>() {

                        @Override
                        protected V doInBackground() throws Exception {
                            V r = task.call();
                            // Once the task has returned, cancel is switched off so a late click
                            // cannot flag a finished result.
                            view.setCancelEnabled( false );
                            result = r;
                            return r;
                        }

                        @Override
                        protected void done() {
                            // Runs on the EDT. The outcome is captured into fields first; the
                            // dialog is closed in any case.
                            try {
                                collectResult();
                            } finally {
                                synchronized( dialog ) {
                                    closeDialog( dialog );
                                }
                            }
                        }
                    };
                    dialog.add( view.getComponent() );
                    dialog.pack();
                    dialog.setLocationRelativeTo( parentFrame );
                    synchronized( dialog ) {
                        worker.execute();
                        try {
                            // The EDT is held for up to 500 ms here; since nothing notifies this
                            // monitor, done() is dispatched only after the wait or inside the
                            // modal loop of setVisible.
                            dialog.wait( 500 );
                            // show the dialog only if the task takes longer than the wait time
                            if( !worker.isDone() ) {
                                // The timer must start first, because setVisible blocks in its
                                // modal loop until the dialog closes.
                                startCloseTimer( dialog );
                                dialog.setVisible( true );
                            }
                        } catch( InterruptedException e ) {
                            // An interrupted wait is only logged; the dialog is then not shown.
                            LogManager.getLogger( "designer" ).debug( e.getMessage() );
                        }
                    }
                }
            } );
        } catch( InvocationTargetException e ) {
            throw new ExecutionException( e );
        }

        // Collected again on the calling thread; if the dialog closed after a cancel while the
        // task still runs, the worker is not done and nothing is recorded.
        collectResult();

        // A task failure is reported ahead of an interruption.
        if( executionError != null ) {
            throw executionError;
        }
        if( interruption != null ) {
            throw interruption;
        }
        // A canceled run returns null even if the task produced a result.
        return canceled ? null : result;
    }

    @Override
    public void onMessage( final String message ) {
        // These arrive from the task's thread; after a cancel they are dropped so the canceling
        // message stays on screen.
        SwingUtilities.invokeLater( new Runnable() {

            @Override
            public void run() {
                if( !canceled ) {
                    model.setMessage( message );
                    view.refresh();
                }
            }
        } );
    }

    @Override
    public void onProgress( final int progress ) {
        SwingUtilities.invokeLater( new Runnable() {

            @Override
            public void run() {
                if( !canceled ) {
                    model.setValue( progress );
                    view.refresh();
                }
            }
        } );
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        model.setMessage( LibConstants.MSG.getMsg( "ProgressRunner.canceling" ) );
        // canceled is set before task.cancel() so progress events sent while the task stops are
        // ignored.
        canceled = true;
        task.cancel();
        view.refresh();
    }

    private void closeDialog( final JDialog dialog ) {
        // Reached from both done() and the cancel timer, so it may run more than once.
        SwingUtilities.invokeLater( new Runnable() {

            @Override
            public void run() {
                dialog.setVisible( false );
                dialog.dispose();
                if( closeTimer != null ) {
                    closeTimer.stop();
                }
                view.stopSpinner();
            }
        } );
    }

    private void startCloseTimer( final JDialog dialog ) {
        // Polls the cancel flag every 100 ms; after a cancel the dialog closes without waiting for
        // the task to end.
        closeTimer = new Timer( 100, new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                if( canceled ) {
                    closeDialog( dialog );
                }
            }
        } );
        closeTimer.start();
    }

    private void collectResult() {
        try {
            // get() is only called once the worker is done, so it never blocks here.
            if( worker.isDone() ) {
                worker.get();
            }
        } catch( InterruptedException e ) {
            interruption = e;
        } catch( ExecutionException e ) {
            executionError = e;
        }
    }

    /**
     * @return true if canceled
     */
    public boolean isCanceled() {
        return canceled;
    }
}
