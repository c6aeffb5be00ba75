/*
 * Stand-in for the HTML library's font family value.
 */
package com.inet.html.parser.converter;

/**
 * The CSS value of "font-family".
 */
public class FontFamily extends AttributeValue
{
    private final String family;

    /**
     * Creates the value.
     * @param family the family name
     */
    public FontFamily( String family )
    {
        this.family = family;
    }

    /**
     * Returns the family name.
     * @return the name
     */
    public String getFamily()
    {
        return family;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return family;
    }
}
