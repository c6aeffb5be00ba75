package com.inet.persistence;

import java.io.Closeable;
import java.io.IOException;

/**
 * Read access to the value of an entry at any position.
 */
public abstract class RandomAccessRead implements Closeable
{
    /**
     * Reads one byte at the current position.
     *
     * @return the byte, or -1 at the end
     * @throws IOException if reading fails
     */
    public abstract int read() throws IOException;

    /**
     * Reads bytes at the current position.
     *
     * @param buf the target
     * @param offset the first index in the target
     * @param len the most bytes to read
     * @return the count of bytes read, or -1 at the end
     * @throws IOException if reading fails
     */
    public abstract int read( byte[] buf, int offset, int len ) throws IOException;

    /**
     * Moves the current position.
     *
     * @param position the new position from the start
     * @throws IOException if the position is invalid
     */
    public abstract void seek( long position ) throws IOException;

    /**
     * Returns the length of the value.
     *
     * @return the length in bytes
     * @throws IOException if the length can not be read
     */
    public abstract long length() throws IOException;
}
