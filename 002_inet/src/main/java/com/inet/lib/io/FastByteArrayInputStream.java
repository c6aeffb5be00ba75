package com.inet.lib.io;

import java.io.ByteArrayInputStream;

/**
 * An input stream that reads from a byte array.
 */
public class FastByteArrayInputStream extends ByteArrayInputStream
{

    /**
     * Creates a stream over the whole array; the array is not copied.
     *
     * @param buf the data
     */
    public FastByteArrayInputStream( byte[] buf )
    {
        // The array is shared, so later changes to buf show in what is read.
        super( buf );
    }
}
