package com.inet.lib.swing.progress;

import java.util.concurrent.Callable;

/**
 * An interface for tasks which supports Cancel and shows progress.
 */
public interface CancelableTask<V> extends Callable<V>
{
    /**
     * Adds a {@link ProgressListener}.
     * 
     * @param listener a listener for progress events of this task
     */
    void addListener( ProgressListener listener );

    /**
     * {@inheritDoc}
     */
    @Override
    V call() throws Exception;

    /**
     * Called when the task should be cancelled.
     */
    void cancel();
}
