/*
 * Stand-in for the HTML library's document: an HTML document of Swing with the property names of the library; its tag
 * iterator gives the class attribute as a ClassValue, as the library keeps it (Swing's views need it as text).
 */
package com.inet.html;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import com.inet.html.parser.converter.ClassValue;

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

    /**
     * {@inheritDoc} The attributes of a tag give its class attribute as a {@link ClassValue}.
     */
    @Override
    public Iterator getIterator( HTML.Tag tag )
    {
        Iterator tags = super.getIterator( tag );
        return new Iterator()
        {
            @Override
            public AttributeSet getAttributes()
            {
                AttributeSet attributes = tags.getAttributes();
                Object classes = attributes == null ? null : attributes.getAttribute( HTML.Attribute.CLASS );
                if( classes == null )
                {
                    return attributes;
                }
                SimpleAttributeSet withClassValue = new SimpleAttributeSet( attributes );
                withClassValue.addAttribute( HTML.Attribute.CLASS, new ClassValue( classes.toString() ) );
                return withClassValue;
            }

            @Override
            public int getStartOffset()
            {
                return tags.getStartOffset();
            }

            @Override
            public int getEndOffset()
            {
                return tags.getEndOffset();
            }

            @Override
            public void next()
            {
                tags.next();
            }

            @Override
            public boolean isValid()
            {
                return tags.isValid();
            }

            @Override
            public HTML.Tag getTag()
            {
                return tags.getTag();
            }
        };
    }
}
