package com.inet.lib.swing.progress;

import java.util.concurrent.Callable;

/**
 * A task that reports its progress to listeners and can be cancelled, run by a {@link ProgressRunner}.
 *
 * @param <T> the type of the result
 */
public interface ProgressTask<T> extends Callable<T>
{
    /**
     * Adds a listener for the progress.
     *
     * @param listener the listener
     */
    void addListener( ProgressListener listener );

    /**
     * Runs the task.
     *
     * @return the result
     * @throws Exception if the task fails
     */
    @Override
    T call() throws Exception;

    /**
     * Asks the task to stop.
     */
    void cancel();
}
