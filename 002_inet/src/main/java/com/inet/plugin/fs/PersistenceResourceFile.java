/*
 * Adapts a PersistenceEntry to ResourceFile, so code written for local files can read and navigate
 * persisted data. Most queries forward to the entry, and getPath and getAbsolutePath both return
 * the entry path. Directory status comes from having children, and listings wrap each child entry
 * in a new instance.
 */
package com.inet.plugin.fs;

import com.inet.annotations.InternalApi;
import com.inet.persistence.PersistenceEntry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipException;

import javax.annotation.Nonnull;

/**
 * Implementation of {@link ResourceFile} for any persistence entry.
 */
@InternalApi
public class PersistenceResourceFile implements ResourceFile
{

    private final PersistenceEntry entry;

    /**
     * @param entry the entry
     */
    public PersistenceResourceFile( PersistenceEntry entry )
    {
        this.entry = entry;
    }

    /**
     * @return the persistence entry
     */
    public PersistenceEntry getEntry()
    {
        return entry;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PersistenceResourceFile createChild( @Nonnull String child )
    {
        // No existence check is made here; callers use exists() on the wrapped result.
        return new PersistenceResourceFile( entry.resolve( child ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return entry.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDirectory()
    {
        // Only an entry with at least one child counts as a directory, so an empty folder reports
        // false.
        return entry.getChildren().size() > 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists()
    {
        return entry.exists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAbsolutePath()
    {
        return entry.getPath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResourceFile[] listFiles()
    {
        // Unlike the file-based variant, this never returns null: an entry without children yields
        // an empty array.
        List<PersistenceEntry> children = entry.getChildren();
        ResourceFile[] resChildren = new ResourceFile[children.size()];
        for( int i = 0; i < resChildren.length; i++ )
        {
            resChildren[i] = new PersistenceResourceFile( children.get( i ) );
        }
        return resChildren;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArchiveFile createArchiveFile() throws ZipException, IOException
    {
        // Archive reading goes through the entry URL, the same one that getURL returns.
        return new UrlArchiveFile( getURL() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        return entry.getPath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long lastModified()
    {
        return entry.lastModified();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return entry.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public URL getURL() throws MalformedURLException
    {
        return entry.toURL();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public InputStream getInputStream() throws FileNotFoundException
    {
        // A null stream from the entry becomes a FileNotFoundException with the path as message,
        // so the @Nonnull result holds and callers see the same failure as for a missing local
        // file.
        InputStream inputStream = entry.getInputStream();
        if( inputStream == null )
            throw new FileNotFoundException( getPath() );
        return inputStream;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long length()
    {
        return entry.size();
    }

}
