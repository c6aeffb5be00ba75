/*
 * Stand-in for the HTML library's font weight value.
 */
package com.inet.html.parser.converter;

/**
 * The CSS value of "font-weight".
 */
public class FontWeight extends AttributeValue
{
    private final boolean bold;

    /**
     * Creates the value.
     * @param bold true for bold
     */
    public FontWeight( boolean bold )
    {
        this.bold = bold;
    }

    /**
     * Returns whether the weight is bold.
     * @return true for bold
     */
    public boolean isBold()
    {
        return bold;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return bold ? "bold" : "normal";
    }
}
