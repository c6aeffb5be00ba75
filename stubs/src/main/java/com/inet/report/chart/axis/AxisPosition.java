// Stand-in for the report engine's chart axes: keeps what the designer sets; renders nothing.
package com.inet.report.chart.axis;

/**
 * Where an axis is drawn in the plot.
 */
public enum AxisPosition
{
    /** The axis is not drawn. */
    NONE,
    /** At the minimum of the crossing axis. */
    ON_MIN,
    /** At the maximum of the crossing axis. */
    ON_MAX
}
