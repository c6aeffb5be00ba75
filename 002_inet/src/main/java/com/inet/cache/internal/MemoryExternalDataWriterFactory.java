package com.inet.cache.internal;

/**
 * The factory of maps that keep their values in memory only: it creates no copies.
 *
 * @param <K> The key
 * @param <V> The data type
 */
public class MemoryExternalDataWriterFactory<K, V> extends ExternalDataWriterFactory<K, V>
{
    @Override
    ExternalData<K, V> createExternalData( K key, V value )
    {
        // Null means no copy exists, so values freed from memory can not be loaded again.
        return null;
    }
}
