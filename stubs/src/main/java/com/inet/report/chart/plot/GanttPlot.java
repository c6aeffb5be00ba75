// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.axis.BaseAxis;
import com.inet.report.chart.dataset.GanttDataset;
import com.inet.report.chart.axis.ContinuousDateAxis;
import com.inet.report.chart.axis.GroupAxis;

/**
 * A Gantt plot of tasks with start and end dates.
 */
public class GanttPlot extends AbstractPlot
{
    private final BaseAxis categoryAxis;

    private final BaseAxis dataAxis;

    /**
     * Returns the category axis.
     * @return the axis
     */
    public BaseAxis getCategoryAxis()
    {
        return categoryAxis;
    }

    /**
     * Returns the data (value) axis.
     * @return the axis
     */
    public BaseAxis getDataAxis()
    {
        return dataAxis;
    }

    /**
     * Creates the plot.
     * @param style the style
     */
    public GanttPlot( GanttStyle style )
    {
        super( style );
        this.categoryAxis = new GroupAxis();
        this.dataAxis = new ContinuousDateAxis();
    }

    /**
     * Sets the data set.
     * @param dataset the data set
     */
    public void setDataset( GanttDataset dataset )
    {
        setBaseDataset( dataset );
    }

    private int itemLabelAlignment;

    private int itemLabelPosition;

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
