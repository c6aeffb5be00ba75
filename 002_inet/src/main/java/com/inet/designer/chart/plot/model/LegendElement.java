package com.inet.designer.chart.plot.model;

import com.inet.designer.chart.axis.model.LineStyleSettings;
import com.inet.lib.util.ColorUtils;
import com.inet.report.chart.LegendPlacement;
import com.inet.report.chart.plot.ItemShape;
import com.inet.report.chart.plot.PieLegendLayout;

/**
 * Defines the placement of the legend as well the color and border of it.
 *
 *
 */
public class LegendElement extends PlotElement {

    /**
     * The placement for the legend.
     *
     * @see #getPlacement()
     */
    private LegendPlacement placement = LegendPlacement.RIGHT;

    /**
     * The layout of the legend.
     *
     * @see #getLayout()
     */
    private PieLegendLayout layout = PieLegendLayout.SHOW_LABEL;

    /**
     * the index in the drop down array list of used legend format items
     *
     * @see #getSelectedIndex()
     */
    private int selectedIndex = -1;

    /**
     * Line style of the legend border
     */
    private LineStyleSettings legendBorder = new LineStyleSettings(ColorUtils.toJavaColor(0));

    /**
     * Shape info of the legend.
     */
    private ItemShape legendShape = new ItemShape();

    /**
     * Scale of the legend.
     */
    private Double legendScale = new Double(1);

    /**
     * Creates a new instance of LegendElement.
     */
    public LegendElement() {
        // Type 6 is the legend element.
        super(6);
    }

    /**
     * Define the legend's placement.
     * <p/>
     * Default is RIGHT.
     */
    public LegendPlacement getPlacement() {
        // Defaults to RIGHT.
        return placement;
    }

    /**
     * Set the legend's placement.
     *
     * @see #getPlacement()
     */
    public void setPlacement(LegendPlacement legendPlacement) {
        this.placement = legendPlacement;
    }

    /**
     * Define the legend's layout.
     * <p/>
     * Default is SHOW_LABEL.
     */
    public PieLegendLayout getLayout() {
        // Defaults to SHOW_LABEL.
        return layout;
    }

    /**
     * Set the legend's layout.
     *
     * @see #getLayout()
     */
    public void setLayout(PieLegendLayout pieLegendLayout) {
        this.layout = pieLegendLayout;
    }

    /**
     * Define the index in the drop down array list of used legend format items.
     * <p/>
     * Default is -1.
     */
    public int getSelectedIndex() {
        // -1 means no legend format item is selected.
        return selectedIndex;
    }

    /**
     * Set the index in the drop down array list of used legend format items.
     *
     * @see #getSelectedIndex()
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Return the line style of the legend border.
     * <p/>
     * Default is <code>Color.black</code>.
     */
    public LineStyleSettings getLegendBorder() {
        // Starts with the color from ColorUtils.toJavaColor(0).
        return legendBorder;
    }

    /**
     * Set the line style of the legend border.
     *
     * @see #getLegendBorder()
     */
    public void setLegendBorder(LineStyleSettings border) {
        this.legendBorder = border;
    }

    /**
     * Shape info of the legend.
     */
    public ItemShape getLegendShape() {
        // Starts as a new ItemShape.
        return legendShape;
    }

    /**
     * Set the shape info of the legend.
     *
     * @see #getLegendShape()
     */
    public void setLegendShape(ItemShape legendShape) {
        this.legendShape = legendShape;
    }

    /**
     * Get the scale of the legend.
     */
    public Double getLegendScale() {
        // Defaults to 1.0 and may be set to null.
        return legendScale;
    }

    /**
     * Set the scale of the legend.
     *
     * @see #getLegendScale()
     */
    public void setLegendScale(Double legendScale) {
        this.legendScale = legendScale;
    }

}
