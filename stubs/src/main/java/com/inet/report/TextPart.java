/*
 * Stand-in for the report engine's text part: a piece of plain text with its own font inside a paragraph.
 */
package com.inet.report;

/**
 * A piece of plain text inside a paragraph of a text element.
 */
public class TextPart extends AbstractFontElement
{
    private String text;

    /**
     * Creates a text part.
     * @param text the text
     */
    TextPart( String text )
    {
        super( 59 );
        this.text = text;
    }

    /**
     * Returns the text.
     * @return the text
     */
    public String getText()
    {
        return text;
    }

    /**
     * Sets the text.
     * @param text the text
     */
    public void setText( String text )
    {
        this.text = text;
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
