package com.inet.lib.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * A {@link java.io.Writer} that encodes the characters as UTF-8 into an output stream.
 */
public class UTF8StreamWriter extends OutputStreamWriter
{

    /**
     * Create a UTF-8 writer for the given output stream.
     *
     * @param out the stream to write to
     */
    public UTF8StreamWriter( OutputStream out )
    {
        // Characters stay buffered until flush or close; only then are all bytes in out.
        super( out, StandardCharsets.UTF_8 );
    }
}
