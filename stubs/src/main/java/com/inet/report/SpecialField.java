/*
 * Stand-in for the report engine's special field (print date, page number, report title, ...).
 */
package com.inet.report;

/**
 * A special field of a report; its special type tells which value it shows, e.g. 0 print date, 7 page number,
 * 10 report title.
 */
public class SpecialField extends Field
{
    private final int specialType;

    /**
     * Creates a special field.
     * @param specialType the special type
     * @param name the name
     * @param valueType the value type
     */
    SpecialField( int specialType, String name, int valueType )
    {
        super( 10, name, valueType );
        this.specialType = specialType;
    }

    /**
     * Returns the special type.
     * @return the special type
     */
    public int getSpecialType()
    {
        return specialType;
    }
}
