package com.inet.lib.io;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * A buffered output stream.
 */
public class FastBufferedOutputStream extends BufferedOutputStream
{

    /**
     * Creates a buffered stream with the default buffer size.
     *
     * @param out the stream to write to
     */
    public FastBufferedOutputStream( OutputStream out )
    {
        // Bytes reach out only on flush, close or a full buffer.
        super( out );
    }

    /**
     * Creates a buffered stream.
     *
     * @param out the stream to write to
     * @param size the size of the buffer
     */
    public FastBufferedOutputStream( OutputStream out, int size )
    {
        // A size of zero or less throws IllegalArgumentException.
        super( out, size );
    }
}
