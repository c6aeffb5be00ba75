package com.inet.designer.chart.plot.model;

/**
 * The base class of all element models.
 */
public abstract class PlotItemModel {

    private int elemType;

    /**
     * Creates the base of the element model.
     *
     * @param type definition of the element type
     */
    PlotItemModel( int type ) {
        // Valid types are 0 to 6, the same range create and PlotSettingsPanel accept. The
        // constructor is package-private, so only classes in this package can extend it.
        if (type < 0 || type > 6) {
            throw new IllegalArgumentException("'elemType' is illegal");
        }
        elemType = type;
    }


    /**
     * @return the type of the element
     */
    public int getElemType() {
        return elemType;
    }


    /**
     * Creates a model for a element specified by the type.
     *
     * @param type the type of the element
     * @return created model
     */
    public static PlotItemModel create( int type ) {
        // Each type maps to exactly one model class. The class constructor passes the same type
        // back to PlotItemModel.
        switch (type) {
            case 0:
                return new PlotBackgroundModel();
            case 1:
                return new PlotLabelModel();
            case 2:
                return new View3DModel();
            case 3:
                return new PiePlotModel();
            case 4:
                return new PlotLineModel();
            case 5:
                return new XYPlotModel();
            case 6:
                return new PlotLegendModel();
            default:
                throw new IllegalArgumentException("'elemType' is illegal");
        }
    }
}
