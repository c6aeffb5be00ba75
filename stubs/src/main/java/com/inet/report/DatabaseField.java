/*
 * Stand-in for the report engine's database field: a column of a table source of the report.
 */
package com.inet.report;

/**
 * A column of a table, view, procedure or SQL command of a data source.
 */
public class DatabaseField extends Field
{
    private final TableSource tableSource;

    private final String shortName;

    private String columnLabel;

    /**
     * Creates a database field.
     * @param tableSource the table source that holds the column
     * @param shortName the name of the column
     * @param valueType the value type
     */
    DatabaseField( TableSource tableSource, String shortName, int valueType )
    {
        super( 14, tableSource.getAlias() + '.' + shortName, valueType );
        this.tableSource = tableSource;
        this.shortName = shortName;
    }

    /**
     * Returns the name: the alias of the table and the name of the column.
     * @return the name
     */
    @Override
    public String getName()
    {
        return tableSource.getAlias() + '.' + shortName;
    }

    /**
     * Returns the name of the column without the alias of the table.
     * @return the column name
     */
    public String getShortName()
    {
        return shortName;
    }

    /**
     * Returns the table source that holds this column.
     * @return the table source
     */
    public TableSource getTableSource()
    {
        return tableSource;
    }

    /**
     * Whether a label is set for this column.
     * @return true if a label is set
     */
    public boolean hasColumnLabel()
    {
        return columnLabel != null && !columnLabel.isEmpty();
    }

    /**
     * Returns the label of this column, or the column name if no label is set.
     * @return the label
     */
    public String getColumnLabel()
    {
        return hasColumnLabel() ? columnLabel : shortName;
    }

    /**
     * Sets the label of this column.
     * @param columnLabel the label
     */
    public void setColumnLabel( String columnLabel )
    {
        this.columnLabel = columnLabel;
    }
}
