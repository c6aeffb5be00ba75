/*
 * Stand-in for the report engine's database driver: the SQL dialect of a data source that connects with JDBC.
 */
package com.inet.report;

import com.inet.report.database.DataFactory;

/**
 * The SQL dialect of a database that a data source connects to with a JDBC driver.
 */
public class Database extends DataFactory
{
    /**
     * Returns the longest alias name the database takes.
     * @return the length, {@link Integer#MAX_VALUE} for no limit
     */
    public int getMaxAliasNameLength()
    {
        return Integer.MAX_VALUE;
    }
}
