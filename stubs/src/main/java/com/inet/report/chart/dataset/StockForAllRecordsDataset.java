// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;
import com.inet.report.Field;
import com.inet.report.SummaryField;

/**
 * A stock data set with high, low, open and close fields over all records.
 */
public class StockForAllRecordsDataset extends StockDataset
{
    /**
     * Creates the data set of a chart.
     * @param chart the chart
     */
    public StockForAllRecordsDataset( Chart2 chart )
    {
        super( chart );
    }

    /**
     * Sets the high field, a summary of the given fields.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field of operations that need one, or null
     * @param n the N of the operations that need one
     */
    public void setHighField( int operation, Field field, Field secondField, int n )
    {
        setSlot( 0, createDataField( operation, field, secondField, n ) );
    }

    /**
     * Returns the high field.
     * @return the summary field or null
     */
    public SummaryField getHighField()
    {
        return getSlot( 0 );
    }

    /**
     * Sets the low field, a summary of the given fields.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field of operations that need one, or null
     * @param n the N of the operations that need one
     */
    public void setLowField( int operation, Field field, Field secondField, int n )
    {
        setSlot( 1, createDataField( operation, field, secondField, n ) );
    }

    /**
     * Returns the low field.
     * @return the summary field or null
     */
    public SummaryField getLowField()
    {
        return getSlot( 1 );
    }

    /**
     * Sets the open field, a summary of the given fields.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field of operations that need one, or null
     * @param n the N of the operations that need one
     */
    public void setOpenField( int operation, Field field, Field secondField, int n )
    {
        setSlot( 2, createDataField( operation, field, secondField, n ) );
    }

    /**
     * Returns the open field.
     * @return the summary field or null
     */
    public SummaryField getOpenField()
    {
        return getSlot( 2 );
    }

    /**
     * Sets the close field, a summary of the given fields.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field of operations that need one, or null
     * @param n the N of the operations that need one
     */
    public void setCloseField( int operation, Field field, Field secondField, int n )
    {
        setSlot( 3, createDataField( operation, field, secondField, n ) );
    }

    /**
     * Returns the close field.
     * @return the summary field or null
     */
    public SummaryField getCloseField()
    {
        return getSlot( 3 );
    }
}
