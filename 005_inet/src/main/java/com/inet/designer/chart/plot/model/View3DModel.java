package com.inet.designer.chart.plot.model;

import com.inet.chart3d.geom.ViewParams;

/**
 * The model of the 3D chart element.
 */
public class View3DModel extends PlotItemModel {

    private ViewParams viewParams;

    /**
     * Creates a new model of the 3D chart element.
     */
    public View3DModel() {
        // Element type 2, the 3D view element.
        super(2);
        viewParams = ViewParams.createDefault();
    }


    /**
     * @return the viewParams
     */
    public ViewParams getViewParams() {
        return viewParams;
    }


    /**
     * @param viewParams the viewParams to set
     */
    public void setViewParams( ViewParams viewParams ) {
        // A null is ignored, so viewParams is never null.
        if (viewParams != null) {
            this.viewParams = viewParams;
        }
    }
}
