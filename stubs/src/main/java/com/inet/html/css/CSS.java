/*
 * Stand-in for the HTML library's CSS attribute keys, the keys under which elements keep their CSS values.
 */
package com.inet.html.css;

/**
 * The CSS properties that the library reads from elements.
 */
public class CSS
{
    /**
     * A CSS property used as attribute key.
     */
    public static enum Attribute
    {
        /** text-align, a TextAlign value. */
        TEXT_ALIGN( "text-align" ),
        /** text-indent, a LengthUnit value. */
        TEXT_INDENT( "text-indent" ),
        /** padding-left, a LengthUnit value. */
        PADDING_LEFT( "padding-left" ),
        /** padding-right, a LengthUnit value. */
        PADDING_RIGHT( "padding-right" ),
        /** line-height, a LengthUnit value. */
        LINE_HEIGHT( "line-height" ),
        /** direction, a Direction value. */
        DIRECTION( "direction" ),
        /** font-family, a FontFamily value. */
        FONT_FAMILY( "font-family" ),
        /** font-size, a LengthUnit value. */
        FONT_SIZE( "font-size" ),
        /** font-style, a FontStyle value. */
        FONT_STYLE( "font-style" ),
        /** font-weight, a FontWeight value. */
        FONT_WEIGHT( "font-weight" ),
        /** color, a ColorValue value. */
        COLOR( "color" ),
        /** text-decoration, a TextDecoration value. */
        TEXT_DECORATION( "text-decoration" );

        private final String cssName;

        private Attribute( String cssName )
        {
            this.cssName = cssName;
        }

        /**
         * Returns the attribute of a CSS property name.
         * @param name the name, e.g. "font-size"
         * @return the attribute or null
         */
        public static Attribute forName( String name )
        {
            for( Attribute a : values() )
            {
                if( a.cssName.equalsIgnoreCase( name.trim() ) )
                {
                    return a;
                }
            }
            return null;
        }

        /**
         * Returns the CSS name.
         * @return the name, e.g. "font-size"
         */
        @Override
        public String toString()
        {
            return cssName;
        }
    }
}
