package com.inet.search.index;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.inet.annotations.InternalApi;

/**
 * The lock of a search engine. Searches read, changes of the tags write. Values found by the
 * indexing threads are applied under the write lock. A blocking engine also holds the write lock
 * while it indexes, so searches wait until the index is complete; a non blocking engine lets
 * searches see the index while it grows.
 */
@InternalApi
public class IndexLock
{
    /**
     * The lock is reentrant, so a thread that holds the write lock can take it again. Every lock
     * needs its own unlock. A thread that holds the read lock can not get the write lock and would
     * wait forever.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private final boolean blocking;

    /**
     * Creates the lock.
     *
     * @param blocking true if searches wait for the indexing
     */
    IndexLock( boolean blocking )
    {
        this.blocking = blocking;
    }

    /**
     * Whether searches wait for the indexing.
     *
     * @return true for a blocking engine
     */
    boolean isBlocking()
    {
        return blocking;
    }

    /**
     * Starts a search.
     */
    void beginRead()
    {
        lock.readLock().lock();
    }

    /**
     * Ends a search.
     */
    void endRead()
    {
        lock.readLock().unlock();
    }

    /**
     * Starts a change of the tags or the data of the engine.
     */
    void beginWrite()
    {
        lock.writeLock().lock();
    }

    /**
     * Ends a change.
     */
    void endWrite()
    {
        lock.writeLock().unlock();
    }

    /**
     * Starts the indexing of all data; a blocking engine locks searches out until it ends.
     */
    void beginIndexing()
    {
        if( blocking )
        {
            // The lock is held until endIndexing, which must run on the same thread or the unlock
            // throws.
            lock.writeLock().lock();
        }
    }

    /**
     * Ends the indexing of all data.
     */
    void endIndexing()
    {
        if( blocking )
        {
            lock.writeLock().unlock();
        }
    }

    /**
     * Starts to apply the values of one indexed entry.
     */
    void beginResultApply()
    {
        lock.writeLock().lock();
    }

    /**
     * Ends to apply the values of one indexed entry.
     */
    void endResultApply()
    {
        lock.writeLock().unlock();
    }
}
