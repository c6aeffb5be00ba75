// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

/**
 * The styles of plots over a continuous number or date axis.
 */
public abstract class ContinuousStyle extends ChartStyle
{
    private final boolean number;

    /**
     * Creates a style.
     * @param number true for a number axis, false for a date axis
     */
    ContinuousStyle( boolean number )
    {
        this.number = number;
    }

    /**
     * Returns whether the category axis is a number axis.
     * @return true for numbers, false for dates
     */
    public boolean isNumber()
    {
        return number;
    }
}
