package com.inet.cache.internal;

import com.inet.annotations.InternalApi;
import com.inet.cache.MemoryListener;
import com.inet.cache.shutdown.ShutdownFinalizer;
import com.inet.cache.shutdown.ShutdownManager;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.thread.ThreadUtils;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;

/**
 * Observer over all entries, triggers reclaiming of memory and writing of objects.
 *
 */
@InternalApi
public class MemoryObserver {

    static final Logger log = LogManager.getLogger("Cache");

    /**
     * Changed only under lock but read without it, so readers see an approximate count.
     */
    private static int entryCount;

    // | Head | ... | Tail | (Glue to Head)
    private static final ExternalDataMapEntry<Object, Object> frequentlyChangedHead = new ExternalDataMapEntry<Object, Object>();

    private static final ExternalDataMapEntry<Object, Object> normalHead = new ExternalDataMapEntry<Object, Object>();

    private static final ExternalDataMapEntry<Object, Object> unclassifiedHead = new ExternalDataMapEntry<Object, Object>();

    private static final ExternalDataMapEntry<Object, Object> rarelyUsedHead = new ExternalDataMapEntry<Object, Object>();

    /**
     * The single instance is both the monitor for all list and counter changes and the owner of
     * the shutdown hook, which is registered by the private constructor when this field is
     * initialised.
     */
    private static final MemoryObserver lock = new MemoryObserver();

    /**
     * Bumped on every insert into a list; the writer threads compare it to detect new work done
     * while they were evicting.
     */
    private static volatile int modCount;

    /**
     * The earliest entry timeout the writers wait for; add wakes them when a new entry expires
     * sooner.
     */
    private static long nextTimeout;

    static MemoryThreshold thresholds = new FinalizerMemoryThreshold();

    public static final double GOOD_MEMEORY_THRESHOLD = 0.7;

    public static final double LOW_MEMEORY_THRESHOLD;

    static {
        long maxMemory = thresholds.getMaxMemory();
        // Keeps at least 256,000 KiB above the low threshold, never below 85 %. With a 4 GiB heap:
        // (4294967296 - 262144000) / 4294967296 ≈ 0.939, so 0.939 is used; with a 1 GiB heap the
        // result is about 0.756 and 0.85 wins.
        LOW_MEMEORY_THRESHOLD = Math.max( ( maxMemory - 256.0 * 1024 * 1000 ) / maxMemory, 0.85 );
        thresholds.setPercentageThresholds( GOOD_MEMEORY_THRESHOLD, LOW_MEMEORY_THRESHOLD );
    }

    private static Thread[] writerThreads;

    private static boolean stopped;

    private static List<MemoryListener> memoryListeners;

    static final int SHUTDOWN_ORDER = 1000000;
    /**
     * Evicts expired entries in parallel, off the global lock, because evictEntry on the owning
     * map may be slow.
     */
    private static final ForkJoinPool executor = new ForkJoinPool( 10 );

    private MemoryObserver() {
        ShutdownManager.add( new ShutdownFinalizer() {

            @Override
            public void onShutdown() {
                stopMemoryObserver();
            }

            @Override
            public int order() {
                return SHUTDOWN_ORDER;
            }
        } );
    }

    /**
     * Get the maximum memory to store instance.
     *
     * @return maximum memory available.
     */
    public static long getMaxMemory() {
        return thresholds.getMaxMemory();
    }

    /**
     * Frees memory until usage is back under the good threshold. A positive result means bytes
     * still to free, zero or negative means enough was freed; the order goes from rarely used
     * lists to frequently changed ones.
     */
    static long reclaimMemory() {
        long available = thresholds.exceedingGoodMemoryThreshold();
        if( available <= 0 ) {
            return available;
        }

        long initialAlAvailableMemorySize = available;
        thresholds.incThreadCount();
        try {
            synchronized( lock ) {
                // With no entries there is nothing to evict, so the excess is returned unchanged.
                if( getEntryCount() == 0 ) {
                    return available;
                }
                // Wakes the writer threads so they start saving entries too.
                lock.notifyAll();
            }
            // first try to discard all timed out objects
            available -= evictExpired( rarelyUsedHead );
            available -= evictExpired( normalHead );
            available -= evictExpired( frequentlyChangedHead );
            // then discard all rarely used and all normal objects
            available = evict( rarelyUsedHead, available, null, false );
            if( available > 0 ) {
                available = evict( unclassifiedHead, available, null, false );
            }
            if( available > 0 ) {
                available = evict( normalHead, available, null, false );
            }
            // now only frequently changed are left, just discard them if necessary
            if( available > 0 ) {
                available = evict( frequentlyChangedHead, available, null, false );
            }

            // Nothing could be freed and memory is still beyond the low threshold even after a GC,
            // so frequently changed memory-factory entries are dropped by force.
            if( initialAlAvailableMemorySize == available && thresholds.exceedingLowMemoryThresholdWithGC() > 0 ) {
                long exceedingGoodMemoryThreshold = thresholds.exceedingGoodMemoryThreshold();
                available = evict( frequentlyChangedHead, exceedingGoodMemoryThreshold, null, true );
                log.warn( "There was a low memory situation and possibly some jobs were canceled. Memory threshold before: " + exceedingGoodMemoryThreshold + " Memory threshold: "
                    + available );
            }

        } finally {
            thresholds.decThreadCount();
        }
        return available;
    }

    /**
     * Unlinks every expired entry under the lock and hands the eviction to the pool. Returns the
     * bytes freed so far; only a writer thread waits for the pool, so other callers may get a
     * count that leaves out tasks still running.
     */
    private static long evictExpired( ExternalDataMapEntry<?, ?> list ) {
        long now = System.currentTimeMillis();
        AtomicLong al = new AtomicLong();
        synchronized( lock ) {
            ExternalDataMapEntry<?, ?> elem = list.getNext();
            while( elem != list ) {
                ExternalDataMapEntry<?, ?> e = elem.getNext();
                if( elem.isExpiredAt( now ) ) {
                    remove( elem );
                    final ExternalDataMapEntry<?, ?> e2 = elem;
                    executor.execute( () -> {
                        AccessController.doPrivileged( (PrivilegedAction<Void>)( ()-> {
                            ExternalDataMap parent = e2.getMap();
                            al.addAndGet( e2.getMemorySize() );
                            parent.evictEntry( e2 );
                            return null;
                        }) );
                    } );

                }
                // An entry whose next is itself was unlinked while being walked, so the walk
                // cannot go on.
                if( e != elem ) {
                    elem = e;
                } else {
                    break;
                }
            }
        }
        if( Thread.currentThread() instanceof CacheWriterThread ) {
            executor.awaitQuiescence( 10, TimeUnit.SECONDS );
        }
        return al.longValue();
    }

    /**
     * Returns the smallest timeout in the list, or the given timeout when the list is empty.
     */
    private static long minTimeout( long timeout, ExternalDataMapEntry<?, ?> list ) {
        synchronized( lock ) {
            ExternalDataMapEntry<?, ?> elem = list.getNext();
            while( elem != list ) {
                timeout = Math.min( timeout, elem.timeout() );
                elem = elem.getNext();
            }
        }
        return timeout;
    }

    /**
     * Move all entries to a different list or store their data on the disk.
     *
     * @param <K> same as in ExternalDataMapEntry
     * @param <V> same as in ExternalDataMapEntry
     * @param list the list with all entries to evict
     * @param available the available memory size to use, can be negative
     * @param newList the new list or null to persist in the binary store (Memory Factory)
     * @param forceRemove if no persister available the entries are only removed when forceRemove is true
     * @return negative number if needed bytes, no negative value indicates the additional available memory
     */
    @SuppressWarnings("unchecked")
    private static <K, V> long evict( ExternalDataMapEntry<K, V> list, long available, ExternalDataMapEntry<K, V> newList, boolean forceRemove ) {
        ExternalDataMapEntry<K, V> prev = null;
        ExternalDataMapEntry<K, V> elem = null;
        ExternalDataMapEntry<K, V> discard = null;
        while( true ) {
            // The entry was unlinked under the lock in the previous round; evicting it here keeps
            // the global lock from being held during evictEntry.
            if( discard != null ) {
                //@formatter:off
                /*---------------------------------------*\
                 * Discard the entry and the data but
                 * without holding any global lock.
                \*---------------------------------------*/
                //@formatter:on
                ExternalDataMap<K, V> parent = discard.getMap();
                long size = discard.getMemorySize();
                parent.evictEntry( discard );
                discard = null;
                available -= size;
            }
            // The target is reached; a negative value is the surplus beyond it.
            if( available < 0 ) {
                return available;
            }
            synchronized( lock ) {
                // first try to fetch the next entry
                if( elem == null ) {
                    elem = list.getNext();
                }
                // Ends at the list head (no map), at the same entry twice, or at an unlinked
                // entry, which marks the end of the walk.
                if( elem.getMap() == null || elem == prev || elem.getNext() == elem ) {
                    return available;
                }
                if( !elem.isLinkedTo( list ) ) {
                    // this one was already removed, find the next one
                    elem = null;
                    continue;
                }
                // then detach the object from the list
                prev = elem;
                // Reads the successor before prev is unlinked, because unlinking makes prev point
                // to itself.
                elem = prev.getNext();
                if( prev.isExpired() ) {
                    // remove it completely
                    remove( prev );
                    discard = prev;
                    continue;
                }
                // Memory-factory entries have no persister; they stay in the list unless
                // forceRemove is set.
                if( prev.getMap().isMemoryFactory() ) {
                    if( forceRemove ) {
                        remove( prev );
                        discard = prev;
                    }
                    continue;
                } else {
                    // all non-MemoryFactories need to be saved
                    remove( prev );
                }
            }
            // After shutdown no more data is written; -1 tells the caller the target was not met.
            if( stopped ) {
                return -1;
            }
            // outside the global lock
            try {
                if( newList == null ) {
                    // discard data
                    available -= prev.swapOut();
                } else {
                    // move it to another group
                    prev.createData();
                    synchronized( lock ) {
                        // Reinserted only when still unlinked, so an entry that add or markUse
                        // relinked in the meantime is not put into two lists.
                        if( prev.getNext() == prev ) {
                            prev.insertBefore( newList );
                            modCount++;
                            entryCount++;
                        }
                    }
                }
            } catch( Throwable t ) {
                if( !stopped ) {
                    log.error( t );
                }
            }
        }
    }

    /**
     * Adds a new element which have not been used yet.
     *
     * @param entry the entry that has to be added for further monitoring
     */
    public static void add( ExternalDataMapEntry<?, ?> entry ) {
        // Called before taking the lock, so a producer waits here while memory is low instead of
        // holding the lock.
        thresholds.blockOnLowMemory();
        synchronized( lock ) {
            // Persistent entries are not tracked, so the counters and lists do not change for
            // them.
            if( entry.isPersistent() ) {
                return;
            }
            if( entry.unlink() ) {
                // this entry should be a new one, this should not happen
                entryCount--;
            }
            insertIntoList( entry );
            modCount++;
            entryCount++;
            // Writers are woken only when there is something to save, or when this entry times out
            // before the time they currently sleep to.
            if( !entry.getMap().isMemoryFactory() || entry.timeout() < nextTimeout ) {
                lock.notifyAll();
            }
        }
        getBackgroundWriter();
    }

    /**
     * Make sure that the background writer are alive.
     *
     * @return the background writer threads.
     */
    @Nonnull
    public static Thread[] getBackgroundWriter() {
        // Double-checked start of the writers; also starts them again after stopMemoryObserver has
        // cleared the array.
        if( writerThreads == null ) {
            synchronized( lock ) {
                if( writerThreads == null ) {
                    // we use two threads to write data
                    writerThreads = new Thread[2];
                    for( int i = 0; i < writerThreads.length; i++ ) {
                        writerThreads[i] = new CacheWriterThread( i + 1 );
                        writerThreads[i].start();
                    }
                }
            }
        }
        return writerThreads;
    }

    private static void insertIntoList( ExternalDataMapEntry entry ) {
        switch( entry.getCacheStrategy() ) {
        case FrequentlyChanged:
            entry.insertBefore( frequentlyChangedHead );
            break;
        case Normal:
            entry.insertBefore( normalHead );
            break;
        case RarelyUsed:
            entry.insertBefore( rarelyUsedHead );
            break;
        default:
            // Unclassified is left out on purpose: entries only reach that list through evict,
            // never through insert.
            throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Marks the element as user and moves it to the other list.
     *
     * @param entry the entry to use
     */
    public static void markUse( ExternalDataMapEntry<?, ?> entry ) {
        synchronized( lock ) {
            // Only entries still linked are moved to the tail of their list, so the least recently
            // used stay near the head and are evicted first.
            if( entry.unlink() ) {
                insertIntoList( entry );
            }
            // if no unlink was done then someone else has been faster than us, or entry was added as new entry with add
        }
    }

    /**
     * Remove the entry from this observer, as it is no longer in the memory cache
     *
     * @param entry the entry to monitor
     */
    public static void remove( ExternalDataMapEntry<?, ?> entry ) {
        synchronized( lock ) {
            if( entry.unlink() ) {
                entryCount--;
            }
        }
    }

    /**
     * Returns the used entry count.
     *
     * @return amount of elements
     */
    public static int getEntryCount() {
        return entryCount;
    }

    @SuppressWarnings("unchecked")
    private static class CacheWriterThread extends Thread {

        CacheWriterThread( int number ) {
            super( "Heap Cache Writer " + number );
            setDaemon( true );
            setPriority( Thread.MAX_PRIORITY );
        }

        @Override
        public void run() {
            AccessController.doPrivileged( (PrivilegedAction<Void>)( () -> {
                // Each round saves and evicts until no other thread has changed the lists, then
                // waits for new entries or the next timeout.
                while( true ) {
                    int oldEntryCount = entryCount;
                    int oldModCount;
                    long restTime = Long.MAX_VALUE;
                    thresholds.incThreadCount();
                    try {
                        do {
                            oldModCount = modCount;
                            /*---------------------------------------*\
                             * Save all entries until all are saved
                             * (maybe blocked by a `reclaimMemory-Thread`)
                            \*---------------------------------------*/
                            evictExpired( frequentlyChangedHead );
                            // Rarely used entries are written straight to the store; normal ones
                            // go on to the unclassified list first.
                            evict( rarelyUsedHead, Integer.MAX_VALUE, null, false );
                            evict( normalHead, Integer.MAX_VALUE, unclassifiedHead, false );
                        } while( oldModCount != modCount );
                    } finally {
                        thresholds.decThreadCount();
                    }
                    fireMemoryEvents( thresholds.exceedingGoodMemoryThreshold() );
                    /*---------------------------------------*\
                     * Wait until new entries are added or timeouts are reached
                    \*---------------------------------------*/
                    try {
                        synchronized( lock ) {
                            // do not set when some modifications happend
                            if( oldModCount == modCount ) {
                                if( oldEntryCount == entryCount ) {
                                    restTime = minTimeout( Long.MAX_VALUE, frequentlyChangedHead );
                                    restTime = minTimeout( restTime, rarelyUsedHead );
                                    restTime = minTimeout( restTime, normalHead );
                                    nextTimeout = restTime;
                                    // no need for timeout to be for example 0 since the while loop needs a pause to trigger the fireMemoryEvents() call above.
                                    lock.wait( Math.max( 1000, restTime - System.currentTimeMillis() ) );
                                }
                            }
                        }
                    } catch( InterruptedException e ) {
                        log.debug( getName() + " terminated" );
                        stopMemoryObserver();
                        // terminate from the outside
                        return null;
                    }
                }
            } ) );

        }
    }

    static void fireMemoryEvents( long available ) {
        thresholds.fireMemoryEvents( memoryListeners, available );
    }

    /**
     * Stop all threads
     */
    static public void stopMemoryObserver() {
        stopped = true;
        Thread[] ts;
        synchronized( lock ) {
            ts = writerThreads;
            writerThreads = null;
        }
        if( ts != null ) {
            for( Thread t : ts ) {
                ThreadUtils.stopThread( t );
            }
        }
    }

    /**
     * Returns the size of all the objects in the memory cache.
     *
     * @return size of the objects use memory
     */
    public static long getMemorySize() {
        // make a copy of all entries first, the sizes are summed up outside the lock
        ExternalDataMapEntry<?, ?>[] entries = new ExternalDataMapEntry[entryCount];
        synchronized( lock ) {
            int index = 0;
            index = collectEntries( frequentlyChangedHead, entries, index );
            index = collectEntries( normalHead, entries, index );
            index = collectEntries( rarelyUsedHead, entries, index );
            collectEntries( unclassifiedHead, entries, index );
        }
        long memorySize = 0;
        for( int i = 0, l = entries.length; i < l; i++ ) {
            ExternalDataMapEntry<?, ?> entry = entries[i];
            if( entry != null ) {
                memorySize += entry.getMemorySize();
                // Clears the slot as it goes so the copied references do not keep entries alive.
                entries[i] = null;
            }
        }
        return memorySize;
    }

    private static int collectEntries( ExternalDataMapEntry<?, ?> list, ExternalDataMapEntry<?, ?>[] entries, int index ) {
        int len = entries.length;
        ExternalDataMapEntry<?, ?> elem = (ExternalDataMapEntry<?, ?>)list.getNext();
        while( elem != list && index < len ) {
            ExternalDataMapEntry<?, ?> next = (ExternalDataMapEntry<?, ?>)elem.getNext();
            // A self-linked entry was unlinked meanwhile; stop rather than loop forever.
            if( next == elem ) {
                break;
            }
            entries[index++] = elem;
            elem = next;
        }
        return index;
    }

    /**
     * Call explicit GC on low memory
     *
     * @return true if memory is at least at low memory threshold
     */
    public static boolean checkMemory() {
        // True when reclaimMemory freed enough, or there was nothing to free.
        return MemoryObserver.reclaimMemory() <= 0;
    }

    /**
     * Add a listener for memory events, e.g. memory is low.
     *
     * @param listener an listener for memory events
     */
    public static void addMemoryListener( MemoryListener listener ) {
        synchronized( lock ) {
            if( memoryListeners == null ) {
                // CopyOnWriteArrayList lets events be fired to listeners while others are being
                // added, without locking.
                memoryListeners = new CopyOnWriteArrayList<>();
            }
            memoryListeners.add( listener );
        }
    }

    /**
     * Set the percentage thresholds for good and low memory.
     *
     * @param goodMemoryThreshold the percentage of memory for the good memory threshold
     * @param lowMemoryThreshold the percentage of memory for the low memory threshold
     */
    public static void setPercentageThresholds( double goodMemoryThreshold, double lowMemoryThreshold ) {
        thresholds.setPercentageThresholds( goodMemoryThreshold, lowMemoryThreshold );
    }
}
