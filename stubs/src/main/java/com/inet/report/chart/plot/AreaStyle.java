// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.axis.ContinuousNumberAxis;
import com.inet.report.chart.axis.GroupAxis;

/**
 * The styles of area plots.
 */
public final class AreaStyle extends ChartStyle
{
    /** Stacked areas. */
    public static final AreaStyle AREA2D_STACKED = new AreaStyle( false );

    /** Stacked areas in percent. */
    public static final AreaStyle AREA2D_PERCENT = new AreaStyle( true );

    /** Stacked areas with a 3D look. */
    public static final AreaStyle AREA3D_STACKED = new AreaStyle( false );

    /** Stacked areas in percent with a 3D look. */
    public static final AreaStyle AREA3D_PERCENT = new AreaStyle( true );

    private final boolean percent;

    /**
     * Creates a style.
     * @param percent true for percent areas
     */
    private AreaStyle( boolean percent )
    {
        this.percent = percent;
    }

    /**
     * Returns whether this is a percent area style.
     * @return true if it is
     */
    public boolean isPercentArea()
    {
        return percent;
    }

    @Override
    public AbstractPlot getDefaultPlot()
    {
        return new AbstractLinePlot( this, new GroupAxis(), new ContinuousNumberAxis() )
        {
        };
    }
}
