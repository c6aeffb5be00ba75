package com.inet.logging;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue between the logging threads and the logging spooler of {@link LogManager}.
 */
class LogBuffer
{
    /**
     * Unbounded, so add never blocks the logging thread; the queue does not accept null events.
     */
    private static final LinkedBlockingQueue<LoggingEvent> QUEUE = new LinkedBlockingQueue<>();

    /**
     * Add an event to the end of the queue.
     *
     * @param event the event
     */
    static void add( LoggingEvent event )
    {
        QUEUE.add( event );
    }

    /**
     * Take the next event and wait for it if the queue is empty.
     *
     * @return the event
     * @throws InterruptedException if the waiting thread is interrupted
     */
    static LoggingEvent take() throws InterruptedException
    {
        return QUEUE.take();
    }

    /**
     * @return true if the queue is empty
     */
    static boolean isEmpty()
    {
        // Only a snapshot: another thread can add an event right after.
        return QUEUE.isEmpty();
    }
}
