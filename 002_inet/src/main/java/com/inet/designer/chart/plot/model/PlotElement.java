package com.inet.designer.chart.plot.model;

/**
 * Abstract superclass for plot elements that a plot composes.
 *
 */
public abstract class PlotElement {

    /**
     * The type of the element.
     */
    private int elemType;

    /**
     * Create a new plot element.
     */
    PlotElement(int elemType) {
        // Types run from 0 to 7; anything outside that range is rejected.
        if (elemType < 0 || elemType > 7) {
            throw new IllegalArgumentException("'elemType' is illegal");
        }
        this.elemType = elemType;
    }

    /**
     * Return the element type.
     */
    public int getElemType() {
        return elemType;
    }

    /**
     * Create and initialize new elements.
     */
    public static PlotElement createElement(int elemType) {
        // The factory covers all eight types, from 0 to 7.
        switch (elemType) {
            case 0:
                return new ColorElement();
            case 2:
                return new View3DElement();
            case 3:
                return new PieElement();
            case 6:
                return new LegendElement();
            case 4:
                return new LineElement();
            case 5:
                return new XYElement();
            case 1:
                return new DataPointElement();
            case 7:
                return new ContinuousBarElement();
            default:
                throw new IllegalArgumentException("'elemType' is illegal");
        }
    }

}
