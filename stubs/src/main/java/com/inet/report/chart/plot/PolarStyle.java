// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.axis.DiscreteNumberAxis;
import com.inet.report.chart.axis.GroupAxis;

/**
 * The styles of polar (radar) plots.
 */
public final class PolarStyle extends ChartStyle
{
    /** A radar plot. */
    public static final PolarStyle POLAR = new PolarStyle();

    /** A stacked radar plot. */
    public static final PolarStyle POLAR_STACKED = new PolarStyle();

    /**
     * Creates the style of the constant.
     */
    private PolarStyle()
    {
    }

    @Override
    public AbstractPlot getDefaultPlot()
    {
        return new AbstractLinePlot( this, new GroupAxis(), new DiscreteNumberAxis() )
        {
        };
    }
}
