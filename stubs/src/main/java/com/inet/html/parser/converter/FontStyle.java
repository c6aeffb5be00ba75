/*
 * Stand-in for the HTML library's font style value.
 */
package com.inet.html.parser.converter;

/**
 * The CSS value of "font-style".
 */
public class FontStyle extends AttributeValue
{
    private final boolean italic;

    /**
     * Creates the value.
     * @param italic true for italic
     */
    public FontStyle( boolean italic )
    {
        this.italic = italic;
    }

    /**
     * Returns whether the style is italic.
     * @return true for italic
     */
    public boolean isItalic()
    {
        return italic;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return italic ? "italic" : "normal";
    }
}
