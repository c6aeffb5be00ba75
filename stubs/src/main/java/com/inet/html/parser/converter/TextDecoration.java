/*
 * Stand-in for the HTML library's text decoration value.
 */
package com.inet.html.parser.converter;

/**
 * The CSS value of "text-decoration" as bits: {@link #UNDERLINE}, {@link #OVERLINE}, {@link #LINE_THROUGH}.
 */
public class TextDecoration extends AttributeValue
{
    /** Underline. */
    public static final int UNDERLINE    = 1;

    /** Overline. */
    public static final int OVERLINE     = 2;

    /** Line through. */
    public static final int LINE_THROUGH = 4;

    private final int decoration;

    /**
     * Creates the value.
     * @param decoration the bits
     */
    public TextDecoration( int decoration )
    {
        this.decoration = decoration;
    }

    /**
     * Returns the bits.
     * @return the decoration
     */
    public int getDecoration()
    {
        return decoration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        if( decoration == 0 )
        {
            return "none";
        }
        StringBuilder s = new StringBuilder();
        s.append( ( decoration & UNDERLINE ) != 0 ? "underline " : "" );
        s.append( ( decoration & OVERLINE ) != 0 ? "overline " : "" );
        s.append( ( decoration & LINE_THROUGH ) != 0 ? "line-through " : "" );
        return s.toString().trim();
    }
}
