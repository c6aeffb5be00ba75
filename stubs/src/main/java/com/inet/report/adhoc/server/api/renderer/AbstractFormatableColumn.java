// Stand-in for the ad hoc reporting server's column of a data view that is shown with a format.
package com.inet.report.adhoc.server.api.renderer;

/**
 * A column shown with a value format.
 */
public abstract class AbstractFormatableColumn
{
    /**
     * The formats of the values.
     */
    public enum ValueFormat
    {
        /** The value as it is. */
        UNFORMATTED,
        /** A whole number. */
        NUMBER_FORMAT_INTEGER,
        /** A date in the medium length format of the locale. */
        DATE_FORMAT_MEDIUM
    }

    private final String      field;

    private final ValueFormat format;

    /**
     * Creates the column.
     *
     * @param field the field, for example "Orders.OrderDate" or "@formula"
     * @param format the format
     */
    protected AbstractFormatableColumn( String field, ValueFormat format )
    {
        this.field = field;
        this.format = format;
    }

    /**
     * Returns the field.
     *
     * @return the field name
     */
    public String getField()
    {
        return field;
    }

    /**
     * Returns the format.
     *
     * @return the format
     */
    public ValueFormat getValueFormat()
    {
        return format;
    }
}
