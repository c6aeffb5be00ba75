// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import com.inet.report.Chart2;
import com.inet.report.Field;

/**
 * An XY data set that shows each record.
 */
public class XYForEachRecordDataset extends XYForAllRecordsDataset
{
    /**
     * Creates the data set of a chart.
     * @param chart the chart
     */
    public XYForEachRecordDataset( Chart2 chart )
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
