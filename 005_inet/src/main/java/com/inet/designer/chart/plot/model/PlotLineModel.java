package com.inet.designer.chart.plot.model;

import com.inet.report.chart.plot.DrawOutOfScale;

/**
 * The model for the line chart element.
 */
public class PlotLineModel extends PlotItemModel {

    private boolean showOutOfScale;
    private DrawOutOfScale outOfScaleMode;

    /**
     * Creates a new line chart element model.
     */
    public PlotLineModel() {
        // Element type 4, the line element.
        super(4);
        // showOutOfScale starts false even though a drawing mode is preset. The mode is kept
        // separately from that flag.
        outOfScaleMode = DrawOutOfScale.DRAW_OUT_OF_SCALE;
    }


    /**
     * @return the showOutOfScale
     */
    public boolean getShowOutOfScale() {
        return showOutOfScale;
    }


    /**
     * @param showOutOfScale the showOutOfScale to set
     */
    public void setShowOutOfScale( boolean showOutOfScale ) {
        this.showOutOfScale = showOutOfScale;
    }


    /**
     * @return the outOfScaleMode
     */
    public DrawOutOfScale getOutOfScaleMode() {
        return outOfScaleMode;
    }


    /**
     * @param outOfScaleMode the outOfScaleMode to set
     */
    public void setOutOfScaleMode( DrawOutOfScale outOfScaleMode ) {
        this.outOfScaleMode = outOfScaleMode;
    }

}
