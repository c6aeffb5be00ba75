// Stand-in for the server platform's executor that runs each task at once in the calling thread.
package com.inet.thread;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An executor service that runs the tasks in the thread that submits them.
 */
public class SameThreadExecutorService extends AbstractExecutorService
{
    private volatile boolean shutdown;

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute( Runnable command )
    {
        if( shutdown )
        {
            throw new java.util.concurrent.RejectedExecutionException( "shut down" );
        }
        command.run();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shutdown()
    {
        shutdown = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Runnable> shutdownNow()
    {
        shutdown = true;
        return List.of();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isShutdown()
    {
        return shutdown;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTerminated()
    {
        return shutdown;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean awaitTermination( long timeout, TimeUnit unit )
    {
        return shutdown;
    }
}
