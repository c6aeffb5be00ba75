// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

/**
 * The styles of XY plots.
 */
public final class XYStyle extends ChartStyle
{
    /** A scatter plot. */
    public static final XYStyle SCATTER = new XYStyle();

    /** A bubble plot. */
    public static final XYStyle BUBBLE = new XYStyle();

    /**
     * Creates the style of the constant.
     */
    private XYStyle()
    {
    }

    @Override
    public AbstractPlot getDefaultPlot()
    {
        return new XYPlot( this );
    }
}
