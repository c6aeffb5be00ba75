package com.inet.cache.internal;

import java.lang.ref.WeakReference;

/**
 * A memory threshold that measures after a garbage collection: it requests one and waits until a
 * sentinel object was collected, which shows that the collection ran.
 */
class FinalizerMemoryThreshold extends MemoryThreshold
{
    /**
     * The wait for a collection is capped at one second so callers are not held longer.
     */
    private static final long MAX_WAIT = 1000;

    @Override
    long exceedingLowMemoryThresholdWithGC()
    {
        // Only the weak reference holds the sentinel, so it is cleared as soon as a collection has
        // run.
        WeakReference<Object> sentinel = new WeakReference<>( new Object() );
        long end = System.currentTimeMillis() + MAX_WAIT;
        do
        {
            System.gc();
            if( sentinel.get() == null )
            {
                break;
            }
            try
            {
                Thread.sleep( 10 );
            }
            catch( InterruptedException e )
            {
                // Keeps the interrupt flag set and measures at once instead of waiting further.
                Thread.currentThread().interrupt();
                break;
            }
        }
        while( System.currentTimeMillis() < end );
        return exceedingLowMemoryThreshold();
    }
}
