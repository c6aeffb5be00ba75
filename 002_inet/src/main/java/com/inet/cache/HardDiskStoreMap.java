package com.inet.cache;

import com.inet.cache.internal.AbstractMap;
import com.inet.cache.internal.HardDiskExternalDataWriterFactory;

/**
 * A store map that writes its values to files in the temporary cache folder and frees their memory
 * when memory is needed. The values must be serializable.
 *
 * @param <K> The type of the keys
 * @param <V> The type of the values
 */
public class HardDiskStoreMap<K, V> extends AbstractMap<K, V> {

    /**
     * Creates a map in the default cache folder.
     */
    public HardDiskStoreMap() {
        // All maps made this way share the default folder; each value gets its own file from
        // createTempFile, so names never collide.
        super( new HardDiskExternalDataWriterFactory<K, V>( HardDiskExternalDataWriterFactory.getDefaultDir() ), CacheStrategy.Normal );
    }
}
