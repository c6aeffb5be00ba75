package com.inet.designer.chart.plot.model;

import java.util.Hashtable;

/**
 * The model with the settings of the plot elements.
 */
public class PlotSettingsModel {

    private int plotType;
    private Hashtable<Integer, PlotItemModel> elements;

    /**
     * Creates a plotSettings model with all it's elements.
     *
     * @param type chart type
     */
    public PlotSettingsModel( int type ) {
        // Valid plot types are 1 to 7. getElemTypes rejects the same values.
        if (type < 1 || type > 7) {
            throw new IllegalArgumentException("'plotType' is illegal");
        }
        elements = new Hashtable<Integer, PlotItemModel>();
        plotType = type;
        int[] elementTypes = getElemTypes(type);
        for (int i = 0; i < elementTypes.length; i++) {
            // Every allowed element starts with its defaults, so getElement never returns null for
            // a type allowed by this plot type.
            addElement(PlotItemModel.create(elementTypes[i]));
        }
    }


    /**
     * @return the plotType
     */
    public int getPlotType() {
        return plotType;
    }


    /**
     * Gets the element from the settings that is specified by the type.
     *
     * @param type the data type of the element
     * @return the element
     */
    public PlotItemModel getElement( int type ) {
        // Returns null for a type that is not allowed with this plot type.
        return elements.get(new Integer(type));
    }


    /**
     * Adds a new element to the settings.
     *
     * @param element the element to added
     */
    public void addElement( PlotItemModel element ) {
        // A null element, or one not allowed with this plot type, is dropped silently. An element
        // of the same type replaces the one already stored.
        if (element != null) {
            int elemType = element.getElemType();
            if (isAllowed(elemType, getPlotType())) {
                elements.put(new Integer(elemType), element);
            }
        }
    }


    /**
     * Return all the plot sub-settings.
     *
     * @return the plot sub-settings
     */
    public PlotItemModel[] getElements() {
        // The Hashtable has no defined order, so this order can differ from getElemTypes.
        return elements.values().toArray(new PlotItemModel[0]);
    }


    /**
     * Returns if an element with the given type is allowed with the given plot type.
     *
     * @param elemType the type of the element
     * @param plotType the plot type
     * @return if an element with the given type is allowed with the given plottype
     */
    public static boolean isAllowed( int elemType, int plotType ) {
        // A linear scan is enough, because each list holds at most four types.
        int[] allowedElements = getElemTypes(plotType);
        for (int i = 0; i < allowedElements.length; i++) {
            if (allowedElements[i] == elemType) {
                return true;
            }
        }
        return false;
    }


    /**
     * Return the element's type of the specified plot type.
     *
     * @param plotType chart plot type
     * @return element's type of the specified plot type
     */
    public static int[] getElemTypes( int plotType ) {
        // The order of each list is the order of the rows in PlotSettingsPanel. Plot type 3 is the
        // only one without a legend and the only one with the 3D element.
        switch (plotType) {
            case 1:
            case 2:
            case 7:
                return new int[] {0, 1, 6};
            case 3:
                return new int[] {0, 2, 1};
            case 4:
                return new int[] {0, 1, 3, 6};
            case 5:
                return new int[] {0, 1, 4, 6};
            case 6:
                return new int[] {0, 1, 5, 6};
            default:
                throw new IllegalArgumentException("'plotType' is illegal");
        }
    }
}
