/*
 * Stand-in for the report engine's SQL syntax of a database: what a data factory tells about the
 * SQL it accepts.
 */
package com.inet.report.database.sql;

/**
 * The SQL syntax of a database.
 */
public interface SqlSyntax
{
    /**
     * Checks a name for use as an SQL identifier.
     * @param name the name
     * @return the message why the name can not be used, or null if it can
     */
    String getValidateMessage( String name );
}
