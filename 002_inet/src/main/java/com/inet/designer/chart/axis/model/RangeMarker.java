package com.inet.designer.chart.axis.model;

import com.inet.designer.i18n.Messages;
import com.inet.report.FormulaField;

import java.awt.Color;
import java.util.Date;

/**
 * This class represents a range marker with some settings. A range marker
 * can be a line or an area with a specific color and a line style. For a line
 * you just need to set the from-date/from-number value, for representing an
 * area you need a from- and a to-value.
 *
 * @see LineStyleSettings
 */
public class RangeMarker {

    //-------------------------------------------------------------------------
    // Field Definitions
    //-------------------------------------------------------------------------

    private int type = 0;

    /**
     * A marker holds both a date and a number range; which pair is used depends on the axis the
     * marker belongs to.
     */
    private Date fromDate;
    private Date toDate;

    private Number fromNumber;
    private Number toNumber;

    private Color color;
    private LineStyleSettings lineStyle;

    /**
     * Each formula is paired with a flag that tells whether it yields a date; the two are only set
     * together through setFromFormula and setToFormula.
     */
    private FormulaField fromFormula;
    private boolean fromIsDate;
    private FormulaField toFormula;
    private boolean toIsDate;

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Constructor of the class <code>RangeMarker</code>.
     * Calls the constructor <code>this(0)</code>, which creates a line.
     *
     * @see #RangeMarker(int)
     */
    public RangeMarker() {
        this(0);
    }

    /**
     * Constructor of the class <code>RangeMarker</code>. If the specified type
     * is illegal, an <code>IllegalArgumentException</code> will be thrown.
     *
     * @param type The type of this range marker, 0 for a line and 1 for an area.
     *
     * @exception IllegalArgumentException If the specified type is illegal.
     *
     * @see LineStyleSettings
     */
    public RangeMarker(int type) {
        // Only 0, a line, and 1, an area, are allowed; the type cannot change after construction.
        if (type == 0 || type == 1) {
            this.type = type;
        } else {
            throw new IllegalArgumentException("'type' is not legal argument!");
        }
        // A marker always starts with a red color and a default line style, so neither is null.
        lineStyle = new LineStyleSettings();
        color = Color.RED;
    }

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     * Returns <code>true</code> if this range marker is a line.
     *
     * @return <code>true</code> if this range marker is a line.
     */
    public boolean isLine() {
        return this.type == 0;
    }

    /**
     * Returns <code>true</code> if this range marker is an area.
     *
     * @return <code>true</code> if this range marker is an area.
     */
    public boolean isArea() {
        return !isLine();
    }

    /**
     * Returns the from-date value of the range marker.
     *
     * @return The from-date value of the range marker, may be <code>null</code>.
     */
    public Date getFromDate() {
        return fromDate;
    }

    /**
     * Sets the from-date value of the range marker.
     *
     * @param fromDate The from-date value of the range marker.
     */
    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    /**
     * Returns the to-date value of the range marker.
     *
     * @return The to-date value of the range marker, may be <code>null</code>.
     */
    public Date getToDate() {
        return toDate;
    }

    /**
     * Sets the to-date value of the range marker.
     *
     * @param toDate The to-date value of the range marker.
     */
    public void setToDate(Date toDate) {
        // For a line marker the call is ignored, so a line never has a to-value.
        if (isArea()) {
            this.toDate = toDate;
        }
    }

    /**
     * Returns the from-number value of the range marker. Maybe <code>null</code>.
     *
     * @return The from-number value of the range marker.
     */
    public Number getFromNumber() {
        return fromNumber;
    }

    /**
     * Sets the from-number value of the range marker.
     *
     * @param fromNumber The from-number value of the range marker.
     */
    public void setFromNumber(Number fromNumber) {
        this.fromNumber = fromNumber;
    }

    /**
     * Returns the to-number value of the range marker. Maybe <code>null</code>.
     *
     * @return The to-number value of the range marker.
     */
    public Number getToNumber() {
        return toNumber;
    }

    /**
     * Sets the to-number value of the range marker.
     *
     * @param toNumber The to-number value of the range marker. Maybe <code>null</code>.
     */
    public void setToNumber(Number toNumber) {
        if (isArea()) {
            this.toNumber = toNumber;
        }
    }

    /**
     * Returns the color of the range marker.
     *
     * @return The color of the range marker.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Sets the color of the range marker.
     *
     * @param color The color of the range marker.
     */
    public void setColor(Color color) {
        if (color != null) {
            this.color = color;
        }
    }

    /**
     * Returns the line style for this range marker.
     *
     * @return The line style for this range marker.
     */
    public LineStyleSettings getLineStyle() {
        return lineStyle;
    }

    /**
     * Sets the line style for this range marker.
     *
     * @param lineStyle The line style for this range marker.
     */
    public void setLineStyle(LineStyleSettings lineStyle) {
        if (lineStyle != null) {
            this.lineStyle = lineStyle;
        }
    }

    /**
     * Returns the localized name of this range marker, for a line or for an area.
     *
     * @return The name of this range marker.
     */
    public String getName() {
        // Takes its name only from the type, so every line has the same name and every area has
        // the same name.
        return this.type == 0 ? Messages.getMsg("ChartDialog.Line") : Messages.getMsg("ChartDialog.Area");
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
     *
     * @param isDate Flag if this formula results in date values.
     */
    public void setFromFormula(FormulaField fromFormula, boolean isDate) {
        this.fromFormula = fromFormula;
        this.fromIsDate = isDate;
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
     *
     * @param isDate Flag if this formula results in date values.
     */
    public void setToFormula(FormulaField toFormula, boolean isDate) {
        this.toFormula = toFormula;
        this.toIsDate = isDate;
    }

    /**
     * Returns <code>true</code>, if the minimum value as date is used.
     * 
     * @return <code>true</code>, if the minimum value as date is used.
     */
    public boolean isFromDate() {
        return fromIsDate;
    }

    /**
     * Returns <code>true</code>, if the maximum value as date is used.
     * 
     * @return <code>true</code>, if the maximum value as date is used.
     */
    public boolean isToDate() {
        return toIsDate;
    }

    /**
     * Creates a copy of this marker.
     *
     * @return a newly created <code>RangeMarker</code>
     */
    public RangeMarker copy() {
        // Created with the same type so that the type check passes. The fields are then assigned
        // directly, bypassing setToDate and setToNumber, which ignore their values for lines.
        RangeMarker marker = new RangeMarker(type);

        marker.fromDate = this.fromDate;
        marker.toDate = this.toDate;

        marker.fromNumber = this.fromNumber;
        marker.toNumber = this.toNumber;

        marker.color = this.color;

        // Only the line style is deep copied. Dates, color and formulas are shared with the
        // original, so changing a shared Date or formula affects both markers.
        marker.lineStyle = this.lineStyle.copy();

        marker.fromFormula = this.fromFormula;
        marker.toFormula = this.toFormula;

        marker.fromIsDate = this.fromIsDate;
        marker.toIsDate = this.toIsDate;

        return marker;
    }

}
