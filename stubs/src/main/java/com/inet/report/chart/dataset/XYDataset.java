// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;

/**
 * The data of an XY plot.
 */
public abstract class XYDataset extends BaseDataset
{
    /**
     * Creates an XY data set of a chart.
     * @param chart the chart
     */
    protected XYDataset( Chart2 chart )
    {
        super( chart );
    }
}
