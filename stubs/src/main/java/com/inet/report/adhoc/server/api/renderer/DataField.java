// Stand-in for the ad hoc reporting server's data field of a chart or crosstab: a field with its
// summary and format.
package com.inet.report.adhoc.server.api.renderer;

/**
 * A summarized field of a chart or crosstab.
 */
public class DataField extends AbstractFormatableColumn
{
    private final SummaryOperation summary;

    /**
     * Creates the data field.
     *
     * @param field the field
     * @param summary the summary
     * @param format the format
     */
    public DataField( String field, SummaryOperation summary, ValueFormat format )
    {
        super( field, format );
        this.summary = summary;
    }

    /**
     * Returns the summary.
     *
     * @return the summary
     */
    public SummaryOperation getSummary()
    {
        return summary;
    }
}
