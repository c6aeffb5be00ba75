/*
 * Stand-in for the HTML library's length value: a number with a CSS unit, converted to pixels with the dots per inch
 * of the system.
 */
package com.inet.html.parser.converter;

/**
 * A CSS length, e.g. "12px", "10pt", "150%" or "1.5em".
 */
public class LengthUnit extends AttributeValue
{
    private static volatile float systemDPI = 96f;

    private final float value;

    private final String unit;

    /**
     * Creates a length in pixels.
     * @param pixels the pixels
     */
    public LengthUnit( int pixels )
    {
        this.value = pixels;
        this.unit = "px";
    }

    /**
     * Creates a length from its CSS text.
     * @param text e.g. "12px", "10pt", "150%"; a number without unit is taken as pixels
     */
    public LengthUnit( String text )
    {
        String t = text.trim().toLowerCase();
        int i = 0;
        while( i < t.length() && ( Character.isDigit( t.charAt( i ) ) || t.charAt( i ) == '.' || t.charAt( i ) == '-' || t.charAt( i ) == '+' ) )
        {
            i++;
        }
        float v;
        try
        {
            v = i == 0 ? 0 : Float.parseFloat( t.substring( 0, i ) );
        }
        catch( NumberFormatException e )
        {
            v = 0;
        }
        this.value = v;
        this.unit = i == t.length() ? "px" : t.substring( i ).trim();
    }

    /**
     * Sets the dots per inch with which absolute units are converted to pixels.
     * @param dpi the dots per inch
     */
    public static void setSystemDPI( float dpi )
    {
        systemDPI = dpi;
    }

    /**
     * Returns whether the length is relative to another length (percent or em).
     * @return true if relative
     */
    public boolean isRelative()
    {
        return "%".equals( unit ) || "em".equals( unit );
    }

    /**
     * Returns the length in pixels.
     * @param base the length in pixels that a relative length refers to
     * @return the pixels
     */
    public float getPixels( float base )
    {
        switch( unit )
        {
            case "%":
                return value * base / 100f;
            case "em":
                return value * base;
            case "pt":
                return value * systemDPI / 72f;
            case "pc":
                return value * 12 * systemDPI / 72f;
            case "in":
                return value * systemDPI;
            case "cm":
                return value * systemDPI / 2.54f;
            case "mm":
                return value * systemDPI / 25.4f;
            default:
                return value;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return value + unit;
    }
}
