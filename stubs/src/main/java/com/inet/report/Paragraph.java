/*
 * Stand-in for the report engine's paragraph of a text element: keeps its text parts and field parts.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A paragraph of a text element. Its parts are text parts and field parts.
 */
public class Paragraph extends Element implements ParagraphProperties
{
    private static final long serialVersionUID = 8065985279326097155L;

    private List<Element> parts = new ArrayList<>();

    private int firstLineIndent;

    private int leftIndent;

    private int rightIndent;

    private double lineSpacingAbsolute;

    private double lineSpacingRelative = 1;

    /**
     * Creates a paragraph.
     */
    Paragraph()
    {
        super( 58 );
    }

    /**
     * Returns the text element that holds this paragraph.
     * @return the text
     */
    public Text getText()
    {
        return (Text)parent;
    }

    @Override
    public List<Element> getSubComponents()
    {
        return parts;
    }

    @Override
    Paragraph duplicate()
    {
        Paragraph copy = (Paragraph)super.duplicate();
        copy.parts = new ArrayList<>();
        for( Element part : parts )
        {
            copy.insert( copy.parts.size(), part.duplicate() );
        }
        return copy;
    }

    private <E extends Element> E insert( int index, E part )
    {
        part.attach( this, engine );
        parts.add( index, part );
        return part;
    }

    /**
     * Returns the count of parts.
     * @return the count
     */
    public int getPartCount()
    {
        return parts.size();
    }

    /**
     * Returns a part.
     * @param index the position
     * @return the text part or field part
     */
    public Element getPart( int index )
    {
        return parts.get( index );
    }

    /**
     * Adds a text part at the end.
     * @param text the text
     * @return the part
     */
    public TextPart addTextPart( String text )
    {
        return insertTextPart( parts.size(), text );
    }

    /**
     * Inserts a text part.
     * @param index the position
     * @param text the text
     * @return the part
     */
    public TextPart insertTextPart( int index, String text )
    {
        return insert( index, new TextPart( text ) );
    }

    /**
     * Adds a field part at the end.
     * @param field the field
     * @return the part
     */
    public FieldPart addFieldPart( Field field )
    {
        return insertFieldPart( parts.size(), field );
    }

    /**
     * Inserts a field part.
     * @param index the position
     * @param field the field
     * @return the part
     */
    public FieldPart insertFieldPart( int index, Field field )
    {
        FieldPart part = insert( index, new FieldPart() );
        part.setField( field );
        return part;
    }

    /**
     * Removes a part.
     * @param index the position
     */
    public void removePart( int index )
    {
        Element part = parts.remove( index );
        part.setField( null );
        part.parent = null;
    }

    /**
     * Moves parts of this paragraph into another paragraph.
     * @param from the position of the first part in this paragraph
     * @param target the other paragraph
     * @param to the position in the other paragraph
     * @param count the count of parts
     */
    public void moveParts( int from, Paragraph target, int to, int count )
    {
        for( int i = 0; i < count; i++ )
        {
            target.insert( to + i, parts.remove( from ) );
        }
    }

    /**
     * Returns the indent of the first line.
     * @return the indent in twips
     */
    public int getFirstLineIndent()
    {
        return firstLineIndent;
    }

    /**
     * Sets the indent of the first line.
     * @param firstLineIndent the indent in twips
     */
    public void setFirstLineIndent( int firstLineIndent )
    {
        this.firstLineIndent = firstLineIndent;
    }

    /**
     * Returns the left indent.
     * @return the indent in twips
     */
    public int getLeftIndent()
    {
        return leftIndent;
    }

    /**
     * Sets the left indent.
     * @param leftIndent the indent in twips
     */
    public void setLeftIndent( int leftIndent )
    {
        this.leftIndent = leftIndent;
    }

    /**
     * Returns the right indent.
     * @return the indent in twips
     */
    public int getRightIndent()
    {
        return rightIndent;
    }

    /**
     * Sets the right indent.
     * @param rightIndent the indent in twips
     */
    public void setRightIndent( int rightIndent )
    {
        this.rightIndent = rightIndent;
    }

    /**
     * Returns the absolute line spacing.
     * @return the spacing in twips, 0 if the relative spacing applies
     */
    public double getLineSpacingAbsolute()
    {
        return lineSpacingAbsolute;
    }

    /**
     * Sets the absolute line spacing.
     * @param lineSpacingAbsolute the spacing in twips
     */
    public void setLineSpacingAbsolute( double lineSpacingAbsolute )
    {
        this.lineSpacingAbsolute = lineSpacingAbsolute;
    }

    /**
     * Returns the relative line spacing.
     * @return the factor of the normal spacing
     */
    public double getLineSpacingRelative()
    {
        return lineSpacingRelative;
    }

    /**
     * Sets the relative line spacing.
     * @param lineSpacingRelative the factor of the normal spacing
     */
    public void setLineSpacingRelative( double lineSpacingRelative )
    {
        this.lineSpacingRelative = lineSpacingRelative;
    }

    /**
     * Returns the vertical alignment of the text of this paragraph, which places the whole text.
     * @return the vertical alignment
     */
    @Override
    public int getVerAlign()
    {
        return getText().getVerAlign();
    }

    /**
     * Sets the vertical alignment of the text of this paragraph.
     * @param verAlign the vertical alignment
     */
    @Override
    public void setVerAlign( int verAlign )
    {
        getText().setVerAlign( verAlign );
    }

    /**
     * Returns the rotation of the text of this paragraph, which turns the whole text.
     * @return the text rotation in degrees
     */
    @Override
    public int getTextRotation()
    {
        return getText().getTextRotation();
    }

    /**
     * Sets the rotation of the text of this paragraph.
     * @param textRotation the text rotation in degrees
     */
    @Override
    public void setTextRotation( int textRotation )
    {
        getText().setTextRotation( textRotation );
    }

    /**
     * Returns the orientation of the glyphs of the text of this paragraph.
     * @return the orientation of the glyphs
     */
    @Override
    public int getGlyphOrientation()
    {
        return getText().getGlyphOrientation();
    }

    /**
     * Sets the orientation of the glyphs of the text of this paragraph.
     * @param glyphOrientation the orientation of the glyphs
     */
    @Override
    public void setGlyphOrientation( int glyphOrientation )
    {
        getText().setGlyphOrientation( glyphOrientation );
    }
}
