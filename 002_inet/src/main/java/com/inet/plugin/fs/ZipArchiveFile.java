package com.inet.plugin.fs;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nonnull;

/**
 * A zip archive that is an entry of another zip file.
 */
public class ZipArchiveFile extends StreamArchiveFile
{
    @Nonnull
    private final ZipFile  zipFile;

    @Nonnull
    private final ZipEntry entry;

    /**
     * @param zipFile the outer zip file
     * @param entry the entry of the outer zip file that holds the archive
     */
    public ZipArchiveFile( @Nonnull ZipFile zipFile, @Nonnull ZipEntry entry )
    {
        this.zipFile = zipFile;
        this.entry = entry;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // Entry names use '/' as separator, so this keeps the part after the last slash. A name
        // without a slash is returned whole.
        String name = entry.getName();
        return name.substring( name.lastIndexOf( '/' ) + 1 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    protected InputStream openStream() throws IOException
    {
        // The stream reads from the outer zip file, so it can only be read while that file is
        // still open.
        return zipFile.getInputStream( entry );
    }
}
