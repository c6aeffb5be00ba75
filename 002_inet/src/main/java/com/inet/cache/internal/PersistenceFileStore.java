package com.inet.cache.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.inet.cache.InetSerializable;
import com.inet.cache.PersistenceKey;
import com.inet.cache.shutdown.ShutdownFinalizer;

/**
 * Stores the values of a persistence store map as files of a folder, one file per key, named with a
 * prefix and the key. A file is written under a temporary name first and then renamed, so a file
 * with the final name is always complete.
 */
public class PersistenceFileStore implements ShutdownFinalizer
{
    private static final String SUFFIX = ".dat";

    private static final String TEMP_SUFFIX = ".tmp";

    private final File directory;

    private final String prefix;

    /**
     * Creates the store.
     *
     * @param directory the folder of the files
     * @param prefix the start of the file names
     * @throws IOException if the folder can not be created
     */
    public PersistenceFileStore( File directory, String prefix ) throws IOException
    {
        this.directory = directory;
        // The separator keeps the key apart from the prefix: prefix "cache" and key "42" give the
        // file "cache_42.dat".
        this.prefix = prefix + "_";
        // mkdirs returns false for a folder that already exists, so the folder is checked first. A
        // path that exists as a plain file fails here.
        if( !directory.isDirectory() && !directory.mkdirs() )
        {
            throw new IOException( "Can not create the folder " + directory );
        }
    }

    /**
     * Writes the value into the file of the key.
     *
     * @param key the key
     * @param value the value
     * @return the stored value
     * @throws IOException if writing fails
     */
    ExternalData<PersistenceKey, InetSerializable> createExternalData( PersistenceKey key, InetSerializable value ) throws IOException
    {
        File file = new File( directory, prefix + key.keyValue() + SUFFIX );
        // The temporary file, for example "cache_42.dat.tmp", ends with TEMP_SUFFIX and not with
        // SUFFIX. So load never picks it up, and compact removes it.
        File temp = new File( directory, file.getName() + TEMP_SUFFIX );
        // The stream is closed, and its buffer written, before the move. A failing write throws
        // here and leaves an older file of the key untouched.
        try( OutputStream out = new BufferedOutputStream( new FileOutputStream( temp ) ) )
        {
            SerializableData.write( value, out );
        }
        // REPLACE_EXISTING lets a new value of a key replace the old file in one step.
        Files.move( temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING );
        return new FileData( file );
    }

    /**
     * Puts the stored values into the map.
     *
     * @param map the map
     * @throws IOException if the folder can not be listed
     */
    void load( ExternalDataMap<PersistenceKey, InetSerializable> map ) throws IOException
    {
        File[] files = directory.listFiles();
        // listFiles returns null if the folder can not be read or is not a folder.
        if( files == null )
        {
            throw new IOException( "Can not list the folder " + directory );
        }
        for( File file : files )
        {
            String name = file.getName();
            if( name.startsWith( prefix ) && name.endsWith( SUFFIX ) )
            {
                // "cache_42.dat" gives the key "42".
                String key = name.substring( prefix.length(), name.length() - SUFFIX.length() );
                map.putExternalData( PersistenceKey.create( key ), new FileData( file ) );
            }
        }
    }

    /**
     * Removes the files of writes that did not complete.
     *
     * @throws IOException if a file can not be deleted
     */
    void compact() throws IOException
    {
        File[] files = directory.listFiles();
        if( files == null )
        {
            // Unlike in load, a folder that can not be listed is not an error here.
            return;
        }
        for( File file : files )
        {
            String name = file.getName();
            if( name.startsWith( prefix ) && name.endsWith( TEMP_SUFFIX ) )
            {
                Files.deleteIfExists( file.toPath() );
            }
        }
    }

    /**
     * Nothing to write at shutdown: every value is written completely when it is stored.
     */
    @Override
    public void onShutdown()
    {
        // all files are complete
    }

    /**
     * Returns the order of this finalizer among the shutdown finalizers.
     *
     * @return the order, after the memory observer
     */
    public int order()
    {
        // One above the memory observer, which places this finalizer after it.
        return MemoryObserver.SHUTDOWN_ORDER + 1;
    }

    /**
     * A value in a file.
     */
    private static class FileData implements ExternalData<PersistenceKey, InetSerializable>
    {
        private final File file;

        FileData( File file )
        {
            this.file = file;
        }

        @Override
        public InetSerializable load( ExternalDataMapEntry<PersistenceKey, InetSerializable> entry )
        {
            try( InputStream in = new BufferedInputStream( new FileInputStream( file ) ) )
            {
                return SerializableData.read( in );
            }
            catch( IOException e )
            {
                // load declares no checked exception, so a read failure is rethrown unchecked,
                // naming the key and the file.
                throw new IllegalStateException( "Can not read the stored value of " + entry.getKey() + " from " + file, e );
            }
        }

        @Override
        public void delete()
        {
            file.delete();
        }

        @Override
        public long getSize()
        {
            // The size of the whole file, including the serializer name in front of the value. It
            // is 0 if the file is gone.
            return file.length();
        }
    }
}
