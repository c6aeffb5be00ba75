// Stand-in for the ad hoc reporting server's group of a table, crosstab or chart: the field, its
// sort order, for dates the period of a group, and the format.
package com.inet.report.adhoc.server.api.renderer;

/**
 * A group by a field.
 */
public class GroupData extends AbstractFormatableColumn
{
    /**
     * The periods by which date fields are grouped.
     */
    public enum TimePeriod
    {
        /** One group per day. */
        DAY
    }

    private final SortOrder  sortOrder;

    private final TimePeriod period;

    /**
     * Creates an unformatted group with one group per value.
     *
     * @param field the field
     * @param sortOrder the sort order
     */
    public GroupData( String field, SortOrder sortOrder )
    {
        this( field, sortOrder, null, ValueFormat.UNFORMATTED );
    }

    /**
     * Creates a group.
     *
     * @param field the field
     * @param sortOrder the sort order
     * @param period the period of date fields, or null
     * @param format the format
     */
    public GroupData( String field, SortOrder sortOrder, TimePeriod period, ValueFormat format )
    {
        super( field, format );
        this.sortOrder = sortOrder;
        this.period = period;
    }

    /**
     * Returns the sort order.
     *
     * @return the sort order
     */
    public SortOrder getSortOrder()
    {
        return sortOrder;
    }

    /**
     * Returns the period of date fields.
     *
     * @return the period or null
     */
    public TimePeriod getTimePeriod()
    {
        return period;
    }
}
