package com.inet.cache.internal;

import java.util.List;

import com.inet.cache.MemoryListener;

/**
 * Measures the used heap against two thresholds: below the good threshold nothing needs to be
 * freed; above the low threshold producers of new cache entries wait until memory was freed.
 */
abstract class MemoryThreshold
{
    private final Runtime runtime = Runtime.getRuntime();

    /**
     * Volatile because the thresholds are set by one thread and read by the threads that add
     * entries.
     */
    private volatile long goodMemoryThreshold;

    private volatile long lowMemoryThreshold;

    /**
     * Count of threads that currently free memory; these are never blocked.
     */
    private final ThreadLocal<int[]> threadCount = ThreadLocal.withInitial( () -> new int[1] );

    /**
     * Returns the maximum heap.
     *
     * @return the size in bytes
     */
    long getMaxMemory()
    {
        return runtime.maxMemory();
    }

    /**
     * Sets the thresholds as parts of the maximum heap.
     *
     * @param good the part for the good memory threshold, like 0.7
     * @param low the part for the low memory threshold, like 0.85
     */
    void setPercentageThresholds( double good, double low )
    {
        long max = getMaxMemory();
        // Example: with a 1000 MB heap, 0.7 and 0.85 give a good threshold of 700 MB and a low
        // threshold of 850 MB.
        goodMemoryThreshold = (long)( max * good );
        lowMemoryThreshold = (long)( max * low );
    }

    /**
     * Returns the used heap.
     *
     * @return the size in bytes
     */
    long getUsedMemory()
    {
        // Garbage not yet collected counts as used, so this can be above what live objects need.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    /**
     * Returns how far the used heap is above the good threshold.
     *
     * @return the bytes above, zero or negative if below
     */
    long exceedingGoodMemoryThreshold()
    {
        return getUsedMemory() - goodMemoryThreshold;
    }

    /**
     * Returns how far the used heap is above the low threshold after a garbage collection.
     *
     * @return the bytes above, zero or negative if below
     */
    abstract long exceedingLowMemoryThresholdWithGC();

    /**
     * Returns how far the used heap is above the low threshold.
     *
     * @return the bytes above, zero or negative if below
     */
    long exceedingLowMemoryThreshold()
    {
        return getUsedMemory() - lowMemoryThreshold;
    }

    /**
     * Marks the current thread as one that frees memory.
     */
    void incThreadCount()
    {
        // A counter rather than a flag, so nested inc and dec calls keep the thread marked until
        // the outermost dec.
        threadCount.get()[0]++;
    }

    /**
     * Ends a {@link #incThreadCount()}.
     */
    void decThreadCount()
    {
        threadCount.get()[0]--;
    }

    /**
     * If the memory is low, frees memory before the current thread adds more to the cache. A thread
     * that frees memory itself is not held.
     */
    void blockOnLowMemory()
    {
        // A thread that frees memory returns at once, so it is never held by its own work.
        if( threadCount.get()[0] > 0 || exceedingLowMemoryThreshold() <= 0 )
        {
            return;
        }
        MemoryObserver.reclaimMemory();
    }

    /**
     * Tells the listeners the memory state.
     *
     * @param listeners the listeners, may be null
     * @param exceeding the bytes above the good threshold
     */
    void fireMemoryEvents( List<MemoryListener> listeners, long exceeding )
    {
        // Null means there are no listeners.
        if( listeners == null )
        {
            return;
        }
        for( MemoryListener listener : listeners )
        {
            // Each listener gets its own try, so one failing listener does not stop the others
            // from being told.
            try
            {
                listener.memoryChanged( exceeding );
            }
            catch( Throwable t )
            {
                MemoryObserver.log.error( t );
            }
        }
    }
}
