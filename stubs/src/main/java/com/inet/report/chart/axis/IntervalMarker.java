// Stand-in for the report engine's chart axes: keeps what the designer sets; renders nothing.
package com.inet.report.chart.axis;

import com.inet.report.FormulaField;

/**
 * A marked area between two values; on a date axis the values are in milliseconds.
 */
public class IntervalMarker extends AbstractMarker
{
    private double       firstValue;

    private FormulaField firstValueFormula;

    private boolean      firstValueFormulaDate;

    private double       secondValue;

    private FormulaField secondValueFormula;

    private boolean      secondValueFormulaDate;

    /**
     * Returns the first value.
     * @return the value
     */
    public double getFirstValue()
    {
        return firstValue;
    }

    /**
     * Sets the first value.
     * @param value the value
     */
    public void setFirstValue( double value )
    {
        this.firstValue = value;
    }

    /**
     * Returns the formula of the first value.
     * @return the formula or null
     */
    public FormulaField getFirstValueFormula()
    {
        return firstValueFormula;
    }

    /**
     * Returns whether the formula of the first value gives a date.
     * @return true for a date
     */
    public boolean isFirstValueFormulaDate()
    {
        return firstValueFormulaDate;
    }

    /**
     * Sets the formula of the first value.
     * @param formula the formula or null
     * @param isDate true if the formula gives a date
     */
    public void setFirstValueFormula( FormulaField formula, boolean isDate )
    {
        this.firstValueFormula = formula;
        this.firstValueFormulaDate = isDate;
    }

    /**
     * Returns the second value.
     * @return the value
     */
    public double getSecondValue()
    {
        return secondValue;
    }

    /**
     * Sets the second value.
     * @param value the value
     */
    public void setSecondValue( double value )
    {
        this.secondValue = value;
    }

    /**
     * Returns the formula of the second value.
     * @return the formula or null
     */
    public FormulaField getSecondValueFormula()
    {
        return secondValueFormula;
    }

    /**
     * Returns whether the formula of the second value gives a date.
     * @return true for a date
     */
    public boolean isSecondValueFormulaDate()
    {
        return secondValueFormulaDate;
    }

    /**
     * Sets the formula of the second value.
     * @param formula the formula or null
     * @param isDate true if the formula gives a date
     */
    public void setSecondValueFormula( FormulaField formula, boolean isDate )
    {
        this.secondValueFormula = formula;
        this.secondValueFormulaDate = isDate;
    }
}
