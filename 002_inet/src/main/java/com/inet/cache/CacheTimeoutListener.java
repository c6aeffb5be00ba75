package com.inet.cache;

/**
 * Listener for entries of a store map that were removed because their timeout ran out.
 *
 * @param <K> The type of the keys
 * @param <V> The type of the values
 */
public interface CacheTimeoutListener<K, V> {

    /**
     * Called after an entry was removed because of its timeout.
     *
     * @param key the key of the entry
     * @param value the value if it was in memory, else null
     */
    void timeout( K key, V value );
}
