// Stand-in for the ad hoc reporting server's sorting of a table by a field.
package com.inet.report.adhoc.server.api.renderer.table;

/**
 * The sorting of a table by one field.
 */
public class TableSortingData
{
    private final String  field;

    private final boolean ascending;

    /**
     * Creates the sorting.
     *
     * @param field the field
     * @param ascending true for smallest first
     */
    public TableSortingData( String field, boolean ascending )
    {
        this.field = field;
        this.ascending = ascending;
    }

    /**
     * Returns the field.
     *
     * @return the field name
     */
    public String getField()
    {
        return field;
    }

    /**
     * Whether the smallest values come first.
     *
     * @return true for ascending
     */
    public boolean isAscending()
    {
        return ascending;
    }
}
