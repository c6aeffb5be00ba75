// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.dataset.BaseDataset;

/**
 * The plot of a chart: a single plot or a combination of plots.
 */
public interface ChartPlot
{
    /**
     * Returns the data set.
     * @return the data set or null
     */
    BaseDataset getDataset();
}
