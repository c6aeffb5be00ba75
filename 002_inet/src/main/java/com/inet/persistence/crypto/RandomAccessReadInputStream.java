package com.inet.persistence.crypto;

import java.io.IOException;
import java.io.InputStream;

import com.inet.persistence.RandomAccessRead;

/**
 * A stream over a random read access that starts at position 0. It supports mark and reset.
 */
public class RandomAccessReadInputStream extends InputStream {

    private final RandomAccessRead source;

    private final boolean keepOpen;

    /**
     * This counts from the start of the source, which must be at 0; reset seeks back to a value of
     * it.
     */
    private long position;

    private long mark;

    /**
     * Creates the stream; the source must be at position 0.
     *
     * @param source the source
     * @param keepOpen true, if closing the stream leaves the source open
     */
    public RandomAccessReadInputStream( RandomAccessRead source, boolean keepOpen ) {
        this.source = source;
        this.keepOpen = keepOpen;
    }

    @Override
    public int read() throws IOException {
        int b = source.read();
        if( b >= 0 ) {
            position++;
        }
        return b;
    }

    @Override
    public int read( byte[] b, int off, int len ) throws IOException {
        int count = source.read( b, off, len );
        if( count > 0 ) {
            position += count;
        }
        return count;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void mark( int readlimit ) {
        // The read limit is ignored, since the source can seek back any distance.
        mark = position;
    }

    @Override
    public synchronized void reset() throws IOException {
        source.seek( mark );
        // The position follows the seek, so that a later mark stays correct.
        position = mark;
    }

    @Override
    public void close() throws IOException {
        // With keepOpen, the caller still owns the source and must close it.
        if( !keepOpen ) {
            source.close();
        }
    }
}
