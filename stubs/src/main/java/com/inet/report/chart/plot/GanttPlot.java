// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.dataset.GanttDataset;
import com.inet.report.chart.axis.ContinuousDateAxis;
import com.inet.report.chart.axis.GroupAxis;

/**
 * A Gantt plot of tasks with start and end dates.
 */
public class GanttPlot extends AlignedLabelPlot
{
    /**
     * Creates the plot.
     * @param style the style
     */
    public GanttPlot( GanttStyle style )
    {
        super( style, new GroupAxis(), new ContinuousDateAxis() );
    }

    /**
     * Sets the data set.
     * @param dataset the data set
     */
    public void setDataset( GanttDataset dataset )
    {
        setBaseDataset( dataset );
    }
}
