package com.inet.designer.chart.axis.model;

/**
 * This class is an implementation of the <code>ChartAxisElement</code>.
 * Each chart axis is build up by one ore more elements. This class represents
 * the gantt specific settings of an axis setting in the axis dialog.
 */
public class GanttAxisElement extends ChartAxisElement {

    //-------------------------------------------------------------------------
    // Field Definitions
    //-------------------------------------------------------------------------

    private boolean showMajor;
    /**
     * All flags start as false and the interval starts at 0 until they are set.
     */
    private boolean showMinor;
    private boolean showLabels;
    private int interval;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

    /**
     * Constructor of the class <code>GanttAxisElement</code>.
     */
    public GanttAxisElement() {
        // The type is fixed to GANTT, which no axis type in AxisModel.getElementTypes lists, so
        // addElement on an AxisModel drops this element.
        super(ChartAxisElement.GANTT);
    }

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     * Returns <code>true</code> if major gridlines will be shown.
     *
     * @return <code>true</code> if major gridlines will be shown.
     */
    public boolean isShowMajor() {
        return showMajor;
    }

    /**
     * Sets the showMajor flag.
     *
     * @param showMajor set to <code>true</code> if major gridlines will be shown.
     */
    public void setShowMajor(boolean showMajor) {
        this.showMajor = showMajor;
    }

    /**
     * Returns <code>true</code> if minor gridlines will be shown.
     *
     * @return <code>true</code> if minor gridlines will be shown.
     */
    public boolean isShowMinor() {
        return showMinor;
    }

    /**
     * Sets the showMinor flag.
     *
     * @param showMinor set to <code>true</code> if minor gridlines will be shown.
     */
    public void setShowMinor(boolean showMinor) {
        this.showMinor = showMinor;
    }

    /**
     * Returns <code>true</code> if labels will be shown.
     *
     * @return <code>true</code> if labels will be shown.
     */
    public boolean isShowLabels() {
        return showLabels;
    }

    /**
     * Sets the showLabels flag.
     *
     * @param showLabels set to <code>true</code> if labels will be shown.
     */
    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    /**
     * Returns the currently used interval.
     *
     * @return the currently used interval to measure the space between points.
     */
    public int getInterval() {
        return interval;
    }

    /**
     * Sets the interval used to measure the space between two points.
     *
     * @param interval the interval to measure the space between two points.
     */
    public void setInterval(int interval) {
        // The interval is stored without checking it, so 0 or negative values are kept.
        this.interval = interval;
    }

}
