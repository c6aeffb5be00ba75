package com.inet.designer.chart.plot.model;

/**
 * Defines the settings of a continuous bar diagram.
 *
 */
public class ContinuousBarElement extends PlotElement {

    /**
     * Defines if the bars should be outlined or not.
     */
    private boolean outlined = false;

    /**
     * Creates a new instance of ContinuousBarElement.
     */
    public ContinuousBarElement() {
        // Type 7 is the continuous bar element.
        super(7);
    }

    /**
     * Defines if the bars should be outlined or not.
     */
    public boolean getOutlined() {
        return outlined;
    }

    /**
     * Use this method to define if the bars should be outlined or not.
     *
     * @see #getOutlined()
     */
    public void setOutlined(boolean outlined) {
        // Defaults to false, so bars start without an outline.
        this.outlined = outlined;
    }

}
