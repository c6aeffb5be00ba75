package com.inet.plugin.fs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

import javax.annotation.Nullable;

/**
 * Read access to the entries of a zip archive.
 */
public interface ArchiveFile extends Closeable
{
    /**
     * @return the name of the archive
     */
    public String getName();

    /**
     * Get the content of an entry.
     *
     * @param zipEntry an entry of this archive
     * @return the content, or null if the archive has no such entry
     * @throws IOException if the archive can not be read
     */
    @Nullable
    public InputStream getInputStream( ZipEntry zipEntry ) throws IOException;

    /**
     * Iterate over the entries in the order of the archive.
     *
     * @return the next entry or null after the last one
     * @throws IOException if the archive can not be read
     */
    @Nullable
    public ZipEntry getNextEntry() throws IOException;

    /**
     * Find an entry.
     *
     * @param name the name of the entry
     * @return the entry or null if it does not exist
     * @throws IOException if the archive can not be read
     */
    @Nullable
    public ZipEntry getEntry( String name ) throws IOException;
}
