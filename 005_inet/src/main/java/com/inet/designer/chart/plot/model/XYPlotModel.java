package com.inet.designer.chart.plot.model;

/**
 * Model for the xyPlot chart.
 */
public class XYPlotModel extends PlotItemModel {

    private Double scale;

    /**
     * Creates a model for the xyPlot chart.
     */
    public XYPlotModel() {
        // Element type 5, the XY element.
        super(5);
        // Same default as the field in BubbleScaleElemComponent. setScale may later store null for
        // an empty field.
        scale = new Double(0.3);
    }


    /**
     * @return the scale
     */
    public Double getScale() {
        return scale;
    }


    /**
     * @param scale the scale to set
     */
    public void setScale( Double scale ) {
        this.scale = scale;
    }
}
