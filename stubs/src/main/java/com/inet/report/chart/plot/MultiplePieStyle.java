// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

/**
 * The styles of plots of several pies.
 */
public final class MultiplePieStyle extends ChartStyle
{
    /** Several pies with a 3D look. */
    public static final MultiplePieStyle PIE3D_MULTIPLE = new MultiplePieStyle();

    /**
     * Creates the style of the constant.
     */
    private MultiplePieStyle()
    {
    }

    @Override
    public AbstractPlot getDefaultPlot()
    {
        return new MultiplePiePlot( this );
    }
}
