package com.inet.designer.editor.text;

import com.inet.report.TextPart;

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
    }

    @Override
    public void undo() throws CannotUndoException
    {
        super.undo();
        part.setText( oldText );
    }

    @Override
    public void redo() throws CannotRedoException
    {
        super.redo();
        part.setText( newText );
    }
}
