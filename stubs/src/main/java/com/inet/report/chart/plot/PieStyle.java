// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

/**
 * The styles of pie plots.
 */
public final class PieStyle extends ChartStyle
{
    /** A pie. */
    public static final PieStyle PIE2D = new PieStyle();

    /** A pie with a 3D look. */
    public static final PieStyle PIE3D = new PieStyle();

    /** A ring. */
    public static final PieStyle RING2D = new PieStyle();

    /** A ring with a 3D look. */
    public static final PieStyle RING3D = new PieStyle();

    /**
     * Creates the style of the constant.
     */
    private PieStyle()
    {
    }

    @Override
    public AbstractPlot getDefaultPlot()
    {
        return new PiePlot( this );
    }
}
