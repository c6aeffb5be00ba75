// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.dataset.StockDataset;
import com.inet.report.chart.axis.ContinuousNumberAxis;
import com.inet.report.chart.axis.GroupAxis;

/**
 * A stock plot of high, low, open and close values.
 */
public class StockPlot extends AlignedLabelPlot
{
    /**
     * Creates the plot.
     * @param style the style
     */
    public StockPlot( StockStyle style )
    {
        super( style, new GroupAxis(), new ContinuousNumberAxis() );
    }

    /**
     * Sets the data set.
     * @param dataset the data set
     */
    public void setDataset( StockDataset dataset )
    {
        setBaseDataset( dataset );
    }
}
