// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;
import com.inet.report.Field;
import com.inet.report.Group;

/**
 * A Gantt data set grouped by category and series.
 */
public class GanttTwoGroupsDataset extends GanttOneGroupDataset
{
    /**
     * Creates the data set of a chart.
     * @param chart the chart
     */
    public GanttTwoGroupsDataset( Chart2 chart )
    {
        super( chart );
    }

    /**
     * Sets the field of the series group.
     * @param field the group field
     */
    public void setSeriesGroup( Field field )
    {
        seriesGroup = createGroup( field );
    }

    /**
     * Returns the series group.
     * @return the group or null
     */
    public Group getSeriesGroup()
    {
        return seriesGroup;
    }
}
