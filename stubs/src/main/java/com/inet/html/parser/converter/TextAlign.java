/*
 * Stand-in for the HTML library's text alignment value.
 */
package com.inet.html.parser.converter;

/**
 * The CSS value of "text-align": 0 left, 1 center, 2 right, 3 justify, the values of
 * {@link javax.swing.text.StyleConstants} alignments.
 */
public class TextAlign extends AttributeValue
{
    private static final String[] NAMES = { "left", "center", "right", "justify" };

    private final byte justification;

    /**
     * Creates the value.
     * @param justification 0 left, 1 center, 2 right, 3 justify
     */
    public TextAlign( byte justification )
    {
        this.justification = justification;
    }

    /**
     * Parses the CSS text.
     * @param text e.g. "center"
     * @return the value, left for unknown text
     */
    static TextAlign parse( String text )
    {
        for( byte i = 0; i < NAMES.length; i++ )
        {
            if( NAMES[i].equalsIgnoreCase( text ) )
            {
                return new TextAlign( i );
            }
        }
        return new TextAlign( (byte)0 );
    }

    /**
     * Returns the alignment.
     * @return 0 left, 1 center, 2 right, 3 justify
     */
    public int getJustification()
    {
        return justification;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return justification >= 0 && justification < NAMES.length ? NAMES[justification] : "left";
    }
}
