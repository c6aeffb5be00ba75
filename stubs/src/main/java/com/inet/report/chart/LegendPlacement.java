// Stand-in for the report engine's chart model: keeps what the designer sets; renders nothing.
package com.inet.report.chart;

/**
 * Where the legend of a chart is placed.
 */
public enum LegendPlacement
{
    /** No legend. */
    NONE,
    /** Left of the plot. */
    LEFT,
    /** Right of the plot. */
    RIGHT,
    /** Below the plot. */
    BOTTOM
}
