/*
 * Stand-in for the library's displayable file size: a size in bytes that shows itself in B, KB, MB or GB and sorts by
 * size.
 */
package com.inet.lib.objects;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A file size shown with a unit, e.g. "1.5 MB".
 */
public class FileSizeObject implements Comparable<FileSizeObject>
{
    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

    private final long size;

    private final Locale locale;

    /**
     * Creates the object.
     * @param size the size in bytes
     * @param locale the locale of the number format
     */
    public FileSizeObject( long size, Locale locale )
    {
        this.size = size;
        this.locale = locale;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo( FileSizeObject o )
    {
        return Long.compare( size, o.size );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object o )
    {
        return o instanceof FileSizeObject && size == ( (FileSizeObject)o ).size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return Long.hashCode( size );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        double value = size;
        int unit = 0;
        while( value >= 1024 && unit < UNITS.length - 1 )
        {
            value /= 1024;
            unit++;
        }
        NumberFormat format = NumberFormat.getNumberInstance( locale );
        format.setMaximumFractionDigits( unit == 0 ? 0 : 1 );
        return format.format( value ) + " " + UNITS[unit];
    }
}
