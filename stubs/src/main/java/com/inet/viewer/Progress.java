/*
 * Stand-in for the viewer's progress of a long running job (export, print): runs the job in a thread and keeps its
 * error.
 */
package com.inet.viewer;

import java.awt.Component;

/**
 * A job of the viewer. {@link #startProgress()} runs it in a thread, {@link #run()} in the current one.
 */
public abstract class Progress implements Runnable
{
    private final Component parent;

    private Thread thread;

    private volatile Throwable error;

    /**
     * Creates the job.
     * @param parent the component over which errors are shown, may be null
     */
    protected Progress( Component parent )
    {
        this.parent = parent;
    }

    /**
     * Does the work of the job.
     * @throws Exception if the job fails
     */
    protected abstract void doWork() throws Exception;

    /**
     * Runs the job in the current thread; a failure is handed to {@link #showError(Throwable)}.
     */
    @Override
    public void run()
    {
        try
        {
            doWork();
        }
        catch( Throwable th )
        {
            error = th;
            showError( th );
        }
    }

    /**
     * Starts the job in a new thread.
     */
    public synchronized void startProgress()
    {
        thread = new Thread( this, getClass().getSimpleName() );
        thread.setDaemon( true );
        thread.start();
    }

    /**
     * Waits until the job started with {@link #startProgress()} has finished.
     */
    public void waitUntilFinished()
    {
        Thread t;
        synchronized( this )
        {
            t = thread;
        }
        if( t != null )
        {
            try
            {
                t.join();
            }
            catch( InterruptedException e )
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Reports a failure of the job; the default logs it to the logging stream of the viewer.
     * @param th the failure
     */
    public void showError( Throwable th )
    {
        SwingReportViewer.log( th );
    }

    /**
     * Returns whether the job failed.
     * @return true if failed
     */
    public boolean isErrored()
    {
        return error != null;
    }

    /**
     * Returns the message of the failure.
     * @return the message, or null if the job did not fail
     */
    public String getErrorMessage()
    {
        Throwable th = error;
        if( th == null )
        {
            return null;
        }
        return th.getMessage() != null ? th.getMessage() : th.toString();
    }

    /**
     * Returns the component over which errors are shown.
     * @return the component or null
     */
    protected Component getParent()
    {
        return parent;
    }
}
