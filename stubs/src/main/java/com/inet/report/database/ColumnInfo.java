/*
 * Stand-in for the report engine's description of a column of a table source or a parameter of a
 * stored procedure, as the database metadata gives it.
 */
package com.inet.report.database;

/**
 * A column or parameter with its kind and SQL data type.
 */
public class ColumnInfo
{
    private final String name;

    private final int columnType;

    private final int dataType;

    /**
     * Creates the description.
     * @param name the name
     * @param columnType the kind as in java.sql.DatabaseMetaData: 1 in, 2 in/out, 3 result column, 4 out, 5 return value
     * @param dataType the SQL type of java.sql.Types
     */
    public ColumnInfo( String name, int columnType, int dataType )
    {
        this.name = name;
        this.columnType = columnType;
        this.dataType = dataType;
    }

    /**
     * Returns the name.
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the kind: 1 in, 2 in/out, 3 result column, 4 out, 5 return value.
     * @return the kind
     */
    public int getColumnType()
    {
        return columnType;
    }

    /**
     * Returns the SQL type of java.sql.Types.
     * @return the data type
     */
    public int getDataType()
    {
        return dataType;
    }
}
