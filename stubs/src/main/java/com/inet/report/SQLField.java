/*
 * Stand-in for the report engine's SQL expression field: keeps its expression; runs no SQL.
 */
package com.inet.report;

/**
 * A field whose value the database computes from an SQL expression.
 */
public class SQLField extends Field
{
    private String sqlExpression;

    private final Datasource datasource;

    /**
     * Creates an SQL expression field.
     * @param name the name
     * @param sqlExpression the SQL expression
     * @param datasource the data source that computes it
     */
    SQLField( String name, String sqlExpression, Datasource datasource )
    {
        super( 17, name, 11 );
        this.sqlExpression = sqlExpression;
        this.datasource = datasource;
    }

    @Override
    public String getRefName()
    {
        return "%" + getName();
    }

    /**
     * Returns the SQL expression.
     * @return the expression
     */
    public String getSQLExpression()
    {
        return sqlExpression;
    }

    /**
     * Sets the SQL expression.
     * @param sqlExpression the expression
     * @throws ReportException never in the stand-in
     */
    public void setSQLExpression( String sqlExpression ) throws ReportException
    {
        this.sqlExpression = sqlExpression;
    }

    /**
     * Returns the data source that computes this field.
     * @return the data source
     */
    public Datasource getDatasource()
    {
        return datasource;
    }

    /**
     * The stand-in runs no SQL, so the validity of the expression is not known.
     * @return a validity of state UNKNOWN
     */
    @Override
    public Validity validate()
    {
        return new Validity( Validity.States.UNKNOWN, null );
    }
}
