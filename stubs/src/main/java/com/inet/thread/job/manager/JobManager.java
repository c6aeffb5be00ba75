// Stand-in for the server platform's job manager. The program's code here starts no jobs in it, so
// stopping it has nothing to stop.
package com.inet.thread.job.manager;

/**
 * Runs the background jobs of the server.
 */
public class JobManager
{
    private JobManager()
    {
    }

    /**
     * Stops the running jobs when the server stops.
     */
    public static void stop()
    {
        // no jobs are started here
    }
}
