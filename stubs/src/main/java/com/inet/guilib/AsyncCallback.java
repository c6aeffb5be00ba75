/*
 * Stand-in for the GUI library's background job with callbacks; it can set when its lock becomes visible.
 */
package com.inet.guilib;

/**
 * A background job whose result is handed to callbacks, see {@link AsyncWorker}.
 * @param <T> the type of the result
 * @param <V> the type of intermediate values
 */
public abstract class AsyncCallback<T, V> extends AsyncWorker<T, V>
{
    /**
     * Creates a job.
     */
    public AsyncCallback()
    {
    }

    /**
     * Creates a job whose lock becomes visible after a time.
     * @param minimumTime the time in milliseconds that the job runs before the lock pane becomes visible
     */
    public AsyncCallback( int minimumTime )
    {
        setMinimumTime( minimumTime );
    }
}
