package com.inet.plugin.fs;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import javax.annotation.Nonnull;

/**
 * A virtual file is a wrapper for an {@link InputStream}.
 */
public class VirtualFile implements ResourceFile
{

    private final String name;

    private final long modifiedTime;

    /**
     * The single stream is handed out as is, so the content can be read only once.
     */
    private final InputStream content;

    private final long length;

    /**
     * @param name the name of the file
     * @param lastModified milliseconds since the epoch (midnight, January 1, 1970 UTC)
     * @param content the content as stream
     * @param length length if the content stream > 0 otherwise negative
     */
    public VirtualFile( String name, long lastModified, InputStream content, long length )
    {
        this.name = name;
        this.modifiedTime = lastModified;
        this.content = content;
        this.length = length;
    }

    /**
     * Creates a virtual child with the name. The content of the virtual file is only available for this file.
     *
     * @return the child created from this file instance
     */
    @Override
    public ResourceFile createChild( @Nonnull String child )
    {
        // The child has no content, a modified time of 0 and length 0, and reading it throws
        // FileNotFoundException.
        return new VirtualFile( child, 0, null, 0 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return name;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDirectory()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists()
    {
        // A virtual file reports itself as existing even when it holds no content.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAbsolutePath()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResourceFile[] listFiles()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArchiveFile createArchiveFile() throws ZipException, IOException
    {
        // An empty archive: it has no entries and every lookup returns null.
        return new ArchiveFile()
        {
            @Override
            public String getName()
            {
                return VirtualFile.this.name;
            }

            @Override
            public InputStream getInputStream( ZipEntry zipEntry ) throws IOException
            {
                return null;
            }

            @Override
            public ZipEntry getNextEntry() throws IOException
            {
                return null;
            }

            @Override
            public ZipEntry getEntry( String name ) throws IOException
            {
                return null;
            }

            @Override
            public void close() throws IOException
            {
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long lastModified()
    {
        return modifiedTime;
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public URL getURL() throws MalformedURLException
    {
        // Callers that need a URL must handle this unchecked exception for virtual files.
        throw new UnsupportedOperationException( "A virtual file does not have a URL." );
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public InputStream getInputStream() throws FileNotFoundException
    {
        // Repeated calls return the same, possibly already consumed, content. The stream keeps this file
        // reachable while it is read, so that finalize does not close the content under the reader.
        if( content == null )
            throw new FileNotFoundException( "There is no content available for '" + name + "'" );
        return new FilterInputStream( content )
        {
            @SuppressWarnings( "unused" )
            private final VirtualFile file = VirtualFile.this;
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finalize() throws Throwable
    {
        // The stream is closed here only if the caller never closed it; a failure to close is
        // ignored.
        if( content != null )
        {
            try
            {
                content.close();
            }
            catch( IOException ex )
            {
                // ignore
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long length()
    {
        // A negative value means the length is not known.
        return length;
    }

}
