package com.inet.shared.utils;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * A map that can also find the key of a value. Each value belongs to one key.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class HashBiMap<K, V> extends AbstractMap<K, V>
{
    private final HashMap<K, V> values = new HashMap<>();

    private final HashMap<V, K> keys = new HashMap<>();

    /**
     * Puts a value; an earlier mapping of the key or of the value is removed.
     *
     * @param key the key
     * @param value the value
     * @return the earlier value of the key or null
     */
    @Override
    public V put( K key, V value )
    {
        // Both maps are kept in step so each value has one key. Example: after put(a,1), put(b,1)
        // removes a; put(a,2) drops value 1.
        V oldValue = values.put( key, value );
        if( oldValue != null )
        {
            keys.remove( oldValue );
        }
        K oldKey = keys.put( value, key );
        // The same pair put again returns its own key here; removing it would delete the new
        // mapping.
        if( oldKey != null && !oldKey.equals( key ) )
        {
            values.remove( oldKey );
        }
        return oldValue;
    }

    /**
     * Returns the value of a key.
     *
     * @param key the key
     * @return the value or null
     */
    @Override
    public V get( Object key )
    {
        return values.get( key );
    }

    /**
     * Returns the key of a value.
     *
     * @param value the value
     * @return the key or null
     */
    public K getKey( V value )
    {
        return keys.get( value );
    }

    /**
     * Returns the count of mappings.
     *
     * @return the count
     */
    @Override
    public int size()
    {
        return values.size();
    }

    /**
     * Returns the mappings; they can not be changed through it.
     *
     * @return the mappings
     */
    @Override
    public Set<Entry<K, V>> entrySet()
    {
        // Changes through the entries would bypass the map of keys, so the view rejects them.
        return Collections.unmodifiableMap( values ).entrySet();
    }
}
