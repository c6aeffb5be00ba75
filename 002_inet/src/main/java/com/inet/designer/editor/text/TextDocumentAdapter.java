package com.inet.designer.editor.text;

import com.inet.designer.defaultproperties.DefaultPropertiesUtil;
import com.inet.designer.util.AttributeSetUtil;
import com.inet.html.CssDocument;
import com.inet.html.InetHtmlDocument;
import com.inet.html.css.HTML;
import com.inet.html.css.StyleResolver;
import com.inet.html.utils.ElementUtils;
import com.inet.lib.util.ColorUtils;
import com.inet.report.AbstractFontElement;
import com.inet.report.Field;
import com.inet.report.FieldPart;
import com.inet.report.Paragraph;
import com.inet.report.Text;
import com.inet.report.TextPart;
import com.inet.report.util.FormatFactory2;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.UndoableEdit;

/**
 * The document used to edit a report Text. It maps the paragraphs and parts of the Text to the elements of this
 * document and keeps the zoom that is used to display the text.
 */
public class TextDocumentAdapter extends AbstractDocument implements CssDocument
{
    private final Text reportText;

    private double zoom = 1;

    private final Element rootElement;

    private final StyleResolver styleResolver = new StyleResolver();

    /**
     * Maps report paragraphs and parts to their document elements.
     */
    private Hashtable<com.inet.report.Element, AbstractElement> elementMap = new Hashtable<com.inet.report.Element, AbstractElement>();

    /**
     * Non-null only while insertString runs.
     */
    private String pendingInsertText;

    private SimpleAttributeSet pendingAttributes;

    /**
     * @param reportText text used in document by default.
     */
    public TextDocumentAdapter( Text reportText )
    {
        // The content is built from the report Text, so the Text must exist before the element
        // tree is built.
        super( new TextDocumentContent( reportText ) );
        this.reportText = reportText;
        this.rootElement = buildRootElement();
        putProperty( InetHtmlDocument.PROPERTY_BREAK_MODE, InetHtmlDocument.BREAK_MODE_WORDBREAK );
        putProperty( InetHtmlDocument.PROPERTY_TAB_WIDTH, 72 );
        putProperty( InetHtmlDocument.PROPERTY_USE_FONT_FALLBACK, Boolean.TRUE );
    }

    /**
     * @return the report text that is used
     */
    public Text getReportText()
    {
        return reportText;
    }

    /**
     * @param zoom the zoom has been changed.
     */
    public void setZoom( double zoom )
    {
        this.zoom = zoom;
    }

    /**
     * @return the zoom that is used.
     */
    public double getZoom()
    {
        return zoom;
    }

    /**
     * Maps a report paragraph to its document element.
     * 
     * @param paragraph the report paragraph
     * @param element the element, null to remove the mapping
     */
    void mapParagraph( Paragraph paragraph, ParagraphElement element )
    {
        if( element == null ) {
            elementMap.remove( paragraph );
        } else {
            elementMap.put( paragraph, element );
        }
    }

    /**
     * Maps a report part to its document element.
     * 
     * @param part the report part
     * @param element the element, null to remove the mapping
     */
    void mapFontElement( AbstractFontElement part, FontElement element )
    {
        if( element == null ) {
            elementMap.remove( part );
        } else {
            elementMap.put( part, element );
        }
    }

    /**
     * @return the content of this document.
     */
    TextDocumentContent getTextContent()
    {
        return (TextDocumentContent)super.getContent();
    }

    /**
     * Takes the write lock for a change that the caller makes and undoes itself, as the copy of a selection does.
     */
    void takeWriteLock()
    {
        writeLock();
    }

    /**
     * Gives back the write lock taken with takeWriteLock.
     */
    void releaseWriteLock()
    {
        writeUnlock();
    }

    /**
     * Build the root element of this document. Do this by looping to all the paragraphs, parts of this paragraphs till
     * a end of line is reached. So we can build a tree of paragraphs (means the root elements) whith its parts
     */
    protected AbstractElement buildRootElement()
    {
        // Holds the write lock because missing paragraphs and parts are added to the report Text
        // and empty parts are removed.
        writeLock();
        try
        {
            Element paragraphSubElements[];
            Element partSubElements[];
            BranchElement rootElement = new BranchElement( null, null );
            rootElement.addAttribute( StyleConstants.NameAttribute, HTML.Tag.HTML ); // preset root element
            int pos = 0;
            // Every Text gets at least one paragraph, and every paragraph at least one part.
            if( reportText.getParagraphCount() == 0 )
                reportText.addParagraph();
            paragraphSubElements = new ParagraphElement[reportText.getParagraphCount()];
            for( int i = 0; i < reportText.getParagraphCount(); i++ )
            {
                Paragraph paragraph = reportText.getParagraph( i );
                ParagraphElement paragraphElement = new ParagraphElement( this, rootElement, paragraph );
                paragraphSubElements[i] = paragraphElement;
                if( paragraph.getPartCount() == 0 )
                    paragraph.addTextPart( "" );
                // Empty parts are removed while more than one part remains. The index steps back
                // so the part that moved into the freed slot is checked too.
                for( int i2 = 0; i2 < paragraph.getPartCount() && paragraph.getPartCount() > 1; i2++ )
                {
                    if( TextUtils.lengthOf( (AbstractFontElement)paragraph.getPart( i2 ) ) == 0 )
                    {
                        paragraph.removePart( i2 );
                        i2--;
                    }
                }
                // One extra slot holds the paragraph's line break element, which takes one
                // character. For example, paragraphs "ab" and "c" give part 0-2, break 2-3, part
                // 3-4, break 4-5.
                partSubElements = new Element[paragraph.getPartCount() + 1];
                for( int i2 = 0; i2 < paragraph.getPartCount(); i2++ )
                {
                    AbstractFontElement part = (AbstractFontElement)paragraph.getPart( i2 );
                    FontElement partElement = new FontElement( this, paragraphElement, part, pos );
                    partSubElements[i2] = partElement;
                    pos = partElement.getEndOffset();
                }
                partSubElements[partSubElements.length - 1] = new LineBreakElement( this, paragraphElement, pos++ );
                paragraphElement.replace( 0, 0, partSubElements );
            }
            rootElement.replace( 0, 0, paragraphSubElements );
            return rootElement;
        }
        finally
        {
            writeUnlock();
        }
    }

    /** {@inheritDoc} */
    @Override
    public Element getDefaultRootElement()
    {
        return rootElement;
    }

    /** {@inheritDoc} */
    @Override
    public Element getParagraphElement( int pos )
    {
        Element defaultRoot = getDefaultRootElement();
        // Without child paragraphs, or for a negative index, the root itself is returned.
        if( defaultRoot != null && defaultRoot.getElementCount() > 0 )
        {
            int index = defaultRoot.getElementIndex( pos );
            if( index >= 0 )
                return defaultRoot.getElement( index );
        }
        return defaultRoot;
    }

    /**
     * @param pos the position in the document
     * @return the leaf element at the position
     */
    public Element findLeafElement( int pos )
    {
        Element parent = null;
        Element current = getDefaultRootElement();
        // Descends by position until a leaf, which is a part or a line break element.
        while( !current.isLeaf() )
        {
            parent = current;
            int index = parent.getElementIndex( pos );
            current = parent.getElement( index );
        }
        return current;
    }

    /**
     * Collect all elements which end at pos. They must be shift after adding a character at pos.
     */
    ArrayList<Element> collectElementsEndingAt( int pos )
    {
        // Walks back from the element at pos, across paragraphs, and collects every element whose
        // end is pos. Several can qualify, such as empty parts and a preceding line break. It
        // stops at the first element that ends before pos.
        int row = rootElement.getElementIndex( pos );
        ArrayList<Element> elements = new ArrayList<Element>();
        while( row >= 0 )
        {
            Element paragraphElement = rootElement.getElement( row );
            int col = paragraphElement.getElementIndex( pos );
            while( col >= 0 )
            {
                Element partElement = paragraphElement.getElement( col-- );
                if( partElement.getEndOffset() == pos )
                    elements.add( partElement );
                else if( partElement.getEndOffset() < pos )
                    return elements;
            }
            row--;
        }
        return elements;
    }

    @Override
    @SuppressWarnings( "rawtypes" )
    protected void removeUpdate( DefaultDocumentEvent chng )
    {
        int offset = chng.getOffset(); // position to start removeUpdate
        int removeNumber = chng.getLength(); // characters to remove
        // A removal across paragraph ends fires each join as a change of its own with the edits before it, and the
        // edits after the last join as one more, since an event hands the views only one change of the root.
        DefaultDocumentEvent edits = getParagraphElement( offset ) == getParagraphElement( offset + removeNumber ) ? chng : new DefaultDocumentEvent( offset, 1, DocumentEvent.EventType.CHANGE );
        while( true )
        {
            int endOffset = 0; // start position
            AbstractFontElement lastRemovedPart = null; // keep first removed part
            int removeCount = 0; // number of removed parts
            boolean removeAReportParagraph = false; // after removing a paragraph the parts must be searched again
            // endOffset is the start of the current entry. Once characters are cut from an entry,
            // later entries are measured in the already shortened coordinates, so offset itself
            // never moves.
            for( com.inet.report.Element element : TextUtils.flattenParts( reportText ) )
            {
                // search all elements for offset to start
                String text = TextUtils.textOf( element );
                // An entry covers [endOffset, newStartOffset). It is affected only if it ends
                // after offset, so entries that end exactly at offset, such as empty parts, are
                // skipped.
                int newStartOffset = endOffset + text.length();
                if( newStartOffset > offset )
                {
                    int indexInElement = offset - endOffset; // relative position of remove position
                    int indexToRemove = Math.min( indexInElement + removeNumber, text.length() ); // end position of remove position
                    int removedCharacter = indexToRemove - indexInElement; // count of removed characters in this part
                    String newString = text.substring( 0, indexInElement ) + // substring before character to remove
                        text.substring( indexToRemove ); // substring after remove character
                    if( element instanceof TextPart ) // set new text in the TextPart's content
                    {
                        TextPart part = (TextPart)element;
                        // An emptied text part is deleted only while its paragraph keeps another
                        // part. The last part stays in place with empty text.
                        if( newString.length() == 0 && part.getParentParagraph().getPartCount() > 1 ) // all characters of the TextPart removed -> delete in text later
                        {
                            // Consecutive emptied parts form one run that starts at
                            // lastRemovedPart and holds removeCount parts. They are removed with a
                            // single edit when the run ends.
                            if( lastRemovedPart == null )
                            {
                                lastRemovedPart = part;
                                removeCount = 0;
                            }
                            removeCount++; // remember the Textpart to remove it in the Report later.
                        }
                        else // remove some characters -> update the TextPart.
                        {
                            addRemovedPartsEdit( edits, lastRemovedPart, removeCount, offset );
                            lastRemovedPart = null;
                            replaceTextPartEdit( edits, part, newString, offset );
                        }
                    }
                    else if( element instanceof FieldPart ) // remove the FieldPart
                    {
                        // A field counts as one character, so any removal that touches it must
                        // take the whole field.
                        if( newString.length() != 0 )
                            throw new IllegalStateException();
                        if( lastRemovedPart == null )
                        {
                            lastRemovedPart = (FieldPart)element;
                            removeCount = 0;
                        }
                        removeCount++;
                    }
                    else // remove the paragraph end at offset -> join the paragraph with the next one.
                    {
                        addRemovedPartsEdit( edits, lastRemovedPart, removeCount, offset );
                        lastRemovedPart = null;
                        Paragraph paragraph = (Paragraph)element;
                        Paragraph nextParagraph = reportText.getParagraph( paragraph.indexOf() + 1 );
                        ParagraphElement localE1 = (ParagraphElement)elementMap.get( paragraph );
                        ParagraphElement localE2 = (ParagraphElement)elementMap.get( nextParagraph );
                        // Before the join, an empty first part of the next paragraph is removed.
                        // Failing that, an empty first part of this paragraph is removed at its
                        // own start offset, so the joined paragraph does not carry a leading empty
                        // part.
                        if( nextParagraph.getPartCount() > 0 )
                        {
                            AbstractFontElement afe = (AbstractFontElement)nextParagraph.getPart( 0 );
                            if( afe instanceof TextPart && ((TextPart)afe).getText().length() == 0 )
                            {
                                addRemovedPartsEdit( edits, afe, 1, offset );
                            }
                            else if( paragraph.getPartCount() > 0 )
                            {
                                afe = (AbstractFontElement)paragraph.getPart( 0 );
                                if( afe instanceof TextPart && ((TextPart)afe).getText().length() == 0 )
                                {
                                    AbstractElement fe = elementMap.get( afe );
                                    addRemovedPartsEdit( edits, afe, 1, fe.getStartOffset() );
                                }
                            }
                        }
                        ArrayList<TextDocumentContent.OffsetChange> shifts = getTextContent().shiftPositions( offset, -1, collectElementsEndingAt( offset ) );
                        edits.addEdit( new ParagraphEdit( localE1, localE2, shifts ) );
                        if( edits != chng )
                        {
                            fireChange( chng, edits, offset );
                            edits = new DefaultDocumentEvent( offset, 1, DocumentEvent.EventType.CHANGE );
                        }
                        removeAReportParagraph = true;
                    }
                    removeNumber -= removedCharacter;
                    // Lowering the entry's end by the cut characters lets the next entry start
                    // where the text now continues.
                    newStartOffset -= removedCharacter;
                }
                endOffset = newStartOffset;
                if( removeNumber > 0 )
                {
                    if( removeAReportParagraph )
                        break; // the structure has changed -> search again
                    continue; // search new position for removed character
                }
                break;
            }
            if( removeAReportParagraph && removeNumber > 0 )
                continue;
            // The paragraph is looked up before the run is removed, because afterwards the part
            // may no longer have a parent.
            Paragraph removedParagraph = null;
            if( lastRemovedPart != null )
            {
                removedParagraph = TextUtils.parentParagraphOf( lastRemovedPart );
                // A removal of all parts of the paragraph and the insert of its new empty part are fired as changes
                // of their own, since an event hands the views only one change of the paragraph.
                if( edits == chng && removeCount == removedParagraph.getPartCount() )
                    edits = new DefaultDocumentEvent( offset, 1, DocumentEvent.EventType.CHANGE );
            }
            addRemovedPartsEdit( edits, lastRemovedPart, removeCount, offset );
            if( removedParagraph != null && removedParagraph.getPartCount() == 0 )
            { // a paragraph always needs at least one part
                fireChange( chng, edits, offset );
                edits = new DefaultDocumentEvent( offset, 1, DocumentEvent.EventType.CHANGE );
                TextPart tp = removedParagraph.addTextPart( "" );
                // The new empty part inherits the formatting of the removed part, so typing there
                // keeps the old font.
                FormatFactory2.applyPropertiesToElement( lastRemovedPart, tp );
                UndoableEdit addEdit = createPartInsertEdit( removedParagraph, 0, tp, offset );
                edits.addEdit( addEdit );
            }
            if( edits != chng )
            {
                fireChange( chng, edits, offset );
            }
            return;
        }
    }

    /**
     * Fires a change of its own, with an edit that drops the cached text, and hands it to the event, so that it is
     * undone and redone with it.
     * @param chng the event of the removal
     * @param change the change to fire
     * @param offset position of the removal
     */
    private void fireChange( DefaultDocumentEvent chng, DefaultDocumentEvent change, int offset )
    {
        change.addEdit( getTextContent().remove( offset, 1 ) );
        change.end();
        fireChangedUpdate( change );
        chng.addEdit( change );
    }

    /**
     * @param e the edit to add.
     * @param lastRemovedPart last part that is removed.
     * @param removeCount number of parts.
     * @param offset position to remove
     */
    @SuppressWarnings( "unchecked" )
    private void addRemovedPartsEdit( DefaultDocumentEvent e, AbstractFontElement lastRemovedPart, int removeCount, int offset )
    {
        if( removeCount == 0 || lastRemovedPart == null )
            return;
        Element removedTextElements[] = new Element[removeCount];
        int index = lastRemovedPart.indexOf();
        ParagraphElement pe = (ParagraphElement)((FontElement)elementMap.get( lastRemovedPart )).getParentElement();
        int removeCharCount = 0;
        for( int i = 0; i < removeCount; i++ )
        {
            removedTextElements[i] = pe.getElement( i + index );
            removeCharCount += removedTextElements[i].getEndOffset() - removedTextElements[i].getStartOffset();
        }
        ArrayList<TextDocumentContent.OffsetChange> shifts = getTextContent().shiftPositions( offset, -removeCharCount, collectElementsEndingAt( offset ) );
        ParagraphMoveEdit pme = new ParagraphMoveEdit( pe, index, removedTextElements, TextUtils.EMPTY_ELEMENTS, shifts );
        e.addEdit( pme );
    }

    /**
     * insert a Text as results of copy. Means insert text in a text part and insert other parts with applied fonts to
     * the paragraph at the insert position.
     * @param offset the position to insert the text
     * @param text the text to insert at this position.
     * @throws BadLocationException Exception on position
     */
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    void insertText( int offset, Text text ) throws BadLocationException
    {
        // Pastes a copied Text at offset. Parts are moved out of the given Text into this report,
        // so the given Text is changed. Paragraph properties of the source are applied to the
        // target paragraphs.
        try
        {
            writeLock();
            LengthDocumentEvent chng = new LengthDocumentEvent( this, offset, DocumentEvent.EventType.INSERT );
            final Element element = findLeafElement( offset );
            Paragraph paragraph;
            int localOffset = offset;
            int parts = 0;
            // parts is the index in the target paragraph where the next part goes. Inside a part,
            // that part is split and insertion goes after its first half. On a line break,
            // insertion appends at the end of the paragraph.
            if( element instanceof FontElement )
            {
                FontElement fontElement = (FontElement)element;
                int startOfElement = fontElement.getStartOffset();
                AbstractFontElement text2 = fontElement.getFontElement();
                parts = text2.indexOf();
                paragraph = TextUtils.parentParagraphOf( text2 );
                if( startOfElement != offset )
                {
                    chng.addEdit( createOffsetEdit( text2, localOffset - startOfElement ) );
                    parts++;
                }
            }
            else
            {
                ParagraphElement pElement = (ParagraphElement)element.getParentElement();
                paragraph = pElement.getParagraph();
                parts = paragraph.getPartCount();
            }
            List<com.inet.report.Element> flattenParts = TextUtils.flattenParts( text );
            for( int j = 0; j < flattenParts.size(); j++ )
            {
                com.inet.report.Element allParts = flattenParts.get( j );
                if( allParts instanceof Paragraph )
                {
                    FormatFactory2.applyPropertiesToElement( allParts, paragraph );
                    // Every source paragraph end except the last becomes a split plus a "\n". The
                    // text after the last source paragraph end continues into the existing
                    // paragraph.
                    if( j != flattenParts.size() - 1 )
                    {
                        // The split is fired as a change of its own before parts are moved into the new paragraph,
                        // so that the views have a view of it.
                        DefaultDocumentEvent split = new DefaultDocumentEvent( localOffset, 1, DocumentEvent.EventType.CHANGE );
                        splitParagraphAt( split, localOffset );
                        paragraph = reportText.getParagraph( paragraph.indexOf() + 1 );
                        split.addEdit( getTextContent().insertString( localOffset, "\n" ) );
                        split.end();
                        fireChangedUpdate( split );
                        chng.addEdit( split );
                        chng.extendLength( 1 );
                        localOffset++;
                        // An empty leading part in the new paragraph stays first, and inserts go
                        // after it.
                        if( TextUtils.textOf( paragraph.getPart( 0 ) ).length() == 0 )
                            parts = 1;
                        else
                            parts = 0;
                    }
                }
                else
                {
                    AbstractFontElement part = (AbstractFontElement)allParts;
                    String partText = TextUtils.textOf( part );
                    if( partText.length() == 0 ) // remove empty parts.
                    {
                        continue;
                    }

                    boolean addContent = false;
                    // A text part is merged into the previous target text part when their font
                    // properties match and a part still follows in the paragraph. Otherwise it is
                    // moved over as a separate part.
                    if( parts > 0 && parts < paragraph.getPartCount() && part instanceof TextPart )
                    {
                        com.inet.report.Element elementAtWantedIndex = paragraph.getPart( parts - 1 );
                        if( elementAtWantedIndex instanceof TextPart )
                        {
                            TextPart tp = (TextPart)elementAtWantedIndex;
                            addContent = TextUtils.sameFontProperties( part, tp );
                            if( addContent )
                                replaceTextPartEdit( chng, tp, tp.getText() + partText, localOffset );
                        }
                    }

                    if( !addContent )
                    {
                        AbstractFontElement newPart = part;
                        Paragraph parentParagraph = TextUtils.parentParagraphOf( newPart );
                        parentParagraph.moveParts( newPart.indexOf(), paragraph, parts, 1 );
                        // Each moved part, with its content, is fired as a change of its own, as a split is, since
                        // an event hands the views only one change of the paragraph.
                        DefaultDocumentEvent partChange = new DefaultDocumentEvent( localOffset, partText.length(), DocumentEvent.EventType.CHANGE );
                        partChange.addEdit( createPartInsertEdit( paragraph, parts, newPart, localOffset ) );
                        partChange.addEdit( getTextContent().insertString( localOffset, partText ) );
                        partChange.end();
                        fireChangedUpdate( partChange );
                        chng.addEdit( partChange );
                        parts++;
                    }
                    else
                    {
                        chng.addEdit( getTextContent().insertString( localOffset, partText ) );
                    }
                    chng.extendLength( partText.length() );
                    localOffset += partText.length();
                }
            }
            chng.end();
            fireInsertUpdate( chng );
            fireUndoableEditUpdate( new UndoableEditEvent( this, chng ) );
        }
        finally
        {
            writeUnlock();
        }
    }

    /**
     * insert a field at pos
     * @param offset the position to insert the field.
     * @param field the field to insert.
     * @throws BadLocationException Exception at insert
     */
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    void insertField( int offset, Field field ) throws BadLocationException
    {
        try
        {
            writeLock();
            int startOffset = 0;
            final List<com.inet.report.Element> flattenParts = TextUtils.flattenParts( reportText );
            DefaultDocumentEvent chng = new DefaultDocumentEvent( offset, 1, DocumentEvent.EventType.INSERT );
            for( int i = 0; i < flattenParts.size(); i++ )
            {
                com.inet.report.Element localPt = flattenParts.get( i );
                int stringLength = TextUtils.textOf( localPt ).length();
                // Uses the first entry that ends at or after offset. Only a part that strictly
                // contains a nonzero offset is split.
                if( startOffset + stringLength >= offset )
                {
                    // the part must be splitted.
                    if( startOffset + stringLength > offset && offset > 0 )
                    {
                        // the element is in the text -> split it.
                        chng.addEdit( createOffsetEdit( localPt, offset - startOffset ) );
                    }
                    // A field takes one placeholder character in the content. Its edit, which drops
                    // the cached text, follows the split, whose change the views read without the field.
                    UndoableEdit addTextEdit = getTextContent().insertString( offset, "." );
                    chng.addEdit( addTextEdit );
                    UndoableEdit fe;
                    if( localPt instanceof Paragraph )
                    {
                        Paragraph paragraph = (Paragraph)localPt;
                        fe = createParagraphInsertEdit( paragraph, null, field, offset );
                    }
                    else
                    {
                        AbstractFontElement element = (AbstractFontElement)localPt;
                        Paragraph paragraph = TextUtils.parentParagraphOf( element );
                        int insertPos = localPt.indexOf();
                        // The field goes after the part when offset is above 0 or the part is
                        // empty. At offset 0 it goes before the first part.
                        if( offset > 0 || startOffset == startOffset + stringLength )
                        {
                            insertPos++;
                        }
                        FieldPart fp = paragraph.insertFieldPart( insertPos, field );
                        FieldPart tp = fp;
                        // Defaults are set first, then the neighbouring part's font properties
                        // override them.
                        DefaultPropertiesUtil.applyDefaults( tp );
                        FormatFactory2.applyPropertiesToElement( element, tp );
                        fe = createPartInsertEdit( paragraph, insertPos, tp, offset );
                    }
                    chng.addEdit( fe );
                    chng.end();
                    fireInsertUpdate( chng );
                    fireUndoableEditUpdate( new UndoableEditEvent( this, chng ) );
                    break;
                }
                startOffset += stringLength;
            }
        }
        finally
        {
            writeUnlock();
        }
    }

    @Override
    public void insertString( int offs, String str, AttributeSet a ) throws BadLocationException
    {
        // insertUpdate needs the inserted characters, which the event does not carry. The text is
        // held only for the duration of this call.
        pendingInsertText = str;
        super.insertString( offs, str, a );
        pendingInsertText = null;
    }

    @Override
    protected void insertUpdate( DefaultDocumentEvent chng, AttributeSet attr )
    {
        // Null attributes fall back to the ones stored by a zero-length applyAttributes, so a
        // format chosen at the caret applies to the next typed text.
        if( attr == null )
            attr = pendingAttributes;
        int start = chng.getOffset();
        int curOffset = start;
        int end = pendingInsertText.length() + start;
        try
        {
            // Every '\n' becomes a paragraph split and takes one character. For example, "ab\ncd"
            // inserted at 5 puts "ab" at 5, splits at 7 and puts "cd" at 8.
            do
            {
                int newline = pendingInsertText.indexOf( '\n' );
                if( newline == 0 )
                {
                    splitParagraphAt( chng, curOffset );
                    curOffset++;
                }
                else if( newline < 0 )
                {
                    insertTextAt( chng, curOffset, pendingInsertText );
                    return;
                }
                else
                {
                    insertTextAt( chng, curOffset, pendingInsertText.substring( 0, newline ) );
                    curOffset += newline;
                    splitParagraphAt( chng, curOffset );
                    curOffset++;
                }
                // A text that ends in '\n' stops here. For example, "ab\n" at 0 gives end 3, and
                // curOffset reaches 3 after the split.
                if( curOffset >= end )
                {
                    break;
                }
                pendingInsertText = pendingInsertText.substring( newline + 1 );
            }
            while( true );
        }
        finally
        {
            applyAttributesEdit( chng, chng.getOffset(), end - start, attr );
            if( pendingAttributes != null )
                pendingAttributes.removeAttributes( pendingAttributes );
            super.insertUpdate( chng, attr );
        }
    }

    /**
     * Insert the text at offset in the document
     * @param chng the document event to append the modifications
     * @param offset the current offset
     * @param text the text to insert
     */
    private void insertTextAt( DefaultDocumentEvent chng, int offset, String text )
    {
        int startOffset = 0;
        final List<com.inet.report.Element> flattenParts = TextUtils.flattenParts( reportText );
        for( int i = 0; i < flattenParts.size(); i++ )
        {
            com.inet.report.Element localPt = flattenParts.get( i );
            String str = TextUtils.textOf( localPt );
            int stringLength = str.length();
            // Uses the first entry that ends at or after offset, so text typed at the end of a
            // text part joins that part rather than the next one.
            if( startOffset + stringLength >= offset )
            {
                if( localPt instanceof TextPart )
                {
                    // Splices the new text into the part at the offset relative to the part's
                    // start.
                    String partLength = str.substring( 0, offset - startOffset ) + text + str.substring( offset - startOffset );
                    replaceTextPartEdit( chng, (TextPart)localPt, partLength, offset );
                    break;
                }
                else if( localPt instanceof FieldPart )
                {
                    // A field cannot hold text. The text goes in front of the text part that
                    // textPartAfter returns, or else into a new text part after the field (before
                    // it at offset 0) with the field's font.
                    TextPart tp = TextUtils.textPartAfter( flattenParts, i );
                    if( tp != null )
                    {
                        replaceTextPartEdit( chng, tp, text + tp.getText(), offset );
                        return;
                    }
                    else
                    {
                        Paragraph paragraph = TextUtils.parentParagraphOf( (AbstractFontElement)localPt );
                        int index = localPt.indexOf();
                        if( offset > 0 )
                            index++;
                        tp = paragraph.insertTextPart( index, text );
                        FormatFactory2.applyPropertiesToElement( localPt, tp );
                        chng.addEdit( createPartInsertEdit( paragraph, index, tp, offset ) );
                        return;
                    }
                }
                else
                {
                    // Reaching a paragraph end: where textPartAfter finds a text part, the text is
                    // prepended to it and no new part is created.
                    if( offset > 0 )
                    {
                        TextPart tp = TextUtils.textPartAfter( flattenParts, i );
                        if( tp != null )
                        {
                            // don't create a new paragraph. Add text to first part.
                            replaceTextPartEdit( chng, tp, text + tp.getText(), offset );
                            return;
                        }
                    }
                    Paragraph p = (Paragraph)localPt;
                    chng.addEdit( createParagraphInsertEdit( p, text, null, offset ) );
                    break;
                }
            }
            startOffset += stringLength;
        }
    }

    /**
     * split the paragraph at pos
     * @param chng document change event
     * @param offset position to split
     */
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private void splitParagraphAt( DefaultDocumentEvent chng, int offset )
    {
        // If offset falls inside a part, the part is split first, so the paragraph can be divided
        // exactly at a part boundary.
        Element element = findLeafElement( offset );
        PartElement partElement = (PartElement)element;
        if( partElement.getStartOffset() != offset )
        {
            chng.addEdit( new TextSplitEdit( (FontElement)partElement, offset - partElement.getStartOffset() ) );
            partElement = (PartElement)findLeafElement( offset );
        }
        ParagraphElement paragraphToSplit = (ParagraphElement)partElement.getParentElement();

        final ArrayList<Element> elementsEndingAt = collectElementsEndingAt( offset );
        // The new line break takes one character, so positions from offset on move by 1.
        ArrayList<TextDocumentContent.OffsetChange> newPositions = getTextContent().shiftPositions( offset, 1, elementsEndingAt );
        int splittParagraphIndex = paragraphToSplit.getIndex( partElement );
        chng.addEdit( new ParagraphEdit( paragraphToSplit, splittParagraphIndex, newPositions ) );

        PartElement partElementAfterSplit = (PartElement)findLeafElement( offset + 1 );
        ParagraphElement paragraphElement = (ParagraphElement)partElementAfterSplit.getParentElement();
        com.inet.report.Paragraph orginalParagraph = paragraphToSplit.getParagraph();
        com.inet.report.Paragraph newParagraph = paragraphElement.getParagraph();
        TextPart emptyTextPartToInsert;
        // A paragraph element with one child holds only its line break. Each side of the split
        // must keep a report part, so an empty text part is added to whichever side is bare. In
        // the new paragraph it starts at offset + 1, after the break, and copies the original's
        // last part; in the original it copies the new paragraph's first part.
        if( paragraphElement.getElementCount() == 1 )
        {
            // a paragraph end is inserted in a empty paragraph -> create a empty text part to insert it in the report
            // model.
            emptyTextPartToInsert = newParagraph.insertTextPart( 0, "" );
            if( orginalParagraph.getPartCount() > 0 )
            {
                // inherit the properties.
                FormatFactory2.applyPropertiesToElement( orginalParagraph.getPart( orginalParagraph.getPartCount() - 1 ), emptyTextPartToInsert );
            }
            chng.addEdit( createPartInsertEdit( newParagraph, 0, emptyTextPartToInsert, offset + 1 ) );
        }
        else if( paragraphToSplit.getElementCount() == 1 )
        {
            // a paragraph end is inserted in a empty paragraph -> create a empty text part to insert it in the report
            // model.
            emptyTextPartToInsert = orginalParagraph.insertTextPart( 0, "" );
            if( newParagraph.getPartCount() > 0 )
            {
                // inherit the properties.
                FormatFactory2.applyPropertiesToElement( newParagraph.getPart( 0 ), emptyTextPartToInsert );
            }
            chng.addEdit( createPartInsertEdit( orginalParagraph, 0, emptyTextPartToInsert, offset ) );
        }
    }

    private void replaceTextPartEdit( DefaultDocumentEvent chng, TextPart localPt, String newText, int offset )
    {
        AbstractElement fontElement = elementMap.get( localPt );
        // A part that is empty before or after the change also gets an element edit that lists it as removed and
        // re-added at its own index, before the text change: the views hold no view of an empty part in a row, so a
        // text that fills it, also on undo of the removal that emptied it, needs a new view of it.
        if( localPt.getText().length() == 0 || newText.length() == 0 )
        {
            chng.addEdit( new ElementEdit( fontElement.getParentElement(), localPt.indexOf(), new Element[] { fontElement }, new Element[] { fontElement } ) );
        }
        @SuppressWarnings( "unchecked" )
        TextSetEdit edit = new TextSetEdit( getTextContent(), fontElement, localPt, newText, offset );
        chng.addEdit( edit );
    }

    /**
     * @return the edit that inserts a new text part or field part. The new part gets the properties of the first
     *         non-empty part of the next paragraph or of the last part of the given paragraph.
     */
    @SuppressWarnings( { "unchecked" } )
    private UndoableEdit createParagraphInsertEdit( Paragraph paragraph, String newText, Field field, int offset )
    {
        int paragraphIndex = paragraph.indexOf();
        com.inet.report.Element partToCopy = null;
        AbstractFontElement part;
        // Outside the last paragraph, and with a nonzero offset, the new part goes into the next
        // paragraph before its first non-empty part and copies that part's properties. If all its
        // parts are empty, the new part goes at the end and copies the last of them.
        if( paragraphIndex < reportText.getParagraphCount() - 1 && offset != 0 )
        {
            paragraph = reportText.getParagraph( paragraphIndex + 1 );
            paragraphIndex = 0;
            while( paragraph.getPartCount() > paragraphIndex )
            {
                partToCopy = paragraph.getPart( paragraphIndex );
                if( TextUtils.lengthOf( (AbstractFontElement)partToCopy ) != 0 )
                    break;
                paragraphIndex++;
            }
        }
        else
        {
            // Otherwise the part is appended to this paragraph and copies its last part, if any.
            paragraphIndex = paragraph.getPartCount();
            if( paragraphIndex > 0 )
            {
                partToCopy = paragraph.getPart( paragraphIndex - 1 );
            }
        }

        if( newText != null )
            part = paragraph.insertTextPart( paragraphIndex, newText );
        else
        {
            part = paragraph.insertFieldPart( paragraphIndex, field );
            DefaultPropertiesUtil.applyDefaults( part );
        }
        if( partToCopy != null )
            FormatFactory2.applyPropertiesToElement( partToCopy, part );
        return createPartInsertEdit( paragraph, paragraphIndex, part, offset );
    }

    @SuppressWarnings( "unchecked" )
    private UndoableEdit createPartInsertEdit( Paragraph paragraph, int index, AbstractFontElement part, int offset )
    {
        ParagraphElement pe = (ParagraphElement)elementMap.get( paragraph );
        // Positions from offset on move by the new part's length, and the new element starts at
        // offset. The elements ending at offset are passed to shiftPositions as well.
        int stringLength = TextUtils.lengthOf( part );

        ArrayList<Element> allElementsInParagraph = collectElementsEndingAt( offset );
        ArrayList<TextDocumentContent.OffsetChange> newPositions = getTextContent().shiftPositions( offset, stringLength, allElementsInParagraph );

        FontElement addedTextElement = new FontElement( this, pe, part, offset );
        return new ParagraphMoveEdit( pe, index, TextUtils.EMPTY_ELEMENTS, new Element[] { addedTextElement }, newPositions );
    }

    /**
     * Splits a part at an offset and fires the split as a change of its own. An event hands the views only one change
     * of an element, so a split that shares its event with another change of the paragraph would leave the views one
     * child short. The returned change, added to the caller's event, is undone and redone with it.
     * @param fontPart - the part to split
     * @param localOffset - the position
     * @return the fired change
     */
    private DefaultDocumentEvent createOffsetEdit( com.inet.report.Element fontPart, int localOffset )
    {
        try
        {
            writeLock();
            FontElement fontElement = (FontElement)elementMap.get( fontPart );
            int startOffset = fontElement.getStartOffset();
            DefaultDocumentEvent de = new DefaultDocumentEvent( startOffset, fontElement.getEndOffset() - startOffset, DocumentEvent.EventType.CHANGE );
            de.addEdit( new TextSplitEdit( fontElement, localOffset ) ); // provides a splitt at offset position
            de.end();
            fireChangedUpdate( de );
            return de;
        }
        finally
        {
            writeUnlock();
        }
    }

    /**
     * split a font part at offset and fire the change. Needed to update the document correctly.
     * @param fontPart font to split.
     * @param offset position in fontPart to split.
     */
    private void fireElementChanged( com.inet.report.Element fontPart, int offset )
    {
        // The split is fired as its own change and undo step, apart from any edit the caller
        // builds later.
        fireUndoableEditUpdate( new UndoableEditEvent( this, createOffsetEdit( fontPart, offset ) ) );
    }

    /**
     * Returns the parts in the range. Parts that overlap the borders of the range are split first.
     * @param startOffset start of the range
     * @param endOffset end of the range
     * @return the parts in the range
     */
    public AbstractFontElement[] getPartsInRange( int startOffset, int endOffset )
    {
        // Overlapping parts are split one at a time, each split fired as its own change, and the
        // scan then restarts on the fresh parts list. For example, with parts "abc","def" and
        // range 1..4, "abc" becomes "a","bc" and "def" becomes "d","ef", and the result is
        // "bc","d". Zero-length entries at startOffset are not returned.
        ArrayList<AbstractFontElement> result = new ArrayList<AbstractFontElement>();
        int localOffset = 0;
        final List<com.inet.report.Element> flattenParts = TextUtils.flattenParts( reportText );
        for( com.inet.report.Element element : flattenParts )
        {
            int length = TextUtils.textOf( element ).length();
            int afterEndPos = localOffset + length;
            if( afterEndPos > startOffset )
            {
                if( localOffset < startOffset )
                {
                    fireElementChanged( element, startOffset - localOffset );
                    return getPartsInRange( startOffset, endOffset );
                }
                if( afterEndPos > endOffset )
                {
                    if( localOffset < endOffset )
                    {
                        fireElementChanged( element, endOffset - localOffset );
                        return getPartsInRange( startOffset, endOffset );
                    }
                    break;
                }
                // Paragraph end entries are skipped.
                if( element instanceof AbstractFontElement )
                {
                    result.add( (AbstractFontElement)element );
                }
            }
            localOffset += length;
        }
        return result.toArray( new AbstractFontElement[result.size()] );
    }

    /**
     * @return the paragraph where the position is in.
     */
    public Paragraph getParagraphAt( int pos )
    {
        Element paragraphElement = getParagraphElement( pos );
        if( paragraphElement instanceof ParagraphElement )
            return ((ParagraphElement)paragraphElement).getParagraph();
        return null;
    }

    /**
     * Apply the attributes to a range of the document. With a length of 0 the attributes are also kept for the next
     * insert.
     * @param offset position to start the change of attributes
     * @param length number of characters
     * @param a the attributes to apply
     */
    public void applyAttributes( int offset, int length, AttributeSet a )
    {
        applyAttributesEdit( null, offset, length, a );
        if( length == 0 )
        {
            if( pendingAttributes == null )
                pendingAttributes = new SimpleAttributeSet();
            pendingAttributes.removeAttributes( pendingAttributes );
            pendingAttributes.addAttributes( a );
        }
    }

    /**
     * Create the edit that apply the new attributes to the global document.
     * @param e the edit to add, if necessary create one
     * @param offset position to start to change the attributes.
     * @param length number of character which attributes must be set
     * @param attributeSet the attributes to apply.
     */
    private void applyAttributesEdit( DefaultDocumentEvent e, int offset, int length, AttributeSet attributeSet )
    {
        // Null attributes and an empty SimpleAttributeSet change nothing.
        if( attributeSet == null || attributeSet instanceof SimpleAttributeSet && ((SimpleAttributeSet)attributeSet).isEmpty() )
            return;

        boolean changed = false;
        boolean isParagraphAttribute = isParagraphAttributeSet( attributeSet );
        Paragraph paragraphToSet = null;
        int endOffset = 0;
        int endPos = offset + length;
        boolean eventWasNull;
        if( e == null )
        {
            e = new DefaultDocumentEvent( offset, endPos - offset, DocumentEvent.EventType.CHANGE );
            eventWasNull = true;
        }
        else
        {
            eventWasNull = false;
        }
        try
        {
            // With no range, only the paragraph at offset is edited, and the edit is kept only if
            // it recorded a paragraph snapshot.
            if( length == 0 )
            {
                Paragraph paragraph = ((ParagraphElement)getParagraphElement( offset )).getParagraph();
                FontAttributeEdit atributeSetEdit = new FontAttributeEdit( elementMap.get( paragraph ), paragraph, null, attributeSet );
                changed = atributeSetEdit.hasParagraphSnapshot();
                if( changed )
                {
                    e.addEdit( atributeSetEdit );
                }
                return;
            }
            final List<com.inet.report.Element> flattenParts = TextUtils.flattenParts( reportText );
            for( com.inet.report.Element localPt : flattenParts )
            {
                if( endOffset > endPos )
                {
                    break;
                }
                int stringLength = TextUtils.textOf( localPt ).length();
                int startOffset = endOffset;
                endOffset += stringLength;
                // Entries ending at or before offset are skipped, except a zero-length entry that
                // starts exactly at offset.
                if( endOffset <= offset && startOffset != offset )
                {
                    continue; // the element is before the range
                }
                // Paragraph attributes are applied once per paragraph touched by the range,
                // without splitting parts.
                if( isParagraphAttribute )
                {
                    if( localPt instanceof AbstractFontElement )
                    {
                        AbstractFontElement fe = (AbstractFontElement)localPt;
                        Paragraph paragraph = TextUtils.parentParagraphOf( fe );
                        if( paragraph != paragraphToSet )
                        {
                            FontAttributeEdit atributeSetEdit = new FontAttributeEdit( elementMap.get( paragraph ), paragraph, fe, attributeSet );
                            changed |= atributeSetEdit.hasParagraphSnapshot();
                            paragraphToSet = paragraph;
                            e.addEdit( atributeSetEdit );
                        }
                    }
                    continue;
                }
                // A part that overlaps the start or end of the range is split, and the method
                // recurses with the same event. The nested call then sees a non-null event, so
                // only the outermost call fires it.
                if( startOffset < offset )
                {
                    e.addEdit( createOffsetEdit( localPt, offset - startOffset ) );
                    applyAttributesEdit( e, offset, length, attributeSet );
                    return;
                }
                if( endOffset > endPos )
                {
                    if( startOffset < endPos )
                    {
                        e.addEdit( createOffsetEdit( localPt, endPos - startOffset ) );
                        applyAttributesEdit( e, offset, length, attributeSet );
                    }
                    return;
                }
                if( localPt instanceof AbstractFontElement )
                {
                    AbstractFontElement fe = (AbstractFontElement)localPt;
                    Paragraph paragraph = TextUtils.parentParagraphOf( fe );
                    FontAttributeEdit atributeSetEdit = new FontAttributeEdit( elementMap.get( paragraph ), paragraph, fe, attributeSet );
                    changed |= atributeSetEdit.hasParagraphSnapshot();
                    e.addEdit( atributeSetEdit );
                }
            }
        }
        finally
        {
            // Only an event created here is fired, and with zero length only when a paragraph
            // snapshot changed.
            if( eventWasNull && (length > 0 || changed) )
            {
                e.end();
                fireChangedUpdate( e );
                fireUndoableEditUpdate( new UndoableEditEvent( this, e ) );
            }
        }
    }

    /**
     * @param attributeSet attributes to check
     * @return true if all attributes of the set are paragraph constants
     */
    private boolean isParagraphAttributeSet( AttributeSet attributeSet )
    {
        // An empty set yields true.
        Enumeration<?> attributeNames = attributeSet.getAttributeNames();
        while( attributeNames.hasMoreElements() )
        {
            Object attributeName = attributeNames.nextElement();
            if( !(attributeName instanceof StyleConstants.ParagraphConstants) )
                return false;
        }
        return true;
    }

    /**
     * Returns an set with attributes on the text range from offset to offset+length.
     */
    public SimpleAttributeSet getAttributesAt( int offset, int length )
    {
        SimpleAttributeSet result = null;
        int startOffset = 0;
        final List<com.inet.report.Element> flattenParts = TextUtils.flattenParts( reportText );
        for( com.inet.report.Element localPt : flattenParts )
        {
            int elementLength = TextUtils.textOf( localPt ).length();
            int endOffset = startOffset + elementLength;
            // With zero length, the part that ends exactly at offset also counts, so the caret
            // reports the formatting of the text before it.
            if( endOffset > offset || (length == 0 && endOffset == offset) )
            {
                SimpleAttributeSet attributeSet = new SimpleAttributeSet();
                Paragraph p = null;
                if( localPt instanceof TextPart )
                {
                    p = ((TextPart)localPt).getParentParagraph();
                }
                else if( localPt instanceof FieldPart )
                {
                    p = ((FieldPart)localPt).getParentParagraph();
                }
                else if( localPt instanceof Paragraph )
                {
                    startOffset = endOffset;
                    continue;
                }
                if( p != null )
                {
                    // The paragraph's horizontal alignment minus one is used as the StyleConstants
                    // alignment.
                    StyleConstants.setAlignment( attributeSet, p.getHorAlign() - 1 );
                }
                if( localPt instanceof AbstractFontElement )
                {
                    AbstractFontElement part = (AbstractFontElement)localPt;
                    StyleConstants.setFontFamily( attributeSet, part.getFontName() );
                    int fontSizeTwips = part.getFontSizeTwips();
                    // The exact twips are kept because the point size below is rounded down. For
                    // example, 155 twips give size 10.
                    attributeSet.addAttribute( "FontStyleTwips", new Integer( fontSizeTwips ) );
                    StyleConstants.setFontSize( attributeSet, fontSizeTwips / 15 );
                    StyleConstants.setUnderline( attributeSet, part.isUnderline() );
                    StyleConstants.setStrikeThrough( attributeSet, part.isStrikeout() );
                    StyleConstants.setItalic( attributeSet, part.isItalic() );
                    StyleConstants.setBold( attributeSet, part.isBold() );
                    StyleConstants.setForeground( attributeSet, ColorUtils.toJavaColor( part.getFontColor() ) );
                }
                // Later parts drop every attribute that differs from earlier ones, so the result
                // holds only values shared by the whole range. No match gives an empty set.
                if( result == null )
                {
                    result = attributeSet;
                }
                else
                {
                    AttributeSetUtil.removeDifferingAttributes( result, attributeSet );
                }
            }
            startOffset = endOffset;
            if( startOffset >= offset + length )
                break;
        }
        return result != null ? result : new SimpleAttributeSet();
    }

    /**
     * fire view root has changed.
     */
    public void fireRootChanged()
    {
        // Reports the root's paragraph elements as removed and re-added, without changing the
        // structure.
        DefaultDocumentEvent e = new DefaultDocumentEvent( 0, getLength(), DocumentEvent.EventType.CHANGE );
        int start = rootElement.getElementIndex( 0 );
        int end = rootElement.getElementIndex( getLength() );
        Element[] removedAll = ElementUtils.getChildren( rootElement, start, end - start );
        e.addEdit( new ElementEdit( rootElement, start, removedAll, removedAll ) );
        e.end();
        fireChangedUpdate( e );
    }

    /**
     * save the map between document elements and report components
     */
    void mapElement( com.inet.report.Element element, AbstractElement abstractElement )
    {
        // A null document element removes the mapping. The edits look up document elements here,
        // so each report element must be mapped while it is in the document.
        if( abstractElement == null )
        {
            elementMap.remove( element );
        }
        else
        {
            elementMap.put( element, abstractElement );
        }
    }

    @Override
    public com.inet.html.css.StyleResolver getStyleResolver()
    {
        return styleResolver;
    }

    @Override
    public int getSiteCount()
    {
        return 0;
    }

    @Override
    public int getRevision()
    {
        return 0;
    }

    @Override
    public boolean readStylesOfVirtualTags()
    {
        return true;
    }

    @Override
    public BranchElement createAnnonymousElement( Element parent )
    {
        // This document never creates anonymous elements. Callers get an
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
}
