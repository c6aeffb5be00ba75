/*
 * Stand-in for the HTML library's temporary style keys: the attribute keys of the style values that an element
 * answers for the text that is typed next, in the same value types as the CSS attributes.
 */
package com.inet.html.css;

/**
 * Keys of temporary style values.
 */
public class TemporaryStyle
{
    /**
     * A temporary style value used as attribute key.
     */
    public static enum Attribute
    {
        /** The font family, a FontFamily value. */
        FONT_FAMILY,
        /** The font size in pixels, a Float. */
        FONT_SIZE,
        /** The font style, a FontStyle value. */
        FONT_STYLE,
        /** The font weight, a FontWeight value. */
        FONT_WEIGHT,
        /** The color, a ColorValue value. */
        COLOR,
        /** The text decoration, a TextDecoration value. */
        TEXT_DECORATION,
        /** The alignment, a TextAlign value. */
        TEXT_ALIGN
    }
}
