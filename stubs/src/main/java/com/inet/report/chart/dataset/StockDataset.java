// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;

/**
 * The data of a stock plot.
 */
public abstract class StockDataset extends BaseDataset
{
    /**
     * Creates a stock data set of a chart.
     * @param chart the chart
     */
    protected StockDataset( Chart2 chart )
    {
        super( chart );
    }
}
