package com.inet.cache.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes the values of a map with Java serialization into temporary files of a folder. The files
 * are deleted with their entries and at the latest when the JVM ends.
 *
 * @param <K> The key
 * @param <V> The data type, must be serializable
 */
public class HardDiskExternalDataWriterFactory<K, V> extends ExternalDataWriterFactory<K, V>
{
    private final File directory;

    /**
     * Creates a factory for a folder.
     *
     * @param directory the folder of the files
     */
    public HardDiskExternalDataWriterFactory( File directory )
    {
        this.directory = directory;
    }

    /**
     * Returns the default folder of the hard disk caches in the temporary folder.
     *
     * @return the folder
     */
    public static File getDefaultDir()
    {
        return new File( System.getProperty( "java.io.tmpdir" ), "inetcache" );
    }

    @Override
    ExternalData<K, V> createExternalData( K key, V value ) throws IOException
    {
        // Creates the folder on each write because it may have been removed; the result is
        // ignored, so a failure shows up in createTempFile.
        directory.mkdirs();
        File file = File.createTempFile( "cache", ".ser", directory );
        // Registered before writing, so a file whose later delete fails is still removed when the
        // JVM ends.
        file.deleteOnExit();
        try( ObjectOutputStream out = new ObjectOutputStream( new BufferedOutputStream( new FileOutputStream( file ) ) ) )
        {
            out.writeObject( value );
        }
        catch( IOException | RuntimeException e )
        {
            // A partly written file is removed before rethrowing, so no unreadable copy is left
            // behind.
            file.delete();
            throw e;
        }
        return new FileData<>( file );
    }

    /**
     * A value in a file.
     */
    private static class FileData<K, V> implements ExternalData<K, V>
    {
        private final File file;

        FileData( File file )
        {
            this.file = file;
        }

        @SuppressWarnings( "unchecked" )
        @Override
        public V load( ExternalDataMapEntry<K, V> entry )
        {
            try( ObjectInputStream in = new ObjectInputStream( new BufferedInputStream( new FileInputStream( file ) ) ) )
            {
                return (V)in.readObject();
            }
            catch( IOException | ClassNotFoundException e )
            {
                // Missing or unreadable files surface as IllegalStateException, as
                // ExternalData.load states.
                throw new IllegalStateException( "Can not read the cached value of " + entry.getKey() + " from " + file, e );
            }
        }

        @Override
        public void delete()
        {
            // The result of delete is ignored; deleteOnExit still covers the file.
            file.delete();
        }

        @Override
        public long getSize()
        {
            // File.length gives 0 if the file no longer exists.
            return file.length();
        }
    }
}
