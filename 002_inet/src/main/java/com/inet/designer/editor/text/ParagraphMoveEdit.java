package com.inet.designer.editor.text;

import com.inet.report.AbstractFontElement;
import com.inet.report.Field;
import com.inet.report.FieldPart;
import com.inet.report.Paragraph;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable edit that removes parts from a paragraph or adds parts to it, in the report and in the elements of the
 * document. The parts of added elements are already in the report when the edit is created; the parts of removed
 * elements are removed by it. Undo and redo bring back the same parts, which the later edits refer to.
 */
class ParagraphMoveEdit extends AbstractDocument.ElementEdit
{

    /**
     * Undone in reverse order and redone in forward order, since each change may build on the one
     * before.
     */
    private final ArrayList<TextDocumentContent.OffsetChange> shifts;

    /**
     * The fields of the field parts out of the report; such a part holds no field.
     */
    private final HashMap<AbstractFontElement, Field> fields = new HashMap<AbstractFontElement, Field>();

    /**
     * A paragraph outside the Text that holds the parts while they are out of the report.
     */
    private final Paragraph aside;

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
        // Created once, so that undo and redo move the same part objects back and forth.
        this.aside = TextUtils.createEmptyParagraph( paragraph.getParagraph() );
        // The parts leave the report before the document elements are replaced.
        removeParts( removed );
        paragraph.replace( index, removed.length, added );
    }

    /**
     * Moves the parts of the elements from the report to the paragraph aside.
     */
    private void removeParts( Element[] elements )
    {
        ParagraphElement paragraphElement = (ParagraphElement)getElement();
        Paragraph paragraph = paragraphElement.getParagraph();
        TextDocumentAdapter doc = (TextDocumentAdapter)paragraphElement.getDocument();
        for( Element element : elements ) {
            AbstractFontElement part = ( (FontElement)element ).getFontElement();
            // A part that is not in this paragraph is skipped, so removing it a second time does
            // nothing.
            int index = part.indexOf();
            if( index >= 0 && part.getParent() == paragraph ) {
                if( part instanceof FieldPart ) {
                    // The field is detached while the part is out of the report and is kept here
                    // to be set again on restore.
                    fields.put( part, part.getField() );
                    part.setField( null );
                }
                // Appended at the end of the paragraph aside.
                paragraph.moveParts( index, aside, aside.getPartCount(), 1 );
                doc.mapFontElement( part, null );
            }
        }
    }

    /**
     * Moves the parts of the elements from the paragraph aside back to the report.
     */
    private void restoreParts( Element[] elements )
    {
        ParagraphElement paragraphElement = (ParagraphElement)getElement();
        TextDocumentAdapter doc = (TextDocumentAdapter)paragraphElement.getDocument();
        for( int i = 0; i < elements.length; i++ ) {
            AbstractFontElement part = ( (FontElement)elements[i] ).getFontElement();
            // Inserted at the edit's index plus i, so the parts come back in the order of the
            // elements.
            aside.moveParts( part.indexOf(), paragraphElement.getParagraph(), getIndex() + i, 1 );
            if( fields.containsKey( part ) ) {
                part.setField( fields.get( part ) );
            }
            doc.mapFontElement( part, (FontElement)elements[i] );
        }
    }

    @Override
    public void undo() throws CannotUndoException
    {
        for( int i = shifts.size() - 1; i >= 0; i-- ) {
            shifts.get( i ).undo();
        }
        // The added parts leave first, then the removed ones come back at the freed positions.
        removeParts( getChildrenAdded() );
        restoreParts( getChildrenRemoved() );
        // ElementEdit.undo and redo swap the added and removed children, so undo and redo make the
        // same two calls before their super call.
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
