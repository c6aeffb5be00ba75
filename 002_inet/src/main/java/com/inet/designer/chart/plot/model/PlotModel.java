package com.inet.designer.chart.plot.model;

import java.util.Hashtable;

/**
 * Defines the general settings of a plot. Information about various styles like line style, color,... are collected
 * with the Elements
 * having a subclass of PlotElement like ColorElement,...
 *
 */
public class PlotModel {

    /**
     * The type of the plot.
     */
    private int plotType;

    /**
     * The list of plot elements of that plot.
     */
    private Hashtable<Integer, PlotElement> elements = new Hashtable<Integer, PlotElement>();

    /**
     * Create a new plot model. The type of the plot does not change.
     */
    public PlotModel(int plotType) {
        // Plot types run from 1 to 7.
        if (plotType < 1 || plotType > 7) {
            throw new IllegalArgumentException("'plotType' is illegal");
        }
        this.plotType = plotType;

        // create new instances of all plot elements.
        int[] elemTypes = getElemTypes(plotType);
        for (int i = 0; i < elemTypes.length; i++) {
            addElement(PlotElement.createElement(elemTypes[i]));
        }
    }

    /**
     * Return the type of the plot, a value from 1 to 7.
     */
    public int getPlotType() {
        return plotType;
    }

    /**
     * Get the plot element of the given type.
     */
    public PlotElement getElement(int elemType) {
        // Returns null for a type that is not allowed for this plot type.
        return elements.get(new Integer(elemType));
    }

    /**
     * Add an element to the plot model.
     */
    public void addElement(PlotElement elem) {
        // check if the arguments are valid.
        if (elem != null) {
            // get the element's type.
            int elemType = elem.getElemType();
            // An element that is not allowed is silently dropped. An element of the same type
            // replaces the earlier one.
            if (isElemAllowed(elemType, getPlotType())) {
                elements.put(new Integer(elemType), elem);
            }
        }
    }

    /**
     * Return an array of all elements.
     */
    public PlotElement[] getElements() {
        // Hashtable iteration order is not defined, so the order of the returned array must not be
        // relied on.
        return elements.values().toArray(new PlotElement[0]);
    }

    /**
     * Check if the given element type is allowed for the given chart type.
     */
    public static boolean isElemAllowed(int elemType, int plotType) {
        // get all allowed element types for the given plot type.
        int[] allowed = getElemTypes(plotType);

        // search elemType in the list
        for (int x = 0; x < allowed.length; x++) {
            if (allowed[x] == elemType) {
                return true;
            }
        }

        // elemType does not appear in the list --> element is not allowed with that plot type.
        return false;
    }

    /**
     * Get the element types that are allowed for the given plot type. The types determine which element components
     * are shown in the plot tab.
     */
    public static int[] getElemTypes(int plotType) {
        // Plot types 1, 2 and 7 share the same sections. Type 3 gets the 3D view section (2) and
        // no legend section.
        switch (plotType) {
            case 1:
            case 2:
            case 7:
                return new int[] { 0, 1, 7, 6 };
            case 3:
                return new int[] { 0, 2, 1 };
            case 4:
                return new int[] { 0, 1, 3, 6 };
            case 5:
                return new int[] { 0, 1, 4, 6 };
            case 6:
                return new int[] { 0, 1, 5, 6 };
            // Any plot type outside 1 to 7 throws IllegalArgumentException.
            default:
                throw new IllegalArgumentException("'plotType' is illegal");
        }
    }

}
