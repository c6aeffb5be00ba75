// Stand-in for the server platform's thread helpers: locks and semaphores per key within this
// process, stopping threads, the name of a caller, CPU time and a thread dump.
package com.inet.thread;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Thread helpers.
 */
public class ThreadUtils
{
    private static final long                                  LOCK_TIMEOUT_SECONDS = 60;

    private static final Map<Object, Semaphore>                SEMAPHORES           = new HashMap<>();

    private static final Map<Object, java.util.concurrent.Semaphore> LOCKS          = new HashMap<>();

    private static final Map<Object, ReentrantLock>            OBJECT_LOCKS         = new HashMap<>();

    private static final Map<Object, ReentrantReadWriteLock>   READ_WRITE_LOCKS     = new HashMap<>();

    private ThreadUtils()
    {
    }

    /**
     * The shared object of a key: all callers with equal keys get the same object while one of them
     * holds it, so they can synchronize on it. Close it when done.
     */
    public static final class Semaphore implements AutoCloseable
    {
        private final Object key;

        private int          users;

        /**
         * Creates the object of a key.
         *
         * @param key the key
         */
        private Semaphore( Object key )
        {
            this.key = key;
        }

        /**
         * Gives back this object; the last user removes it.
         */
        @Override
        public void close()
        {
            synchronized( SEMAPHORES )
            {
                if( --users == 0 )
                {
                    SEMAPHORES.remove( key );
                }
            }
        }
    }

    /**
     * Returns the shared object of a key.
     *
     * @param key the key; equal keys give the same object
     * @return the object, to synchronize on and to close afterwards
     */
    public static Semaphore getSemaphore( Object key )
    {
        synchronized( SEMAPHORES )
        {
            Semaphore semaphore = SEMAPHORES.computeIfAbsent( key, Semaphore::new );
            semaphore.users++;
            return semaphore;
        }
    }

    /**
     * Takes the lock of a key if it is free.
     *
     * @param id the key
     * @return the lock, or null if another holder has it
     */
    public static ServerLock tryLock( String id )
    {
        java.util.concurrent.Semaphore lock;
        synchronized( LOCKS )
        {
            lock = LOCKS.computeIfAbsent( id, k -> new java.util.concurrent.Semaphore( 1 ) );
        }
        return lock.tryAcquire() ? lock::release : null;
    }

    /**
     * Takes the read lock of a key; readers share it, a writer waits for them.
     *
     * @param id the key
     * @return the lock, or null if a writer holds it longer than the timeout
     */
    public static ServerLock tryReadLock( String id )
    {
        ReentrantReadWriteLock.ReadLock lock = readWriteLock( id ).readLock();
        return tryLock( lock, lock::unlock );
    }

    /**
     * Takes the write lock of a key; it waits for all readers and writers.
     *
     * @param id the key
     * @return the lock, or null if others hold it longer than the timeout
     */
    public static ServerLock tryWriteLock( String id )
    {
        ReentrantReadWriteLock.WriteLock lock = readWriteLock( id ).writeLock();
        return tryLock( lock, lock::unlock );
    }

    /**
     * Takes the lock of a key, waiting as long as needed.
     *
     * @param key the key; equal keys share the lock
     * @return the lock to close afterwards in the same thread
     */
    public static ServerLock getLock( Object key )
    {
        ReentrantLock lock;
        synchronized( OBJECT_LOCKS )
        {
            lock = OBJECT_LOCKS.computeIfAbsent( key, k -> new ReentrantLock() );
        }
        lock.lock();
        return lock::unlock;
    }

    /**
     * Whether the current thread is the thread of the user interface.
     *
     * @return true on the event dispatch thread
     */
    public static boolean isGuiThread()
    {
        return EventQueue.isDispatchThread();
    }

    /**
     * Stops a thread: interrupts it and, if it does not end within a second, stops it by force
     * where the Java version still allows it.
     *
     * @param thread the thread
     */
    @SuppressWarnings( "removal" )
    public static void stopThread( Thread thread )
    {
        thread.interrupt();
        try
        {
            thread.join( 1000 );
            if( thread.isAlive() )
            {
                thread.stop();
            }
        }
        catch( InterruptedException | UnsupportedOperationException e )
        {
            // the thread stays interrupted
        }
    }

    /**
     * Returns the name of a calling method.
     *
     * @param depth 0 for the caller of this method, 1 for its caller and so on
     * @return the class and method name, for example "com.example.Foo.bar"
     */
    public static String getCallerName( int depth )
    {
        return StackWalker.getInstance().walk( frames -> frames.skip( depth + 1 ).findFirst() ).map( frame -> frame.getClassName() + '.' + frame.getMethodName() ).orElse( "" );
    }

    /**
     * Returns the CPU time that the current thread used.
     *
     * @return the CPU time in nanoseconds, or -1 if the Java runtime does not measure it
     */
    public static long getCpuTime()
    {
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        return bean.isCurrentThreadCpuTimeSupported() ? bean.getCurrentThreadCpuTime() : -1;
    }

    /**
     * Writes the stack traces of all threads.
     *
     * @param out the target
     * @throws IOException if writing fails
     */
    public static void threadDump( OutputStream out ) throws IOException
    {
        for( ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads( true, true ) )
        {
            out.write( info.toString().getBytes( StandardCharsets.UTF_8 ) );
        }
    }

    /**
     * Returns the read/write lock of a key.
     *
     * @param id the key
     * @return the lock
     */
    private static ReentrantReadWriteLock readWriteLock( String id )
    {
        synchronized( READ_WRITE_LOCKS )
        {
            return READ_WRITE_LOCKS.computeIfAbsent( id, k -> new ReentrantReadWriteLock() );
        }
    }

    /**
     * Takes a lock with the timeout.
     *
     * @param lock the lock
     * @param release what releases it
     * @return the held lock or null on timeout
     */
    private static ServerLock tryLock( java.util.concurrent.locks.Lock lock, ServerLock release )
    {
        try
        {
            return lock.tryLock( LOCK_TIMEOUT_SECONDS, TimeUnit.SECONDS ) ? release : null;
        }
        catch( InterruptedException e )
        {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
