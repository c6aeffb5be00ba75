/*
 * Base leaf element for paragraph parts whose parent can be reassigned after construction, so
 * splits and joins can move parts between paragraph elements.
 */
package com.inet.designer.editor.text;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

/**
 * A leaf element for a Part.
 *
 */
abstract class PartElement extends AbstractDocument.LeafElement
{

    private ParagraphElement parent;

    PartElement( TextDocumentAdapter document, ParagraphElement parent, AttributeSet attrs, int startOffset,
                 int endOffset )
    {
        document.super( parent, attrs, startOffset, endOffset );
        setParent( parent );
    }

    @Override
    public Element getParentElement()
    {
        return parent;
    }

    public void setParent( ParagraphElement parent )
    {
        this.parent = parent;
    }

}
