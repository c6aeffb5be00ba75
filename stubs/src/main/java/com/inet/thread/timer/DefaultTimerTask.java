// Stand-in for the server platform's timer task: runs its work and logs an error instead of
// letting it end the timer.
package com.inet.thread.timer;

import java.util.TimerTask;

import com.inet.logging.LogManager;

/**
 * A task of the {@link DefaultTimer}.
 */
public abstract class DefaultTimerTask extends TimerTask
{
    /**
     * Runs the work; an error is logged.
     */
    @Override
    public final void run()
    {
        try
        {
            runImpl();
        }
        catch( Throwable th )
        {
            LogManager.getApplicationLogger().error( th );
        }
    }

    /**
     * The work of the task.
     *
     * @throws Throwable if the work fails
     */
    public abstract void runImpl() throws Throwable;
}
