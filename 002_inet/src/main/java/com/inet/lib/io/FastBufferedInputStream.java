package com.inet.lib.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered input stream that supports mark() and reset().
 */
public class FastBufferedInputStream extends BufferedInputStream
{

    /**
     * Creates a buffered stream with the default buffer size.
     *
     * @param in the stream to read
     */
    public FastBufferedInputStream( InputStream in )
    {
        // All behavior, mark and reset included, is that of BufferedInputStream.
        super( in );
    }

    /**
     * Creates a buffered stream.
     *
     * @param in the stream to read
     * @param size the size of the buffer
     */
    public FastBufferedInputStream( InputStream in, int size )
    {
        // A size of zero or less throws IllegalArgumentException.
        super( in, size );
    }
}
