package com.inet.cache;

import com.inet.cache.internal.AbstractMap;
import com.inet.cache.internal.MemoryExternalDataWriterFactory;

/**
 * A store map that keeps its values in memory only. Values with a timeout are removed when it runs
 * out; the others are dropped only if the memory runs out.
 *
 * @param <K> The type of the keys
 * @param <V> The type of the values
 */
public class MemoryStoreMap<K, V> extends AbstractMap<K, V> {

    /**
     * Creates a map whose values never time out.
     */
    public MemoryStoreMap() {
        // The memory factory writes no copies, so a value dropped for lack of memory is gone and
        // can not be loaded again.
        super( new MemoryExternalDataWriterFactory<K, V>(), CacheStrategy.FrequentlyChanged );
    }

    /**
     * Creates a map whose values time out.
     *
     * @param timeout the timeout in seconds, never if not positive
     * @param resetTimeoutAfterUse true, if each access starts the timeout again
     */
    public MemoryStoreMap( int timeout, boolean resetTimeoutAfterUse ) {
        this();
        // Runs after this() so that the timeout is set on the fully built map.
        setTimeout( timeout, resetTimeoutAfterUse );
    }
}
