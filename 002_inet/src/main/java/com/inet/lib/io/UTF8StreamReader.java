package com.inet.lib.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;

/**
 * A {@link java.io.Reader} that decodes UTF-8 data from an input stream.<br>
 * The input stream is read character for character without a separate char buffer.
 */
public class UTF8StreamReader extends Reader
{

    private final InputStream input;

    /**
     * Zero means no pending char, which works because a low surrogate is never zero.
     */
    private int pendingChar;

    /**
     * Cleared on the first read so the BOM check runs only once per reader.
     */
    private boolean scanForBom;

    /**
     * Create a UTF-8 Reader for the given input stream.
     *
     * @param input the input stream to decode
     */
    public UTF8StreamReader( InputStream input )
    {
        this( input, true );
    }

    /**
     * Create a UTF-8 Reader for the given input stream.
     *
     * @param input the input stream to decode
     * @param scanForBOM true to scan for a BOM if exists
     */
    public UTF8StreamReader( InputStream input, boolean scanForBOM )
    {
        this.input = input;
        this.scanForBom = scanForBOM;
    }

    /**
     * @see java.io.Reader#read(char[], int, int)
     */
    @Override
    public int read( char[] cbuf, int off, int len ) throws IOException
    {
        final int start = off;
        final int end = off + len;
        while( off < end )
        {
            int ch = read();
            if( ch < 0 )
            {
                // Characters already copied are reported before end of stream; -1 only when
                // nothing was read in this call.
                return off > start ? off - start : -1;
            }
            cbuf[off] = (char)ch;
            off++;
        }
        return off - start;
    }

    /**
     * @see java.io.Reader#read()
     */
    @Override
    public int read() throws IOException
    {
        if( scanForBom )
        {
            scanForBom = false;
            int c = readDecoded();
            // Only a BOM as the very first character is dropped; a later U+FEFF is returned as
            // data.
            return c == 0xFEFF ? readDecoded() : c; // skip optional BOM
        }
        return readDecoded();
    }

    private int readDecoded() throws IOException
    {
        if( pendingChar != 0 )
        {
            int res = pendingChar;
            pendingChar = 0;
            return res;
        }
        int b = input.read();
        if( b < 0 )
        {
            return -1;
        }

        // The high nibble selects the sequence length; 0x8 to 0xB are continuation bytes and fall
        // to the default case.
        switch( b >> 4 )
        {
            case 0x0:
            case 0x1:
            case 0x2:
            case 0x3:
            case 0x4:
            case 0x5:
            case 0x6:
            case 0x7:
                // 0xxx xxxx
                return b;
            case 0xC:
            case 0xD:
                // 110x xxxx 10xx xxxx
                return (char)(((b & 0x1F) << 6) | (readContinuationByte() & 0x3F));
            case 0xE:
                // 1110 xxxx 10xx xxxx 10xx xxxx
                return (char)( ( ( b & 0x0F ) << 12 ) | ( ( readContinuationByte() & 0x3F ) << 6 ) | ( ( readContinuationByte() & 0x3F ) << 0 ) );
            case 0xF:
                // 1111 0xxx 10xx xxxx 10xx xxxx 10xx xxxx
                if( (b & 0x08) != 0 )
                {
                    throw new UTFDataFormatException( "malformed input around byte " + b );
                }
                // Subtracting 0x10000 leaves a 20-bit value split into two surrogates, e.g.
                // U+1F600 gives 0xF600, high 0xD83D, low 0xDE00.
                int c = ((( b & 0x07 ) << 18 ) | ( ( readContinuationByte() & 0x3f ) << 12 ) | ( ( readContinuationByte() & 0x3f ) << 6 ) | ( ( readContinuationByte() & 0x3f ) << 0 )) - 0x10000;
                // low surrogate is returned on the next call, high surrogate now
                pendingChar = 0xDC00 | (c & 0x3ff);
                return (char)(0xD800 | (c >> 10));
            default:
                // 10xx xxxx is not a valid start byte
                throw new UTFDataFormatException( "malformed input around byte " + b );
        }
    }

    private int readContinuationByte() throws IOException, UTFDataFormatException
    {
        int b = input.read();
        // End of stream gives -1, whose low bits fail this test, so a truncated sequence raises
        // the same error.
        if( (b & 0xC0) != 0x80 ) // 10xx xxxx
        {
            throw new UTFDataFormatException( "malformed input around byte " + b );
        }
        return b;
    }

    /**
     * @see java.io.Reader#close()
     */
    @Override
    public void close() throws IOException
    {
        input.close();
    }

    /**
     * @see java.io.Reader#ready()
     */
    @Override
    public boolean ready() throws IOException
    {
        return input.available() > 0;
    }
}
