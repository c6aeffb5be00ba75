/*
 * Splits one paragraph element into two, or joins two into one, keeping the Swing element tree and
 * the report Text model in step. Each constructor performs its operation immediately and replaces
 * the elements in the parent branch. Undo and redo first replay the recorded part edits, then run
 * the opposite or the same operation. The split offset and trailing element carry state between
 * operations, so a split after a join restores the former boundary and line break.
 */
package com.inet.designer.editor.text;

import com.inet.report.Paragraph;
import com.inet.report.util.FormatFactory2;

import java.util.ArrayList;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable edit to split/join paragraph elements.
 *
 */
class ParagraphEdit extends AbstractDocument.ElementEdit
{

    private final ParagraphElement leadingElement;

    private Paragraph joinedParagraph;

    private int splitOffset;

    private PartElement trailingElement;

    private ParagraphElement followingElement;

    private final boolean joining;

    private final ArrayList<TextDocumentContent.OffsetChange> partEdits;

    ParagraphEdit( ParagraphElement leadingElement, ParagraphElement followingElement,
                   ArrayList<TextDocumentContent.OffsetChange> partEdits )
    {
        // The base edit records the two paragraph elements at the leading paragraph's index being
        // replaced by the leading one alone.
        super( leadingElement.getParentElement(), leadingElement.getParagraph().indexOf(),
               new ParagraphElement[] { leadingElement, followingElement }, new ParagraphElement[] { leadingElement } );
        this.leadingElement = leadingElement;
        this.followingElement = followingElement;
        this.joining = true;
        this.partEdits = partEdits;
        // Merging runs before the branch replacement that removes the following paragraph element
        // from the parent.
        mergeParagraphs();
        ((AbstractDocument.BranchElement)getElement()).replace( getIndex() + 1, 1, TextUtils.EMPTY_ELEMENTS );
    }

    ParagraphEdit( ParagraphElement leadingElement, int splitOffset, ArrayList<TextDocumentContent.OffsetChange> partEdits )
    {
        // The added array holds a null slot for the new paragraph element, which is filled in
        // after splitParagraph creates it.
        super( leadingElement.getParentElement(), leadingElement.getParagraph().indexOf(),
               new ParagraphElement[] { leadingElement }, new ParagraphElement[] { leadingElement, null } );
        this.leadingElement = leadingElement;
        this.joining = false;
        this.partEdits = partEdits;
        this.splitOffset = splitOffset;
        splitParagraph();
        Element[] elements = getChildrenAdded();
        // The element created by splitParagraph goes into the recorded array, so the parent and
        // the edit refer to the same object.
        elements[1] = followingElement;
        ((AbstractDocument.BranchElement)getElement()).replace( getIndex(), 1, elements );
    }

    /**
     * Join paragraphs. Move part and paragraph elements to the first paragraph and
     * update the Text model.
     */
    private void mergeParagraphs()
    {
        Paragraph firstParagraph = leadingElement.getParagraph();
        joinedParagraph = followingElement.getParagraph();
        // The leading paragraph's part count before the move becomes the split offset; joining 3
        // parts with 2 gives offset 3, where a later split cuts again.
        splitOffset = firstParagraph.getPartCount();
        int newPartCount = joinedParagraph.getPartCount();
        joinedParagraph.moveParts( 0, firstParagraph, splitOffset, newPartCount );

        // Clean up model
        joinedParagraph.getText().removeParagraph( joinedParagraph.indexOf() );

        // One extra slot also moves the following paragraph's break element, which then ends the
        // leading paragraph.
        Element[] newParts = new Element[newPartCount + 1];
        for( int i = 0; i < newParts.length; i++ )
        {
            newParts[i] = followingElement.getElement( i );
            ((PartElement)newParts[i]).setParent( leadingElement );
        }

        // The leading paragraph's own break, at index splitOffset, is kept as trailingElement and
        // replaced by the moved elements, so a split can put it back.
        trailingElement = (PartElement)leadingElement.getElement( splitOffset );
        leadingElement.replace( splitOffset, 1, newParts );
        followingElement.replace( 0, newParts.length, TextUtils.EMPTY_ELEMENTS );
    }

    /**
     * Split the paragraph at the split offset. Move the trailing parts and their
     * elements to a new paragraph.
     */
    private void splitParagraph()
    {
        TextDocumentAdapter document = (TextDocumentAdapter)leadingElement.getDocument();
        Paragraph paragraph = leadingElement.getParagraph();
        Paragraph newParagraph = paragraph.getText().insertParagraph( paragraph.indexOf() + 1 );

        // The new paragraph takes the properties of the paragraph removed by an earlier join when
        // there is one, otherwise those of the paragraph being split.
        FormatFactory2.applyPropertiesToElement( joinedParagraph == null ? paragraph : joinedParagraph, newParagraph );

        // Every part from the split offset to the end moves; splitting 5 parts at offset 2 moves
        // 3.
        int newPartCount = paragraph.getPartCount() - splitOffset;
        paragraph.moveParts( splitOffset, newParagraph, 0, newPartCount );

        // When a paragraph element already exists (a redo of a split or an undo of a join), it is
        // reused; only the first split creates the element and a new break.
        if( followingElement != null )
        {
            followingElement.setParagraph( newParagraph );
        }
        else
        {
            followingElement = new ParagraphElement( document, leadingElement.getParentElement(), newParagraph );
            int startOffset = leadingElement.getElement( splitOffset ).getStartOffset() - 1;
            trailingElement = new LineBreakElement( document, leadingElement, startOffset );
        }

        // The moved parts plus the leading paragraph's break go to the new paragraph, and
        // trailingElement takes their place as the leading paragraph's break.
        Element[] newParts = new Element[newPartCount + 1];
        for( int i = 0; i < newParts.length; i++ )
        {
            newParts[i] = leadingElement.getElement( splitOffset + i );
            ((PartElement)newParts[i]).setParent( followingElement );
        }
        followingElement.replace( 0, 0, newParts );
        leadingElement.replace( splitOffset, newParts.length, new Element[] { trailingElement } );
    }

    /*
     * Revert changes: Move elements in opposite direction and undo part edits.
     */
    @Override
    public void undo() throws CannotUndoException
    {
        super.undo();
        // Part edits run in recorded order before any elements move, both here and in redo.
        for( int i = 0; i < partEdits.size(); i++ )
        {
            partEdits.get( i ).undo();
        }
        // Undoing a join splits the paragraph again, and undoing a split merges the two
        // paragraphs.
        if( joining )
        {
            splitParagraph();
        }
        else
        {
            mergeParagraphs();
        }
    }

    /*
     * Reapply changes: redo part edits and move elements.
     */
    @Override
    public void redo() throws CannotRedoException
    {
        super.redo();
        for( int i = 0; i < partEdits.size(); i++ )
        {
            partEdits.get( i ).redo();
        }
        if( !joining )
        {
            splitParagraph();
        }
        else
        {
            mergeParagraphs();
        }
    }

}
