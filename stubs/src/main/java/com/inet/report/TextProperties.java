/*
 * Stand-in for the report engine's interface of the text properties of an element.
 */
package com.inet.report;

/**
 * The text properties of an element: alignment, interpretation, rotation.
 */
public interface TextProperties
{
    /**
     * Returns the vertical alignment.
     * @return the vertical alignment
     */
    int getVerAlign();

    /**
     * Sets the vertical alignment.
     * @param verAlign the vertical alignment
     */
    void setVerAlign( int verAlign );

    /**
     * Returns the formula of the ver align.
     * @return the formula of the ver align
     */
    FormulaField getVerAlignFormula();

    /**
     * Sets the formula of the ver align.
     * @param verAlignFormula the formula of the ver align
     */
    void setVerAlignFormula( FormulaField verAlignFormula );

    /**
     * Returns the interpretation of the text, e.g. 0 plain text, 2 HTML, 3 advanced HTML.
     * @return the interpretation of the text, e.g. 0 plain text, 2 HTML, 3 advanced HTML
     */
    int getTextInterpretation();

    /**
     * Sets the interpretation of the text, e.g. 0 plain text, 2 HTML, 3 advanced HTML.
     * @param textInterpretation the interpretation of the text, e.g. 0 plain text, 2 HTML, 3 advanced HTML
     */
    void setTextInterpretation( int textInterpretation );

    /**
     * Returns the formula of the text interpretation.
     * @return the formula of the text interpretation
     */
    FormulaField getTextInterpretationFormula();

    /**
     * Sets the formula of the text interpretation.
     * @param textInterpretationFormula the formula of the text interpretation
     */
    void setTextInterpretationFormula( FormulaField textInterpretationFormula );

    /**
     * Returns the language of the digits.
     * @return the language of the digits
     */
    int getNumeralLanguage();

    /**
     * Sets the language of the digits.
     * @param numeralLanguage the language of the digits
     */
    void setNumeralLanguage( int numeralLanguage );

    /**
     * Returns the formula of the manual format.
     * @return the formula of the manual format
     */
    FormulaField getManualFormatFormula();

    /**
     * Sets the formula of the manual format.
     * @param manualFormatFormula the formula of the manual format
     */
    void setManualFormatFormula( FormulaField manualFormatFormula );

    /**
     * Returns the text rotation in degrees.
     * @return the text rotation in degrees
     */
    int getTextRotation();

    /**
     * Sets the text rotation in degrees.
     * @param textRotation the text rotation in degrees
     */
    void setTextRotation( int textRotation );

    /**
     * Returns the formula of the text rotation.
     * @return the formula of the text rotation
     */
    FormulaField getTextRotationFormula();

    /**
     * Sets the formula of the text rotation.
     * @param textRotationFormula the formula of the text rotation
     */
    void setTextRotationFormula( FormulaField textRotationFormula );

    /**
     * Returns the orientation of the glyphs.
     * @return the orientation of the glyphs
     */
    int getGlyphOrientation();

    /**
     * Sets the orientation of the glyphs.
     * @param glyphOrientation the orientation of the glyphs
     */
    void setGlyphOrientation( int glyphOrientation );

    /**
     * Returns the formula of the glyph orientation.
     * @return the formula of the glyph orientation
     */
    FormulaField getGlyphOrientationFormula();

    /**
     * Sets the formula of the glyph orientation.
     * @param glyphOrientationFormula the formula of the glyph orientation
     */
    void setGlyphOrientationFormula( FormulaField glyphOrientationFormula );

    /**
     * Returns the base URL of links in HTML text.
     * @return the base URL of links in HTML text
     */
    String getBaseUrl();

    /**
     * Sets the base URL of links in HTML text.
     * @param baseUrl the base URL of links in HTML text
     */
    void setBaseUrl( String baseUrl );

    /**
     * Returns the formula of the base url.
     * @return the formula of the base url
     */
    FormulaField getBaseUrlFormula();

    /**
     * Sets the formula of the base url.
     * @param baseUrlFormula the formula of the base url
     */
    void setBaseUrlFormula( FormulaField baseUrlFormula );
}
