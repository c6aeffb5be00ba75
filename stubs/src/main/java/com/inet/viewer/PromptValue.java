/*
 * Stand-in for the viewer's prompt value: holds the formats in which prompt values are written and read.
 */
package com.inet.viewer;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A value of a prompt. The formats are shared: they are not thread safe and are used on the event dispatch thread.
 */
public abstract class PromptValue
{
    /** The format of date values. */
    public static final DateFormat   DATEFORMAT     = new SimpleDateFormat( "yyyy-MM-dd" );

    /** The format of date time values. */
    public static final DateFormat   DATETIMEFORMAT = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

    /** The format of time values. */
    static final DateFormat          TIMEFORMAT     = new SimpleDateFormat( "HH:mm:ss" );

    /** The format of number and currency values. */
    public static final NumberFormat NUMBERFORMAT   = NumberFormat.getNumberInstance( Locale.getDefault() );

    static
    {
        DATEFORMAT.setLenient( false );
        DATETIMEFORMAT.setLenient( false );
        TIMEFORMAT.setLenient( false );
        NUMBERFORMAT.setGroupingUsed( false );
        NUMBERFORMAT.setMaximumFractionDigits( 15 );
    }

    /**
     * Parses the text of a value of a type.
     * @param text the text
     * @param valueType 6 number, 7 currency, 8 boolean, 9 date, 10 time, 15 date time, any other type is text
     * @return the value: a Double, a Boolean, a java.sql.Date, a java.sql.Time, a java.sql.Timestamp or the text
     * @throws java.text.ParseException if the text is not a value of the type
     */
    static Object parse( String text, int valueType ) throws java.text.ParseException
    {
        String t = text.trim();
        switch( valueType )
        {
            case 6:
            case 7:
                java.text.ParsePosition pos = new java.text.ParsePosition( 0 );
                Number n = NUMBERFORMAT.parse( t, pos );
                if( n == null || pos.getIndex() != t.length() )
                {
                    throw new java.text.ParseException( text, pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex() );
                }
                return n.doubleValue();
            case 8:
                if( "true".equalsIgnoreCase( t ) || "false".equalsIgnoreCase( t ) )
                {
                    return Boolean.valueOf( t );
                }
                throw new java.text.ParseException( text, 0 );
            case 9:
                return new java.sql.Date( DATEFORMAT.parse( t ).getTime() );
            case 10:
                return new java.sql.Time( TIMEFORMAT.parse( t ).getTime() );
            case 15:
                return new java.sql.Timestamp( DATETIMEFORMAT.parse( t ).getTime() );
            default:
                return text;
        }
    }
}
