// Stand-in for the server platform's shared timer: one daemon timer thread that runs the scheduled
// tasks.
package com.inet.thread.timer;

import java.util.Timer;

/**
 * The shared timer of the server.
 */
public class DefaultTimer
{
    private static final DefaultTimer INSTANCE = new DefaultTimer();

    private final Timer               timer    = new Timer( "DefaultTimer", true );

    private DefaultTimer()
    {
    }

    /**
     * Returns the shared timer.
     *
     * @return the timer
     */
    public static DefaultTimer getInstance()
    {
        return INSTANCE;
    }

    /**
     * Runs a task once after a delay.
     *
     * @param task the task
     * @param delay the delay in milliseconds
     */
    public void schedule( DefaultTimerTask task, long delay )
    {
        timer.schedule( task, delay );
    }

    /**
     * Runs a task repeatedly.
     *
     * @param task the task
     * @param delay the delay before the first run in milliseconds
     * @param period the time between the runs in milliseconds
     */
    public void schedule( DefaultTimerTask task, long delay, long period )
    {
        timer.schedule( task, delay, period );
    }
}
