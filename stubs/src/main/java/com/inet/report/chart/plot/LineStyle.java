// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.axis.ContinuousNumberAxis;
import com.inet.report.chart.axis.GroupAxis;

/**
 * The styles of line plots.
 */
public final class LineStyle extends ChartStyle
{
    /** Simple lines. */
    public static final LineStyle LINE = new LineStyle( 0 );

    /** Stacked lines. */
    public static final LineStyle LINE_STACKED = new LineStyle( 1 );

    /** Stacked lines in percent. */
    public static final LineStyle LINE_PERCENT = new LineStyle( 2 );

    /** Simple lines with markers. */
    public static final LineStyle LINE_MARKER = new LineStyle( 0 );

    /** Stacked lines with markers. */
    public static final LineStyle LINE_MARKER_STACKED = new LineStyle( 1 );

    /** Stacked lines in percent with markers. */
    public static final LineStyle LINE_MARKER_PERCENT = new LineStyle( 2 );

    private final int kind;

    /**
     * Creates a style.
     * @param kind 0 simple, 1 stacked, 2 percent
     */
    private LineStyle( int kind )
    {
        this.kind = kind;
    }

    /**
     * Returns whether this is a simple line style.
     * @return true if it is
     */
    public boolean isSimpleLine()
    {
        return kind == 0;
    }

    /**
     * Returns whether this is a stacked line style.
     * @return true if it is
     */
    public boolean isStackedLine()
    {
        return kind == 1;
    }

    /**
     * Returns whether this is a percent line style.
     * @return true if it is
     */
    public boolean isPercentLine()
    {
        return kind == 2;
    }

    @Override
    public AbstractPlot getDefaultPlot()
    {
        return new AbstractLinePlot( this, new GroupAxis(), new ContinuousNumberAxis() )
        {
        };
    }
}
