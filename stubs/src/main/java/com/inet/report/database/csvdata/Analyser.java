/*
 * Stand-in for the report engine's CSV analyser: parses CSV data, finds the delimiter if none is
 * given, takes the first row as column names and works out the value type of each column.
 */
package com.inet.report.database.csvdata;

import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Analyses CSV data. Value types as in the report engine: 6 number, 8 boolean, 9 date,
 * 11 string, 15 date time.
 */
public class Analyser
{
    private static final char[] DELIMITERS = { ',', ';', '\t', '|' };

    private final Locale locale;

    private final char delimiter;

    private final String[] headers;

    private final int[] columnTypes;

    private final List<Object[]> rows = new ArrayList<>();

    /**
     * Parses and analyses the CSV data.
     * @param data the CSV data
     * @param locale the locale of numbers and dates
     * @param encoding the encoding of the data
     * @param delimiter the delimiter, or 0 to find it from the first line
     */
    public Analyser( byte[] data, Locale locale, String encoding, char delimiter )
    {
        this.locale = locale != null ? locale : Locale.getDefault();
        String text = new String( data, Charset.forName( encoding ) );
        if( text.startsWith( "\uFEFF" ) )
        {
            text = text.substring( 1 );
        }
        this.delimiter = delimiter != 0 ? delimiter : findDelimiter( text );
        List<String[]> lines = parse( text, this.delimiter );
        headers = lines.isEmpty() ? new String[0] : lines.remove( 0 );
        columnTypes = new int[headers.length];
        for( int c = 0; c < headers.length; c++ )
        {
            columnTypes[c] = typeOf( lines, c );
        }
        for( String[] line : lines )
        {
            Object[] row = new Object[headers.length];
            for( int c = 0; c < row.length && c < line.length; c++ )
            {
                row[c] = convert( line[c], columnTypes[c] );
            }
            rows.add( row );
        }
    }

    /**
     * Returns the delimiter of the columns.
     * @return the delimiter
     */
    public char getDelimiter()
    {
        return delimiter;
    }

    /**
     * Returns the column names, the values of the first row.
     * @return the column names
     */
    public String[] getHeaders()
    {
        return headers;
    }

    /**
     * Returns the value type of each column.
     * @return the value types
     */
    public int[] getColumnTypes()
    {
        return columnTypes;
    }

    /**
     * Returns the rows after the first, with values of the type of their column; empty cells are null.
     * @return the rows
     */
    public List<Object[]> getRows()
    {
        return rows;
    }

    private static char findDelimiter( String text )
    {
        int end = text.indexOf( '\n' );
        String first = end < 0 ? text : text.substring( 0, end );
        char best = DELIMITERS[0];
        int bestCount = 0;
        for( char d : DELIMITERS )
        {
            int count = parse( first, d ).get( 0 ).length;
            if( count > bestCount )
            {
                best = d;
                bestCount = count;
            }
        }
        return best;
    }

    /**
     * Splits CSV text into lines and cells; cells may be quoted with ", where "" stands for ".
     */
    private static List<String[]> parse( String text, char delimiter )
    {
        List<String[]> lines = new ArrayList<>();
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for( int i = 0; i < text.length(); i++ )
        {
            char ch = text.charAt( i );
            if( quoted )
            {
                if( ch == '"' && i + 1 < text.length() && text.charAt( i + 1 ) == '"' )
                {
                    cell.append( '"' );
                    i++;
                }
                else if( ch == '"' )
                {
                    quoted = false;
                }
                else
                {
                    cell.append( ch );
                }
            }
            else if( ch == '"' )
            {
                quoted = true;
            }
            else if( ch == delimiter )
            {
                cells.add( cell.toString() );
                cell.setLength( 0 );
            }
            else if( ch == '\n' || ch == '\r' )
            {
                if( ch == '\r' && i + 1 < text.length() && text.charAt( i + 1 ) == '\n' )
                {
                    i++;
                }
                cells.add( cell.toString() );
                cell.setLength( 0 );
                lines.add( cells.toArray( new String[cells.size()] ) );
                cells.clear();
            }
            else
            {
                cell.append( ch );
            }
        }
        if( cell.length() > 0 || !cells.isEmpty() || lines.isEmpty() )
        {
            cells.add( cell.toString() );
            lines.add( cells.toArray( new String[cells.size()] ) );
        }
        return lines;
    }

    /**
     * The type that all non-empty cells of a column fit: boolean, number, date, date time, else string.
     */
    private int typeOf( List<String[]> lines, int column )
    {
        int[] candidates = { 8, 6, 9, 15 };
        for( int type : candidates )
        {
            boolean fits = false;
            for( String[] line : lines )
            {
                String value = column < line.length ? line[column].trim() : "";
                if( value.isEmpty() )
                {
                    continue;
                }
                fits = convert( value, type ) != null;
                if( !fits )
                {
                    break;
                }
            }
            if( fits )
            {
                return type;
            }
        }
        return 11;
    }

    /**
     * Converts a cell to a value of the type, or null if it is empty or does not fit.
     */
    private Object convert( String cell, int type )
    {
        String value = cell.trim();
        if( value.isEmpty() )
        {
            return null;
        }
        switch( type )
        {
            case 8:
                return "true".equalsIgnoreCase( value ) ? Boolean.TRUE : "false".equalsIgnoreCase( value ) ? Boolean.FALSE : null;
            case 6:
                try
                {
                    return Double.valueOf( value );
                }
                catch( NumberFormatException e )
                {
                    ParsePosition pos = new ParsePosition( 0 );
                    Number number = NumberFormat.getNumberInstance( locale ).parse( value, pos );
                    return number != null && pos.getIndex() == value.length() ? Double.valueOf( number.doubleValue() ) : null;
                }
            case 9:
                try
                {
                    return Date.valueOf( LocalDate.parse( value ) );
                }
                catch( DateTimeParseException e )
                {
                    DateFormat format = DateFormat.getDateInstance( DateFormat.SHORT, locale );
                    format.setLenient( false );
                    ParsePosition pos = new ParsePosition( 0 );
                    java.util.Date date = format.parse( value, pos );
                    return date != null && pos.getIndex() == value.length() ? new Date( date.getTime() ) : null;
                }
            case 15:
                try
                {
                    return Timestamp.valueOf( LocalDateTime.parse( value.replace( ' ', 'T' ) ) );
                }
                catch( DateTimeParseException e )
                {
                    return null;
                }
            default:
                return cell;
        }
    }
}
