/*
 * Records an undoable change of font and alignment attributes and applies it to a report font
 * element and paragraph alongside the document's attribute edit. Construction applies the change
 * at once: the base edit is undone, then redo re-applies it and writes the new attributes to the
 * model after snapshotting the previous state. Undo copies those snapshots back into the model.
 */
package com.inet.designer.editor.text;

import com.inet.html.event.AttributeUndoableEdit;
import com.inet.lib.util.ColorUtils;
import com.inet.report.AbstractFontElement;
import com.inet.report.Paragraph;
import com.inet.report.util.FormatFactory2;

import java.awt.Color;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable edit to font attributes.
 *
 */
class FontAttributeEdit extends AttributeUndoableEdit
{

    private final Paragraph paragraph;

    private final AbstractFontElement fontElement;

    private final AttributeSet attributes;

    private AbstractFontElement previousFontElement;

    private Paragraph previousParagraph;

    FontAttributeEdit( AbstractDocument.AbstractElement element, Paragraph paragraph, AbstractFontElement fontElement,
                       AttributeSet newAttributes )
    {
        super( element );
        this.paragraph = paragraph;
        this.fontElement = fontElement;
        // The set is copied, so later changes to the caller's attributes do not change what redo
        // applies.
        this.attributes = newAttributes.copyAttributes();

        // Trigger execution and recording of redo methods
        super.undo();
        redo();
    }

    public boolean hasParagraphSnapshot()
    {
        // True only once an alignment attribute has been applied, because only that step takes a
        // paragraph snapshot.
        return previousParagraph != null;
    }

    private void applyFontAttributes()
    {
        // A detached empty element of the same kind receives the current properties and serves as
        // the snapshot that undo copies back.
        previousFontElement = TextUtils.cloneEmpty( fontElement );
        FormatFactory2.applyPropertiesToElement( fontElement, previousFontElement );
        // Each attribute is applied only when it is present with the expected type, so attributes
        // missing from the set leave the model unchanged.
        Object fontName = attributes.getAttribute( StyleConstants.FontFamily );
        if( fontName instanceof String )
        {
            fontElement.setFontName( (String)fontName );
        }
        // A numeric twips size takes precedence; the FontSize point value is used only when no
        // numeric twips value is present.
        Object fontSize = attributes.getAttribute( "FontStyleTwips" );
        if( fontSize instanceof Number )
        {
            fontElement.setFontSizeTwips( ((Number)fontSize).intValue() );
        }
        else
        {
            fontSize = attributes.getAttribute( StyleConstants.FontSize );
            if( fontSize instanceof Number )
            {
                fontElement.setFontSize( ((Number)fontSize).intValue() );
            }
        }
        Object underline = attributes.getAttribute( StyleConstants.Underline );
        if( underline instanceof Boolean )
        {
            fontElement.setUnderline( ((Boolean)underline).booleanValue() );
        }
        Object strikethrough = attributes.getAttribute( StyleConstants.StrikeThrough );
        if( strikethrough instanceof Boolean )
        {
            fontElement.setStrikeout( ((Boolean)strikethrough).booleanValue() );
        }
        Object italic = attributes.getAttribute( StyleConstants.Italic );
        if( italic instanceof Boolean )
        {
            fontElement.setItalic( ((Boolean)italic).booleanValue() );
        }
        Object bold = attributes.getAttribute( StyleConstants.Bold );
        if( bold instanceof Boolean )
        {
            fontElement.setBold( ((Boolean)bold).booleanValue() );
        }
        Object fontColor = attributes.getAttribute( StyleConstants.Foreground );
        if( fontColor instanceof Color )
        {
            // The Swing color is converted with ColorUtils before it is set on the element.
            fontElement.setFontColor( ColorUtils.toCcColor( (Color)fontColor ) );
        }
    }

    private void applyAlignment()
    {
        Object align = attributes.getAttribute( StyleConstants.Alignment );

        if( align instanceof Number )
        {
            previousParagraph = TextUtils.createEmptyParagraph( paragraph );
            FormatFactory2.applyPropertiesToElement( paragraph, previousParagraph );

            // The Swing alignment value is shifted up by one for the report; for example,
            // StyleConstants.ALIGN_CENTER (1) becomes 2.
            int alignValue = ((Number)align).intValue() + 1;
            paragraph.setHorAlign( alignValue );
        }
    }

    @Override
    public void redo() throws CannotRedoException
    {
        super.redo();
        // Without a font element, only the paragraph alignment is applied.
        if( fontElement != null )
        {
            applyFontAttributes();
        }
        applyAlignment();
    }

    @Override
    public void undo() throws CannotUndoException
    {
        super.undo();
        // Each snapshot is restored only if it was taken, so a missing font element or alignment
        // attribute leaves that part of the model untouched.
        if( previousFontElement != null )
        {
            FormatFactory2.applyPropertiesToElement( previousFontElement, fontElement );
        }
        if( previousParagraph != null )
        {
            FormatFactory2.applyPropertiesToElement( previousParagraph, paragraph );
        }
    }

}
