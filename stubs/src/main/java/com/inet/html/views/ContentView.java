/*
 * Stand-in for the HTML library's content view: a run of text whose font, color and decoration come from the CSS
 * values of its element.
 */
package com.inet.html.views;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.Segment;
import javax.swing.text.View;

import com.inet.html.CssDocument;
import com.inet.html.InetHtmlDocument;
import com.inet.html.InetHtmlFontFactory;
import com.inet.html.css.CSS;
import com.inet.html.css.TemporaryStyle;
import com.inet.html.parser.converter.ColorValue;
import com.inet.html.parser.converter.FontFamily;
import com.inet.html.parser.converter.FontStyle;
import com.inet.html.parser.converter.FontWeight;
import com.inet.html.parser.converter.LengthUnit;
import com.inet.html.parser.converter.TextDecoration;

/**
 * A view of a text run. The font is built from the values of {@link CSS.Attribute#FONT_FAMILY}, FONT_STYLE,
 * FONT_WEIGHT and the size of {@link TemporaryStyle.Attribute#FONT_SIZE} or {@link CSS.Attribute#FONT_SIZE}; the
 * values are looked up in the element and its parents.
 */
public class ContentView extends GlyphView
{
    private final InetHtmlFontFactory fontFactory;

    /**
     * Creates a view with the default painter.
     * @param elem the element
     */
    public ContentView( Element elem )
    {
        this( elem, null, null );
    }

    /**
     * Creates a view.
     * @param elem the element
     * @param fontFactory the factory of the fonts, null for the one of the root view
     * @param painter the painter, null for a new {@link ContentPainter}
     */
    public ContentView( Element elem, InetHtmlFontFactory fontFactory, ContentPainter painter )
    {
        super( elem );
        this.fontFactory = fontFactory;
        setGlyphPainter( painter != null ? painter : new ContentPainter( null ) );
    }

    /**
     * Returns the text that this view shows; the default is the text of its element.
     * @return the text
     * @throws BadLocationException if the element is outside of the document
     */
    protected Segment getSegment() throws BadLocationException
    {
        Segment s = new Segment();
        getDocument().getText( getStartOffset(), getEndOffset() - getStartOffset(), s );
        return s;
    }

    /**
     * Returns the text that this view shows.
     * @return the text
     */
    protected String getText()
    {
        try
        {
            return getSegment().toString();
        }
        catch( BadLocationException e )
        {
            return "";
        }
    }

    /**
     * {@inheritDoc} The text comes from {@link #getSegment()}, which starts at the start of this view, also where it is
     * a fragment of its element; a request for the whole range gets all of it. A range beyond the view, as the
     * paragraph's in which the break spots are searched, gets the text of the document.
     */
    @Override
    public Segment getText( int p0, int p1 )
    {
        if( p0 < getStartOffset() || p1 > getEndOffset() )
        {
            return super.getText( p0, p1 );
        }
        Segment all;
        try
        {
            all = getSegment();
        }
        catch( BadLocationException e )
        {
            return new Segment();
        }
        int start = getStartOffset();
        int from = Math.max( 0, Math.min( all.count, p0 - start ) );
        int to = Math.max( from, Math.min( all.count, p1 - start ) );
        if( p0 <= start && p1 >= getElement().getEndOffset() )
        {
            from = 0;
            to = all.count;
        }
        return new Segment( all.array, all.offset + from, to - from );
    }

    private Object value( Object key )
    {
        Document doc = getDocument();
        if( doc instanceof CssDocument )
        {
            return ( (CssDocument)doc ).getStyleResolver().getValue( getElement(), key );
        }
        for( Element e = getElement(); e != null; e = e.getParentElement() )
        {
            Object v = e.getAttributes().getAttribute( key );
            if( v != null )
            {
                return v;
            }
        }
        return null;
    }

    private InetHtmlFontFactory findFontFactory()
    {
        if( fontFactory != null )
        {
            return fontFactory;
        }
        for( View v = getParent(); v != null; v = v.getParent() )
        {
            if( v instanceof HtmlRootView )
            {
                return ( (HtmlRootView)v ).getFontFactory();
            }
        }
        return null;
    }

    /**
     * {@inheritDoc} The font is built from the CSS values of the element.
     */
    @Override
    public Font getFont()
    {
        Container c = getContainer();
        Font base = c != null ? c.getFont() : null;
        Object family = value( CSS.Attribute.FONT_FAMILY );
        Object italic = value( CSS.Attribute.FONT_STYLE );
        Object bold = value( CSS.Attribute.FONT_WEIGHT );
        Object size = value( TemporaryStyle.Attribute.FONT_SIZE );
        if( size == null )
        {
            size = value( CSS.Attribute.FONT_SIZE );
        }
        String name = family instanceof FontFamily ? ( (FontFamily)family ).getFamily() : base != null ? base.getFamily() : Font.SANS_SERIF;
        int style = ( italic instanceof FontStyle && ( (FontStyle)italic ).isItalic() ? Font.ITALIC : 0 )
                        | ( bold instanceof FontWeight && ( (FontWeight)bold ).isBold() ? Font.BOLD : 0 );
        float baseSize = base != null ? base.getSize2D() : 12f;
        float px = size instanceof Number ? ( (Number)size ).floatValue()
                        : size instanceof LengthUnit ? ( (LengthUnit)size ).getPixels( baseSize ) : baseSize;
        InetHtmlFontFactory factory = findFontFactory();
        Font font = factory != null ? factory.getFont( name, style, px, factory.requiresText() ? getText() : null )
                        : new Font( name, style, Math.round( px ) ).deriveFont( px );
        if( Boolean.TRUE.equals( getDocument().getProperty( InetHtmlDocument.PROPERTY_USE_FONT_FALLBACK ) ) && font.canDisplayUpTo( getText() ) >= 0 )
        {
            font = new Font( Font.DIALOG, style, Math.round( px ) ).deriveFont( px );
        }
        return font;
    }

    /**
     * {@inheritDoc} The color is the CSS color of the element.
     */
    @Override
    public Color getForeground()
    {
        Object color = value( CSS.Attribute.COLOR );
        return color instanceof ColorValue ? ( (ColorValue)color ).getValue() : super.getForeground();
    }

    private int decoration()
    {
        Object d = value( CSS.Attribute.TEXT_DECORATION );
        return d instanceof TextDecoration ? ( (TextDecoration)d ).getDecoration() : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUnderline()
    {
        return ( decoration() & TextDecoration.UNDERLINE ) != 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStrikeThrough()
    {
        return ( decoration() & TextDecoration.LINE_THROUGH ) != 0;
    }
}
