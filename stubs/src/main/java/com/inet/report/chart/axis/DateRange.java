// Stand-in for the report engine's chart axes: keeps what the designer sets; renders nothing.
package com.inet.report.chart.axis;

import java.io.Serializable;
import java.util.Date;

import com.inet.report.FormulaField;

/**
 * The range of a date axis: automatic, between two dates or between two formula results.
 */
public class DateRange implements Serializable
{
    private boolean autoRange = true;

    private Date lowerBound;

    private Date upperBound;

    private FormulaField lowerBoundFormula;

    private FormulaField upperBoundFormula;

    /**
     * Returns the flag for an automatic range.
     * @return the flag for an automatic range
     */
    public boolean isAutoRange()
    {
        return autoRange;
    }

    /**
     * Sets the flag for an automatic range.
     * @param autoRange the flag for an automatic range
     */
    public void setAutoRange( boolean autoRange )
    {
        this.autoRange = autoRange;
    }

    /**
     * Returns the lower bound.
     * @return the lower bound
     */
    public Date getLowerBound()
    {
        return lowerBound;
    }

    /**
     * Sets the lower bound.
     * @param lowerBound the lower bound
     */
    public void setLowerBound( Date lowerBound )
    {
        this.lowerBound = lowerBound;
    }

    /**
     * Returns the upper bound.
     * @return the upper bound
     */
    public Date getUpperBound()
    {
        return upperBound;
    }

    /**
     * Sets the upper bound.
     * @param upperBound the upper bound
     */
    public void setUpperBound( Date upperBound )
    {
        this.upperBound = upperBound;
    }

    /**
     * Returns the formula of the lower bound.
     * @return the formula of the lower bound
     */
    public FormulaField getLowerBoundFormula()
    {
        return lowerBoundFormula;
    }

    /**
     * Sets the formula of the lower bound.
     * @param lowerBoundFormula the formula of the lower bound
     */
    public void setLowerBoundFormula( FormulaField lowerBoundFormula )
    {
        this.lowerBoundFormula = lowerBoundFormula;
    }

    /**
     * Returns the formula of the upper bound.
     * @return the formula of the upper bound
     */
    public FormulaField getUpperBoundFormula()
    {
        return upperBoundFormula;
    }

    /**
     * Sets the formula of the upper bound.
     * @param upperBoundFormula the formula of the upper bound
     */
    public void setUpperBoundFormula( FormulaField upperBoundFormula )
    {
        this.upperBoundFormula = upperBoundFormula;
    }
}
