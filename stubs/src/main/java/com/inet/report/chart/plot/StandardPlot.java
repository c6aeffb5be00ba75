// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.axis.BaseAxis;
import com.inet.report.chart.dataset.StandardDataset;

/**
 * A plot of a standard data set with a category axis and a data axis.
 */
public abstract class StandardPlot extends AxisPlot
{
    /**
     * Creates a plot.
     * @param style the style
     * @param categoryAxis the category axis
     * @param dataAxis the data axis
     */
    protected StandardPlot( ChartStyle style, BaseAxis categoryAxis, BaseAxis dataAxis )
    {
        super( style, categoryAxis, dataAxis );
    }

    /**
     * Sets the data set.
     * @param dataset the data set
     */
    public void setDataset( StandardDataset dataset )
    {
        setBaseDataset( dataset );
    }

    private boolean showCumulativeValues;

    private int itemLabelPosition;

    /**
     * Returns the flag to show cumulative values.
     * @return the flag to show cumulative values
     */
    public boolean isShowCumulativeValues()
    {
        return showCumulativeValues;
    }

    /**
     * Sets the flag to show cumulative values.
     * @param showCumulativeValues the flag to show cumulative values
     */
    public void setShowCumulativeValues( boolean showCumulativeValues )
    {
        this.showCumulativeValues = showCumulativeValues;
    }

    /**
     * Returns the position of the data labels.
     * @return the position of the data labels
     */
    public int getItemLabelPosition()
    {
        return itemLabelPosition;
    }

    /**
     * Sets the position of the data labels.
     * @param itemLabelPosition the position of the data labels
     */
    public void setItemLabelPosition( int itemLabelPosition )
    {
        this.itemLabelPosition = itemLabelPosition;
    }
}
