package com.inet.designer.chart.axis.model;

import com.inet.report.chart.plot.AreaStyle;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.Chart3DStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.ContinuousAreaStyle;
import com.inet.report.chart.plot.ContinuousBarStyle;
import com.inet.report.chart.plot.ContinuousLineStyle;
import com.inet.report.chart.plot.GanttStyle;
import com.inet.report.chart.plot.LineStyle;
import com.inet.report.chart.plot.MultiplePieStyle;
import com.inet.report.chart.plot.PieStyle;
import com.inet.report.chart.plot.PolarStyle;
import com.inet.report.chart.plot.StockStyle;
import com.inet.report.chart.plot.XYStyle;

import java.util.Hashtable;

/**
 * This class is a model for the axis setting in the axis dialog. It represents
 * all <code>ChartAxisElement</code> objects that belong to a specific
 * axis type.
 *
 *
 * @see ChartAxisElement
 */
public class AxisModel {

    /**
     * Axis types are bare numbers 0 to 4; their meaning is fixed only by the switch in
     * getElementTypes.
     */
    private int axisType = 0;
    /**
     * Keyed by element type, so the model holds at most one element per type and a second add of
     * the same type replaces the first.
     */
    private Hashtable<Integer, ChartAxisElement> elements = new Hashtable<Integer, ChartAxisElement>();

    /**
     * Constructor of the class <code>AxisModel</code>. Each axis
     * model is build of one or more elements. If the <code>axisType</code>
     * is illegal, an <code>IllegalArgumentException</code> will be thrown.
     *
     * @param axisType The type of this axis model, from 0 to 4.
     */
    public AxisModel(int axisType) {
        // These bounds must stay in step with the cases in getElementTypes, which returns an empty
        // array for any other value.
        if (axisType < 0 ||
            axisType > 4) {
            throw new IllegalArgumentException("'axisType' is illegal");
        }
        this.axisType = axisType;
        // Every allowed element type is created up front, so getElement never returns null for a
        // type the axis type supports.
        int[] types = getElementTypes(axisType);
        for (int i = 0; i < types.length; i++) {
            addElement(ChartAxisElement.createElement(types[i]));
        }
    }

    /**
     * Returns the type of this axis model.
     *
     * @return The type of this axis model.
     */
    public int getAxisType() {
        return axisType;
    }

    /**
     * Returns the element of this axis model with the specified type. If
     * no element of this type exists in the axis model, <code>null</code>
     * will be returned.
     *
     * @param elemType The type of the element that shall be returned.
     *
     * @return The element with the specified type, or <code>null</code> if
     *         there is no element of this type.
     */
    public ChartAxisElement getElement(int elemType) {
        // Returns null for types this axis does not support, because addElement never stores them.
        return elements.get(new Integer(elemType));
    }

    /**
     * Adds the specified element to this axis model, if the axis model
     * supports this type of elements.
     *
     * @param elem The <code>ChartAxisElement</code> to be added to this
     *     axis model.
     *
     * @see #getElementTypes(int)
     */
    public void addElement(ChartAxisElement elem) {
        if (elem != null) {
            int elemType = elem.getElemType();
            // Elements of a type not listed for this axis type are silently dropped, with no
            // exception.
            if (isValidElementType(elemType, getAxisType())) {
                elements.put(new Integer(elemType), elem);
            }
        }
    }

    /**
     * Returns all elements in this axis model as an array.
     *
     * @return All elements in this axis model as an array.
     */
    public ChartAxisElement[] getElements() {
        // Hashtable iteration order is unspecified, so callers must not rely on the order of this
        // array.
        return elements.values().toArray(new ChartAxisElement[0]);
    }

    /**
     * Returns <code>true</code> if the specified element type is a valid
     * input of the specified axis type. The axis type specifies which axis
     * model is used.
     *
     * @param elemType The type of the element that shall be added.
     * @param axisType The type of the used axis model.
     *
     * @return Returns <code>true</code> if the specified element type is a
     *         valid input of the specified axis type.
     */
    public static boolean isValidElementType(int elemType, int axisType) {
        int[] types = getElementTypes(axisType);
        for (int i = 0; i < types.length; i++) {
            if (types[i] == elemType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns all element-types that belong to the specified axis-type as
     * an array. The axis-type specifies for which axis you want to get the
     * element-types.
     *
     * @param axisType The type of the axis you want to get the element-types
     *     for.
     *
     * @return All element-types that belong to the specified axis-type.
     */
    public static int[] getElementTypes(int axisType) {
        switch (axisType) {
            case 0:
                return new int[]{ChartAxisElement.CATEGORY};

            case 1:
                return new int[]{ChartAxisElement.CATEGORY, ChartAxisElement.VALUE};

            case 2:
                return new int[]{ChartAxisElement.CATEGORY, ChartAxisElement.NUMERIC};

            case 3:
                return new int[]{ChartAxisElement.CATEGORY, ChartAxisElement.NUMERIC, ChartAxisElement.NUMERIC_MARKER, ChartAxisElement.DATE_MARKER};

            case 4:
                return new int[]{ChartAxisElement.CATEGORY, ChartAxisElement.DATE, ChartAxisElement.NUMERIC_MARKER, ChartAxisElement.DATE_MARKER};
        }

        // Unknown axis types yield an empty array, so isValidElementType is false for every
        // element type.
        return new int[0];
    }

    /**
     * Return the element types which are displayed in the dialog.
     *
     * @param style the Style.
     * @return the element types
     */
    public static int[] getStyleElementTypes(ChartStyle style) {
        if (style instanceof BarStyle || style instanceof LineStyle || style instanceof AreaStyle) {
            // Each array holds axis types for the X, Y and Z positions; -1 means that position has
            // no axis in the dialog. For example, a bar chart gives X axis type 1, no Y, and Z
            // axis type 3.
            return new int[]{1, -1, 3};
        } else if (style instanceof PieStyle || style instanceof MultiplePieStyle) { // pie has no axis
            return new int[]{-1, -1, -1};
        } else if (style instanceof Chart3DStyle) {
            return new int[]{0, 0, 2};
        } else if (style instanceof PolarStyle) {
            return new int[]{0, -1, 2};
        } else if (style instanceof StockStyle) {
            return new int[]{1, -1, 3};
        } else if (style.equals(ContinuousBarStyle.BAR_NUMBER)) {
            return new int[]{3, -1, 3};
        } else if (style.equals(ContinuousBarStyle.BAR_DATE)) {
            return new int[]{4, -1, 3};
        } else if (style.equals(ContinuousBarStyle.BAR_STACKED_NUMBER)) {
            return new int[]{3, -1, 3};
        } else if (style.equals(ContinuousBarStyle.BAR_STACKED_DATE)) {
            return new int[]{4, -1, 3};
        } else if (style.equals(ContinuousLineStyle.LINE_NUMBER)) {
            return new int[]{3, -1, 3};
        } else if (style.equals(ContinuousLineStyle.LINE_DATE)) {
            return new int[]{4, -1, 3};
        } else if (style.equals(ContinuousAreaStyle.AREA_NUMBER)) {
            return new int[]{3, -1, 3};
        } else if (style.equals(ContinuousAreaStyle.AREA_DATE)) {
            return new int[]{4, -1, 3};
        } else if (style instanceof XYStyle) {
            return new int[]{3, -1, 3};
        } else if (style instanceof GanttStyle) {
            return new int[]{1, -1, 4};
        }
        // Styles not matched above are treated like pie, with no axis at any position.
        return new int[]{-1, -1, -1};
    }

    /**
     * Return the element at the specified position for the style.
     * @param position the position, X=0, Y=1, Z=2
     * @param style the style
     * @return the elementtype
     * @see AxisModel#getStyleElementTypes(ChartStyle)
     */
    public static int getStyleElementType(int position, ChartStyle style) {
        // A null style or a position other than 0, 1 or 2 yields -1, the same value as "no axis".
        if (style != null) {
            int[] types = getStyleElementTypes(style);
            if (position == 0) {
                return types[0];
            } else if (position == 1) {
                return types[1];
            } else if (position == 2) {
                return types[2];
            }
        }
        return -1;
    }

}
