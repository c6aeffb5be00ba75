package com.inet.lib.json;

import java.io.OutputStream;

import com.inet.lib.io.UTF8StreamWriter;

/**
 * Writes the JSON text of a binary JSON transfer ("application/binary-json") into a byte stream:
 * the characters as UTF-8. {@link EncodedReader} reads it.
 */
public class EncodedWriter extends UTF8StreamWriter
{

    /**
     * Creates a writer for the stream.
     *
     * @param out the stream to write to
     */
    public EncodedWriter( OutputStream out )
    {
        // All encoding is done by UTF8StreamWriter; this class adds no state and no other
        // behavior.
        super( out );
    }
}
