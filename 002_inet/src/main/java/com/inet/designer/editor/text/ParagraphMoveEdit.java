package com.inet.designer.editor.text;

import com.inet.report.AbstractFontElement;
import com.inet.report.Field;
import com.inet.report.FieldPart;
import com.inet.report.Paragraph;
import com.inet.report.TextPart;
import com.inet.report.util.FormatFactory2;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable edit that removes parts from a paragraph or adds parts to it, in the report and in the elements of the
 * document. The parts of added elements are already in the report when the edit is created; the parts of removed
 * elements are removed by it. Undo and redo create the parts again that they bring back.
 */
class ParagraphMoveEdit extends AbstractDocument.ElementEdit
{

    private final ArrayList<TextDocumentContent.OffsetChange> shifts;

    /**
     * The fields of the removed field parts; a removed part loses its field.
     */
    private final HashMap<AbstractFontElement, Field> fields = new HashMap<AbstractFontElement, Field>();

    /**
     * Creates the edit and makes the change.
     * 
     * @param paragraph the element of the paragraph
     * @param index the index of the first changed part
     * @param removed the elements of the removed parts
     * @param added the elements of the added parts
     * @param shifts the position changes that belong to this edit
     */
    ParagraphMoveEdit( ParagraphElement paragraph, int index, Element[] removed, Element[] added,
                       ArrayList<TextDocumentContent.OffsetChange> shifts )
    {
        super( paragraph, index, removed, added );
        this.shifts = shifts;
        removeParts( removed );
        paragraph.replace( index, removed.length, added );
    }

    /**
     * Removes the parts of the elements from the report.
     */
    private void removeParts( Element[] elements )
    {
        ParagraphElement paragraphElement = (ParagraphElement)getElement();
        Paragraph paragraph = paragraphElement.getParagraph();
        TextDocumentAdapter doc = (TextDocumentAdapter)paragraphElement.getDocument();
        for( Element element : elements ) {
            AbstractFontElement part = ( (FontElement)element ).getFontElement();
            int index = part.indexOf();
            if( index >= 0 && part.getParent() == paragraph ) {
                if( part instanceof FieldPart ) {
                    fields.put( part, part.getField() );
                }
                paragraph.removePart( index );
                doc.mapFontElement( part, null );
            }
        }
    }

    /**
     * Adds parts like those of the elements to the report again and replaces the elements with elements of the new
     * parts.
     */
    private void restoreParts( Element[] elements )
    {
        ParagraphElement paragraphElement = (ParagraphElement)getElement();
        Paragraph paragraph = paragraphElement.getParagraph();
        TextDocumentAdapter doc = (TextDocumentAdapter)paragraphElement.getDocument();
        for( int i = 0; i < elements.length; i++ ) {
            FontElement old = (FontElement)elements[i];
            AbstractFontElement part = old.getFontElement();
            AbstractFontElement copy;
            if( part instanceof TextPart ) {
                copy = paragraph.insertTextPart( getIndex() + i, ( (TextPart)part ).getText() );
            } else {
                Field field = fields.containsKey( part ) ? fields.get( part ) : part.getField();
                copy = paragraph.insertFieldPart( getIndex() + i, field );
            }
            FormatFactory2.applyPropertiesToElement( part, copy );
            elements[i] = new FontElement( doc, paragraphElement, copy, old.getStartOffset() );
        }
    }

    @Override
    public void undo() throws CannotUndoException
    {
        for( int i = shifts.size() - 1; i >= 0; i-- ) {
            shifts.get( i ).undo();
        }
        removeParts( getChildrenAdded() );
        restoreParts( getChildrenRemoved() );
        super.undo();
    }

    @Override
    public void redo() throws CannotRedoException
    {
        for( int i = 0; i < shifts.size(); i++ ) {
            shifts.get( i ).redo();
        }
        removeParts( getChildrenAdded() );
        restoreParts( getChildrenRemoved() );
        super.redo();
    }
}
