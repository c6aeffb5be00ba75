/*
 * Stand-in for the report engine's provider of prompt values from an SQL statement; runs no SQL.
 */
package com.inet.report;

import java.io.Serializable;

/**
 * Gives the default values of a prompt from the result of an SQL statement.
 */
public abstract class SQLValueProvider implements DynamicValueProvider, CascadingSource, Serializable
{
    private final String query;

    private final Datasource datasource;

    /**
     * Creates the provider.
     * @param query the SQL statement
     * @param datasource the data source that runs it
     */
    SQLValueProvider( String query, Datasource datasource )
    {
        this.query = query;
        this.datasource = datasource;
    }

    /**
     * Returns the SQL statement.
     * @return the statement
     */
    public String getQuery()
    {
        return query;
    }

    /**
     * Returns the data source that runs the statement.
     * @return the data source
     */
    public Datasource getDatasource()
    {
        return datasource;
    }
}
