/*
 * Stand-in for the report engine's field part: the value of a field inside a paragraph of a text element.
 */
package com.inet.report;

/**
 * A field inside a paragraph of a text element.
 */
public class FieldPart extends AbstractValueElement
{
    /**
     * Creates a field part.
     */
    FieldPart()
    {
        super( 60 );
    }

    /**
     * Returns the paragraph that holds this part.
     * @return the paragraph
     */
    public Paragraph getParentParagraph()
    {
        return (Paragraph)parent;
    }
}
