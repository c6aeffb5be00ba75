/*
 * Stand-in for the HTML library's document: an HTML document of Swing with the property names of the library.
 */
package com.inet.html;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * An HTML document.
 */
public class InetHtmlDocument extends HTMLDocument
{
    /** Attribute key of elements whose attributes are already initialized. */
    public static final String  FLAG_INIT                  = "inet.html.flagInit";

    /** Property name of the line break mode. */
    public static final String  PROPERTY_BREAK_MODE        = "inet.html.breakMode";

    /** Line break mode: lines break between words. */
    public static final Integer BREAK_MODE_WORDBREAK       = Integer.valueOf( 1 );

    /** Property name of the tab width in pixels. */
    public static final String  PROPERTY_TAB_WIDTH         = "inet.html.tabWidth";

    /** Property name of the flag whether a font that cannot show a text is replaced by one that can. */
    public static final String  PROPERTY_USE_FONT_FALLBACK = "inet.html.useFontFallback";

    /** Property name of the {@link com.inet.html.css.Styles} that apply to every page shown in the document. */
    public static final String  PROPERTY_PERSISTENT_STYLES = "inet.html.persistentStyles";

    /**
     * Creates an empty document.
     */
    public InetHtmlDocument()
    {
        super();
    }

    /**
     * Creates an empty document with a style sheet.
     * @param styles the style sheet
     */
    public InetHtmlDocument( StyleSheet styles )
    {
        super( styles );
    }
}
