// Stand-in for the report engine's chart axes: keeps what the designer sets; renders nothing.
package com.inet.report.chart.axis;

import java.io.Serializable;

/**
 * The range of a number axis: automatic or between two bounds.
 */
public class NumberRange implements Serializable
{
    private boolean autoRange = true;

    private Double lowerBound;

    private Double upperBound;

    /**
     * Returns the flag for an automatic range.
     * @return the flag for an automatic range
     */
    public boolean isAutoRange()
    {
        return autoRange;
    }

    /**
     * Sets the flag for an automatic range.
     * @param autoRange the flag for an automatic range
     */
    public void setAutoRange( boolean autoRange )
    {
        this.autoRange = autoRange;
    }

    /**
     * Returns the lower bound.
     * @return the lower bound
     */
    public Double getLowerBound()
    {
        return lowerBound;
    }

    /**
     * Sets the lower bound.
     * @param lowerBound the lower bound
     */
    public void setLowerBound( Double lowerBound )
    {
        this.lowerBound = lowerBound;
    }

    /**
     * Returns the upper bound.
     * @return the upper bound
     */
    public Double getUpperBound()
    {
        return upperBound;
    }

    /**
     * Sets the upper bound.
     * @param upperBound the upper bound
     */
    public void setUpperBound( Double upperBound )
    {
        this.upperBound = upperBound;
    }
}
