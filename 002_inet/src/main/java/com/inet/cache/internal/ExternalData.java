package com.inet.cache.internal;

/**
 * The copy of a value outside the memory, for example in a file.
 *
 * @param <K> The key
 * @param <V> The data type
 */
public interface ExternalData<K, V>
{
    /**
     * Reads the value back.
     *
     * @param entry the entry that the value belongs to
     * @return the value
     * @throws IllegalStateException if the copy can not be read
     */
    V load( ExternalDataMapEntry<K, V> entry );

    /**
     * Deletes the copy.
     */
    void delete();

    /**
     * Returns the size of the copy.
     *
     * @return the size in bytes
     */
    long getSize();
}
