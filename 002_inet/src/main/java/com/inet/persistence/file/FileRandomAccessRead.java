package com.inet.persistence.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import com.inet.persistence.RandomAccessRead;

/**
 * Random read access to a file.
 */
public class FileRandomAccessRead extends RandomAccessRead
{
    private final RandomAccessFile file;

    /**
     * Opens the file for reading.
     *
     * @param file the file
     * @throws FileNotFoundException if the file does not exist
     */
    public FileRandomAccessRead( File file ) throws FileNotFoundException
    {
        // Mode "r" opens the file read-only and keeps the handle open until close() is called.
        this.file = new RandomAccessFile( file, "r" );
    }

    @Override
    public int read() throws IOException
    {
        // Returns -1 at the end of the file, as RandomAccessFile does.
        return file.read();
    }

    @Override
    public int read( byte[] buf, int offset, int len ) throws IOException
    {
        return file.read( buf, offset, len );
    }

    @Override
    public void seek( long position ) throws IOException
    {
        file.seek( position );
    }

    @Override
    public long length() throws IOException
    {
        return file.length();
    }

    @Override
    public void close() throws IOException
    {
        file.close();
    }
}
