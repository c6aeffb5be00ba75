// Stand-in for the report engine's chart label formats: keeps what the designer sets; renders nothing.
package com.inet.report.chart.format;

import java.text.DecimalFormat;

/**
 * A number format given by a decimal format pattern.
 */
public class PatternNumberFormat extends ChartFormat
{
    private String pattern = "#,##0.##";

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
     * Formats a value with the pattern.
     * @param value the value
     * @return the text
     */
    public String format( double value )
    {
        return new DecimalFormat( pattern ).format( value );
    }
}
