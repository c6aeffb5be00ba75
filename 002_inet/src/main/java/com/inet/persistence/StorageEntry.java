package com.inet.persistence;

import com.inet.error.ErrorCode;
import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.util.IOFunctions;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.persistence.file.FileRandomAccessRead;
import com.inet.plugin.ServerPluginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;

/**
 * Provides read access to a hierarchical data structure.
 */
public abstract class StorageEntry
{
    /**
     * Resolves the location of the URL into its appropriate kind of storage-entry.
     *
     * @param location where the {@link StorageEntry} is stored
     * @return the entry for the location, or null if the location does not point to a known entry
     */
    public static StorageEntry resolve( URL location )
    {
        if( location == null )
            return null;
        // Filled lazily once. The isEmpty check outside the lock reads a plain HashMap without
        // synchronization, and the map is only written under the lock.
        if( resolvers.isEmpty() )
        {
            synchronized( resolvers )
            {
                if( resolvers.isEmpty() )
                {
                    // Plugin resolvers go in first; the two built-in resolvers registered
                    // afterwards replace any plugin resolver for "persistence" or "file".
                    for( StorageResolver resolver : ServerPluginManager.getInstance().get( StorageResolver.class ) )
                    {
                        resolvers.put( resolver.getExtensionName(), resolver );
                    }
                    registerResolver( new PersistenceStorageResolver() );
                    registerResolver( new FileStorageResolver() );
                }
            }
        }

        String protocol = location.getProtocol();
        // Looked up by the exact protocol string, so a protocol with no registered resolver yields
        // null.
        StorageResolver resolver;
        synchronized( resolvers )
        {
            resolver = resolvers.get( protocol );
        }
        if( resolver == null )
            return null;
        return resolver.resolve( location );
    }

    private static void registerResolver( StorageResolver resolver )
    {
        resolvers.put( resolver.getExtensionName(), resolver );
    }

    private static final HashMap<String, StorageResolver> resolvers = new HashMap<>();

    /**
     * Get the normalized path for this entry.
     *
     * @return the path
     */
    public abstract String getPath();

    /**
     * Get the name of this entry, not including any higher-level path that exists for the current file.
     *
     * @return the name of the entry, not the full path. For example, given a path such as "/file/data/data.txt" this
     *         will return "data.txt"
     */
    public abstract String getName();

    /**
     * Get the parent entry that exists for this entry.
     *
     * @return the parent entry.
     */
    public abstract StorageEntry getParent();

    /**
     * Access to the entry as a RandomAccessRead.
     *
     * @return a handle, or null if the implementation does not support random access
     */
    public abstract RandomAccessRead getRandomAccessRead();

    /**
     * Tests whether these entry tree can be accessed.
     *
     * @return true if the entry tree represents a valid entry, else false
     */
    public abstract boolean exists();

    /**
     * Get all the children for this entry. An entry may have no children, such as the case where the entry represents a
     * specific file or element.
     *
     * @return the list of child entries, which may be empty
     */
    public abstract List<? extends StorageEntry> getChildren();

    /**
     * Get an input stream for this entry.
     *
     * @return null if the entry does not exist, or the input stream to read from. The input stream must be closed by
     *         the caller.
     */
    public abstract InputStream getInputStream();

    /**
     * Size in bytes.
     *
     * @return the size of the entry, or zero if the entry does not have a finite size
     */
    public abstract long size();

    /**
     * Get the URL for this entry, which may be used for logging or other description.
     *
     * @return the url for this entry
     */
    public abstract URL toURL();

    /**
     * Delete the entire tree rooted at this entry.
     */
    public abstract void deleteTree();

    /**
     * Get the last modified data for this entry.
     *
     * @return the last modified timestamp for this entry
     */
    public abstract long lastModified();

    private static class FileStorageResolver implements StorageResolver
    {

        /**
         * {@inheritDoc}
         */
        @Override
        public String getExtensionName()
        {
            return "file";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Abstraction layer for scenarios where otherwise File would be used directly. Secured by permission checks as well." )
        public StorageEntry resolve( URL location )
        {
            // Only administrators may resolve file URLs; all others get null.
            if( !SystemPermissionChecker.isAdministrator() )
                return null;
            File file;

            try
            {
                // File(URI) rejects URIs that are not absolute, hierarchical "file" URIs with an
                // IllegalArgumentException, which is not caught here; only a URISyntaxException
                // gives null.
                file = new File( location.toURI() );
            }
            catch( URISyntaxException ex )
            {
                return null;
            }

            return new FileStorageEntry( file );
        }
    }

    private static class FileStorageEntry extends StorageEntry
    {

        private File file;

        public FileStorageEntry( File file )
        {
            this.file = file;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public URL toURL()
        {
            try
            {
                return file.toURI().toURL();
            }
            catch( MalformedURLException ex )
            {
                ErrorCode.throwAny( ex );
                return null;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void deleteTree()
        {
            IOFunctions.deleteDir( file );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean exists()
        {
            return file.exists();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public InputStream getInputStream()
        {
            if( file.isFile() )
            {
                try
                {
                    // The caller must close the stream. A missing file or a directory yields null
                    // rather than an exception.
                    return new FastBufferedInputStream( new FileInputStream( file ) );
                }
                catch( IOException ex )
                {
                    return null;
                }
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getName()
        {
            return file.getName();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<? extends StorageEntry> getChildren()
        {
            List<FileStorageEntry> result = new ArrayList<>();
            File[] files = file.listFiles();
            if( files != null )
            {
                for( File f : files )
                {
                    try
                    {
                        result.add( new FileStorageEntry( f ) );
                    }
                    catch( Exception ex )
                    {
                        // skip entries that cannot be created
                    }
                }
            }
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public StorageEntry getParent()
        {
            File parent = file.getParentFile();
            return parent != null ? new FileStorageEntry( parent ) : null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getPath()
        {
            return file.getPath();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RandomAccessRead getRandomAccessRead()
        {
            try
            {
                return new FileRandomAccessRead( file );
            }
            catch( FileNotFoundException ex )
            {
                return null;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long lastModified()
        {
            return file.lastModified();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long size()
        {
            // Directories and missing files report 0, following the StorageEntry contract for
            // sizes that are not finite.
            return file.isFile() ? file.length() : 0;
        }

    }
}
