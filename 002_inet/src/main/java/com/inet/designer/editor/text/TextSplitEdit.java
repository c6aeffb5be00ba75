package com.inet.designer.editor.text;

import com.inet.report.Paragraph;
import com.inet.report.TextPart;
import com.inet.report.util.FormatFactory2;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable edit that splits a text part of the report in two at an offset: the part keeps the leading text, a new
 * part with the same format takes the trailing text. The element of the part is replaced by the elements of the two
 * parts. The change is made when the edit is created.
 */
class TextSplitEdit extends AbstractDocument.ElementEdit
{

    private final TextPart part;

    private final String text;

    private final int splitOffset;

    private final int startOffset;

    /**
     * A paragraph outside the Text that holds the trailing part while the split is undone, so that redo brings back the
     * same part, which the later edits refer to.
     */
    private final Paragraph undone;

    /**
     * Splits the part of the element.
     * 
     * @param fontElement the element of a text part
     * @param splitOffset the offset in the part at which it is split
     */
    TextSplitEdit( FontElement fontElement, int splitOffset )
    {
        // The two null slots of the added elements are filled below. The index is the part's index
        // in its paragraph, which must equal the element's index in the paragraph element.
        super( fontElement.getParentElement(), fontElement.getFontElement().indexOf(), new Element[] { fontElement },
               new Element[] { null, null } );
        this.part = (TextPart)fontElement.getFontElement();
        this.text = part.getText();
        this.splitOffset = splitOffset;
        this.startOffset = fontElement.getStartOffset();
        // Created once, so the same trailing part object outlives every undo and comes back with
        // redo.
        this.undone = TextUtils.createEmptyParagraph( getParagraphElement().getParagraph() );
        Element[] added = getChildrenAdded();
        split( added );
        // The shortened part gets a new element at the old start offset. split has already filled
        // slot 1.
        added[0] = new FontElement( getDocument(), getParagraphElement(), part, startOffset );
        ( (AbstractDocument.BranchElement)getElement() ).replace( getIndex(), 1, added );
    }

    private ParagraphElement getParagraphElement()
    {
        return (ParagraphElement)getElement();
    }

    private TextDocumentAdapter getDocument()
    {
        return (TextDocumentAdapter)getElement().getDocument();
    }

    /**
     * Splits the part in the report and creates the element of the trailing part.
     */
    private void split( Element[] elements )
    {
        Paragraph paragraph = getParagraphElement().getParagraph();
        // For example, "Hello" split at 2: the part keeps "He", and the trailing part gets "llo"
        // with its element at startOffset + 2.
        part.setText( text.substring( 0, splitOffset ) );
        TextPart trailing = paragraph.insertTextPart( part.indexOf() + 1, text.substring( splitOffset ) );
        // The trailing part takes over the format of the part.
        FormatFactory2.applyPropertiesToElement( part, trailing );
        elements[1] = new FontElement( getDocument(), getParagraphElement(), trailing, startOffset + splitOffset );
    }

    @Override
    public void undo() throws CannotUndoException
    {
        // ElementEdit.undo puts the original element back first and swaps the added and removed
        // arrays.
        super.undo();
        // the elements of the split are now the removed ones
        Element[] split = getChildrenRemoved();
        TextPart trailing = (TextPart)( (FontElement)split[1] ).getFontElement();
        Paragraph paragraph = getParagraphElement().getParagraph();
        // The trailing part is moved aside rather than deleted, so redo can bring back the same
        // object.
        paragraph.moveParts( trailing.indexOf(), undone, 0, 1 );
        getDocument().mapFontElement( trailing, null );
        part.setText( text );
        // After the swap, the added array holds the original element of the whole part.
        getDocument().mapFontElement( part, (FontElement)getChildrenAdded()[0] );
    }

    @Override
    public void redo() throws CannotRedoException
    {
        // the trailing part that undo put aside comes back with its element
        Element[] split = getChildrenRemoved();
        part.setText( text.substring( 0, splitOffset ) );
        // The trailing part goes back directly after the shortened part, the index it had after
        // the split.
        undone.moveParts( 0, getParagraphElement().getParagraph(), part.indexOf() + 1, 1 );
        getDocument().mapFontElement( part, (FontElement)split[0] );
        getDocument().mapFontElement( ( (FontElement)split[1] ).getFontElement(), (FontElement)split[1] );
        // The elements are put back only after the report parts and the mapping are restored; this
        // also swaps the arrays again.
        super.redo();
    }
}
