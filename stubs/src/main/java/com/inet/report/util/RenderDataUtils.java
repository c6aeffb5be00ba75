/*
 * Stand-in for the report engine's helpers for render data: packs the files of an export into
 * chunks. The HTML viewer of the engine is not part of this program.
 */
package com.inet.report.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Helpers for the chunks of an export.
 */
public class RenderDataUtils
{
    /**
     * Writes one file of an export: its name, the length of its data and the data.
     * @param out the stream to write to
     * @param fileName the name of the file
     * @param data the data of the file
     * @throws IOException if writing fails
     */
    public static void writeFileData( OutputStream out, String fileName, byte[] data ) throws IOException
    {
        DataOutputStream dout = new DataOutputStream( out );
        dout.writeUTF( fileName );
        dout.writeInt( data.length );
        dout.write( data );
        dout.flush();
    }

    /**
     * Returns the file of the HTML viewer that an HTML export needs.
     * @return the file data
     * @throws IOException always, the HTML viewer is not part of this program
     */
    public static byte[] getHtmlViewerData() throws IOException
    {
        throw new IOException( "The HTML viewer of the report engine is not available." );
    }
}
