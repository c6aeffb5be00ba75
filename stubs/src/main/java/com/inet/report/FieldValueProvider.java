/*
 * Stand-in for the report engine's provider of prompt values from the values of a database field; reads no data.
 */
package com.inet.report;

import java.io.Serializable;

/**
 * Gives the default values of a prompt from the values of a database field.
 */
public class FieldValueProvider implements DynamicValueProvider, CascadingSource, Serializable
{
    private final DatabaseField values;

    private final DatabaseField descriptions;

    private final int sortType;

    /**
     * Creates the provider.
     * @param values the field of the values
     * @param descriptions the field of the descriptions or null
     * @param sortType 0 ascending, 1 descending, 2 original order
     */
    public FieldValueProvider( DatabaseField values, DatabaseField descriptions, int sortType )
    {
        this.values = values;
        this.descriptions = descriptions;
        this.sortType = sortType;
    }

    /**
     * Returns the field of the values.
     * @return the field
     */
    public DatabaseField getValues()
    {
        return values;
    }

    /**
     * Returns the field of the descriptions.
     * @return the field or null
     */
    public DatabaseField getDescriptions()
    {
        return descriptions;
    }

    /**
     * Returns the order of the values.
     * @return 0 ascending, 1 descending, 2 original order
     */
    public int getSortType()
    {
        return sortType;
    }
}
