// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

/**
 * How a line plot draws values outside the axis range.
 */
public enum DrawOutOfScale
{
    /** Draws them outside the range. */
    DRAW_OUT_OF_SCALE,
    /** Cuts them at the maximum. */
    DRAW_ON_MAX,
    /** Leaves them out. */
    DO_NOT_DRAW
}
