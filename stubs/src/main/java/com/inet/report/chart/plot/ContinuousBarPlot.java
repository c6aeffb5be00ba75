// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.axis.ContinuousDateAxis;
import com.inet.report.chart.axis.ContinuousNumberAxis;

/**
 * A bar plot over a continuous (number or date) axis.
 */
public class ContinuousBarPlot extends StandardPlot
{
    /**
     * Creates a plot with a number or date category axis.
     * @param style the style
     */
    public ContinuousBarPlot( ContinuousBarStyle style )
    {
        super( style, style.isNumber() ? new ContinuousNumberAxis() : new ContinuousDateAxis(), new ContinuousNumberAxis() );
    }

    private boolean overlapping;

    /**
     * Returns the flag for overlapping bars.
     * @return the flag for overlapping bars
     */
    public boolean isOverlapping()
    {
        return overlapping;
    }

    /**
     * Sets the flag for overlapping bars.
     * @param overlapping the flag for overlapping bars
     */
    public void setOverlapping( boolean overlapping )
    {
        this.overlapping = overlapping;
    }
}
