/*
 * Stand-in for the library's displayable date: a date that shows itself in the format of a locale and sorts by time.
 */
package com.inet.lib.objects;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date shown as medium date and short time of a locale.
 */
public class DateObject implements Comparable<DateObject>
{
    private final Date date;

    private final Locale locale;

    /**
     * Creates the object.
     * @param date the date
     * @param locale the locale of the text
     */
    public DateObject( Date date, Locale locale )
    {
        this.date = date;
        this.locale = locale;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo( DateObject o )
    {
        return date.compareTo( o.date );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object o )
    {
        return o instanceof DateObject && date.equals( ( (DateObject)o ).date );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return date.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT, locale ).format( date );
    }
}
