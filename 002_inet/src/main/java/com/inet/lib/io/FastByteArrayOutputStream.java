package com.inet.lib.io;

import java.io.ByteArrayOutputStream;

/**
 * An output stream that collects the written data in a byte array.
 */
public class FastByteArrayOutputStream extends ByteArrayOutputStream
{

    /**
     * Creates a stream with a small initial buffer.
     */
    public FastByteArrayOutputStream()
    {
        super();
    }

    /**
     * Creates a stream.
     *
     * @param size the initial size of the buffer
     */
    public FastByteArrayOutputStream( int size )
    {
        // Sizes below 32 are raised to 32, so zero or a negative size never throws; e.g. -5 gives
        // 32.
        super( Math.max( size, 32 ) );
    }
}
