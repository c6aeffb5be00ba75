package com.inet.designer.chart.plot.model;

import com.inet.chart3d.geom.ViewParams;

/**
 * Defines the view parametrs of the plot.
 *
 */
public class View3DElement extends PlotElement {

    /**
     * Stores the view parameters.
     */
    private ViewParams viewParams = ViewParams.createDefault();

    /**
     * Creates a new instance of View3DElement.
     */
    public View3DElement() {
        // Type 2 is the 3D view element.
        super(2);
    }

    /**
     * Return the element's view parameters.
     */
    public ViewParams getViewParams() {
        // Starts as ViewParams.createDefault().
        return viewParams;
    }

    /**
     * Set the element's view parameters.
     */
    public void setViewParams(ViewParams viewParams) {
        // A null argument is ignored, so the view parameters are never null.
        if (viewParams != null) {
            this.viewParams = viewParams;
        }
    }

}
