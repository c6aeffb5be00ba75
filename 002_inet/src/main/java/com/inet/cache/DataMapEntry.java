package com.inet.cache;

import java.util.Map;

/**
 * An entry of a store map.
 *
 * @param <K> The type of the key
 * @param <V> The type of the value
 */
public interface DataMapEntry<K, V> extends Map.Entry<K, V> {

    /**
     * Returns the time when the entry expires.
     *
     * @return the time in ms, Long.MAX_VALUE if it never expires
     */
    long timeout();
}
