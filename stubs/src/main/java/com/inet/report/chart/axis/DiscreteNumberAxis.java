// Stand-in for the report engine's chart axes: keeps what the designer sets; renders nothing.
package com.inet.report.chart.axis;

import com.inet.report.FormulaField;

/**
 * A value axis with a number of divisions or a step width and a range. The designer reads every number axis also as a
 * continuous axis with markers, so it extends {@link ContinuousDateAxis}.
 */
public class DiscreteNumberAxis extends ContinuousDateAxis
{
    private Integer numberOfDivisions;

    private FormulaField numberOfDivisionsFormula;

    private Double stepWidth;

    private FormulaField stepWidthFormula;

    private NumberRange range = new NumberRange();

    /**
     * Returns the number of divisions, null for automatic.
     * @return the number of divisions, null for automatic
     */
    public Integer getNumberOfDivisions()
    {
        return numberOfDivisions;
    }

    /**
     * Sets the number of divisions, null for automatic.
     * @param numberOfDivisions the number of divisions, null for automatic
     */
    public void setNumberOfDivisions( Integer numberOfDivisions )
    {
        this.numberOfDivisions = numberOfDivisions;
    }

    /**
     * Returns the formula for the number of divisions.
     * @return the formula for the number of divisions
     */
    public FormulaField getNumberOfDivisionsFormula()
    {
        return numberOfDivisionsFormula;
    }

    /**
     * Sets the formula for the number of divisions.
     * @param numberOfDivisionsFormula the formula for the number of divisions
     */
    public void setNumberOfDivisionsFormula( FormulaField numberOfDivisionsFormula )
    {
        this.numberOfDivisionsFormula = numberOfDivisionsFormula;
    }

    /**
     * Returns the step width, null for automatic.
     * @return the step width, null for automatic
     */
    public Double getStepWidth()
    {
        return stepWidth;
    }

    /**
     * Sets the step width, null for automatic.
     * @param stepWidth the step width, null for automatic
     */
    public void setStepWidth( Double stepWidth )
    {
        this.stepWidth = stepWidth;
    }

    /**
     * Returns the formula for the step width.
     * @return the formula for the step width
     */
    public FormulaField getStepWidthFormula()
    {
        return stepWidthFormula;
    }

    /**
     * Sets the formula for the step width.
     * @param stepWidthFormula the formula for the step width
     */
    public void setStepWidthFormula( FormulaField stepWidthFormula )
    {
        this.stepWidthFormula = stepWidthFormula;
    }

    /**
     * Returns the range of the axis.
     * @return the range of the axis
     */
    public NumberRange getRange()
    {
        return range;
    }

    /**
     * Sets the range of the axis.
     * @param range the range of the axis
     */
    public void setRange( NumberRange range )
    {
        this.range = range;
    }
}
