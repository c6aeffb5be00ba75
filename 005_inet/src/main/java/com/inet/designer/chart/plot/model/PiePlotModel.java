package com.inet.designer.chart.plot.model;

/**
 * The model for elements of the type piePlot.
 */
public class PiePlotModel extends PlotItemModel {

    private boolean showPercent;
    private Double startAngle;
    private int[] explodedItems;
    private Double explodeFactor;

    /**
     * Creates a model for elements of the type piePlot.
     */
    public PiePlotModel() {
        // Element type 3, the pie element. showPercent starts false.
        super(3);
        // Default start angle 90 and explode factor 0.1.
        startAngle = new Double(90);
        explodeFactor = new Double(0.1);
    }


    /**
     * @return the showPercent
     */
    public boolean getShowPercent() {
        return showPercent;
    }


    /**
     * @param percent the showPercent to set
     */
    public void setShowPercent( boolean percent ) {
        showPercent = percent;
    }


    /**
     * @return the startAngle
     */
    public Double getStartAngle() {
        return startAngle;
    }


    /**
     * @param startAngle the startAngle to set
     */
    public void setStartAngle( Double startAngle ) {
        this.startAngle = startAngle;
    }


    /**
     * @return the explodedItems
     */
    public int[] getExplodedItems() {
        // Null until setExplodedItems is called. The returned array is the stored one, so changing
        // it changes this model.
        return explodedItems;
    }


    /**
     * @param explodedItems the explodedItems to set
     */
    public void setExplodedItems( int[] explodedItems ) {
        // The array is kept as passed, without a copy.
        this.explodedItems = explodedItems;
    }


    /**
     * @return the explodeFactor
     */
    public Double getExplodeFactor() {
        return explodeFactor;
    }


    /**
     * @param explodeFactor the explodeFactor to set
     */
    public void setExplodeFactor( Double explodeFactor ) {
        this.explodeFactor = explodeFactor;
    }
}
