/*
 * Stand-in for the HTML library's text direction value.
 */
package com.inet.html.parser.converter;

/**
 * The CSS value of "direction".
 */
public class Direction extends AttributeValue
{
    private final boolean rightToLeft;

    /**
     * Creates the direction left to right.
     */
    public Direction()
    {
        this( false );
    }

    /**
     * Creates a direction.
     * @param rightToLeft true for right to left
     */
    Direction( boolean rightToLeft )
    {
        this.rightToLeft = rightToLeft;
    }

    /**
     * Returns whether the direction is right to left.
     * @return true for right to left
     */
    public boolean isRightToLeft()
    {
        return rightToLeft;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return rightToLeft ? "rtl" : "ltr";
    }
}
