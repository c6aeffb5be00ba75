package com.inet.designer.chart.axis.model;

import com.inet.report.FormulaField;
import com.inet.report.chart.format.ChartFormat;

/**
 * This class is an implementation of the <code>ChartAxisElement</code>.
 * Each chart axis is build up by one ore more elements. This class represents
 * the number specific settings of an axis setting in the axis dialog.
 */
public class NumberAxisElement extends ChartAxisElement {

    //-------------------------------------------------------------------------
    // Field Definitions
    //-------------------------------------------------------------------------

    private Number minimum;
    /**
     * All fields default to null, and null leaves that setting unset.
     */
    private Number maximum;
    private ChartFormat format;
    private Number step;
    /**
     * A boxed Integer, so null can stand for no tick count given.
     */
    private Integer tickCount;
    private FormulaField fromFormula;
    private FormulaField toFormula;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

    /**
     * Constructor of the class <code>NumberAxisElement</code>.
     */
    public NumberAxisElement() {
        // The type is fixed to NUMERIC, which the NUMERIC constant documents as the type of this
        // class.
        super(ChartAxisElement.NUMERIC);
    }

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     * Returns the minimum value of the value axis.
     *
     * @return The minimum value of the value axis.
     */
    public Number getMinimum() {
        return minimum;
    }

    /**
     * Sets the minimum value of this value axis element.
     *
     * @param minimum The minimum value of this value axis element.
     */
    public void setMinimum(Number minimum) {
        this.minimum = minimum;
    }

    /**
     * Returns the maximum value of this value axis element.
     *
     * @return The maximum value of this value axis element.
     */
    public Number getMaximum() {
        return maximum;
    }

    /**
     * Sets the maximum value of this value axis element.
     *
     * @param maximum The maximum value of this value axis element.
     */
    public void setMaximum(Number maximum) {
        this.maximum = maximum;
    }

    /**
     * Returns the type of the number format.
     *
     * @return The type of the number format.
     */
    public ChartFormat getFormat() {
        return format;
    }

    /**
     * Sets the type of the number format.
     *
     * @param format The type of the number format.
     */
    public void setFormat(ChartFormat format) {
        this.format = format;
    }

    /**
     * Returns the step value of the axis.
     *
     * @return The step value of the axis.
     */
    public Number getStep() {
        return step;
    }

    /**
     * Sets the step value of this value axis.
     *
     * @param step The step value of this value axis.
     */
    public void setStep(Number step) {
        this.step = step;
    }

    /**
     * Returns the number of tick in the number axis.
     *
     * @return The number of tick in the number axis.
     */
    public Integer getTickCount() {
        return tickCount;
    }

    /**
     * Sets the tick count.
     *
     * @param tickCount The tick count.
     */
    public void setTickCount(Integer tickCount) {
        this.tickCount = tickCount;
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
