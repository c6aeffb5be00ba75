// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;
import com.inet.report.Field;
import com.inet.report.SummaryField;

/**
 * A Gantt data set with start, end and progress fields for each record.
 */
public class GanttForEachRecordDataset extends GanttDataset
{
    /**
     * Creates the data set of a chart.
     * @param chart the chart
     */
    public GanttForEachRecordDataset( Chart2 chart )
    {
        super( chart );
    }

    /**
     * Sets the start field, a summary of the given fields.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field of operations that need one, or null
     * @param n the N of the operations that need one
     */
    public void setStartField( int operation, Field field, Field secondField, int n )
    {
        setSlot( 0, createDataField( operation, field, secondField, n ) );
    }

    /**
     * Returns the start field.
     * @return the summary field or null
     */
    public SummaryField getStartField()
    {
        return getSlot( 0 );
    }

    /**
     * Sets the end field, a summary of the given fields.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field of operations that need one, or null
     * @param n the N of the operations that need one
     */
    public void setEndField( int operation, Field field, Field secondField, int n )
    {
        setSlot( 1, createDataField( operation, field, secondField, n ) );
    }

    /**
     * Returns the end field.
     * @return the summary field or null
     */
    public SummaryField getEndField()
    {
        return getSlot( 1 );
    }

    /**
     * Sets the progress field, a summary of the given fields.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field of operations that need one, or null
     * @param n the N of the operations that need one
     */
    public void setProgressField( int operation, Field field, Field secondField, int n )
    {
        setSlot( 2, createDataField( operation, field, secondField, n ) );
    }

    /**
     * Returns the progress field.
     * @return the summary field or null
     */
    public SummaryField getProgressField()
    {
        return getSlot( 2 );
    }
}
