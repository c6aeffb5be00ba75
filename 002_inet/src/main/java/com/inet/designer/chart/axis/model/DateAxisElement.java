package com.inet.designer.chart.axis.model;

import com.inet.report.FormulaField;
import com.inet.report.chart.format.ChartFormat;

import java.util.Date;

/**
 * This class is an implementation of the <code>ChartAxisElement</code>.
 * Each chart axis is build up by one ore more elements. This class represents
 * the date specific settings of an axis setting in the axis dialog.
 */
public class DateAxisElement extends ChartAxisElement {

    //-------------------------------------------------------------------------
    // Field Definitions
    //-------------------------------------------------------------------------

    private Date minDate;
    /**
     * Dates and formulas default to null; a range limit may be given as a fixed date or as a
     * formula.
     */
    private Date maxDate;
    private ChartFormat format;
    /**
     * The step is a Number and stays null until it is set.
     */
    private Number step;
    /**
     * The unit type is a bare int that defaults to 0; no range is checked here.
     */
    private int unitType = 0;
    private FormulaField fromFormula;
    private FormulaField toFormula;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

    /**
     * Constructor of the class <code>DateAxisElement</code>.
     */
    public DateAxisElement() {
        // The type is fixed to DATE, which is allowed only for axis type 4 in AxisModel.
        super(ChartAxisElement.DATE);
    }

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     * Returns the minimum date of this date axis element.
     *
     * @return The minimum value of this date axis element.
     */
    public Date getMinDate() {
        return minDate;
    }

    /**
     * Sets the minimum date of this date axis element.
     *
     * @param minDate The minimum value of this date axis element.
     */
    public void setMinDate(Date minDate) {
        // The Date is stored by reference, so later changes to the caller's object also change
        // this element.
        this.minDate = minDate;
    }

    /**
     * Returns the maximum date of this date axis element.
     *
     * @return The maximum value of this date axis element.
     */
    public Date getMaxDate() {
        return maxDate;
    }

    /**
     * Sets the maximum date of this date axis element.
     *
     * @param maxDate The maximum value of this date axis element.
     */
    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * Returns the type of the date format of this date axis element.
     *
     * @return The type of the date format of this date axis element.
     */
    public ChartFormat getFormat() {
        return format;
    }

    /**
     * Sets the type of the date format of this date axis element.
     *
     * @param format The type of the date format of this date axis element.
     */
    public void setFormat(ChartFormat format) {
        this.format = format;
    }

    /**
     * Returns the step value of this date axis element.
     *
     * @return The step value of this date axis element.
     */
    public Number getStep() {
        return step;
    }

    /**
     * Sets the step value of this date axis element.
     *
     * @param step The step value of this date axis element.
     */
    public void setStep(Number step) {
        this.step = step;
    }

    /**
     * Returns the unit type of this date axis element.
     *
     * @return The unit type of this date axis element.
     */
    public int getUnitType() {
        return unitType;
    }

    /**
     * Sets the unit type of this date axis element.
     *
     * @param unitType The unit type of this date axis element.
     */
    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    /**
     * Returns the minimum value formula.
     *
     * @return The minimum value formula.
     */
    public FormulaField getFromFormula() {
        return fromFormula;
    }

    /**
     * Sets the minimum value formula.
     *
     * @param fromFormula The minimum value formula.
     */
    public void setFromFormula(FormulaField fromFormula) {
        this.fromFormula = fromFormula;
    }

    /**
     * Returns the maximum value formula.
     *
     * @return The maximum value formula.
     */
    public FormulaField getToFormula() {
        return toFormula;
    }

    /**
     * Sets the maximum value formula.
     *
     * @param toFormula The maximum value formula.
     */
    public void setToFormula(FormulaField toFormula) {
        this.toFormula = toFormula;
    }

}
