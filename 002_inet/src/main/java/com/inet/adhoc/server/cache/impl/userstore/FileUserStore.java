package com.inet.adhoc.server.cache.impl.userstore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provide access to a user stored bytes in a file
 */
public class FileUserStore extends AbstractUserStore
{
    private File file;

    /**
     * Set the file to read from.
     *
     * @param file the file of the stored bytes
     */
    public void setFile( File file )
    {
        this.file = file;
    }

    /**
     * Open the file to read from.
     *
     * @return stream
     * @throws FileNotFoundException if e.g. the file does not exist
     */
    protected FileInputStream openFile() throws FileNotFoundException
    {
        // Fails when the file was never set or does not exist.
        return new FileInputStream( file );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected InputStream getInputStream() throws IOException {
        return openFile();
    }

}
