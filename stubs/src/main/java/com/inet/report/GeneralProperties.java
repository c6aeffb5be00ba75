/*
 * Stand-in for the report engine's interface of the general properties of an element (suppress, can grow, alignment, tool tip).
 */
package com.inet.report;

/**
 * The general properties of an element (suppress, can grow, alignment, tool tip).
 */
public interface GeneralProperties
{
    /**
     * Returns the can grow flag.
     * @return the can grow flag
     */
    boolean isCanGrow();

    /**
     * Sets the can grow flag.
     * @param canGrow the can grow flag
     */
    void setCanGrow( boolean canGrow );

    /**
     * Returns the maximum number of lines an element can grow to.
     * @return the maximum number of lines an element can grow to
     */
    int getCanGrowCount();

    /**
     * Sets the maximum number of lines an element can grow to.
     * @param canGrowCount the maximum number of lines an element can grow to
     */
    void setCanGrowCount( int canGrowCount );

    /**
     * Returns the formula of the can grow.
     * @return the formula of the can grow
     */
    FormulaField getCanGrowFormula();

    /**
     * Sets the formula of the can grow.
     * @param canGrowFormula the formula of the can grow
     */
    void setCanGrowFormula( FormulaField canGrowFormula );

    /**
     * Returns the horizontal alignment.
     * @return the horizontal alignment
     */
    int getHorAlign();

    /**
     * Sets the horizontal alignment.
     * @param horAlign the horizontal alignment
     */
    void setHorAlign( int horAlign );

    /**
     * Returns the formula of the hor align.
     * @return the formula of the hor align
     */
    FormulaField getHorAlignFormula();

    /**
     * Sets the formula of the hor align.
     * @param horAlignFormula the formula of the hor align
     */
    void setHorAlignFormula( FormulaField horAlignFormula );

    /**
     * Returns the keep together flag.
     * @return the keep together flag
     */
    boolean isKeepTogether();

    /**
     * Sets the keep together flag.
     * @param keepTogether the keep together flag
     */
    void setKeepTogether( boolean keepTogether );

    /**
     * Returns the formula of the keep together.
     * @return the formula of the keep together
     */
    FormulaField getKeepTogetherFormula();

    /**
     * Sets the formula of the keep together.
     * @param keepTogetherFormula the formula of the keep together
     */
    void setKeepTogetherFormula( FormulaField keepTogetherFormula );

    /**
     * Returns the suppress flag.
     * @return the suppress flag
     */
    boolean isSuppress();

    /**
     * Sets the suppress flag.
     * @param suppress the suppress flag
     */
    void setSuppress( boolean suppress );

    /**
     * Returns the formula of the suppress.
     * @return the formula of the suppress
     */
    FormulaField getSuppressFormula();

    /**
     * Sets the formula of the suppress.
     * @param suppressFormula the formula of the suppress
     */
    void setSuppressFormula( FormulaField suppressFormula );

    /**
     * Returns the suppress if duplicated flag.
     * @return the suppress if duplicated flag
     */
    boolean isSuppressIfDuplicated();

    /**
     * Sets the suppress if duplicated flag.
     * @param suppressIfDuplicated the suppress if duplicated flag
     */
    void setSuppressIfDuplicated( boolean suppressIfDuplicated );

    /**
     * Returns the formula of the suppress if duplicated.
     * @return the formula of the suppress if duplicated
     */
    FormulaField getSuppressIfDuplicatedFormula();

    /**
     * Sets the formula of the suppress if duplicated.
     * @param suppressIfDuplicatedFormula the formula of the suppress if duplicated
     */
    void setSuppressIfDuplicatedFormula( FormulaField suppressIfDuplicatedFormula );

    /**
     * Returns the tool tip text.
     * @return the tool tip text
     */
    String getToolTipsText();

    /**
     * Sets the tool tip text.
     * @param toolTipsText the tool tip text
     */
    void setToolTipsText( String toolTipsText );

    /**
     * Returns the formula of the tool tips text.
     * @return the formula of the tool tips text
     */
    FormulaField getToolTipsTextFormula();

    /**
     * Sets the formula of the tool tips text.
     * @param toolTipsTextFormula the formula of the tool tips text
     */
    void setToolTipsTextFormula( FormulaField toolTipsTextFormula );
}
