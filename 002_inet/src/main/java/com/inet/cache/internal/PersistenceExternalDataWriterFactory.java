/*
 * Keeps the values of a map as entries of one persistence folder and reads them back.
 * createExternalData resolves an entry from the key's keyValue(), writes the value through
 * SerializableData and wraps the entry in an EntryData. load lists the folder's children and
 * registers an EntryData for each under a key built from the child's name, so those names tie
 * stored copies back to their keys. EntryData reads, deletes and sizes its entry on demand.
 */
package com.inet.cache.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.inet.cache.InetSerializable;
import com.inet.cache.PersistenceKey;
import com.inet.persistence.PersistenceEntry;

/**
 * Stores the values of a map as entries below a folder of the persistence, one entry per key.
 */
public class PersistenceExternalDataWriterFactory extends ExternalDataWriterFactory<PersistenceKey, InetSerializable>
{
    private final PersistenceEntry folder;

    /**
     * Creates a factory for a folder of the persistence.
     *
     * @param folder the folder
     */
    public PersistenceExternalDataWriterFactory( PersistenceEntry folder )
    {
        this.folder = folder;
    }

    @Override
    ExternalData<PersistenceKey, InetSerializable> createExternalData( PersistenceKey key, InetSerializable value ) throws IOException
    {
        PersistenceEntry entry = folder.resolve( key.keyValue() );
        try( OutputStream out = entry.getOutputStream() )
        {
            // The stream is closed before the wrapper is returned; a failed write throws and no
            // wrapper is created.
            SerializableData.write( value, out );
        }
        return new EntryData( entry );
    }

    @Override
    void load( ExternalDataMap<PersistenceKey, InetSerializable> externalDataMap )
    {
        for( PersistenceEntry entry : folder.getChildren() )
        {
            // Only wrappers are registered here; no value is read until load is called on one of
            // them.
            externalDataMap.putExternalData( PersistenceKey.create( entry.getName() ), new EntryData( entry ) );
        }
    }

    /**
     * A value in an entry of the persistence.
     */
    private static class EntryData implements ExternalData<PersistenceKey, InetSerializable>
    {
        private final PersistenceEntry entry;

        EntryData( PersistenceEntry entry )
        {
            this.entry = entry;
        }

        @Override
        public InetSerializable load( ExternalDataMapEntry<PersistenceKey, InetSerializable> mapEntry )
        {
            try( InputStream in = entry.getInputStream() )
            {
                return SerializableData.read( in );
            }
            catch( IOException e )
            {
                // As ExternalData.load documents, an unreadable copy is reported as
                // IllegalStateException, naming the key.
                throw new IllegalStateException( "Can not read the stored value of " + mapEntry.getKey(), e );
            }
        }

        @Override
        public void delete()
        {
            entry.deleteValue();
        }

        @Override
        public long getSize()
        {
            return entry.size();
        }
    }
}
