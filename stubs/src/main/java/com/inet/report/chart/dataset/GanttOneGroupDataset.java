// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;
import com.inet.report.Field;
import com.inet.report.Group;

/**
 * A Gantt data set grouped by category.
 */
public class GanttOneGroupDataset extends GanttForEachRecordDataset
{
    /**
     * Creates the data set of a chart.
     * @param chart the chart
     */
    public GanttOneGroupDataset( Chart2 chart )
    {
        super( chart );
    }

    /**
     * Sets the field of the category group.
     * @param field the group field
     */
    public void setCategoryGroup( Field field )
    {
        categoryGroup = createGroup( field );
    }

    /**
     * Returns the category group.
     * @return the group or null
     */
    public Group getCategoryGroup()
    {
        return categoryGroup;
    }
}
