package com.inet.designer.editor.text;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;

/**
 * A document event that can extend its length after construction. This allows the
 * creation of a document event during a task and the extension of its length at
 * the end of the task.
 *
 */
class LengthDocumentEvent extends AbstractDocument.DefaultDocumentEvent
{

    private int length;

    LengthDocumentEvent( TextDocumentAdapter document, int offset, DocumentEvent.EventType type )
    {
        // The length starts at 0 and grows only through extendLength.
        document.super( offset, 0, type );
    }

    @Override
    public int getLength()
    {
        return length;
    }

    void extendLength( int length )
    {
        // Adds to the current length, so repeated calls accumulate.
        this.length += length;
    }

}
