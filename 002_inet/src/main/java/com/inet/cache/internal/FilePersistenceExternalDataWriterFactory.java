package com.inet.cache.internal;

import com.inet.cache.CacheManager;
import com.inet.cache.InetSerializable;
import com.inet.cache.PersistenceKey;
import com.inet.cache.shutdown.ShutdownManager;
import com.inet.error.ErrorCode;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

/**
 * A data constructor for persistent cache interface
 */
public class FilePersistenceExternalDataWriterFactory extends ExternalDataWriterFactory<PersistenceKey, InetSerializable>
{
    private final PersistenceFileStore persistenceFile;

    /**
     * Create a new store interface in a directory
     *
     * @param directory the target storage directory
     * @param prefix the base name of the store files
     * @throws IOException if the store could not be created
     */
    public FilePersistenceExternalDataWriterFactory( File directory, String prefix ) throws IOException
    {
        // The free space check runs before the store is created, so a full disk fails before any
        // file is touched.
        CacheManager.checkHardDiskSpace(directory, 256, "persistence cache");
        persistenceFile = new PersistenceFileStore( directory, prefix );
        // The store is registered so it is shut down with the application; close undoes this
        // registration.
        ShutdownManager.add( persistenceFile );
    }

    @Override
    @Nullable
    ExternalData<PersistenceKey, InetSerializable> createExternalData( PersistenceKey key, InetSerializable value ) throws Exception
    {
        return persistenceFile.createExternalData( key, value );
    }

    @Override
    void close()
    {
        // Closing shuts down the store first and then removes it from shutdown handling, so it is
        // not shut down twice.
        persistenceFile.onShutdown();
        ShutdownManager.remove( persistenceFile );
    }

    @Override
    void load( ExternalDataMap<PersistenceKey, InetSerializable> externalDataMap )
    {
        try
        {
            persistenceFile.load( externalDataMap );
        }
        catch( IOException e )
        {
            // The IOException is rethrown unchecked because the load method declares no checked
            // exception.
            throw (RuntimeException)ErrorCode.throwAny( e );
        }
    }

    /**
     * Compact the persistence cache file.
     */
    public void compact()
    {
        try
        {
            persistenceFile.compact();
        }
        catch( Exception e )
        {
            throw (RuntimeException)ErrorCode.throwAny( e );
        }
    }
}
