// Stand-in for the report engine's chart label formats: keeps what the designer sets; renders nothing.
package com.inet.report.chart.format;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date format given by a date format pattern.
 */
public class PatternDateTimeFormat extends ChartFormat
{
    private String pattern = "yyyy-MM-dd";

    /**
     * Returns the pattern of the format.
     * @return the pattern of the format
     */
    public String getPattern()
    {
        return pattern;
    }

    /**
     * Sets the pattern of the format.
     * @param pattern the pattern of the format
     */
    public void setPattern( String pattern )
    {
        this.pattern = pattern;
    }

    /**
     * Formats a date with the pattern.
     * @param date the date
     * @return the text
     */
    public String format( Date date )
    {
        return new SimpleDateFormat( pattern ).format( date );
    }
}
