/*
 * Stand-in for the report engine's interface of the border and color properties of an element.
 */
package com.inet.report;

/**
 * The border and color properties of an element.
 */
public interface BorderProperties
{
    /**
     * Returns the background color.
     * @return the background color
     */
    int getBackColor();

    /**
     * Sets the background color.
     * @param backColor the background color
     */
    void setBackColor( int backColor );

    /**
     * Returns the formula of the back color.
     * @return the formula of the back color
     */
    FormulaField getBackColorFormula();

    /**
     * Sets the formula of the back color.
     * @param backColorFormula the formula of the back color
     */
    void setBackColorFormula( FormulaField backColorFormula );

    /**
     * Returns the border color.
     * @return the border color
     */
    int getForeColor();

    /**
     * Sets the border color.
     * @param foreColor the border color
     */
    void setForeColor( int foreColor );

    /**
     * Returns the formula of the fore color.
     * @return the formula of the fore color
     */
    FormulaField getForeColorFormula();

    /**
     * Sets the formula of the fore color.
     * @param foreColorFormula the formula of the fore color
     */
    void setForeColorFormula( FormulaField foreColorFormula );

    /**
     * Returns the left line style.
     * @return the left line style
     */
    int getLeftLineStyle();

    /**
     * Sets the left line style.
     * @param leftLineStyle the left line style
     */
    void setLeftLineStyle( int leftLineStyle );

    /**
     * Returns the formula of the left line style.
     * @return the formula of the left line style
     */
    FormulaField getLeftLineStyleFormula();

    /**
     * Sets the formula of the left line style.
     * @param leftLineStyleFormula the formula of the left line style
     */
    void setLeftLineStyleFormula( FormulaField leftLineStyleFormula );

    /**
     * Returns the right line style.
     * @return the right line style
     */
    int getRightLineStyle();

    /**
     * Sets the right line style.
     * @param rightLineStyle the right line style
     */
    void setRightLineStyle( int rightLineStyle );

    /**
     * Returns the formula of the right line style.
     * @return the formula of the right line style
     */
    FormulaField getRightLineStyleFormula();

    /**
     * Sets the formula of the right line style.
     * @param rightLineStyleFormula the formula of the right line style
     */
    void setRightLineStyleFormula( FormulaField rightLineStyleFormula );

    /**
     * Returns the top line style.
     * @return the top line style
     */
    int getTopLineStyle();

    /**
     * Sets the top line style.
     * @param topLineStyle the top line style
     */
    void setTopLineStyle( int topLineStyle );

    /**
     * Returns the formula of the top line style.
     * @return the formula of the top line style
     */
    FormulaField getTopLineStyleFormula();

    /**
     * Sets the formula of the top line style.
     * @param topLineStyleFormula the formula of the top line style
     */
    void setTopLineStyleFormula( FormulaField topLineStyleFormula );

    /**
     * Returns the bottom line style.
     * @return the bottom line style
     */
    int getBottomLineStyle();

    /**
     * Sets the bottom line style.
     * @param bottomLineStyle the bottom line style
     */
    void setBottomLineStyle( int bottomLineStyle );

    /**
     * Returns the formula of the bottom line style.
     * @return the formula of the bottom line style
     */
    FormulaField getBottomLineStyleFormula();

    /**
     * Sets the formula of the bottom line style.
     * @param bottomLineStyleFormula the formula of the bottom line style
     */
    void setBottomLineStyleFormula( FormulaField bottomLineStyleFormula );

    /**
     * Returns the close border on page break flag.
     * @return the close border on page break flag
     */
    boolean isCloseBorderOnPageBreak();

    /**
     * Sets the close border on page break flag.
     * @param closeBorderOnPageBreak the close border on page break flag
     */
    void setCloseBorderOnPageBreak( boolean closeBorderOnPageBreak );

    /**
     * Returns the formula of the close border on page break.
     * @return the formula of the close border on page break
     */
    FormulaField getCloseBorderOnPageBreakFormula();

    /**
     * Sets the formula of the close border on page break.
     * @param closeBorderOnPageBreakFormula the formula of the close border on page break
     */
    void setCloseBorderOnPageBreakFormula( FormulaField closeBorderOnPageBreakFormula );

    /**
     * Returns the drop shadow flag.
     * @return the drop shadow flag
     */
    boolean isDropShadow();

    /**
     * Sets the drop shadow flag.
     * @param dropShadow the drop shadow flag
     */
    void setDropShadow( boolean dropShadow );

    /**
     * Returns the formula of the drop shadow.
     * @return the formula of the drop shadow
     */
    FormulaField getDropShadowFormula();

    /**
     * Sets the formula of the drop shadow.
     * @param dropShadowFormula the formula of the drop shadow
     */
    void setDropShadowFormula( FormulaField dropShadowFormula );
}
