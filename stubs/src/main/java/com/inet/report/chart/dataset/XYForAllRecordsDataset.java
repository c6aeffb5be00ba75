// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;
import com.inet.report.Field;
import com.inet.report.SummaryField;

/**
 * An XY data set with X, Y and bubble size fields over all records.
 */
public class XYForAllRecordsDataset extends XYDataset
{
    /**
     * Creates the data set of a chart.
     * @param chart the chart
     */
    public XYForAllRecordsDataset( Chart2 chart )
    {
        super( chart );
    }

    /**
     * Sets the X field, a summary of the given fields.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field of operations that need one, or null
     * @param n the N of the operations that need one
     */
    public void setXField( int operation, Field field, Field secondField, int n )
    {
        setSlot( 0, createDataField( operation, field, secondField, n ) );
    }

    /**
     * Returns the X field.
     * @return the summary field or null
     */
    public SummaryField getXField()
    {
        return getSlot( 0 );
    }

    /**
     * Sets the Y field, a summary of the given fields.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field of operations that need one, or null
     * @param n the N of the operations that need one
     */
    public void setYField( int operation, Field field, Field secondField, int n )
    {
        setSlot( 1, createDataField( operation, field, secondField, n ) );
    }

    /**
     * Returns the Y field.
     * @return the summary field or null
     */
    public SummaryField getYField()
    {
        return getSlot( 1 );
    }

    /**
     * Sets the bubble size field, a summary of the given fields.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field of operations that need one, or null
     * @param n the N of the operations that need one
     */
    public void setSizeField( int operation, Field field, Field secondField, int n )
    {
        setSlot( 2, createDataField( operation, field, secondField, n ) );
    }

    /**
     * Returns the bubble size field.
     * @return the summary field or null
     */
    public SummaryField getSizeField()
    {
        return getSlot( 2 );
    }

    @Override
    String getBubbleSizeName()
    {
        SummaryField size = getSizeField();
        return size == null ? null : size.getName();
    }
}
