package com.inet.report.filechooser.view;

import com.inet.report.filechooser.model.FileItem;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queue with a backing thread to manage WebDAV resources.
 */
public class WebDavResourceQueue extends Thread
{

    /**
     * A non-blocking queue. The contains check in enqueue is a linear scan.
     */
    private ConcurrentLinkedQueue<QueueEntry> queue = new ConcurrentLinkedQueue<QueueEntry>();

    /**
     * Creates a new WebDAV resource queue
     */
    public WebDavResourceQueue()
    {
        super( "WebDavResourceQueue" );
    }

    /**
     * Add entry to queue.
     *
     * @param entry entry to enqueue.
     */
    public void enqueue( QueueEntry entry )
    {
        // Null entries are ignored, and an entry for a resource already queued is dropped along
        // with its callback.
        if( entry != null && !queue.contains( entry ) )
            queue.add( entry );
    }

    @Override
    public void run()
    {
        // Only an interrupt ends the thread. Any other Throwable abandons the current pass and the
        // loop starts again.
        while( true )
        {
            try
            {
                // get next entry
                while( !queue.isEmpty() )
                {

                    QueueEntry entry = queue.poll();
                    if( entry != null )
                    {
                        // read rights resource
                        entry.getResource().getRights();

                        // The callback runs on this thread, only after the rights have been read.
                        if( entry.getCallback() != null )
                            entry.getCallback().execute();
                    }
                }
                // When the queue is drained, it is polled again every 200 ms.
                Thread.sleep( 200 );
            }
            catch( InterruptedException e )
            {
                return;
            }
            catch( Throwable e )
            {
                // ignore and continue with the next entry
            }
        }
    }

    /**
     * Callback invoked after the rights of a resource were read.
     */
    public static interface Callback
    {
        void execute();
    }

    /**
     * Entry for the queue.
     */
    public static class QueueEntry
    {

        private final FileItem resource;

        private final Callback callback;

        public QueueEntry( FileItem resource, Callback callback )
        {
            this.resource = resource;
            this.callback = callback;
        }

        public FileItem getResource()
        {
            return resource;
        }

        public Callback getCallback()
        {
            return callback;
        }

        @Override
        public boolean equals( Object other )
        {
            if( other instanceof QueueEntry )
            {
                QueueEntry e = (QueueEntry)other;
                // Equality depends only on the resource, not on the callback.
                return resource.equals( e.getResource() );
            }
            return false;
        }

    }

    /**
     * reset the queue.
     */
    public void reset()
    {
        // Entries already polled still complete.
        queue.clear();
    }
}
