package com.inet.designer.editor.text;

import com.inet.report.TextPart;

import java.util.ArrayList;

import javax.swing.text.Element;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable edit that replaces the text of a text part of the report. The change is made when the edit is
 * created.
 */
class TextSetEdit extends AbstractUndoableEdit
{

    private final TextPart part;

    private final String oldText;

    private final String newText;

    /**
     * Position changes made in the constructor. undo reverts them last to first, redo replays them
     * first to last.
     */
    private final ArrayList<TextDocumentContent.OffsetChange> shifts;

    /**
     * Sets the new text of the part.
     * 
     * @param content the content of the document, which reads its characters from the parts
     * @param element the document element of the part
     * @param part the text part
     * @param newText the new text of the part
     * @param offset the document offset of the change
     */
    TextSetEdit( TextDocumentContent content, Element element, TextPart part, String newText, int offset )
    {
        this.part = part;
        this.oldText = part.getText();
        this.newText = newText;
        part.setText( newText );
        // the positions from the offset on move by the change of the length, but not the ends of the elements before
        // the part, nor the start of the part
        ArrayList<Element> before = ( (TextDocumentAdapter)element.getDocument() ).collectElementsEndingAt( offset );
        // The part's own element is excluded, so its end moves with the change while the ends of
        // the elements before it stay.
        before.remove( element );
        // The start is read before the shift, so the difference from the start afterwards can be
        // passed on to adjustForElement.
        int start = element.getStartOffset();
        // The shift is the change of length: "ab" replaced by "abcd" shifts by 2, by "" shifts by
        // -2.
        shifts = content.shiftPositions( offset, newText.length() - oldText.length(), before );
        shifts.addAll( content.adjustForElement( element, start - element.getStartOffset(), true ) );
    }

    @Override
    public void undo() throws CannotUndoException
    {
        super.undo();
        // Last to first, because each change was made on top of the previous ones.
        for( int i = shifts.size() - 1; i >= 0; i-- )
        {
            shifts.get( i ).undo();
        }
        part.setText( oldText );
    }

    @Override
    public void redo() throws CannotRedoException
    {
        super.redo();
        for( TextDocumentContent.OffsetChange shift : shifts )
        {
            shift.redo();
        }
        part.setText( newText );
    }
}
