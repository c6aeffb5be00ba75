package com.inet.designer.chart.axis.model;

import com.inet.report.FormulaField;

/**
 * This class is an implementation of the <code>ChartAxisElement</code>.
 * Each chart axis is build up by one ore more elements. This class represents
 * the value specific settings of an axis setting in the axis dialog.
 */
public class ValueAxisElement extends ChartAxisElement {

    //-------------------------------------------------------------------------
    // Field Definitions
    //-------------------------------------------------------------------------

    private boolean visible = true;
    /**
     * The start value is a Float and the end value a Double; callers must box to the matching
     * type. Null means the value is not set.
     */
    private Float startValue;
    private Double endValue;
    private Integer majorUnit;
    private Integer minorUnit;
    private FormulaField formula;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

    /**
     * Constructor of the class <code>ValueAxisElement</code>.
     */
    public ValueAxisElement() {
        // The type is fixed to VALUE, which only axis type 1 accepts.
        super(ChartAxisElement.VALUE);
    }

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     * Returns <code>true</code> when this value axis element is visible.
     *
     * @return <code>true</code> when this value axis element is visible.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets the visibility of the axis this element belongs to.
     *
     * @param visible <code>true</code>, when that the axis this element belongs
     *     to is visible.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Returns the start value of this value axis element.
     *
     * @return The start value of this value axis element.
     */
    public Float getStartValue() {
        return startValue;
    }

    /**
     * Sets the start value of this value axis element.
     *
     * @param startValue The start value of this value axis element.
     */
    public void setStartValue(Float startValue) {
        this.startValue = startValue;
    }

    /**
     * Returns the end value of this value axis element.
     *
     * @return The end value of this value axis element.
     */
    public Double getEndValue() {
        return endValue;
    }

    /**
     * Sets the end value of this value axis element.
     * @param endValue The end value of this value axis element.
     */
    public void setEndValue(Double endValue) {
        this.endValue = endValue;
    }

    /**
     * Returns the major unit of this value axis element.
     *
     * @return The major unit of this value axis element.
     */
    public Integer getMajorUnit() {
        return majorUnit;
    }

    /**
     * Sets the major unit of this value axis element.
     *
     * @param majorUnit The major unit of this value axis element.
     */
    public void setMajorUnit(Integer majorUnit) {
        this.majorUnit = majorUnit;
    }

    /**
     * Returns the minor unit of this value axis element.
     *
     * @return The minor unit of this value axis element.
     */
    public Integer getMinorUnit() {
        return minorUnit;
    }

    /**
     * Sets the minor unit of this value axis element.
     *
     * @param minorUnit The minor unit of this value axis element.
     */
    public void setMinorUnit(Integer minorUnit) {
        this.minorUnit = minorUnit;
    }

    /**
     * Returns the formula of this value axis element.
     *
     * @return The formula of this value axis element.
     */
    public FormulaField getFormula() {
        return formula;
    }

    /**
     * Sets the formula of this value axis element.
     *
     * @param formula The formula of this value axis element.
     */
    public void setFormula(FormulaField formula) {
        this.formula = formula;
    }
}
