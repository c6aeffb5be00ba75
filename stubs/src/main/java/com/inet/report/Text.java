/*
 * Stand-in for the report engine's text element: keeps its paragraphs; renders nothing.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A text element. Its paragraphs hold text parts and field parts.
 */
public class Text extends Element implements TextProperties
{
    private List<Paragraph> paragraphs = new ArrayList<>();

    /**
     * Creates a text element.
     */
    Text()
    {
        super( 35 );
    }

    @Override
    public List<Paragraph> getSubComponents()
    {
        return paragraphs;
    }

    @Override
    Text duplicate()
    {
        Text copy = (Text)super.duplicate();
        copy.paragraphs = new ArrayList<>();
        for( Paragraph paragraph : paragraphs )
        {
            Paragraph p = paragraph.duplicate();
            p.attach( copy, copy.engine );
            copy.paragraphs.add( p );
        }
        return copy;
    }

    /**
     * Adds an empty paragraph at the end.
     * @return the paragraph
     */
    public Paragraph addParagraph()
    {
        return insertParagraph( paragraphs.size() );
    }

    /**
     * Inserts an empty paragraph.
     * @param index the position
     * @return the paragraph
     */
    public Paragraph insertParagraph( int index )
    {
        Paragraph paragraph = new Paragraph();
        paragraph.attach( this, engine );
        paragraphs.add( index, paragraph );
        return paragraph;
    }

    /**
     * Returns the count of paragraphs.
     * @return the count
     */
    public int getParagraphCount()
    {
        return paragraphs.size();
    }

    /**
     * Returns a paragraph.
     * @param index the position
     * @return the paragraph
     */
    public Paragraph getParagraph( int index )
    {
        return paragraphs.get( index );
    }

    /**
     * Removes a paragraph.
     * @param index the position
     */
    public void removeParagraph( int index )
    {
        paragraphs.remove( index ).parent = null;
    }
}
