/*
 * Stand-in for the report engine's interface of the font properties of an element.
 */
package com.inet.report;

/**
 * The font properties of an element.
 */
public interface FontProperties
{
    /**
     * Returns the font name.
     * @return the font name
     */
    String getFontName();

    /**
     * Sets the font name.
     * @param fontName the font name
     */
    void setFontName( String fontName );

    /**
     * Returns the formula of the font name.
     * @return the formula of the font name
     */
    FormulaField getFontNameFormula();

    /**
     * Sets the formula of the font name.
     * @param fontNameFormula the formula of the font name
     */
    void setFontNameFormula( FormulaField fontNameFormula );

    /**
     * Returns the font size in twips.
     * @return the font size in twips
     */
    int getFontSizeTwips();

    /**
     * Sets the font size in twips.
     * @param fontSizeTwips the font size in twips
     */
    void setFontSizeTwips( int fontSizeTwips );

    /**
     * Returns the formula of the font size.
     * @return the formula of the font size
     */
    FormulaField getFontSizeFormula();

    /**
     * Sets the formula of the font size.
     * @param fontSizeFormula the formula of the font size
     */
    void setFontSizeFormula( FormulaField fontSizeFormula );

    /**
     * Returns the font color.
     * @return the font color
     */
    int getFontColor();

    /**
     * Sets the font color.
     * @param fontColor the font color
     */
    void setFontColor( int fontColor );

    /**
     * Returns the formula of the font color.
     * @return the formula of the font color
     */
    FormulaField getFontColorFormula();

    /**
     * Sets the formula of the font color.
     * @param fontColorFormula the formula of the font color
     */
    void setFontColorFormula( FormulaField fontColorFormula );

    /**
     * Returns the formula of the font style.
     * @return the formula of the font style
     */
    FormulaField getFontStyleFormula();

    /**
     * Sets the formula of the font style.
     * @param fontStyleFormula the formula of the font style
     */
    void setFontStyleFormula( FormulaField fontStyleFormula );

    /**
     * Returns the underline flag.
     * @return the underline flag
     */
    boolean isUnderline();

    /**
     * Sets the underline flag.
     * @param underline the underline flag
     */
    void setUnderline( boolean underline );

    /**
     * Returns the formula of the underline.
     * @return the formula of the underline
     */
    FormulaField getUnderlineFormula();

    /**
     * Sets the formula of the underline.
     * @param underlineFormula the formula of the underline
     */
    void setUnderlineFormula( FormulaField underlineFormula );

    /**
     * Returns the strikeout flag.
     * @return the strikeout flag
     */
    boolean isStrikeout();

    /**
     * Sets the strikeout flag.
     * @param strikeout the strikeout flag
     */
    void setStrikeout( boolean strikeout );

    /**
     * Returns the formula of the strikeout.
     * @return the formula of the strikeout
     */
    FormulaField getStrikeoutFormula();

    /**
     * Sets the formula of the strikeout.
     * @param strikeoutFormula the formula of the strikeout
     */
    void setStrikeoutFormula( FormulaField strikeoutFormula );

    /**
     * Returns the font style as bits of {@link java.awt.Font#BOLD} and {@link java.awt.Font#ITALIC}.
     * @return the font style
     */
    int getFontStyle();

    /**
     * Sets whether the font is bold.
     * @param bold true for bold
     */
    void setBold( boolean bold );

    /**
     * Sets whether the font is italic.
     * @param italic true for italic
     */
    void setItalic( boolean italic );
}
