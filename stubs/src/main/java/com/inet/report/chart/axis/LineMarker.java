// Stand-in for the report engine's chart axes: keeps what the designer sets; renders nothing.
package com.inet.report.chart.axis;

import com.inet.report.FormulaField;

/**
 * A marker line at one value; on a date axis the value is in milliseconds.
 */
public class LineMarker extends AbstractMarker
{
    private double       value;

    private FormulaField valueFormula;

    private boolean      valueFormulaDate;

    /**
     * Returns the value.
     * @return the value
     */
    public double getValue()
    {
        return value;
    }

    /**
     * Sets the value.
     * @param value the value
     */
    public void setValue( double value )
    {
        this.value = value;
    }

    /**
     * Returns the formula of the value.
     * @return the formula or null
     */
    public FormulaField getValueFormula()
    {
        return valueFormula;
    }

    /**
     * Returns whether the formula of the value gives a date.
     * @return true for a date
     */
    public boolean isValueFormulaDate()
    {
        return valueFormulaDate;
    }

    /**
     * Sets the formula of the value.
     * @param valueFormula the formula or null
     * @param isDate true if the formula gives a date
     */
    public void setValueFormula( FormulaField valueFormula, boolean isDate )
    {
        this.valueFormula = valueFormula;
        this.valueFormulaDate = isDate;
    }
}
