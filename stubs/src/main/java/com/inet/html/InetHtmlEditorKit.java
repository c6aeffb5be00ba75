/*
 * Stand-in for the HTML library's editor kit: Swing's HTML editor kit whose documents are InetHtmlDocuments. Beyond
 * Swing's own CSS, an element with several classes gets the rules of each class, and a block whose style says
 * display: none is not shown.
 */
package com.inet.html;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * The editor kit for HTML.
 */
public class InetHtmlEditorKit extends HTMLEditorKit
{
    private final ViewFactory factory = new HTMLFactory()
    {
        @Override
        public View create( Element elem )
        {
            View view = super.create( elem );
            Object display = elem.isLeaf() ? null : view.getAttributes().getAttribute( CSS.Attribute.DISPLAY );
            return display != null && "none".equals( display.toString() ) ? new HiddenView( elem ) : view;
        }
    };

    /**
     * {@inheritDoc} The document is an {@link InetHtmlDocument} with a copy of the kit's style sheet.
     */
    @Override
    public Document createDefaultDocument()
    {
        StyleSheet styles = new ClassesStyleSheet();
        styles.addStyleSheet( getStyleSheet() );
        InetHtmlDocument doc = new InetHtmlDocument( styles );
        doc.setParser( getParser() );
        doc.setAsynchronousLoadPriority( 4 );
        doc.setTokenThreshold( 100 );
        return doc;
    }

    /**
     * {@inheritDoc} Blocks whose style says display: none take no space and paint nothing.
     */
    @Override
    public ViewFactory getViewFactory()
    {
        return factory;
    }

    /**
     * A block that is not shown.
     */
    private static class HiddenView extends BoxView
    {
        HiddenView( Element elem )
        {
            super( elem, View.Y_AXIS );
        }

        @Override
        public float getPreferredSpan( int axis )
        {
            return 0;
        }

        @Override
        public float getMinimumSpan( int axis )
        {
            return 0;
        }

        @Override
        public float getMaximumSpan( int axis )
        {
            return 0;
        }

        @Override
        public void paint( Graphics g, Shape allocation )
        {
            // not shown
        }
    }

    /**
     * A style sheet that gives an element with several classes the rules of each class, those of a later class over
     * those of an earlier one; Swing's style sheet takes the class attribute as one name.
     */
    private static class ClassesStyleSheet extends StyleSheet
    {
        @Override
        public Style getRule( HTML.Tag tag, Element elem )
        {
            Style rule = super.getRule( tag, elem );
            Object classes = elem.getAttributes().getAttribute( HTML.Attribute.CLASS );
            if( elem.isLeaf() || classes == null || classes.toString().trim().indexOf( ' ' ) < 0 )
            {
                return rule;
            }
            Style all = new NamedStyle();
            all.addAttributes( rule );
            for( String name : classes.toString().trim().split( "\\s+" ) )
            {
                all.addAttributes( super.getRule( tag, new OneClass( elem, name ) ) );
            }
            return all;
        }
    }

    /**
     * An element seen with one of its classes only.
     */
    private static class OneClass implements Element
    {
        private final Element elem;

        private final SimpleAttributeSet attributes;

        OneClass( Element elem, String name )
        {
            this.elem = elem;
            attributes = new SimpleAttributeSet( elem.getAttributes() );
            attributes.addAttribute( HTML.Attribute.CLASS, name );
        }

        @Override
        public Document getDocument()
        {
            return elem.getDocument();
        }

        @Override
        public Element getParentElement()
        {
            return elem.getParentElement();
        }

        @Override
        public String getName()
        {
            return elem.getName();
        }

        @Override
        public AttributeSet getAttributes()
        {
            return attributes;
        }

        @Override
        public int getStartOffset()
        {
            return elem.getStartOffset();
        }

        @Override
        public int getEndOffset()
        {
            return elem.getEndOffset();
        }

        @Override
        public int getElementIndex( int offset )
        {
            return elem.getElementIndex( offset );
        }

        @Override
        public int getElementCount()
        {
            return elem.getElementCount();
        }

        @Override
        public Element getElement( int index )
        {
            return elem.getElement( index );
        }

        @Override
        public boolean isLeaf()
        {
            return false;
        }
    }
}
