// Stand-in for the report engine's formula support: keeps what the designer sets; evaluates nothing.
package com.inet.report.formula;

/**
 * The SQL translation of a formula.
 */
public class ToSQLResult
{
    private final String sql;

    /**
     * Creates a result.
     * @param sql the SQL text
     */
    public ToSQLResult( String sql )
    {
        this.sql = sql;
    }

    /**
     * Returns the SQL text.
     * @return the SQL text
     */
    @Override
    public String toString()
    {
        return sql;
    }
}
