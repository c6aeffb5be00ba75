package com.inet.cache.internal;

import javax.annotation.Nullable;

/**
 * Creates the copies of the values of a map outside the memory and loads the copies that were
 * stored before.
 *
 * @param <K> The key
 * @param <V> The data type
 */
public abstract class ExternalDataWriterFactory<K, V>
{
    /**
     * Creates a copy of the value outside the memory.
     *
     * @param key the key of the value
     * @param value the value
     * @return the copy, or null if this factory keeps values in memory only
     * @throws Exception if the copy can not be written
     */
    @Nullable
    abstract ExternalData<K, V> createExternalData( K key, V value ) throws Exception;

    /**
     * Puts the copies stored before into the map. Does nothing by default.
     *
     * @param externalDataMap the map to fill
     */
    void load( ExternalDataMap<K, V> externalDataMap )
    {
        // nothing stored
    }

    /**
     * Releases the resources of the factory. Does nothing by default.
     */
    void close()
    {
        // nothing to release
    }
}
