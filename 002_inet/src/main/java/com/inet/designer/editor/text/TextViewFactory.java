/*
 * Builds the Swing views that lay out and paint a report Text in the editor, using the inet HTML
 * view classes. Font elements become text runs or braced field labels. The root becomes a rotated
 * root view, paragraphs become block views and CR elements become fixed line breaks. The glyph
 * orientation of the text behind the most recent font element is kept in a field and picks the
 * painter for later content views, so views created before any font element paint with orientation
 * 0. Fonts are resolved through the static TextFontFactory.
 */
package com.inet.designer.editor.text;

import com.inet.designer.util.DesignerUtils;
import com.inet.font.FontFamily;
import com.inet.font.FontProvider;
import com.inet.html.InetHtmlFactory;
import com.inet.html.InetHtmlFontFactory;
import com.inet.html.PainterFactory;
import com.inet.html.ViewPainter;
import com.inet.html.views.BlockView;
import com.inet.html.views.ContentPainter;
import com.inet.html.views.ContentView;
import com.inet.html.views.RotationPainter;
import com.inet.html.views.VariableSpaceView;
import com.inet.report.AbstractFontElement;
import com.inet.report.FieldPart;
import com.inet.report.TextPart;

import java.awt.Font;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * ViewFactory creating View(s) from Text(s).
 */
class TextViewFactory extends InetHtmlFactory {

    /**
     * Written by create for each font element and read by createPainter.
     */
    private int glyphOrientation = 0;

    private static final TextFontFactory fontFactory = new TextFontFactory();

    /**
     * Create an instance.
     */
    public TextViewFactory() {
        // The base factory gets a painter factory whose createInstance returns null. Painters are
        // made by createPainter instead.
        super( new NullPainterFactory(), fontFactory );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View create( Element elem ) {
        if( elem instanceof FontElement ) {
            AbstractFontElement font = ((FontElement)elem).getFontElement();
            if( font instanceof TextPart ) {
                glyphOrientation = ((TextPart)font).getParentParagraph().getText().getGlyphOrientation();
                ContentPainter painter = createPainter();
                ContentView view = new ContentView( elem, null, painter );
                painter.setView( view );
                return view;
            } else {
                // Any font element that is not a TextPart is handled as a FieldPart and shown as
                // its field's label.
                FieldPart fieldFont = (FieldPart)font;
                glyphOrientation = fieldFont.getParentParagraph().getText().getGlyphOrientation();
                return new BracedTextView( elem, DesignerUtils.getFieldLabel( fieldFont.getField() ) );
            }
        } else {
            if( elem.getParentElement() == null ) {
                // Only the root element has no parent.
                RotatedRootView rv = new RotatedRootView( elem, null, fontFactory );
                rv.setFraction( true );
                return rv;
            } else if( elem instanceof ParagraphElement ) {
                return new BlockView( elem );
            } else if( elem.getAttributes().isDefined( "CR" ) ) {
                ContentPainter painter = createPainter();
                VariableSpaceView view = new VariableSpaceView( elem, 2, null, painter );
                view.setFixed( true );
                view.setIsBreakChar();
                painter.setView( view );
                return view;
            } else {
                ContentPainter painter = createPainter();
                ContentView view = new ContentView( elem, null, painter );
                painter.setView( view );
                return view;
            }
        }
    }

    protected ContentPainter createPainter() {
        // Orientation 0 paints unrotated. Any other value, e.g. 90, gets a RotationPainter with
        // that orientation.
        if( glyphOrientation == 0 ) {
            return new ContentPainter( null );
        }
        return new RotationPainter( glyphOrientation , null );
    }

    private static class NullPainterFactory implements PainterFactory {
        /**
        * {@inheritDoc}
        */
       public ViewPainter createInstance() {
            return null;
        }
    }

    public static class TextFontFactory implements InetHtmlFontFactory {

        /**
        * {@inheritDoc}
        */
       public Font getFont( String name, int style, int size, String text ) {
            return getFont( name, style, (float)size, text );
        }

       /**
        * {@inheritDoc}
        */
       public Font getFont( String name, int style, float size, String text ) {
            FontProvider provider = FontProvider.getInstance();
            Font font;
            // With a provider, the name is used only if it exactly matches an available family's
            // name. Otherwise the provider's default font is used.
            if( provider != null ) {
                String defaultFont = provider.getDefaultFont();
                for( FontFamily fontFamily : (List<FontFamily>)(List)provider.getAvailableFonts() ) {
                    if( name.equals( fontFamily.getName() ) ) {
                        defaultFont = name;
                        break;
                    }
                }
                // The Font constructor takes an integer size, so a fractional size is applied
                // afterwards; e.g. 10.5 builds size 10, then deriveFont gives 10.5.
                font = new Font( defaultFont, style, (int)size);
            } else {
                font = new Font( name, style, (int)size);
            }
            if( size != (int)size) {
               font = font.deriveFont(size);
            }
            return font;
        }

       /**
        * {@inheritDoc}
        */
       public boolean requiresText() {
            return false;
        }

       /**
        * @return the number of available fonts or -1 if no font provider exists
        */
       public int getAvailableFontCount() {
            FontProvider provider = FontProvider.getInstance();
            if( provider != null ) {
                return provider.getAvailableFonts().size();
            }
            return -1;
        }
    }
}
