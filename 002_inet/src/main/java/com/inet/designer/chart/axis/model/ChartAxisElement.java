package com.inet.designer.chart.axis.model;

/**
 * This abstract class is the base class for all concrete elements of a
 * chart axis setting.
 */
public abstract class ChartAxisElement {

    /**
     * Type ID for <code>CategoryAxisElement</code>.
     */
    public static final int CATEGORY = 0;
    /**
     * Type ID for <code>ValueAxisElement</code>.
     */
    public static final int VALUE = 1;
    /**
     * Type ID for <code>NumberAxisElement</code>.
     */
    public static final int NUMERIC = 2;
    /**
     * Type ID for <code>DateAxisElement</code>.
     */
    public static final int DATE = 3;
    /**
     * Type ID for <code>GanttAxisElement</code>.
     */
    public static final int GANTT = 4;
    /**
     * Type ID for <code>MarkerAxisElement</code> that has number values.
     */
    public static final int NUMERIC_MARKER = 5;
    /**
     * Type ID for <code>MarkerAxisElement</code> that has date values.
     */
    public static final int DATE_MARKER = 6;

    //-------------------------------------------------------------------------
    // Field Definitions
    //-------------------------------------------------------------------------

    private int elemType;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

    /**
     * Constructor of the class <code>ChartAxisElement</code>.
     *
     * @param elemType The type if the element that should be created.
     */
    ChartAxisElement(int elemType) {
        // The range check relies on the type IDs being contiguous from CATEGORY to DATE_MARKER; a
        // new ID outside that range would be rejected here even if the factory handled it.
        if (elemType < CATEGORY || elemType > DATE_MARKER) {
            throw new IllegalArgumentException("'elemType' is illegal");
        }
        // The type is fixed at construction and has no setter, so an element never changes its
        // kind.
        this.elemType = elemType;
    }

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     * Returns the type of the specific element.
     *
     * @return The type of the specific element.
     */
    public int getElemType() {
        return elemType;
    }

    /**
     * Factory method for all concrete <code>ChartAxisElement</code>:
     * Creates a <code>ChartAxisElement</code> of the given type.  Each
     * chart axis is built up by one or more elements.
     *
     * @param elemType The type of the element that should be created.
     *
     * @return A <code>ChartAxisElement</code> of the given type.
     * @throws IllegalArgumentException If the the <code>elemType</code> is illegal.
     */
    public static ChartAxisElement createElement(int elemType) {
        ChartAxisElement elem;

        // Each case must match a constructor that passes the same ID to super, otherwise
        // getElemType would disagree with the requested type.
        switch (elemType) {
            case CATEGORY:
                elem = new CategoryAxisElement();
                break;

            case VALUE:
                elem = new ValueAxisElement();
                break;

            case NUMERIC:
                elem = new NumberAxisElement();
                break;

            case DATE:
                elem = new DateAxisElement();
                break;

            case GANTT:
                elem = new GanttAxisElement();
                break;

            // Both marker types share one class; the ID decides whether the markers hold numbers
            // or dates.
            case NUMERIC_MARKER:
            case DATE_MARKER:
                elem = new MarkerAxisElement(elemType);
                break;

            // Unknown IDs fail here before any element is constructed.
            default:
                throw new IllegalArgumentException("'elemType' is illegal");
        }
        return elem;
    }

}
