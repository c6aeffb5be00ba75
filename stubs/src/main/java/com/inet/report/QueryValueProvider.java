/*
 * Stand-in for the report engine's provider of prompt values from a query that may depend on a parent prompt;
 * runs no SQL.
 */
package com.inet.report;

/**
 * Gives the default values of a prompt from a query on a data source.
 */
public class QueryValueProvider extends SQLValueProvider implements HasCascadingParent
{
    private PromptField parent;

    /**
     * Creates the provider.
     * @param query the SQL statement
     * @param datasource the data source that runs it
     */
    public QueryValueProvider( String query, Datasource datasource )
    {
        super( query, datasource );
    }

    @Override
    public PromptField getParent()
    {
        return parent;
    }

    /**
     * Sets the parent prompt on whose value the query depends.
     * @param parent the parent or null
     */
    public void setParent( PromptField parent )
    {
        this.parent = parent;
    }
}
