package com.inet.cache;

import com.inet.cache.internal.ExternalDataMapEntry;

import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A Map that can be stored in a file to access the data. The Data can be stored to the file, where the data are loaded on
 * demand and unloaded if the java vm is low on memory. Then it will load on demand if the data are accessed again.
 *
 * @param <K> The type of the keys in the maps.
 * @param <V> The type of the values in the maps.
 */
public interface StoreMap<K, V> extends Map<K, V> {

    /**
     * Set the swap timeout. Every item will be swaped after the given timeout was happen.
     * The timeout will be reset every time after the file was stored.
     *
     * @param timeout the timeout in ms.
     * @param create flag if all luks stored in the file
     */
    void setTimeout( final int timeout, boolean create );

    /**
     * set filter to check if the entry should swap to disk
     * @param check filter to check if the entry should swap to disk
     */
    void setTimeoutCheck( final Predicate<ExternalDataMapEntry<K, V>> check );

    /**
     * Get the swapping Strategy used by this map.
     *
     * @return Get Strategy.
     */
    @Nonnull
    CacheStrategy getStrategy();

    /**
     * Add a new object to the map. If the objets is already there, the old value will get lost in any case. Also the old object will be
     * unloaded from memory and was be deleted.
     *
     * @param key the key of the new object
     * @param value the value to store
     * @return the previous value associated with <tt>key</tt>, or <tt>null</tt> if there was no mapping for <tt>key</tt>. (A <tt>null</tt>
     *         return can also indicate that the map previously associated <tt>null</tt> with <tt>key</tt>, if the implementation supports
     *         null values.)
     */
    @Override
    V put(@Nonnull K key, @Nonnull V value);

    /**
     * Remove the object to the map. The object will get lots also.
     *
     * @param key key whose mapping is to be removed from the map
     * @return the previous value associated with <tt>key</tt>, or <tt>null</tt> if there was no mapping for <tt>key</tt>. (A <tt>null</tt>
     *         return can also indicate that the map previously associated <tt>null</tt> with <tt>key</tt>, if the implementation supports
     *         null values.)
     */
    @Override
    V remove( Object key );

    /**
     * Get the value if this value is ready in memory.
     *
     * @param key the key of the serachded value.
     * @return the value or null if this value not in memory
     */
    @Nullable
    V getIfInMemeory( final K key );

    /**
     * Get the complete size of the file.
     *
     * @return the complete size of the file.
     */
    long getSwapSize();

    /**
     * Get the size of the value for this key.
     *
     * @param key the key of the object
     * @return the size of the object or -1 if the object is not there or the size is not available.
     */
    long getSwapSize( K key );

    /**
     * Add listener for timeout events
     *
     * @param listener to be notified
     */
    void addTimeoutListener( final CacheTimeoutListener<K, V> listener );

    /**
     * Reset the timeout. A object was never swaped or the timeout will reseted that it will not swap.
     *
     * @param key the key to reset
     */
    void resetTimeout( final K key );

    /**
     * Get left time to live.
     *
     * @param key the key to check
     * @return left time to live
     */
    long timeout( K key );

    /**
     * Get the complete memory size.
     *
     * @return the complete memory size of the map.
     */
    long getMemorySize();

    /**
     * Stores all values to disk and frees the memory.
     *
     * @return the amount of memory that has been freed by the operation.
     * @throws Exception if we have any problem during swapping
     */
    long swapAll() throws Exception;
}
