/*
 * Stand-in for the report engine's exception for columns that a table no longer holds.
 */
package com.inet.report;

import java.util.List;

/**
 * Thrown when columns that the report uses are missing in a table.
 */
public class MissedColumnException extends ReportException
{
    private final List<String> columns;

    /**
     * Creates the exception.
     * @param message the message
     * @param columns the names of the missing columns
     */
    public MissedColumnException( String message, List<String> columns )
    {
        super( message, 0 );
        this.columns = columns;
    }

    /**
     * Returns the names of the missing columns.
     * @return the column names
     */
    public List<String> getColumns()
    {
        return columns;
    }
}
