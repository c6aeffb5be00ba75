// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.dataset.StandardDataset;

/**
 * A plot of several pies, one per series.
 */
public class MultiplePiePlot extends PiePlot
{
    /**
     * Creates the plot.
     * @param style the style
     */
    public MultiplePiePlot( MultiplePieStyle style )
    {
        super( style );
    }

    /**
     * Sets the data set.
     * @param dataset the data set
     */
    public void setDataset( StandardDataset dataset )
    {
        setBaseDataset( dataset );
    }
}
