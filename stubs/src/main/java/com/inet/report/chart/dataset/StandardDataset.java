// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;

/**
 * The data of a standard (category) plot.
 */
public abstract class StandardDataset extends BaseDataset implements PieDataset
{
    /**
     * Creates a standard data set of a chart.
     * @param chart the chart
     */
    protected StandardDataset( Chart2 chart )
    {
        super( chart );
    }
}
