/*
 * Stand-in for the HTML library's color value.
 */
package com.inet.html.parser.converter;

import java.awt.Color;

/**
 * The CSS value of a color.
 */
public class ColorValue extends AttributeValue
{
    private final Color color;

    /**
     * Creates the value.
     * @param color the color
     */
    public ColorValue( Color color )
    {
        this.color = color;
    }

    /**
     * Returns the color.
     * @return the color
     */
    public Color getValue()
    {
        return color;
    }

    /**
     * Parses a CSS color: "#rgb", "#rrggbb", "rgb(r,g,b)" or a basic color name.
     * @param text the text
     * @return the color, or null if the text is no color
     */
    static Color parseColor( String text )
    {
        String t = text.trim().toLowerCase();
        try
        {
            if( t.startsWith( "#" ) && t.length() == 4 )
            {
                return new Color( Integer.parseInt( "" + t.charAt( 1 ) + t.charAt( 1 ) + t.charAt( 2 ) + t.charAt( 2 ) + t.charAt( 3 ) + t.charAt( 3 ), 16 ) );
            }
            if( t.startsWith( "#" ) && t.length() == 7 )
            {
                return new Color( Integer.parseInt( t.substring( 1 ), 16 ) );
            }
            if( t.startsWith( "rgb(" ) && t.endsWith( ")" ) )
            {
                String[] p = t.substring( 4, t.length() - 1 ).split( "," );
                return new Color( Integer.parseInt( p[0].trim() ), Integer.parseInt( p[1].trim() ), Integer.parseInt( p[2].trim() ) );
            }
        }
        catch( RuntimeException e )
        {
            return null;
        }
        switch( t )
        {
            case "black": return Color.BLACK;
            case "white": return Color.WHITE;
            case "red": return Color.RED;
            case "green": return new Color( 0x008000 );
            case "lime": return Color.GREEN;
            case "blue": return Color.BLUE;
            case "yellow": return Color.YELLOW;
            case "gray":
            case "grey": return new Color( 0x808080 );
            case "silver": return new Color( 0xC0C0C0 );
            case "maroon": return new Color( 0x800000 );
            case "navy": return new Color( 0x000080 );
            case "orange": return new Color( 0xFFA500 );
            case "purple": return new Color( 0x800080 );
            case "teal": return new Color( 0x008080 );
            case "olive": return new Color( 0x808000 );
            case "aqua": return Color.CYAN;
            case "fuchsia": return Color.MAGENTA;
            case "transparent": return new Color( 0, 0, 0, 0 );
            default: return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return String.format( "#%06x", color.getRGB() & 0xFFFFFF );
    }
}
