// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

/**
 * The style (type) of a chart plot; each style gives its default plot.
 */
public abstract class ChartStyle
{
    /**
     * Returns a new plot of this style with default settings.
     * @return the plot
     */
    public abstract AbstractPlot getDefaultPlot();
}
