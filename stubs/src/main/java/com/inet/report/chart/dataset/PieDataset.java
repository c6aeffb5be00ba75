// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

/**
 * The data of a pie plot.
 */
public interface PieDataset
{
}
