/*
 * Stand-in for the HTML library's tag and attribute keys. They are the keys of Swing's HTML support, so documents
 * of the library and of Swing share them.
 */
package com.inet.html.css;

/**
 * HTML tags and attributes.
 */
public class HTML
{
    /**
     * HTML tags, the values of the name attribute of elements.
     */
    public static final class Tag
    {
        /** The root tag. */
        public static final javax.swing.text.html.HTML.Tag HTML    = javax.swing.text.html.HTML.Tag.HTML;

        /** A block. */
        public static final javax.swing.text.html.HTML.Tag DIV     = javax.swing.text.html.HTML.Tag.DIV;

        /** Text content. */
        public static final javax.swing.text.html.HTML.Tag CONTENT = javax.swing.text.html.HTML.Tag.CONTENT;

        private Tag()
        {
        }
    }

    /**
     * HTML attributes.
     */
    public static final class Attribute
    {
        /** The link target. */
        public static final javax.swing.text.html.HTML.Attribute HREF  = javax.swing.text.html.HTML.Attribute.HREF;

        /** The id. */
        public static final javax.swing.text.html.HTML.Attribute ID    = javax.swing.text.html.HTML.Attribute.ID;

        /** The style classes. */
        public static final javax.swing.text.html.HTML.Attribute CLASS = javax.swing.text.html.HTML.Attribute.CLASS;

        private Attribute()
        {
        }
    }
}
