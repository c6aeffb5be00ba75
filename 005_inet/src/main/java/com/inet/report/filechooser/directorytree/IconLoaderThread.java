package com.inet.report.filechooser.directorytree;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Daemon thread that executes queued jobs one after another, so that loading names and icons does not block the UI.
 */
public class IconLoaderThread extends Thread {

    private LinkedBlockingQueue<Runnable> queue;

    /**
     * Creates a new thread with a blocking queue.
     */
    public IconLoaderThread() {
        // The unbounded queue keeps jobs in FIFO order, so they run in the order they were added.
        queue = new LinkedBlockingQueue<Runnable>();

        setName( "NameAndIconLoader" );
        // As a daemon thread it does not keep the JVM alive once the UI has closed.
        setDaemon( true );
    }

    /**
     * Adds some new jobs.
     * 
     * @param runnable that should be executed.
     */
    public void enqueue( Runnable runnable ) {
        // Null jobs are dropped here, since the queue would reject them.
        if( runnable != null ) {
            queue.add( runnable );
        }
    }

    /**
     * Polls the queue for new elements. The elements will be removed as soon as the {@link Runnable}s are executed.
     */
    @Override
    public void run() {
        while( true ) {
            try {
                if( !queue.isEmpty() ) {
                    Runnable first = queue.poll();
                    if( first != null ) {
                        first.run();
                    }
                } else {
                    // Polls every 100 ms instead of blocking on take(), so an empty queue causes a
                    // short delay before new jobs start.
                    sleep( 100 );
                }
            } catch( InterruptedException e ) {
                // Interruption is the only way out of the loop; other errors are swallowed so that
                // one failing job does not stop later ones.
                break;
            } catch( Throwable e ) {
                //continue on errors
            }
        }
    }

}
