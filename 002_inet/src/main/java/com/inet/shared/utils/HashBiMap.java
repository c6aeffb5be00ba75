package com.inet.shared.utils;

import java.util.HashMap;

/**
 * A map that can also find the key of a value. Each value belongs to one key.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class HashBiMap<K, V>
{
    private final HashMap<K, V> values = new HashMap<>();

    private final HashMap<V, K> keys = new HashMap<>();

    /**
     * Puts a value; an earlier mapping of the key or of the value is removed.
     *
     * @param key the key
     * @param value the value
     */
    public void put( K key, V value )
    {
        V oldValue = values.put( key, value );
        if( oldValue != null )
        {
            keys.remove( oldValue );
        }
        K oldKey = keys.put( value, key );
        if( oldKey != null && !oldKey.equals( key ) )
        {
            values.remove( oldKey );
        }
    }

    /**
     * Returns the value of a key.
     *
     * @param key the key
     * @return the value or null
     */
    public V get( K key )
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
    public int size()
    {
        return values.size();
    }
}
