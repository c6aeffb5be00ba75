package com.inet.designer.chart.plot.model;

import com.inet.report.FormulaField;
import com.inet.report.chart.format.ChartFormat;

/**
 * Defines the data points (label formats, label ...).
 *
 *
 */
public class DataPointElement extends PlotElement {

    /**
     * The label format.
     *
     * @see #getLabelFormat()
     */
    private ChartFormat labelFormat;

    /**
     * The label formula.
     *
     * @see #getLabelFormula()
     */
    private FormulaField labelFormula;

    /**
     * The showSeriesNames flag.
     */
    private boolean showSeriesNames;

    /**
     * The showPercent flag.
     */
    private boolean showPercent;

    /**
     * The 'showValues' flag.
     *
     * @see #getShowValues()
     */
    private boolean showValues;

    /**
     * The 'showCategories' flag.
     *
     * @see #getShowCategories()
     */
    private boolean showCategories;

    /**
     * Defines the maximum of points that should be shown.
     */
    private int maxPoints = 10;

    /**
     * Defines the label offset.
     */
    private int labelOffset = 0;

    /**
     * Defines the point size (Relative to best size [Java Default: 1.0]).
     */
    private Double pointSize = new Double(1);

    /**
     * Defines the point hit radius (Relative to Point size [Java Default: 0.2])
     */
    private Double hitRadius = new Double(0.2);

    /**
     * Defines the point hit tolerance (Relative to Point size [Java Default: 0.05])
     */
    private Double hitTolerance = new Double(0.05);

    /**
     * Create a new DataPointElement instance.
     */
    public DataPointElement() {
        // Type 1 is the data point element.
        super(1);
    }

    /**
     * Define if the labels are shown.
     */
    public boolean getShowValues() {
        return showValues;
    }

    /**
     * Define the labels visibility.
     *
     * @see #getShowValues()
     */
    public void setShowValues(boolean showValues) {
        this.showValues = showValues;
    }

    /**
     * Define if the categories are shown on the labels.
     */
    public boolean getShowCategories() {
        return showCategories;
    }

    /**
     * Set the category visibility.
     *
     * @see #getShowCategories()
     */
    public void setShowCategories(boolean showCategories) {
        this.showCategories = showCategories;
    }

    /**
     * Define if the label has a format or not.
     */
    public ChartFormat getLabelFormat() {
        // May be null when no format has been set.
        return labelFormat;
    }

    /**
     * Set the labels format.
     *
     * @see #getLabelFormat()
     */
    public void setLabelFormat(ChartFormat labelFormat) {
        this.labelFormat = labelFormat;
    }

    /**
     * @return the label formula.
     */
    public FormulaField getLabelFormula() {
        // May be null when no formula has been set.
        return labelFormula;
    }

    /**
     * Set the label formula.
     */
    public void setLabelFormula(FormulaField labelFormula) {
        this.labelFormula = labelFormula;
    }

    /**
     * @return the showSeriesNames flag.
     */
    public boolean getShowSeriesNames() {
        return showSeriesNames;
    }

    /**
     * Set the showSeriesNames flag.
     */
    public void setShowSeriesNames(boolean showSeriesNames) {
        this.showSeriesNames = showSeriesNames;
    }

    /**
     * @return the show percent flag.
     */
    public boolean getShowPercent() {
        return showPercent;
    }

    /**
     * Set the show percent flag.
     */
    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    /**
     * @return the maximum of points that should be shown in the chart
     */
    public int getMaxPoints() {
        // Defaults to 10.
        return maxPoints;
    }

    /**
     * Set the maximum of points that should be shown in the chart
     */
    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
    }

    /**
     * @return the label offset
     */
    public int getLabelOffset() {
        // Defaults to 0.
        return labelOffset;
    }

    /**
     * Set the label offset
     */
    public void setLabelOffset(int labelOffset) {
        this.labelOffset = labelOffset;
    }

    /**
     * @return the point size (Relative to best size [Java Default: 1.0].
     */
    public Double getPointSize() {
        // Relative to the best size. Defaults to 1.0 and may be set to null.
        return pointSize;
    }

    /**
     * Sets the point size (Relative to best size [Java Default: 1.0].
     */
    public void setPointSize(Double pointSize) {
        this.pointSize = pointSize;
    }

    /**
     * @return the point hit tolerance (Relative to Point size [Java Default: 0.05]).
     */
    public Double getHitTolerance() {
        // Relative to the point size. Defaults to 0.05 and may be set to null.
        return hitTolerance;
    }

    /**
     * Sets the point hit tolerance (Relative to Point size [Java Default: 0.05])
     */
    public void setHitTolerance(Double hitTolerance) {
        this.hitTolerance = hitTolerance;
    }

    /**
     * @return the point hit radius (Relative to Point size [Java Default: 0.2]).
     */
    public Double getHitRadius() {
        // Relative to the point size. Defaults to 0.2 and may be set to null.
        return hitRadius;
    }

    /**
     * Sets the point hit radius (Relative to Point size [Java Default: 0.2])
     */
    public void setHitRadius(Double hitRadius) {
        this.hitRadius = hitRadius;
    }

}
