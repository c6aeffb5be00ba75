/*
 * Stand-in for the report engine's element with font settings: keeps the font name, size, color and style.
 */
package com.inet.report;

import java.awt.Font;

/**
 * An element with font settings.
 */
public abstract class AbstractFontElement extends Element implements FontProperties
{
    private String fontName = "Arial";
    private int fontSizeTwips = 200;
    private int fontColor;
    private boolean underline;
    private boolean strikeout;

    @Override
    public String getFontName()
    {
        return fontName;
    }

    @Override
    public void setFontName( String fontName )
    {
        this.fontName = fontName;
    }

    @Override
    public FormulaField getFontNameFormula()
    {
        return formula( "font name" );
    }

    @Override
    public void setFontNameFormula( FormulaField fontNameFormula )
    {
        setFormula( "font name", fontNameFormula );
    }

    @Override
    public int getFontSizeTwips()
    {
        return fontSizeTwips;
    }

    @Override
    public void setFontSizeTwips( int fontSizeTwips )
    {
        this.fontSizeTwips = fontSizeTwips;
    }

    @Override
    public FormulaField getFontSizeFormula()
    {
        return formula( "font size" );
    }

    @Override
    public void setFontSizeFormula( FormulaField fontSizeFormula )
    {
        setFormula( "font size", fontSizeFormula );
    }

    @Override
    public int getFontColor()
    {
        return fontColor;
    }

    @Override
    public void setFontColor( int fontColor )
    {
        this.fontColor = fontColor;
    }

    @Override
    public FormulaField getFontColorFormula()
    {
        return formula( "font color" );
    }

    @Override
    public void setFontColorFormula( FormulaField fontColorFormula )
    {
        setFormula( "font color", fontColorFormula );
    }

    @Override
    public FormulaField getFontStyleFormula()
    {
        return formula( "font style" );
    }

    @Override
    public void setFontStyleFormula( FormulaField fontStyleFormula )
    {
        setFormula( "font style", fontStyleFormula );
    }

    @Override
    public boolean isUnderline()
    {
        return underline;
    }

    @Override
    public void setUnderline( boolean underline )
    {
        this.underline = underline;
    }

    @Override
    public FormulaField getUnderlineFormula()
    {
        return formula( "underline" );
    }

    @Override
    public void setUnderlineFormula( FormulaField underlineFormula )
    {
        setFormula( "underline", underlineFormula );
    }

    @Override
    public boolean isStrikeout()
    {
        return strikeout;
    }

    @Override
    public void setStrikeout( boolean strikeout )
    {
        this.strikeout = strikeout;
    }

    @Override
    public FormulaField getStrikeoutFormula()
    {
        return formula( "strikeout" );
    }

    @Override
    public void setStrikeoutFormula( FormulaField strikeoutFormula )
    {
        setFormula( "strikeout", strikeoutFormula );
    }

    private int fontStyle;

    /**
     * Creates a font element.
     * @param type the type code of the element
     */
    AbstractFontElement( int type )
    {
        super( type );
    }

    /**
     * Returns the font size in points.
     * @return the font size
     */
    public int getFontSize()
    {
        return fontSizeTwips / 20;
    }

    /**
     * Sets the font size in points.
     * @param fontSize the font size
     */
    public void setFontSize( int fontSize )
    {
        this.fontSizeTwips = fontSize * 20;
    }

    @Override
    public int getFontStyle()
    {
        return fontStyle;
    }

    /**
     * Whether the font is bold.
     * @return true if bold
     */
    public boolean isBold()
    {
        return ( fontStyle & Font.BOLD ) != 0;
    }

    @Override
    public void setBold( boolean bold )
    {
        fontStyle = bold ? fontStyle | Font.BOLD : fontStyle & ~Font.BOLD;
    }

    /**
     * Whether the font is italic.
     * @return true if italic
     */
    public boolean isItalic()
    {
        return ( fontStyle & Font.ITALIC ) != 0;
    }

    @Override
    public void setItalic( boolean italic )
    {
        fontStyle = italic ? fontStyle | Font.ITALIC : fontStyle & ~Font.ITALIC;
    }
}
