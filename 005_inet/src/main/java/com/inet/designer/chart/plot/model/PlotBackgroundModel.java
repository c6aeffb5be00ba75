package com.inet.designer.chart.plot.model;

import com.inet.designer.chart.axis.model.LineStyleSettings;
import com.inet.lib.util.ColorUtils;
import com.inet.report.chart.plot.Chart3DPlot;
import com.inet.report.chart.plot.PiePlot;

/**
 * The model of the element with the color settings.
 */
public class PlotBackgroundModel extends PlotItemModel {

    /**
     * Custom color.
     */
    private int customColor;
    /**
     * Custom chart's base color.
     */
    private int baseColor;
    /**
     * Custom chart's wall color.
     */
    private int wallColor;
    /**
     * The line style for the x axis.
     */
    private LineStyleSettings xAxis;
    /**
     * Custom background color of labels on pie chart.
     */
    private int labelBackgroundColor;
    /**
     * The line style for the y axis.
     */
    private LineStyleSettings yAxis;

    /**
     * Creates a new color element model.
     */
    public PlotBackgroundModel() {
        // Element type 0, the color element.
        super(0);
        // Starts at -1, unlike the base, wall and label colors, which take the plot defaults.
        customColor = -1;
        baseColor = Chart3DPlot.DEFAULT_BASE_COLOR;
        wallColor = Chart3DPlot.DEFAULT_WALL_COLOR;
        xAxis = new LineStyleSettings();
        labelBackgroundColor = PiePlot.DEFAULT_ITEM_LABEL_BACKGROUND_COLOR;
        // The y axis starts with the color from ColorUtils.toJavaColor(0). The x axis keeps
        // LineStyleSettings's own default.
        yAxis = new LineStyleSettings(ColorUtils.toJavaColor(0));
    }


    /**
     * @return the customColor
     */
    public int getCustomColor() {
        return customColor;
    }


    /**
     * @param customColor the customColor to set
     */
    public void setCustomColor( int customColor ) {
        this.customColor = customColor;
    }


    /**
     * @return the baseColor
     */
    public int getBaseColor() {
        return baseColor;
    }


    /**
     * @param baseColor the baseColor to set
     */
    public void setBaseColor( int baseColor ) {
        this.baseColor = baseColor;
    }


    /**
     * @return the wallColor
     */
    public int getWallColor() {
        return wallColor;
    }


    /**
     * @param wallColor the wallColor to set
     */
    public void setWallColor( int wallColor ) {
        this.wallColor = wallColor;
    }


    /**
     * @return the xAxis
     */
    public LineStyleSettings getXAxis() {
        // Returns the stored instance itself, so changes to it change this model.
        return xAxis;
    }


    /**
     * @param axis the xAxis to set
     */
    public void setXAxis( LineStyleSettings axis ) {
        // Stored as passed, without a copy. A null is accepted.
        xAxis = axis;
    }


    /**
     * @return the labelBackgroundColor
     */
    public int getLabelBackgroundColor() {
        return labelBackgroundColor;
    }


    /**
     * @param labelBackgroundColor the labelBackgroundColor to set
     */
    public void setLabelBackgroundColor( int labelBackgroundColor ) {
        this.labelBackgroundColor = labelBackgroundColor;
    }


    /**
     * @return the yAxis
     */
    public LineStyleSettings getYAxis() {
        return yAxis;
    }


    /**
     * @param axis the yAxis to set
     */
    public void setYAxis( LineStyleSettings axis ) {
        // Stored as passed, without a copy. A null is accepted.
        yAxis = axis;
    }
}
