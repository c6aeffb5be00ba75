package com.inet.lib.json;

import java.io.Reader;

/**
 * An unsynchronized reader over a string that can step back. Reading at the end returns -1 and still
 * moves the position, so that every read can be undone with {@link #back()}.
 */
public class FastStringReader extends Reader
{

    private final String str;

    private final int length;

    private int pos;

    /**
     * Creates a reader over the string.
     *
     * @param str the string to read
     */
    public FastStringReader( String str )
    {
        this.str = str;
        this.length = str.length();
    }

    /**
     * Reads the next character.
     *
     * @return the character or -1 at the end
     */
    @Override
    public int read()
    {
        // The position moves even past the end, so a -1 from here is undone by back() like a
        // character; pos may then exceed length.
        int p = pos++;
        return p < length ? str.charAt( p ) : -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read( char[] cbuf, int off, int len )
    {
        // Unlike read(), the position does not move at the end here, so back() after this -1 steps
        // over a real character.
        if( pos >= length )
        {
            return -1;
        }
        int count = Math.min( len, length - pos );
        str.getChars( pos, pos + count, cbuf, off );
        pos += count;
        return count;
    }

    /**
     * Steps back one character, undoing the last read.
     */
    public void back()
    {
        pos--;
    }

    /**
     * Returns the position of the next character to read.
     *
     * @return the index in the string
     */
    public int getIndexPosition()
    {
        return pos;
    }

    /**
     * Nothing to release.
     */
    @Override
    public void close()
    {
        // a string holds no resources
    }
}
