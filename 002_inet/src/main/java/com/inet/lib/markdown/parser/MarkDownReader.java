package com.inet.lib.markdown.parser;

import java.io.IOException;
import java.io.Reader;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reads Markdown line by line. Line ends are "\n", "\r\n" or "\r"; tabs are expanded to the next
 * multiple of four columns.
 */
public class MarkDownReader
{
    @Nonnull
    private final Reader reader;

    /**
     * -2 marks an empty pushback. -1 cannot mark it, because read() returns -1 at the end and that
     * value must be pushable too.
     */
    private int pushback = -2;

    /**
     * Creates the reader.
     *
     * @param reader the Markdown text
     */
    public MarkDownReader( @Nonnull Reader reader )
    {
        this.reader = reader;
    }

    /**
     * Reads the next line.
     *
     * @return the line without its end, null at the end of the text
     * @throws IOException if reading fails
     */
    @Nullable
    public String readLine() throws IOException
    {
        StringBuilder line = new StringBuilder();
        int c = next();
        if( c < 0 )
        {
            return null;
        }
        while( c >= 0 && c != '\n' && c != '\r' )
        {
            if( c == '\t' )
            {
                // Pads to the next multiple of four: "ab" plus a tab gives four characters, and a
                // tab at column 4 adds four spaces.
                do
                {
                    line.append( ' ' );
                }
                while( line.length() % 4 != 0 );
            }
            else
            {
                line.append( (char)c );
            }
            c = next();
        }
        // "\r\n" counts as one line end. Any other character after "\r", including -1 at the end,
        // is kept for the next call.
        if( c == '\r' )
        {
            int n = next();
            if( n != '\n' )
            {
                pushback = n;
            }
        }
        return line.toString();
    }

    private int next() throws IOException
    {
        if( pushback != -2 )
        {
            int c = pushback;
            pushback = -2;
            return c;
        }
        return reader.read();
    }
}
