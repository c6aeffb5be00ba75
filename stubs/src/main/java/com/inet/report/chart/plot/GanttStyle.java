// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

/**
 * The style of Gantt plots.
 */
public final class GanttStyle extends ChartStyle
{
    /** A Gantt plot. */
    public static final GanttStyle GANTT = new GanttStyle();

    /**
     * Creates the style of the constant.
     */
    private GanttStyle()
    {
    }

    @Override
    public AbstractPlot getDefaultPlot()
    {
        return new GanttPlot( this );
    }
}
