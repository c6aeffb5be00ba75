package com.inet.designer.chart.axis.model;

import com.inet.report.FormulaField;

/**
 * This class is an implementation of the <code>ChartAxisElement</code>.
 * Each chart axis is build up by one ore more elements. This class represents
 * the marker specific settings of an axis setting in the axis dialog.
 */
public class MarkerAxisElement extends ChartAxisElement {

    //-------------------------------------------------------------------------
    // Field Definitions
    //-------------------------------------------------------------------------

    private RangeMarker[] markers = new RangeMarker[0];

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

    /**
     * Constructor of the class <code>MarkerAxisElement</code>.
     *
     * @param elemType The type of the element that should be created. Just
     *     <code>ChartAxisElement.NUMERIC_MARKER</code> and
     *     <code>ChartAxisElement.DATE_MARKER</code> are allowed.
     *
     * @throws IllegalArgumentException If the the <code>elemType</code> is not
     *     <code>ChartAxisElement.NUMERIC_MARKER</code> or
     *     <code>ChartAxisElement.DATE_MARKER</code>.
     */
    public MarkerAxisElement(int elemType) {
        // The base constructor runs first and accepts every ID from 0 to 6; this check then
        // narrows the type to the two marker IDs.
        super(elemType);
        if (elemType != ChartAxisElement.NUMERIC_MARKER && elemType != ChartAxisElement.DATE_MARKER) {
            throw new IllegalArgumentException("'elemType' is illegal");
        }
    }

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     * Returns all range markers of this marker axis element as an array.
     *
     * @return All range markers of this marker axis element as an array.
     */
    public RangeMarker[] getMarkers() {
        // Returns the internal array itself, not a copy, so changes to its entries affect this
        // element.
        return markers;
    }

    /**
     * Sets all range markers for this marker axis element.
     *
     * @param markers All range markers of this marker axis element as an array.
     */
    public void setMarkers(RangeMarker[] markers) {
        // Null is ignored, so the markers are never null; the array is kept by reference.
        if (markers != null) {
            this.markers = markers;
        }
    }

    /**
     * Duplicate all formulas of the markers in a safe manner.
     */
    public void duplicateMarkerFormulas() {
        // Every marker must have been set to a non-null entry, because it is dereferenced without
        // a check.
        for (RangeMarker marker : markers) {
            FormulaField copy;
            FormulaField formulaField = marker.getFromFormula();
            if (formulaField != null) {
                // The copy is named by the from-date flag. The to-formula below also uses
                // isFromDate, both to pick its name and to set its date flag.
                copy = (FormulaField) formulaField.duplicate(marker.isFromDate() ? "markerFromDate" : "markerFrom");
                // The copy keeps the formula text of the original.
                copy.setFormula(formulaField.getFormula());
                marker.setFromFormula(copy, marker.isFromDate());
            }
            formulaField = marker.getToFormula();
            if (formulaField != null) {
                copy = (FormulaField) formulaField.duplicate(marker.isFromDate() ? "markerToDate" : "markerTo");
                copy.setFormula(formulaField.getFormula());
                marker.setToFormula(copy, marker.isFromDate());
            }
        }
    }

}
