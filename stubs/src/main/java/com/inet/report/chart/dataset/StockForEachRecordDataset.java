// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;

/**
 * A stock data set that shows each record.
 */
public class StockForEachRecordDataset extends StockForAllRecordsDataset
{
    /**
     * Creates the data set of a chart.
     * @param chart the chart
     */
    public StockForEachRecordDataset( Chart2 chart )
    {
        super( chart );
    }
}
