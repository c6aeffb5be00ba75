package com.inet.cache.internal;

import com.inet.cache.CacheStrategy;
import com.inet.cache.DataMapEntry;
import com.inet.cache.MemorySize;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A java.util.Map.Entry with exchangable data
 *
 * @param <K> key type
 * @param <V> value type
 */
public class ExternalDataMapEntry<K,V> implements DataMapEntry<K,V>
{
    /**
     * The key
     */
    private final K key;

    /**
     * The data
     */
    private V value;

    /**
     * The map that owns this entry
     */
    @Nonnull
    private final ExternalDataMap<K,V> map;

    /**
     * Either value or data, or both, may be set: both while a copy exists, data only after a swap
     * out, neither once released.
     */
    private ExternalData<K,V> data;

    private long expireTime;

    /**
     * Previous node in the circular list, this if the entry is not linked.
     */
    private ExternalDataMapEntry<K,V> previous = this;

    /**
     * Next node in the circular list, this if the entry is not linked.
     */
    private ExternalDataMapEntry<K,V> next = this;

    /**
     * The node this entry was inserted before, null if the entry is not linked.
     */
    private ExternalDataMapEntry<K,V> listHead = null;

    /**
     * Creates the default header of a circular list.
     */
    ExternalDataMapEntry()
    {
        // The list header has no key, map or expiry; it must never be stored in a map, since
        // hashCode would throw.
        this( null, null, null, null, 0 );
    }

    /**
     * Create an entry
     *
     * @param key an immutable key
     * @param value the initial data
     * @param map the reference to the map
     * @param timeout the timeout in seconds
     */
    public ExternalDataMapEntry( @Nonnull K key, @Nonnull V value, @Nonnull ExternalDataMap<K,V> map, int timeout )
    {
        // The fields are assigned before the null checks, which then throw NullPointerException.
        this( key, value, null, map, timeout );
        if( key == null )
        {
            throw new NullPointerException( "key is null for value: " + value );
        }
        if( value == null )
        {
            throw new NullPointerException( "value is null for key: " + key );
        }
    }

    /**
     * Create an entry
     *
     * @param key an immutable key
     * @param data the initial data
     * @param map the reference to the map
     * @param timeout the timeout in seconds
     */
    public ExternalDataMapEntry( @Nonnull K key, @Nonnull ExternalData<K,V> data, @Nonnull ExternalDataMap<K,V> map, int timeout )
    {
        this( key, null, data, map, timeout );
        if( key == null )
        {
            throw new NullPointerException( "key is null" );
        }
        if( data == null )
        {
            throw new NullPointerException( "data is null for key: " + key );
        }
    }

    private ExternalDataMapEntry( K key, V value, ExternalData<K,V> data, ExternalDataMap<K,V> map, int timeout )
    {
        this.key = key;
        this.value = value;
        this.data = data;
        this.map = map;

        if( timeout <= 0 )
        {
            expireTime = Long.MAX_VALUE;
        }
        else
        {
            // The timeout in seconds is turned into an absolute time in ms, for example 30 becomes
            // now + 30000.
            expireTime = System.currentTimeMillis() + timeout * 1000L;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public K getKey()
    {
        return key;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V getValue()
    {
        V v = this.value;
        // A null value means the entry was swapped out; the data is loaded again under the lock,
        // and the entry is registered with the observer again.
        if( v == null )
        {
            synchronized( this )
            {
                if( this.data != null )
                {
                    this.value = v = this.data.load( this );
                    MemoryObserver.add( this );
                }
            }
        }
        return v;
    }

    @Nullable
    V getRawValue()
    {
        return this.value;
    }

    /**
     * Get the memory size of the value that is currently in memory
     *
     * @return the size of the value
     */
    public long getMemorySize()
    {
        return MemorySize.getSizeOfObject( value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings( "unchecked" )
    public V setValue( V value )
    {
        if( value == null )
        {
            throw new NullPointerException( "value is null for key: " + key );
        }
        // The value is replaced under the lock, together with dropping the old external data.
        Object previous;
        synchronized( this )
        {
            previous = this.value;
            this.value = value;
            if( this.data != null )
            {
                this.data.delete();
                this.data = null;
            }
        }
        return (V)previous;
    }

    void createData() throws Exception
    {
        if( data == null && this.value != null )
        {
            synchronized( this )
            {
                // The check is repeated under the lock so that only one thread creates the
                // external copy.
                if( this.data == null && this.value != null )
                {
                    data = map.createExternalData( key, this.value );
                }
            }
        }
    }

    long swapOut() throws Exception
    {
        if( this.value != null )
        {
            ExternalData<K,V> data = this.data;
            if( data == null )
            {
                synchronized( this )
                {
                    data = this.data;
                    if( data == null )
                    {
                        // this could fail, but than it is a critical error
                        if( this.value != null )
                        {
                            this.data = data = map.createExternalData( key, this.value );
                        }
                    }
                }
            }
            if( data != null )
            {
                // The memory value is dropped only once an external copy exists, so no data is
                // lost if creating it returned null.
                synchronized( this )
                {
                    if( this.data != data )
                    {
                        return 0;
                    }
                    this.value = null;
                }
                return data.getSize();
            }
        }
        return 0;
    }

    long getSwapSize()
    {
        ExternalData<K,V> data = this.data;
        return data == null ? 0 : data.getSize();
    }

    /**
     * Close this entry and remove it from the observer and close the external data.
     *
     * @param removeFromObserver if true than remove the entry from the observer
     * @param delete if true than delete the data
     */
    void release( boolean removeFromObserver, boolean delete )
    {
        if( removeFromObserver )
        {
            MemoryObserver.remove( this );
        }
        synchronized( this )
        {
            if( this.data != null )
            {
                if( delete )
                {
                    this.data.delete();
                }
            }
            // The entry is cleared even when delete is false, so it counts as released afterwards.
            this.data = null;
            this.value = null;
        }
    }

    /**
     * Test if this entry is closed
     * @return true if the entry is closed
     */
    boolean isReleased()
    {
        // A released entry is recognised by having neither a value nor data; an entry loaded from
        // a store never looks released before use.
        return this.data == null && this.value == null;
    }

    /**
     * Test if this entry never expires and the map uses a memory only factory
     *
     * @return true if the entry never expires and the map is memory only
     */
    boolean isPersistent()
    {
        return expireTime == Long.MAX_VALUE && map.isMemoryFactory();
    }

    /**
     * Test if the entry has timeout for points in time
     *
     * @param currentTime the current system time
     * @return true if the entry has expired
     */
    boolean isExpiredAt( long currentTime )
    {
        // An entry that never expires is never expired; a timeout check set on the map can keep an
        // expired entry alive by returning false.
        return expireTime != Long.MAX_VALUE && expireTime < currentTime && ( map.getTimeoutCheck() == null || map.getTimeoutCheck().test( this ) );
    }

    /**
     * Test if the entry has defined the timout
     *
     * @return true if the entry has expired
     */
    public boolean isExpired()
    {
        return expireTime != Long.MAX_VALUE && expireTime < System.currentTimeMillis() && ( map.getTimeoutCheck() == null || map.getTimeoutCheck().test( this ) );
    }

    /**
     * Reset the expire time with a new timeout
     *
     * @param timeout the new timeout in seconds, never expire if not positive
     */
    public void resetExpired( int timeout )
    {
        if( timeout <= 0 )
        {
            expireTime = Long.MAX_VALUE;
        }
        else
        {
            expireTime = System.currentTimeMillis() + timeout * 1000L;
        }
    }

    /**
     * Test if the entry has defined the timeout and reset it if nessesary
     *
     * @param timeout the timeout in seconds used for the reset
     * @return true if the entry has expired
     */
    public boolean isExpired( int timeout )
    {
        if( expireTime == Long.MAX_VALUE )
        {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        if( expireTime < currentTime && ( map.getTimeoutCheck() == null || map.getTimeoutCheck().test( this ) ) )
        {
            return true;
        }
        // A live entry gets a fresh window, for example timeout 60 means now + 60000 ms.
        expireTime = currentTime + timeout * 1000L;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long timeout()
    {
        return expireTime;
    }

    @Nonnull
    CacheStrategy getCacheStrategy()
    {
        return map.getStrategy();
    }

    ExternalDataMap<K,V> getMap()
    {
        return map;
    }

    /**
     * Removes Node from circular list.
     *
     * @return true if unlinking was a change
     */
    boolean unlink()
    {
        // An unlinked node points to itself on both sides, so unlinking it again is a no-op.
        if( this.next == this && this.previous == this )
        {
            return false;
        }
        this.previous.next = this.next;
        this.next.previous = this.previous;
        this.next = this;
        this.previous = this;
        this.listHead = null;
        return true;
    }

    boolean isLinkedTo( ExternalDataMapEntry<K,V> entry )
    {
        return this.listHead == entry;
    }

    /**
     * Insert node into circular list before b.
     * @param b the node to insert before
     * @throws IllegalStateException Index if node already exists in list.
     */
    void insertBefore( ExternalDataMapEntry<K,V> b ) throws IllegalStateException
    {
        // Only a node whose links are both set to other nodes is rejected; a partly linked node is
        // not detected.
        if( this.next != this && this.previous != this )
        {
            throw new IllegalStateException( "Duplicate addBefore" );
        }
        this.listHead = b;
        this.next = b;
        this.previous = b.previous;
        this.previous.next = this;
        this.next.previous = this;
    }

    ExternalDataMapEntry<K,V> getNext()
    {
        return this.next;
    }

    @Override
    public int hashCode()
    {
        // Entries hash by key only, so an entry with a null key throws here.
        return key.hashCode();
    }
}
