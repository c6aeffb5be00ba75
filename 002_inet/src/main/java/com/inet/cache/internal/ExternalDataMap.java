/*
 * Keeps a concurrent key-to-entry table in which each ExternalDataMapEntry holds its value in
 * memory, in external data from the writer factory, or both. Lookups check expiry first. With
 * restart-on-use, each access pushes the expire time forward. Without it, the expire time stays as
 * set by put. An expired entry found by containsKey, get, resetTimeout or swapAll goes to
 * evictEntry, which drops it, releases it and notifies the timeout listeners. put, get and
 * resetTimeout report use to MemoryObserver. swapAll writes values out and drops the in-memory
 * copies, and a later getValue loads them back. keySet and entrySet iterate over snapshots of the
 * table.
 */
package com.inet.cache.internal;

import com.inet.cache.CacheStrategy;
import com.inet.cache.CacheTimeoutListener;
import com.inet.cache.StoreMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A HashMap with exchangeable data
 *
 * @param <K> The key
 * @param <V> The data type
 */
public class ExternalDataMap<K, V> implements StoreMap<K, V>
{
    @Nonnull
    private final ExternalDataWriterFactory<K, V> writerFactory;

    /**
     * Seconds. Entries created or re-put while this is zero or negative get expire time
     * Long.MAX_VALUE and never expire. A change affects an existing entry only when that entry is
     * next reset.
     */
    private int timeout;

    /**
     * setTimeout makes this true only for a positive timeout. Restarting with zero seconds would
     * set the expire time to "now" and expire the entry on the next check.
     */
    private boolean restartTimeoutAfterUse;

    /**
     * When set, an entry past its expire time counts as expired only if this predicate accepts it.
     * When null, the time alone decides.
     */
    private Predicate<ExternalDataMapEntry<K, V>> timeoutCheck;

    @Nonnull
    private final CacheStrategy strategy;

    private Map<K, ExternalDataMapEntry<K, V>> entries = new ConcurrentHashMap<>();

    /**
     * Created on the first addTimeoutListener. While it is null, evictEntry sends no events.
     */
    private Set<CacheTimeoutListener<K, V>> timeoutListeners;

    /**
     * Both views are created on first request and reused afterwards. They hold no state of their
     * own, only reads through to entries.
     */
    private Set<K> keySet;

    private Set<Map.Entry<K, V>> entrySet;

    /**
     * Create a new map with a strategy
     *
     * @param writerFactory the persistence or interface to memory only
     * @param strategy      the cache strategy
     */
    ExternalDataMap( @Nonnull ExternalDataWriterFactory<K, V> writerFactory, @Nonnull CacheStrategy strategy )
    {
        this.writerFactory = writerFactory;
        this.strategy = strategy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long swapAll() throws Exception
    {
        // Adds up the sizes that swapOut reports for each entry. Expired entries are evicted
        // instead and add 0. If writing one entry throws, the loop stops there, and entries
        // already swapped stay swapped.
        long size = 0;
        for( ExternalDataMapEntry<K, V> o : entries.values() )
        {
            size += swapEntry( o );
        }
        return size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimeout( int seconds, boolean resetTimeoutAfterUse )
    {
        this.timeout = seconds;
        // Example: setTimeout(0, true) leaves restart off, so reads use isExpired(), which is
        // always false for entries created with timeout 0.
        this.restartTimeoutAfterUse = resetTimeoutAfterUse && seconds > 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimeoutCheck( Predicate<ExternalDataMapEntry<K, V>> timeoutCheck )
    {
        this.timeoutCheck = timeoutCheck;
    }

    /**
     * Get the check that decides whether an expired entry really times out
     *
     * @return a timeout check or null
     */
    Predicate<ExternalDataMapEntry<K, V>> getTimeoutCheck()
    {
        return timeoutCheck;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public CacheStrategy getStrategy()
    {
        return strategy;
    }

    /**
     * Test if the persistence is implemented to be a memory only configuration
     *
     * @return true if we have a memory only data constructor
     */
    boolean isMemoryFactory()
    {
        // This compares exact classes, so a subclass of MemoryExternalDataWriterFactory does not
        // count. Entries use this result in isPersistent.
        return writerFactory.getClass() == MemoryExternalDataWriterFactory.class;
    }

    /**
     * Create an external data instance in this persistence
     *
     * @param key   an immutable key
     * @param value the data
     * @return the external data or null
     * @throws Exception if the persistence could not create an external data instance
     */
    @Nullable
    ExternalData<K, V> createExternalData( K key, V value ) throws Exception
    {
        return writerFactory.createExternalData( key, value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size()
    {
        return entries.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty()
    {
        return entries.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsKey( Object key )
    {
        ExternalDataMapEntry<K, V> e = entries.get( key );
        if( e == null )
        {
            return false;
        }
        // With restart on, isExpired(timeout) also moves a live entry's expiry. With timeout 60, a
        // check at time t sets the expiry to t + 60000 ms, so merely testing a key keeps it alive.
        if( restartTimeoutAfterUse ? e.isExpired( timeout ) : e.isExpired() )
        {
            // delete the item that was timeout
            evictEntry( e );
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsValue( Object value )
    {
        // Entries reject null values, so null can never match. The scan goes through getValue and
        // so loads every swapped-out value back into memory. It does not check expiry.
        if( value == null )
        {
            return false;
        }
        for( Map.Entry<K, V> e : entrySet() )
        {
            if( value.equals( e.getValue() ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V get( Object key )
    {
        ExternalDataMapEntry<K, V> e = entries.get( key );
        if( e == null )
        {
            return null;
        }
        if( restartTimeoutAfterUse ? e.isExpired( timeout ) : e.isExpired() )
        {
            // delete the item that was timeout
            evictEntry( e );
            return null;
        }
        // getValue reloads a swapped-out value from its external data and adds the entry to
        // MemoryObserver again.
        V v = e.getValue();
        // mark last use
        MemoryObserver.markUse( e );
        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public V getIfInMemeory( Object key )
    {
        // Returns null for a value that is swapped out. It does not check expiry, load data or
        // mark use.
        ExternalDataMapEntry<K, V> e = entries.get( key );
        if( e == null )
        {
            return null;
        }
        return e.getRawValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V put( K key, V value )
    {
        ExternalDataMapEntry<K, V> e = entries.get( key );
        if( e == null )
        {
            // The entry constructor throws NullPointerException for a null key or value, before
            // anything is stored or registered.
            e = new ExternalDataMapEntry<>( key, value, this, timeout );
            entries.put( key, e );
            MemoryObserver.add( e );
            return null;
        }
        // A re-put restarts the expiry from the current timeout. setValue deletes the old external
        // data, and the value it returns is null if that data was swapped out.
        e.resetExpired( timeout );
        // mark last use
        MemoryObserver.add( e );
        return e.setValue( value );
    }

    /**
     * Put an external data
     *
     * @param key  the entry key
     * @param data the related data
     */
    public void putExternalData( K key, ExternalData<K, V> data )
    {
        // Wraps data that already exists in external storage. The entry has no in-memory value and
        // is not registered with MemoryObserver until getValue loads it.
        ExternalDataMapEntry<K, V> e = new ExternalDataMapEntry<>( key, data, this, timeout );
        entries.put( key, e );
    }

    private long swapEntry( ExternalDataMapEntry<K, V> mapEntry ) throws Exception
    {
        if( mapEntry == null )
        {
            return 0;
        }
        // Uses isExpired() without a timeout, so swapping never counts as use and never moves the
        // expiry.
        if( mapEntry.isExpired() )
        {
            evictEntry( mapEntry );
            return 0;
        }
        return mapEntry.swapOut();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSwapSize()
    {
        // Entries that were never swapped have no external data and add 0.
        long size = 0L;
        for( Map.Entry<K, ExternalDataMapEntry<K, V>> entry : entries.entrySet() )
        {
            size += entry.getValue().getSwapSize();
        }
        return size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSwapSize( Object key )
    {
        ExternalDataMapEntry<K, V> entry = entries.get( key );
        if( entry == null )
        {
            return 0;
        }
        return entry.getSwapSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V remove( Object key )
    {
        // The return value is always null, even when the key existed. release(true, true) takes
        // the entry off the observer and deletes its external data.
        ExternalDataMapEntry<K, V> e = entries.remove( key );
        if( e != null )
        {
            e.release( true, true );
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putAll( Map<? extends K, ? extends V> m )
    {
        for( Map.Entry<? extends K, ? extends V> e : m.entrySet() )
        {
            put( e.getKey(), e.getValue() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear()
    {
        clearAll( true );
    }

    /**
     * Clear all data in this persistence
     *
     * @param deleteData if true than the data could be deleted
     */
    void clearAll( boolean deleteData )
    {
        // Every entry leaves MemoryObserver before any data is released. The second loop then
        // removes each mapping before releasing it, and deleteData decides whether the external
        // data is deleted.
        for( Map.Entry<K, ExternalDataMapEntry<K, V>> e : entries.entrySet() )
        {
            MemoryObserver.remove( e.getValue() );
        }
        for( Iterator<Map.Entry<K, ExternalDataMapEntry<K, V>>> iterator = entries.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry<K, ExternalDataMapEntry<K, V>> e = iterator.next();
            iterator.remove();
            e.getValue().release( true, deleteData );
        }
        // Drops mappings added while the weakly consistent iteration ran. Those mappings are not
        // released.
        entries.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<K> keySet()
    {
        Set<K> ks;
        return (ks = keySet) == null ? (keySet = new KeySet()) : ks;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<V> values()
    {
        // AbstractMap.values forwards here, so it throws too. Iterate entrySet for values.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet()
    {
        Set<Map.Entry<K, V>> es;
        return (es = entrySet) == null ? (entrySet = new EntrySet()) : es;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addTimeoutListener( CacheTimeoutListener<K, V> listener )
    {
        if( listener == null )
        {
            throw new NullPointerException( "listener is null" );
        }
        if( timeoutListeners == null )
        {
            // Concurrent set, so evictEntry can iterate it while listeners are added from other
            // threads.
            timeoutListeners = ConcurrentHashMap.newKeySet();
        }
        timeoutListeners.add( listener );
    }

    /**
     * Remove the expired entry and send a timeout event to all timeout listener
     *
     * @param mapEntry the entry that run into a timeout
     */
    void evictEntry( ExternalDataMapEntry<K, V> mapEntry )
    {
        K key;
        V value;
        boolean released;
        // Key, value and released state are read under the entry's lock together with the removal.
        // If two threads evict the same entry, only the first sees it unreleased and only that
        // thread notifies listeners.
        synchronized( mapEntry )
        {
            key = mapEntry.getKey();
            value = mapEntry.getRawValue();
            released = mapEntry.isReleased();
            entries.remove( key );
            if( !released )
            {
                // false because this entry's observer bookkeeping is left to MemoryObserver. The
                // external data is deleted.
                mapEntry.release( false, true );
            }
        }
        if( timeoutListeners == null || released )
        {
            return;
        }
        for( CacheTimeoutListener<K, V> listener : timeoutListeners )
        {
            try
            {
                // Listeners get the in-memory value captured above, which is null if the entry was
                // swapped out. A failing listener is logged so that the remaining ones still run.
                listener.timeout( key, value );
            }
            catch( Throwable t )
            {
                MemoryObserver.log.error( t );
            }
        }
    }

    /**
     * Reset timeout
     *
     * @param key the key to reset
     */
    @Override
    public void resetTimeout( K key )
    {
        ExternalDataMapEntry<K, V> e = entries.get( key );
        if( e == null )
        {
            return;
        }
        // With a positive timeout, this restarts the expire time even when restart on use is off,
        // unless the entry has already expired.
        if( timeout > 0 ? e.isExpired( timeout ) : e.isExpired() )
        {
            // When the entry is live, a positive timeout has already moved the expiry inside
            // isExpired(timeout), and markUse then records the access.
            evictEntry( e );
        }
        else
        {
            MemoryObserver.markUse( e );
        }
    }

    /**
     * Get the current timeout time
     *
     * @param key the key to reset
     * @return Get the current timeout in ms
     */
    @Override
    public long timeout( K key )
    {
        ExternalDataMapEntry<K, V> e = entries.get( key );
        // The result is the entry's absolute expire time in epoch milliseconds. It is
        // Long.MAX_VALUE for a missing key or for an entry that never expires.
        return e == null ? Long.MAX_VALUE : e.timeout();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getMemorySize()
    {
        long size = 0;
        for( Map.Entry<K, ExternalDataMapEntry<K, V>> e : entries.entrySet() )
        {
            // Counts only values held in memory. A swapped-out entry has a null value here.
            size += e.getValue().getMemorySize();
        }
        return size;
    }

    /**
     * contains and remove go through containsKey, so they evict expired keys and fire listeners.
     * size still counts expired entries that have not been evicted yet.
     */
    private class KeySet extends AbstractSet<K>
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public Iterator<K> iterator()
        {
            return new Iterator<K>()
            {
                // Iterates over a copy of the keys, so changes to the map do not affect an
                // iteration already running. Removal goes to the map first, which releases the
                // entry, and then to the copy.
                private final Iterator<K> it = new HashSet<>( entries.keySet() ).iterator();

                private K o;

                /**
                 * {@inheritDoc}
                 */
                @Override
                public boolean hasNext()
                {
                    return it.hasNext();
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public K next()
                {
                    o = it.next();
                    return o;
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void remove()
                {
                    ExternalDataMap.this.remove( o );
                    it.remove();
                }
            };
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void clear()
        {
            ExternalDataMap.this.clear();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean contains( Object o )
        {
            return ExternalDataMap.this.containsKey( o );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final boolean remove( Object key )
        {
            // Checked before removing, so an expired key reports false, and that check has also
            // evicted it.
            boolean containsKey = ExternalDataMap.this.containsKey( key );
            ExternalDataMap.this.remove( key );
            return containsKey;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int size()
        {
            return ExternalDataMap.this.size();
        }
    }

    /**
     * The elements are the live ExternalDataMapEntry objects. getValue on them may load data, and
     * setValue writes through to the entry.
     */
    private class EntrySet extends AbstractSet<Map.Entry<K, V>>
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public Iterator<Map.Entry<K, V>> iterator()
        {
            return new Iterator<>()
            {
                private final Iterator<ExternalDataMapEntry<K, V>> iterator;

                private ExternalDataMapEntry<K, V> current;

                {
                    // Snapshot of the current entries. The iterator does not check expiry, so it
                    // can return entries that are already expired.
                    Set<ExternalDataMapEntry<K, V>> values = new HashSet<>();
                    for( Map.Entry<K, ExternalDataMapEntry<K, V>> externalDataMapEntry : entries.entrySet() )
                    {
                        values.add( externalDataMapEntry.getValue() );
                    }
                    iterator = values.iterator();
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public boolean hasNext()
                {
                    return iterator.hasNext();
                }

                private Map.Entry<K, V> entryIterator()
                {
                    current = iterator.next();
                    return current;
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void remove()
                {
                    ExternalDataMap.this.remove( current.getKey() );
                    iterator.remove();
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public Map.Entry<K, V> next()
                {
                    return entryIterator();
                }
            };
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void clear()
        {
            ExternalDataMap.this.clear();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean contains( Object o )
        {
            // ExternalDataMapEntry does not override equals, so only the very entry objects this
            // map holds are found.
            return entries.values().contains( o );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int size()
        {
            return ExternalDataMap.this.size();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean remove( Object o )
        {
            // Other Map.Entry types return false. For an ExternalDataMapEntry, the passed object
            // is released and its data deleted, and then the mapping under its key is removed.
            if( o instanceof ExternalDataMapEntry )
            {
                ExternalDataMapEntry<K, V> e = (ExternalDataMapEntry<K, V>)o;
                e.release( true, true );
                return entries.remove( e.getKey() ) != null;
            }
            return false;
        }
    }
}
