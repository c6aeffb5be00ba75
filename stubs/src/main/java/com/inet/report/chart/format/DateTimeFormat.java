// Stand-in for the report engine's chart label formats: keeps what the designer sets; renders nothing.
package com.inet.report.chart.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date and time format made of a date part and a time part; each part is a constant "DateTimeFormat.PATTERN_LONG" (MEDIUM, SHORT, FULL) for the system format or a literal pattern; a null part is left out.
 */
public class DateTimeFormat extends ChartFormat
{
    private String datePatternConstant = "DateTimeFormat.PATTERN_MEDIUM";

    private String timePatternConstant;

    /**
     * Returns the pattern or pattern constant of the date part.
     * @return the pattern or pattern constant of the date part
     */
    public String getDatePatternConstant()
    {
        return datePatternConstant;
    }

    /**
     * Sets the pattern or pattern constant of the date part.
     * @param datePatternConstant the pattern or pattern constant of the date part
     */
    public void setDatePatternConstant( String datePatternConstant )
    {
        this.datePatternConstant = datePatternConstant;
    }

    /**
     * Returns the pattern or pattern constant of the time part.
     * @return the pattern or pattern constant of the time part
     */
    public String getTimePatternConstant()
    {
        return timePatternConstant;
    }

    /**
     * Sets the pattern or pattern constant of the time part.
     * @param timePatternConstant the pattern or pattern constant of the time part
     */
    public void setTimePatternConstant( String timePatternConstant )
    {
        this.timePatternConstant = timePatternConstant;
    }

    /**
     * Formats a date with the date part and then the time part.
     * @param date the date
     * @return the text
     */
    public String format( Date date )
    {
        StringBuilder text = new StringBuilder();
        if( datePatternConstant != null )
        {
            int style = toStyle( datePatternConstant );
            text.append( ( style < 0 ? new SimpleDateFormat( datePatternConstant ) : DateFormat.getDateInstance( style ) ).format( date ) );
        }
        if( timePatternConstant != null )
        {
            if( text.length() > 0 )
            {
                text.append( ' ' );
            }
            int style = toStyle( timePatternConstant );
            text.append( ( style < 0 ? new SimpleDateFormat( timePatternConstant ) : DateFormat.getTimeInstance( style ) ).format( date ) );
        }
        return text.toString();
    }

    /**
     * Returns the DateFormat style of a pattern constant.
     * @param constant the constant or a literal pattern
     * @return the style, or -1 for a literal pattern
     */
    private static int toStyle( String constant )
    {
        switch( constant )
        {
            case "DateTimeFormat.PATTERN_FULL":
                return DateFormat.FULL;
            case "DateTimeFormat.PATTERN_LONG":
                return DateFormat.LONG;
            case "DateTimeFormat.PATTERN_MEDIUM":
                return DateFormat.MEDIUM;
            case "DateTimeFormat.PATTERN_SHORT":
                return DateFormat.SHORT;
            default:
                return -1;
        }
    }
}
