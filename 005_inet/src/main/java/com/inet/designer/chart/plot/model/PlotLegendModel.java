package com.inet.designer.chart.plot.model;

import com.inet.designer.chart.axis.model.LineStyleSettings;
import com.inet.lib.util.ColorUtils;
import com.inet.report.chart.LegendPlacement;
import com.inet.report.chart.plot.ItemShape;
import com.inet.report.chart.plot.PieLegendLayout;

/**
 * The model for the legend element.
 */
public class PlotLegendModel extends PlotItemModel {

    private LegendPlacement placement;
    private PieLegendLayout layout;
    private int maxColumns;
    private LineStyleSettings borderColor;
    private ItemShape itemShape;
    private Double fontScale;

    /**
     * Creates a new legend element model.
     */
    public PlotLegendModel() {
        // Element type 6, the legend element.
        super(6);
        placement = LegendPlacement.RIGHT;
        layout = PieLegendLayout.SHOW_LABEL;
        // A maxColumns of -1 is the initial value; no column count has been set.
        maxColumns = -1;
        // The border starts with the same color call as the y axis line in PlotBackgroundModel.
        borderColor = new LineStyleSettings(ColorUtils.toJavaColor(0));
        itemShape = new ItemShape();
        // A font scale of 1 is the initial value.
        fontScale = new Double(1);
    }


    /**
     * @return the placement
     */
    public LegendPlacement getPlacement() {
        return placement;
    }


    /**
     * @param placement the placement to set
     */
    public void setPlacement( LegendPlacement placement ) {
        this.placement = placement;
    }


    /**
     * @return the layout
     */
    public PieLegendLayout getLayout() {
        return layout;
    }


    /**
     * @param layout the layout to set
     */
    public void setLayout( PieLegendLayout layout ) {
        this.layout = layout;
    }


    /**
     * @return the maxColumns
     */
    public int getMaxColumns() {
        return maxColumns;
    }


    /**
     * @param maxColumns the maxColumns to set
     */
    public void setMaxColumns( int maxColumns ) {
        this.maxColumns = maxColumns;
    }


    /**
     * @return the borderColor
     */
    public LineStyleSettings getBorderColor() {
        return borderColor;
    }


    /**
     * @param borderColor the borderColor to set
     */
    public void setBorderColor( LineStyleSettings borderColor ) {
        // Stored as passed, without a copy. Later changes to the LineStyleSettings show up here.
        this.borderColor = borderColor;
    }


    /**
     * @return the itemShape
     */
    public ItemShape getItemShape() {
        return itemShape;
    }


    /**
     * @param itemShape the itemShape to set
     */
    public void setItemShape( ItemShape itemShape ) {
        // Stored as passed. A null is accepted.
        this.itemShape = itemShape;
    }


    /**
     * @return the fontScale
     */
    public Double getFontScale() {
        return fontScale;
    }


    /**
     * @param fontScale the fontScale to set
     */
    public void setFontScale( Double fontScale ) {
        this.fontScale = fontScale;
    }
}
