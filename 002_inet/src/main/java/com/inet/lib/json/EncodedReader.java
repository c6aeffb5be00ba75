package com.inet.lib.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import com.inet.lib.io.UTF8StreamReader;

/**
 * Reads the JSON text of a transfer written by {@link EncodedWriter}, from a byte stream or from
 * text that was already decoded. It reads one character at a time and so never reads past the
 * characters that the JSON reader asks for.
 */
public class EncodedReader extends Reader
{

    private final Reader reader;

    /**
     * Creates a reader for the bytes of a stream.
     *
     * @param in the stream to read
     */
    public EncodedReader( InputStream in )
    {
        this.reader = new UTF8StreamReader( in );
    }

    /**
     * Creates a reader for text that was already decoded, like the text message of a web socket.
     *
     * @param reader the text to read
     */
    public EncodedReader( Reader reader )
    {
        // The reader is used as it is, without extra buffering or decoding.
        this.reader = reader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException
    {
        // Returns -1 at the end, as the wrapped reader does.
        return reader.read();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read( char[] cbuf, int off, int len ) throws IOException
    {
        return reader.read( cbuf, off, len );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException
    {
        // Closing also closes the wrapped reader, so this reader can not be used afterwards.
        reader.close();
    }
}
