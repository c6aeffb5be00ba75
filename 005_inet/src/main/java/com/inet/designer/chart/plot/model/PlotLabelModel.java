package com.inet.designer.chart.plot.model;

import com.inet.report.chart.format.ChartFormat;

/**
 * Model of the element with the data point settings.
 */
public class PlotLabelModel extends PlotItemModel {

    private boolean showValues;
    private boolean showLabels;
    private ChartFormat format;
    private boolean showOutline;
    private boolean showHighlight;
    private int shapeSize;
    private int shapeIndex;
    private Double barWidth;
    private Double offset;
    private Double barGap;

    /**
     * Creates a new data point element model.
     */
    public PlotLabelModel() {
        // Element type 1, the data point element. Both show flags, the outline and the highlight
        // start false. format starts null.
        super(1);
        shapeSize = 10;
        shapeIndex = 0;
        // Default bar width 1, bar gap 0.2 and offset 0.05.
        barWidth = new Double(1);
        barGap = new Double(0.2);
        offset = new Double(0.05);
    }


    /**
     * @return the showValues
     */
    public boolean getShowValues() {
        return showValues;
    }


    /**
     * @param showValues the showValues to set
     */
    public void setShowValues( boolean showValues ) {
        this.showValues = showValues;
    }


    /**
     * @return the showLabels
     */
    public boolean getShowLabels() {
        return showLabels;
    }


    /**
     * @param showLabels the showLabels to set
     */
    public void setShowLabels( boolean showLabels ) {
        this.showLabels = showLabels;
    }


    /**
     * @return the format
     */
    public ChartFormat getFormat() {
        // Returns null until setFormat is called with a value.
        return format;
    }


    /**
     * @param format the format to set
     */
    public void setFormat( ChartFormat format ) {
        this.format = format;
    }


    /**
     * @return the showOutline
     */
    public boolean getShowOutline() {
        return showOutline;
    }


    /**
     * @param showOutline the showOutline to set
     */
    public void setShowOutline( boolean showOutline ) {
        this.showOutline = showOutline;
    }


    /**
     * @return the showHighlight
     */
    public boolean getShowHighlight() {
        return showHighlight;
    }


    /**
     * @param showHighlight the showHighlight to set
     */
    public void setShowHighlight( boolean showHighlight ) {
        this.showHighlight = showHighlight;
    }


    /**
     * @return the shapeSize
     */
    public int getShapeSize() {
        return shapeSize;
    }


    /**
     * @param shapeSize the shapeSize to set
     */
    public void setShapeSize( int shapeSize ) {
        this.shapeSize = shapeSize;
    }


    /**
     * @return the shapeIndex
     */
    public int getShapeIndex() {
        return shapeIndex;
    }


    /**
     * @param shapeIndex the shapeIndex to set
     */
    public void setShapeIndex( int shapeIndex ) {
        this.shapeIndex = shapeIndex;
    }


    /**
     * @return the barWidth
     */
    public Double getBarWidth() {
        return barWidth;
    }


    /**
     * @param barWidth the barWidth to set
     */
    public void setBarWidth( Double barWidth ) {
        // A null is accepted here and in the other Double setters, and is returned unchanged by
        // the getters.
        this.barWidth = barWidth;
    }


    /**
     * @return the offset
     */
    public Double getOffset() {
        return offset;
    }


    /**
     * @param offset the offset to set
     */
    public void setOffset( Double offset ) {
        this.offset = offset;
    }


    /**
     * @return the barGap
     */
    public Double getBarGap() {
        return barGap;
    }


    /**
     * @param barGap the barGap to set
     */
    public void setBarGap( Double barGap ) {
        this.barGap = barGap;
    }

}
