// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;
import com.inet.report.Field;
import com.inet.report.SummaryField;

/**
 * A standard data set with a list of summary fields over all records.
 */
public class ForAllRecordsDataset extends StandardDataset
{
    /**
     * Creates the data set of a chart.
     * @param chart the chart
     */
    public ForAllRecordsDataset( Chart2 chart )
    {
        super( chart );
    }

    /**
     * Adds a summary field.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field of operations that need one, or null
     * @param n the N of the operations that need one
     */
    public void addDataField( int operation, Field field, Field secondField, int n )
    {
        fields().add( createDataField( operation, field, secondField, n ) );
    }

    /**
     * Returns a summary field.
     * @param index the index
     * @return the field
     */
    public SummaryField getDataField( int index )
    {
        return fields().get( index );
    }

    /**
     * Returns the number of summary fields.
     * @return the count
     */
    public int getDataFieldsCount()
    {
        return fields().size();
    }

    /**
     * Removes all summary fields.
     */
    public void removeAllDataFields()
    {
        fields().clear();
    }
}
