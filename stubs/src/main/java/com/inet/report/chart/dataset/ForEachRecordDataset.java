// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;
import com.inet.report.Field;

/**
 * A standard data set that shows the values of each record.
 */
public class ForEachRecordDataset extends ForAllRecordsDataset
{
    /**
     * Creates the data set of a chart.
     * @param chart the chart
     */
    public ForEachRecordDataset( Chart2 chart )
    {
        super( chart );
    }

    private Field labelField;

    /**
     * Returns the field whose values label the records.
     * @return the field or null
     */
    public Field getLabelField()
    {
        return labelField;
    }

    /**
     * Sets the field whose values label the records.
     * @param labelField the field or null
     */
    public void setLabelField( Field labelField )
    {
        this.labelField = labelField;
    }
}
