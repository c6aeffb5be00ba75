// Stand-in for the ad hoc reporting server's column of a table.
package com.inet.report.adhoc.server.api.renderer.table;

import com.inet.report.adhoc.server.api.renderer.AbstractFormatableColumn;

/**
 * A column of a table, shown unformatted.
 */
public class TableColumnData extends AbstractFormatableColumn
{
    /**
     * Creates the column.
     *
     * @param field the field
     */
    public TableColumnData( String field )
    {
        super( field, ValueFormat.UNFORMATTED );
    }
}
