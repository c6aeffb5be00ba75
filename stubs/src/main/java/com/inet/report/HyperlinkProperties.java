/*
 * Stand-in for the report engine's interface of the hyperlink properties of an element.
 */
package com.inet.report;

/**
 * The hyperlink properties of an element.
 */
public interface HyperlinkProperties
{
    /**
     * Returns the hyperlink URL.
     * @return the hyperlink URL
     */
    String getHyperlinkUrl();

    /**
     * Sets the hyperlink URL.
     * @param hyperlinkUrl the hyperlink URL
     */
    void setHyperlinkUrl( String hyperlinkUrl );

    /**
     * Returns the formula of the hyperlink url.
     * @return the formula of the hyperlink url
     */
    FormulaField getHyperlinkUrlFormula();

    /**
     * Sets the formula of the hyperlink url.
     * @param hyperlinkUrlFormula the formula of the hyperlink url
     */
    void setHyperlinkUrlFormula( FormulaField hyperlinkUrlFormula );
}
