// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;
import com.inet.report.Field;
import com.inet.report.Group;
import com.inet.report.SummaryField;

/**
 * A standard data set with one summary field per category and series group.
 */
public class TwoGroupsDataset extends StandardDataset
{
    /**
     * Creates the data set of a chart.
     * @param chart the chart
     */
    public TwoGroupsDataset( Chart2 chart )
    {
        super( chart );
    }

    /**
     * Sets the summary field, a summary of the given fields.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field of operations that need one, or null
     * @param n the N of the operations that need one
     */
    public void setDataField( int operation, Field field, Field secondField, int n )
    {
        setSlot( 0, createDataField( operation, field, secondField, n ) );
    }

    /**
     * Returns the summary field.
     * @return the summary field or null
     */
    public SummaryField getDataField()
    {
        return getSlot( 0 );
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
