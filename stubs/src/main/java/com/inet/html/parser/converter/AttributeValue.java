/*
 * Stand-in for the HTML library's CSS attribute value: the base of the typed values that elements keep under CSS
 * attribute keys, and the conversion of CSS text into them.
 */
package com.inet.html.parser.converter;

import javax.swing.text.MutableAttributeSet;

import com.inet.html.css.CSS;

/**
 * A typed CSS value.
 */
public abstract class AttributeValue
{
    /** The value "inherit": the value of the parent element applies. */
    public static final AttributeValue INHERIT = new AttributeValue()
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return "inherit";
        }
    };

    /**
     * Converts the CSS text of a property into its typed value and adds it to an attribute set.
     * @param attributes the attribute set
     * @param key the property
     * @param value the CSS text, e.g. "rtl" or "12px"
     * @param important whether the value carries "!important"; an important value replaces an existing one, other
     *            values are only added where the property is not set yet
     */
    public static void addCssAtrributes( MutableAttributeSet attributes, CSS.Attribute key, String value, boolean important )
    {
        if( !important && attributes.isDefined( key ) )
        {
            return;
        }
        AttributeValue typed = parse( key, value.trim() );
        if( typed != null )
        {
            attributes.addAttribute( key, typed );
        }
    }

    private static AttributeValue parse( CSS.Attribute key, String value )
    {
        if( "inherit".equalsIgnoreCase( value ) )
        {
            return INHERIT;
        }
        switch( key )
        {
            case DIRECTION:
                return new Direction( "rtl".equalsIgnoreCase( value ) );
            case COLOR:
                java.awt.Color color = ColorValue.parseColor( value );
                return color == null ? null : new ColorValue( color );
            case FONT_FAMILY:
                return new FontFamily( value.split( "," )[0].trim().replace( "\"", "" ).replace( "'", "" ) );
            case FONT_STYLE:
                return new FontStyle( "italic".equalsIgnoreCase( value ) || "oblique".equalsIgnoreCase( value ) );
            case FONT_WEIGHT:
                return new FontWeight( "bold".equalsIgnoreCase( value ) || "bolder".equalsIgnoreCase( value )
                                || ( value.matches( "\\d+" ) && Integer.parseInt( value ) >= 600 ) );
            case TEXT_DECORATION:
                int bits = 0;
                for( String part : value.toLowerCase().split( "\\s+" ) )
                {
                    bits |= "underline".equals( part ) ? TextDecoration.UNDERLINE : "overline".equals( part ) ? TextDecoration.OVERLINE
                                    : "line-through".equals( part ) ? TextDecoration.LINE_THROUGH : 0;
                }
                return new TextDecoration( bits );
            case TEXT_ALIGN:
                return TextAlign.parse( value );
            default:
                return new LengthUnit( value );
        }
    }
}
