/*
 * Stand-in for the HTML library's font factory: supplies the fonts of the text views.
 */
package com.inet.html;

import java.awt.Font;

/**
 * Supplies the fonts of text views.
 */
public interface InetHtmlFontFactory
{
    /**
     * Returns a font.
     * @param name the family name
     * @param style the style, e.g. {@link Font#BOLD}
     * @param size the size in pixels
     * @param text the text that the font shows, if {@link #requiresText()}
     * @return the font
     */
    public Font getFont( String name, int style, int size, String text );

    /**
     * Returns a font with a fractional size.
     * @param name the family name
     * @param style the style, e.g. {@link Font#BOLD}
     * @param size the size in pixels
     * @param text the text that the font shows, if {@link #requiresText()}
     * @return the font
     */
    public Font getFont( String name, int style, float size, String text );

    /**
     * Returns whether the factory needs the text to choose the font.
     * @return true if the text is needed
     */
    public boolean requiresText();
}
