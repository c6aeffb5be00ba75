package com.inet.designer.chart.axis.model;

import com.inet.report.chart.axis.AxisPosition;
import com.inet.report.chart.axis.BaseAxis;

/**
 * This class is an implementation of the <code>ChartAxisElement</code>.
 * Each chart axis is build up by one ore more elements. This class represents
 * the category specific settings of an axis setting in the axis dialog.
 */
public class CategoryAxisElement extends ChartAxisElement {

    //-------------------------------------------------------------------------
    // Field Definitions
    //-------------------------------------------------------------------------

    private AxisPosition position = AxisPosition.ON_MIN;
    /**
     * Defaults to false, which is the normal, not reversed, category order.
     */
    private boolean reversed;
    /**
     * Colors are stored as int values, not Color objects, and start with the BaseAxis defaults.
     */
    private int axisLineColor = BaseAxis.DEFAULT_AXIS_LINE_COLOR;

    /**
     * Gridlines are shown by default.
     */
    private boolean gridlinesVisible = true;
    private int gridlineColor = BaseAxis.DEFAULT_GRIDLINE_COLOR;

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Constructor of the class <code>CategoryAxisElement</code>.
     */
    public CategoryAxisElement() {
        super(ChartAxisElement.CATEGORY);
    }

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     * Returns the position of the category axis element.
     *
     * @return The position of the category axis element.
     */
    public AxisPosition getPosition() {
        return position;
    }

    /**
     * Sets the position of the category axis element.
     *
     * @param position The position of the category axis element.
     */
    public void setPosition(AxisPosition position) {
        this.position = position;
    }

    /**
     * Returns <code>true</code> if the order of this category axis element is
     * reversed.
     *
     * @return <code>true</code> if the order of this category axis element is
     *         reversed.
     */
    public boolean isReversed() {
        return reversed;
    }

    /**
     * Specifies if the order of this category axis is reversed.
     *
     * @param reversed Specifies if the order of this category axis is
     *     reversed.
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Returns the axis line color of this category axis.
     *
     * @return The axis line color of this category axis.
     */
    public int getAxisLineColor() {
        return axisLineColor;
    }

    /**
     * Sets the axis line color of this category axis element.
     *
     * @param axisLineColor The axis line color of this category axis element.
     */
    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    /**
     * Returns <code>true</code> if the gridlines are visible.
     *
     * @return <code>true</code> if the gridlines are visible.
     */
    public boolean isGridlinesVisible() {
        return gridlinesVisible;
    }

    /**
     * Sets the visibility of the gridlines of this category axis element.
     *
     * @param gridlinesVisible The visibility of the gridlines of this category
     *     axis element.
     */
    public void setGridlinesVisible(boolean gridlinesVisible) {
        this.gridlinesVisible = gridlinesVisible;
    }

    /**
     * Returns the grid line color of this category axis element.
     *
     * @return The grid color of this category axis element.
     */
    public int getGridlineColor() {
        return gridlineColor;
    }

    /**
     * Sets the grid color of this category axis element.
     *
     * @param gridlineColor the grid color of this category axis element.
     */
    public void setGridlineColor(int gridlineColor) {
        this.gridlineColor = gridlineColor;
    }

}
