/*
 * Stand-in for the report engine's driver of Oracle databases.
 */
package com.inet.report;

/**
 * The SQL dialect of Oracle databases.
 */
public class DatabaseOracle extends Database
{
    /**
     * Oracle takes names of 30 characters at most.
     * @return 30
     */
    @Override
    public int getMaxAliasNameLength()
    {
        return 30;
    }
}
