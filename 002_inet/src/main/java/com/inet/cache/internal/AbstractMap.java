/*
 * Wraps an ExternalDataMap built from the given writer factory and strategy, and most StoreMap
 * calls pass straight through to it. The constructor has the factory load its stored data into the
 * inner map before any other call can reach it. On top of the inner map, the class adds a closed
 * flag that put checks, and it shuts the writer factory down through close or finalize. Subclasses
 * reach the factory through getWriterFactory.
 */
package com.inet.cache.internal;

import com.inet.cache.CacheStrategy;
import com.inet.cache.CacheTimeoutListener;
import com.inet.cache.StoreMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An data store with keys and exchangeable data
 *
 * @param <K> The key
 * @param <V> The data type
 */
public abstract class AbstractMap<K, V> implements StoreMap<K, V>
{
    @Nonnull
    private final ExternalDataWriterFactory<K, V> writerFactory;

    @Nonnull
    private final ExternalDataMap<K, V> map;

    /**
     * Set only by close. Only put reads it, so reads, remove and clear still work after close.
     */
    private boolean closed;

    /**
     * Create a new map with a strategy
     *
     * @param writerFactory the persistence or interface to memory only
     * @param strategy      the cache strategy
     */
    protected AbstractMap( @Nonnull ExternalDataWriterFactory<K, V> writerFactory, @Nonnull CacheStrategy strategy )
    {
        this.writerFactory = writerFactory;
        // The inner map must exist before load, because the factory fills exactly the map instance
        // it is handed.
        map = new ExternalDataMap<>( writerFactory, strategy );
        writerFactory.load( map );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long swapAll() throws Exception
    {
        return map.swapAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimeout( int seconds, boolean resetTimeoutAfterUse )
    {
        map.setTimeout( seconds, resetTimeoutAfterUse );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimeoutCheck( Predicate<ExternalDataMapEntry<K, V>> timeoutCheck )
    {
        map.setTimeoutCheck( timeoutCheck );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public CacheStrategy getStrategy()
    {
        return map.getStrategy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size()
    {
        return map.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty()
    {
        return map.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsKey( Object key )
    {
        return map.containsKey( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsValue( Object value )
    {
        return map.containsValue( value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V get( Object key )
    {
        return map.get( key );
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public V getIfInMemeory( Object key )
    {
        return map.getIfInMemeory( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSwapSize()
    {
        return map.getSwapSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSwapSize( Object key )
    {
        return map.getSwapSize( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V put( K key, V value )
    {
        // After close the factory is shut down, so a new value could not be swapped out; put fails
        // fast instead.
        if( closed )
        {
            throw new IllegalStateException( "StoreMap is closed" );
        }
        return map.put( key, value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V remove( Object key )
    {
        return map.remove( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putAll( Map<? extends K, ? extends V> m )
    {
        map.putAll( m );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear()
    {
        map.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finalize() throws Throwable
    {
        // clear goes through clearAll(true), so every entry is taken off the MemoryObserver and
        // its external data is deleted before the factory itself is closed.
        map.clear();
        // The thread count is raised around the factory shutdown. Because the decrement sits in
        // finally, the count returns to its old value even if close throws.
        MemoryObserver.thresholds.incThreadCount();
        try
        {
            writerFactory.close();
        }
        finally
        {
            MemoryObserver.thresholds.decThreadCount();
        }
    }

    /**
     * close the cache and shut down the writer factory
     */
    public void close()
    {
        // The flag is set before the factory closes, so a put racing with close fails rather than
        // writing to a closed factory. Entries stay in the inner map.
        closed = true;
        writerFactory.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<K> keySet()
    {
        return map.keySet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<V> values()
    {
        return map.values();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet()
    {
        return map.entrySet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addTimeoutListener( CacheTimeoutListener<K, V> listener )
    {
        map.addTimeoutListener( listener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetTimeout( K key )
    {
        map.resetTimeout( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long timeout( K key )
    {
        return map.timeout( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getMemorySize()
    {
        return map.getMemorySize();
    }

    /**
     * Get the writer factory
     *
     * @return the factory
     */
    protected ExternalDataWriterFactory<K, V> getWriterFactory()
    {
        // Gives subclasses the same factory instance the inner map uses, for factory-specific
        // operations.
        return writerFactory;
    }
}
