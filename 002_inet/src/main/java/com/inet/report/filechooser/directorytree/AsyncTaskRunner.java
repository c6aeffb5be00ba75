package com.inet.report.filechooser.directorytree;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runner to execute async tasks without blocking the CPU (sleep), all task
 * should be fast and therefore hard executed
 */
public class AsyncTaskRunner extends Thread
{

    /**
     * Unbounded; enqueue may be called from any thread.
     */
    private LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();

    /**
     * new tasks runner
     */
    public AsyncTaskRunner()
    {
        setName( "NameAndIconLoader" );
        setDaemon( true );
    }

    /**
     * add task
     * 
     * @param run
     *            the task
     */
    public void enqueue( Runnable run )
    {
        // Null tasks are ignored.
        if( run != null )
        {
            tasks.add( run );
        }
    }

    public void run()
    {
        while( true )
        {
            try
            {
                // Tasks run one at a time in FIFO order on this thread, so a slow task delays all
                // later ones. When idle, the queue is checked every 100 ms.
                if( !tasks.isEmpty() )
                {
                    Runnable run = tasks.poll();
                    if( run != null )
                    {
                        run.run();
                    }
                }
                else
                {
                    Thread.sleep( 100 );
                }
            }
            catch( InterruptedException e )
            {
                // An interrupt during sleep ends the thread; queued tasks never run.
                break;
            }
            // catch all throwable to have the thread alive to execute all other tasks
            catch( Throwable t )
            {

            }
        }
    }
}
