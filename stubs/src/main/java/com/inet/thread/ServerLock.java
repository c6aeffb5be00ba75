// Stand-in for the server platform's lock handle: a held lock that is released by closing it.
package com.inet.thread;

/**
 * A held lock; closing it releases the lock.
 */
public interface ServerLock extends AutoCloseable
{
    /**
     * Releases the lock.
     */
    @Override
    void close();
}
