/*
 * Stand-in for the HTML library's push back reader, the input of its parsers.
 */
package com.inet.html.parser;

import java.io.PushbackReader;
import java.io.Reader;

/**
 * A reader that can push back characters.
 */
public class PushReader extends PushbackReader
{
    /**
     * Creates the reader.
     * @param in the source
     */
    public PushReader( Reader in )
    {
        super( in, 64 );
    }
}
