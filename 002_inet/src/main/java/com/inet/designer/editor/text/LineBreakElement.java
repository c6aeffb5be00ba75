/*
 * Represents the break that ends a paragraph as a one-character leaf element. For attributes it
 * does not define, it falls back to its preceding sibling, so the break takes the formatting of
 * the part before it. Every instance gets the same static attribute set, which marks it as content
 * with a CR flag.
 */
package com.inet.designer.editor.text;

import com.inet.html.css.HTML;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A leaf element that marks the end of a paragraph. Attributes it does not define
 * are taken from the element before it.
 *
 */
class LineBreakElement extends PartElement
{
    private static final SimpleAttributeSet breakAttributes = new SimpleAttributeSet();

    static
    {
        breakAttributes.addAttribute( StyleConstants.NameAttribute, HTML.Tag.CONTENT );
        breakAttributes.addAttribute( "CR", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    LineBreakElement( TextDocumentAdapter document, ParagraphElement parent, int startOffset )
    {
        // The element always spans exactly one character, from startOffset to startOffset + 1.
        super( document, parent, breakAttributes, startOffset, startOffset + 1 );
    }

    private PartElement previousElement()
    {
        // Returns null when the break is the first child, leaving nothing to inherit from.
        ParagraphElement paragraphElement = (ParagraphElement)getParentElement();
        int index = paragraphElement.getIndex( this );
        if( index > 0 )
        {
            return (PartElement)paragraphElement.getElement( index - 1 );
        }
        return null;
    }

    @Override
    public boolean isDefined( Object attrName )
    {
        // The element's own attributes win; the previous part is consulted only for names not
        // defined here.
        if( super.isDefined( attrName ) )
        {
            return true;
        }

        PartElement previousElement = previousElement();
        if( previousElement != null )
        {
            return previousElement.isDefined( attrName );
        }

        return false;
    }

    @Override
    public Object getAttribute( Object key )
    {
        // Only a null value triggers the fallback to the preceding part's attribute.
        Object value = super.getAttribute( key );
        if( value != null )
        {
            return value;
        }

        PartElement previousElement = previousElement();
        if( previousElement != null )
        {
            return previousElement.getAttribute( key );
        }

        return null;
    }
}
