/*
 * Adapts a java.io.File to the ResourceFile interface by forwarding each query directly to the
 * wrapped File. Children and directory listings are wrapped in new instances of this class, so
 * navigation stays in the local file system. Archive access is built on the file URL from
 * IOFunctions.getFileURL and goes through UrlArchiveFile.
 */
package com.inet.plugin.fs;

import com.inet.annotations.InternalApi;
import com.inet.lib.util.IOFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipException;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;

/**
 * Implementation of {@link ResourceFile} for any file in the local file system.
 */
@InternalApi
public class FileResourceFile implements ResourceFile
{
    private final File file;

    /**
     * @param pathname the pathname
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Caller must check it")
    public FileResourceFile( String pathname )
    {
        // The pathname is not checked here; a relative name resolves as java.io.File resolves it,
        // against the current user directory.
        this( new File( pathname ) );
    }

    /**
     * @param file the file
     */
    public FileResourceFile( File file )
    {
        this.file = file;
    }

    /**
     * @return the file
     */
    public File getFile()
    {
        return file;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Caller must check it")
    public FileResourceFile createChild( @Nonnull String child )
    {
        // The child name is appended without normalization, so a segment such as ".." stays in the
        // resulting path.
        return new FileResourceFile( new File( file, child ) );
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
    public boolean isDirectory()
    {
        return file.isDirectory();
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
    public String getAbsolutePath()
    {
        return file.getAbsolutePath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResourceFile[] listFiles()
    {
        // File.listFiles gives null when this is not a directory or an I/O error occurs; that null
        // is passed on instead of an empty array.
        File[] subFiles = file.listFiles();
        if( subFiles == null )
        {
            return null;
        }
        ResourceFile[] subResourceFiles = new ResourceFile[subFiles.length];
        for( int i = 0; i < subResourceFiles.length; i++ )
        {
            subResourceFiles[i] = new FileResourceFile( subFiles[i] );
        }
        return subResourceFiles;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArchiveFile createArchiveFile() throws ZipException, IOException
    {
        // Reads the archive through the file URL, the same route that URL-based resources take.
        return new UrlArchiveFile( getURL() );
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
    public long lastModified()
    {
        // File.lastModified returns 0 when the file does not exist or an I/O error occurs.
        return file.lastModified();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return file.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public URL getURL() throws MalformedURLException
    {
        return IOFunctions.getFileURL( file );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public InputStream getInputStream() throws FileNotFoundException
    {
        // Each call opens a new stream that the caller must close; a missing or unreadable file
        // raises FileNotFoundException.
        return new FileInputStream( file );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long length()
    {
        return file.length();
    }
}
