// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.axis.BaseAxis;

/**
 * A plot whose data labels have an alignment and a position, like the stock and the Gantt plot.
 */
public abstract class AlignedLabelPlot extends AxisPlot
{
    private int itemLabelAlignment;

    private int itemLabelPosition;

    /**
     * Creates a plot.
     * @param style the style
     * @param categoryAxis the category axis
     * @param dataAxis the data axis
     */
    protected AlignedLabelPlot( ChartStyle style, BaseAxis categoryAxis, BaseAxis dataAxis )
    {
        super( style, categoryAxis, dataAxis );
    }

    /**
     * Returns the alignment of the data labels.
     * @return the alignment of the data labels
     */
    public int getItemLabelAlignment()
    {
        return itemLabelAlignment;
    }

    /**
     * Sets the alignment of the data labels.
     * @param itemLabelAlignment the alignment of the data labels
     */
    public void setItemLabelAlignment( int itemLabelAlignment )
    {
        this.itemLabelAlignment = itemLabelAlignment;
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
