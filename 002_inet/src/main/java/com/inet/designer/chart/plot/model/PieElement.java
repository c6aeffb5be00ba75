package com.inet.designer.chart.plot.model;

/**
 * Defines all style attributes of a pie.
 *
 */
public class PieElement extends PlotElement {

    /**
     * The 'Show Slices' flag.
     *
     * @see #getShowSlices()
     */
    private boolean showSlices;

    /**
     * Defines the pie's starting angle.
     */
    private Double startAngle = new Double(90);

    /**
     * The max amount of slices.
     */
    private Integer sliceLimit = 20;

    /**
     * Holds the numbers of the slices that are exploded.
     */
    private int[] explodedSlices;

    /**
     * Defines the amount of exploding the exploded slices.
     */
    private Double explodeRatio = new Double(0.1);

    /**
     * Creates a new instance of PieElement.
     */
    public PieElement() {
        // Type 3 is the pie element.
        super(3);
    }

    /**
     * Define if the slices are shown on the labels.
     */
    public boolean getShowSlices() {
        return showSlices;
    }

    /**
     * Set the show slice counter flag.
     *
     * @see #getShowSlices
     */
    public void setShowSlices(boolean showSlices) {
        this.showSlices = showSlices;
    }

    /**
     * Return the pie's starting angle.
     */
    public Double getStartAngle() {
        // Defaults to 90 and may be set to null.
        return startAngle;
    }

    /**
     * Set the pie's starting angle.
     */
    public void setStartAngle(Double startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * Return the max amount of slices.
     */
    public int getSliceLimit() {
        // Auto-unboxes the Integer field. Defaults to 20.
        return sliceLimit;
    }

    /**
     * Set the max amount of slices.
     */
    public void setSliceLimit(int limit) {
        this.sliceLimit = limit;
    }

    /**
     * Return the numbers of the slices that are exploded.
     */
    public int[] getExplodedSlices() {
        // Null until set, so callers must handle a null array.
        return explodedSlices;
    }

    /**
     * Set the numbers of the slices that are exploded.
     */
    public void setExplodedSlices(int[] explodedSlices) {
        this.explodedSlices = explodedSlices;
    }

    /**
     * Return the amount of exploding the exploded slices.
     */
    public Double getExplodeRatio() {
        // Defaults to 0.1 and may be set to null.
        return explodeRatio;
    }

    /**
     * Set the amount of exploding the exploded slices.
     */
    public void setExplodeRatio(Double explodeRatio) {
        this.explodeRatio = explodeRatio;
    }

}
