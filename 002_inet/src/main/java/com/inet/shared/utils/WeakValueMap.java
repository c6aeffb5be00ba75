package com.inet.shared.utils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * A map that holds its values weakly: an entry disappears when its value is no longer used
 * elsewhere. It is thread safe.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class WeakValueMap<K, V>
{
    private final HashMap<K, ValueReference<K, V>> map = new HashMap<>();

    private final ReferenceQueue<V> queue = new ReferenceQueue<>();

    /**
     * Puts a value.
     *
     * @param key the key
     * @param value the value
     */
    public synchronized void put( K key, V value )
    {
        // Each access removes the entries whose values were collected. Without calls, stale
        // entries stay.
        expunge();
        // A later put replaces the reference. The old one may still be queued, which is why
        // expunge checks identity.
        map.put( key, new ValueReference<>( key, value, queue ) );
    }

    /**
     * Returns the stored key and the value for a key.
     *
     * @param key the key
     * @return the entry with the key as it was put, or null if there is none or its value was collected
     */
    @Nullable
    public synchronized Map.Entry<K, V> getEntry( K key )
    {
        expunge();
        ValueReference<K, V> ref = map.get( key );
        // The value is held in a local variable, so it cannot be collected between the check and
        // building the entry.
        V value = ref == null ? null : ref.get();
        // Returns the stored key, which may be a different but equal object than the argument.
        return value == null ? null : new SimpleImmutableEntry<>( ref.key, value );
    }

    @SuppressWarnings( "unchecked" )
    private void expunge()
    {
        ValueReference<K, V> ref;
        while( ( ref = (ValueReference<K, V>)queue.poll() ) != null )
        {
            // Removes only if the map still holds this reference. A key put again has a newer one
            // that must stay.
            if( map.get( ref.key ) == ref )
            {
                map.remove( ref.key );
            }
        }
    }

    /**
     * A weak reference to a value that knows its key.
     */
    private static class ValueReference<K, V> extends WeakReference<V>
    {
        /**
         * Held strongly so the entry can be found and removed after the value is collected.
         */
        private final K key;

        ValueReference( K key, V value, ReferenceQueue<V> queue )
        {
            super( value, queue );
            this.key = key;
        }
    }
}
