package com.inet.plugin.fs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * A zip archive that is read from a URL.
 */
public class UrlArchiveFile extends StreamArchiveFile
{
    @Nonnull
    private final URL url;

    /**
     * @param url the URL of the archive
     */
    public UrlArchiveFile( @Nonnull URL url )
    {
        this.url = url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // The name is the last segment of the URL path. A path that ends with a slash gives an
        // empty name.
        String path = url.getPath();
        return path.substring( path.lastIndexOf( '/' ) + 1 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    protected InputStream openStream() throws IOException
    {
        // Each call opens a new connection to the URL.
        return url.openStream();
    }
}
