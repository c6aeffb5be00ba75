// Stand-in for the drive plugin's description of a new file: its name and its data.
package com.inet.drive.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The name and data of a new file.
 */
public class DataEntry
{
    private final String      name;

    private final InputStream data;

    /**
     * Creates the entry.
     *
     * @param name the file name
     * @param data the data
     */
    public DataEntry( String name, InputStream data )
    {
        this.name = name;
        this.data = data;
    }

    /**
     * Creates the entry with a text as data.
     *
     * @param name the file name
     * @param text the data, stored as UTF-8
     */
    public DataEntry( String name, String text )
    {
        this( name, new ByteArrayInputStream( text.getBytes( StandardCharsets.UTF_8 ) ) );
    }

    /**
     * Returns the file name.
     *
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the data.
     *
     * @return the stream of the data
     */
    public InputStream getData()
    {
        return data;
    }
}
