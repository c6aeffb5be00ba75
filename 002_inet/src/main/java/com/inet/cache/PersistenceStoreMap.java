package com.inet.cache;

import com.inet.cache.internal.AbstractMap;
import com.inet.cache.internal.ExternalDataWriterFactory;
import com.inet.cache.internal.FilePersistenceExternalDataWriterFactory;
import com.inet.cache.internal.PersistenceExternalDataWriterFactory;
import com.inet.persistence.Persistence;
import com.inet.persistence.file.FilePersistence;

import java.io.File;
import java.io.IOException;

/**
 * A store map whose values are saved in the persistence.
 * If the persistence is file based, the data is written to a folder inside the persistence folder.
 */
public class PersistenceStoreMap extends AbstractMap<PersistenceKey, InetSerializable> {

    /**
     * Create a new store map.
     * @param path the path in the persistence, where the data is stored
     * @throws IOException if an error occurs while accessing or reading the data
     */
    public PersistenceStoreMap( String path ) throws IOException {
        this( createWriterFactory( path ) );
    }

    private PersistenceStoreMap( ExternalDataWriterFactory<PersistenceKey, InetSerializable> persistenceWriterFactory ) throws IOException {
        super( persistenceWriterFactory, CacheStrategy.Normal );
    }

    private static ExternalDataWriterFactory<PersistenceKey, InetSerializable> createWriterFactory( String path ) throws IOException {
        Persistence persistence = Persistence.getInstance();
        if (persistence instanceof FilePersistence) {
            // The resolved path starts with a separator, which is stripped so that resolve treats
            // it as relative to the persistence folder instead of as absolute.
            File folder = ((FilePersistence)persistence).getPersistenceFolder().resolve( persistence.resolve( path ).getPath().substring( 1 ) ).toFile();
            // The folder must exist before the file writer factory uses it; the mkdirs result is
            // ignored, so an existing folder is fine.
            folder.mkdirs();
            return new FilePersistenceExternalDataWriterFactory( folder, "persistence" );
        }
        // Any other persistence stores the data through the persistence API at the resolved path.
        return new PersistenceExternalDataWriterFactory( persistence.resolve( path ) );
    }

    @Override
    protected void finalize() throws Throwable {
        // Swaps all values out when the map is collected, so that in-memory values are written out
        // before they are lost.
        swapAll();
    }

    /**
     * compact the stored data if the persistence is file based
     */
    public void compact() {
        // Only the file based writer supports compaction; for other persistences this method does
        // nothing.
        ExternalDataWriterFactory writerFactory = getWriterFactory();
        if (writerFactory instanceof FilePersistenceExternalDataWriterFactory) {
            ((FilePersistenceExternalDataWriterFactory)writerFactory).compact();
        }
    }
}
