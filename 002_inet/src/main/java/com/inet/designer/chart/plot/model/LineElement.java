package com.inet.designer.chart.plot.model;

import com.inet.report.chart.plot.DrawOutOfScale;

/**
 * Defines how the LineChart handle datavalues out of scale.
 *
 */
public class LineElement extends PlotElement {

    /**
     * 'True' if datavalues out of scale should draw out of scale.
     *
     * @see #getDrawOutOfScale()
     */
    private boolean drawOutOfScale;

    /**
     * The mode for 'drawOutOfScale'.
     *
     * @see #getOutOfScaleMode()
     */
    private DrawOutOfScale outOfScaleMode = DrawOutOfScale.DRAW_OUT_OF_SCALE;

    /**
     * Creates a new instance of LineElement
     */
    public LineElement() {
        // Type 4 is the line element.
        super(4);
    }

    /**
     * Return true if datavalues out of scale should draw out of scale.
     */
    public boolean getDrawOutOfScale() {
        // Defaults to false, even though the mode already defaults to DRAW_OUT_OF_SCALE.
        return drawOutOfScale;
    }

    /**
     * Set to true if datavalues out of scale should draw out of scale.
     *
     * @see #getDrawOutOfScale()
     */
    public void setDrawOutOfScale(boolean drawOutOfScale) {
        this.drawOutOfScale = drawOutOfScale;
    }

    /**
     * Return the mode for 'drawOutOfScale'.
     */
    public DrawOutOfScale getOutOfScaleMode() {
        // The mode applies together with the flag returned by getDrawOutOfScale.
        return outOfScaleMode;
    }

    /**
     * Set the mode for 'drawOutOfScale'.
     *
     * @see #getOutOfScaleMode()
     */
    public void setOutOfScaleMode(DrawOutOfScale outOfScaleMode) {
        this.outOfScaleMode = outOfScaleMode;
    }

}
