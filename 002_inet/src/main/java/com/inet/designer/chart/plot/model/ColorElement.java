package com.inet.designer.chart.plot.model;

import com.inet.designer.chart.axis.model.LineStyleSettings;
import com.inet.lib.util.ColorUtils;
import com.inet.report.chart.plot.Chart3DPlot;
import com.inet.report.chart.plot.PiePlot;

/**
 * Defines various color settings of Plots.
 *
 */
public class ColorElement extends PlotElement {

    /**
     * -1 is the default outline color.
     */
    private int outlineColor = -1;

    /**
     * Base and wall colors start from the Chart3DPlot defaults.
     */
    private int baseColor = Chart3DPlot.DEFAULT_BASE_COLOR;

    private int wallColor = Chart3DPlot.DEFAULT_WALL_COLOR;

    /**
     * Line style of the base axis, created with the no-argument LineStyleSettings constructor.
     */
    private LineStyleSettings baseAxis = new LineStyleSettings();

    /**
     * Background color of the pie labels, starting from the PiePlot default.
     */
    private int labelBackgroundColor = PiePlot.DEFAULT_ITEM_LABEL_BACKGROUND_COLOR;

    /**
     * Line style of the color axis, created with the color from ColorUtils.toJavaColor(0).
     */
    private LineStyleSettings colorAxis = new LineStyleSettings(ColorUtils.toJavaColor(0));

    /**
     * Creates a new instance of ColorElement.
     */
    public ColorElement() {
        // Type 0 is the color element.
        super(0);
    }

    /**
     * Return the color of the outline. Defaults to -1.
     */
    public int getOutlineColor() {
        return outlineColor;
    }

    /**
     * Set the color of the outline.
     *
     * @see #getOutlineColor()
     */
    public void setOutlineColor(int color) {
        outlineColor = color;
    }

    /**
     * Return the base color. Defaults to <CODE>Chart3DPlot.DEFAULT_BASE_COLOR</CODE>.
     *
     * @see Chart3DPlot#DEFAULT_BASE_COLOR
     */
    public int getBaseColor() {
        return baseColor;
    }

    /**
     * Set the base color.
     *
     * @see #getBaseColor()
     */
    public void setBaseColor(int color) {
        baseColor = color;
    }

    /**
     * Return the wall color. Defaults to <CODE>Chart3DPlot.DEFAULT_WALL_COLOR</CODE>.
     *
     * @see Chart3DPlot#DEFAULT_WALL_COLOR
     */
    public int getWallColor() {
        return wallColor;
    }

    /**
     * Set the wall color.
     *
     * @see #getWallColor()
     */
    public void setWallColor(int color) {
        wallColor = color;
    }

    /**
     * Return the line style of the base axis.
     */
    public LineStyleSettings getBaseAxis() {
        return baseAxis;
    }

    /**
     * Set the line style of the base axis.
     *
     * @see #getBaseAxis()
     */
    public void setBaseAxis(LineStyleSettings baseAxis) {
        // A null argument is stored as given.
        this.baseAxis = baseAxis;
    }

    /**
     * Return the color of the pie label background.
     */
    public int getLabelBackgroundColor() {
        return labelBackgroundColor;
    }

    /**
     * Set the color of the pie label background.
     *
     * @see #getLabelBackgroundColor()
     */
    public void setLabelBackgroundColor(int color) {
        labelBackgroundColor = color;
    }

    /**
     * Return the line style of the color axis.
     */
    public LineStyleSettings getColorAxis() {
        return colorAxis;
    }

    /**
     * Set the line style of the color axis.
     *
     * @see #getColorAxis()
     */
    public void setColorAxis(LineStyleSettings colorAxis) {
        this.colorAxis = colorAxis;
    }
}
