// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;

/**
 * The data of a Gantt plot.
 */
public abstract class GanttDataset extends BaseDataset
{
    /**
     * Creates a Gantt data set of a chart.
     * @param chart the chart
     */
    protected GanttDataset( Chart2 chart )
    {
        super( chart );
    }
}
