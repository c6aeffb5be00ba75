package com.inet.designer.chart.plot.model;

/**
 * Defines elements for a xy chart.
 *
 */
public class XYElement extends PlotElement {

    /**
     * Defines how the XY chart should scale the bubbles.
     */
    private Double bubbleScale = new Double(0.3);

    /**
     * Creates a new instance of XYElement.
     */
    public XYElement() {
        // Type 5 is the XY element.
        super(5);
    }

    /**
     * Return the bubble scale factor.
     *
     * @return the bubble scale factor.
     */
    public Double getBubbleScale() {
        // Defaults to 0.3. May be null when it was set from an empty field.
        return bubbleScale;
    }

    /**
     * Set the bubble scale factor.
     *
     * @param bubbleScale the bubble scale factor.
     */
    public void setBubbleScale(Double bubbleScale) {
        this.bubbleScale = bubbleScale;
    }

}
