package com.inet.designer.chart.axis.model;

import java.awt.Color;

/**
 * This class represents the line style state in the <code>RangeMarker</code>.
 * Contains settings for a line style that can be used for graphical representations.
 * The width of the line is between 0 and 4. Zero means invisible, one means 
 * the thinnest line, and four means, roughly, the thickest line. The style is set
 * to not selected when a width zero is set.
 *
 * @see RangeMarker
 */
public class LineStyleSettings {

    //-------------------------------------------------------------------------
    // Field Definitions
    //-------------------------------------------------------------------------

    private boolean selected = true;
    /**
     * These initial values are overwritten by the constructor; the setters skip invalid input, so
     * the initial values remain as fallbacks.
     */
    private int width = 1;
    private Color color = Color.RED;
    private int size = 20;

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Constructor of the class <code>LineStyleSettings</code>.
     * Calls <code>this(true, 1, Color.RED, 20)</code>.
     */
    public LineStyleSettings() {
        this(true, 1, Color.RED, 20);
    }

    /**
     * Constructor of the class <code>LineStyleSettings</code>.
     * Calls <code>this(true, 1, color, 20)</code>.
     *
     * @param color The color to set in the style.
     */
    public LineStyleSettings(Color color) {
        this(true, 1, color, 20);
    }

    /**
     * Constructor of the class <code>LineStyleSettings</code>.
     * Calls <code>this(true, width, color, size)</code>.
     *
     * @param width The width to set in the style.
     * @param color The color to set in the style.
     * @param size The size to set in the style.
     */
    public LineStyleSettings(int width, Color color, int size) {
        this(true, width, color, size);
    }

    /**
     * Constructor of the class <code>LineStyleSettings</code>.
     *
     * @param selected <code>true</code> if this settings should be selected.
     * @param width The width to set in the style.
     * @param color The color to set in the style.
     * @param size The size to set in the style.
     */
    public LineStyleSettings(boolean selected, int width, Color color, int size) {
        // Selection must be set before width, because a width of 0 clears the selection again.
        setSelected(selected);
        setWidth(width);
        setColor(color);
        setSize(size);
    }

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    /**
     * Returns <code>true</code> if this <code>LineStyleSettings</code> is
     * selected.
     *
     * @return <code>true</code> if this <code>LineStyleSettings</code> is
     *         selected.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Selects this <code>LineStyleSettings</code>.
     *
     * @param selected <code>true</code> if this <code>LineStyleSettings</code>
     *     should be selected.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the width of this <code>LineStyleSettings</code>.
     *
     * @return The width of this <code>LineStyleSettings</code>.
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Sets the width for a graphical representation of this
     * <code>LineStyleSettings</code>.
     * Values in [1,..,4] are valid, others are ignored as well
     * as setting 0. But in the latter case, the setting is marked as unselected,
     * meaning any representation is not visible.
     * 
     * @param width The width of this <code>LineStyleSettings</code>.
     */
    public void setWidth(int width) {
        // Only values from 0 to 4 are accepted; any other width is ignored and the previous value
        // remains.
        switch (width) {
            case 1:
            case 2:
            case 3:
            case 4:
                this.width = width;
                break;
            case 0:
                // A width of 0 is stored as 1 and the style is unselected, so getWidth never
                // returns 0.
                this.width = 1;
                setSelected(false);
                break;

        }
    }

    /**
     * Returns the size of this <code>LineStyleSettings</code>.
     *
     * @return The size of this <code>LineStyleSettings</code>.
     */
    public int getSize() {
        return size;
    }

    /**
     * Sets the size for a graphical representation of this
     * <code>LineStyleSettings</code>.
     * 
     * @param size The size of this <code>LineStyleSettings</code>.
     * @see #toFactor(int)
     * @see #toPixels(float)
     */
    public void setSize(int size) {
        // Sizes outside 10 to 90 are ignored and the previous size remains; values between tens,
        // such as 25, are accepted as they are.
        if (size >= 10 && size <= 90) {
            this.size = size;
        }
    }

    /**
     * Returns the color of this <code>LineStyleSettings</code>.
     *
     * @return The color of this <code>LineStyleSettings</code>.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Sets the color for a graphical representation of this
     * <code>LineStyleSettings</code>.
     * 
     * @param color The color of this <code>LineStyleSettings</code>.
     */
    public void setColor(Color color) {
        // Null is ignored, so the color is never null.
        if (color != null) {
            this.color = color;
        }
    }

    /**
     * Converts the line size in pixels to a value from the interval [0.5,1.0,...,4.5]. 
     * 
     * @param size the line size in pixels, a value in the interval [10,20,...,90] 
     * @return the size as float number in the interval [0.5,1.0,...,4.5]. 
     */
    public static float toFactor(int size) {
        // The size is clamped to 10..90 and then rounded down to a multiple of ten. For example,
        // 47 becomes 40, and 40 / 20 gives 2.0.
        size = Math.min(Math.max(size, 10), 90);
        size -= size % 10;
        return size / 20f;
    }

    /**
     * Converts a value from the interval [0.5,1.0,...,4.5] to the line size in pixels. 
     * 
     * @param factor float number in the interval [0.5,1.0,...,4.5]. 
     * @return the line size in pixels, a value in the interval [10,20,...,90]
     */
    public static int toPixels(float factor) {
        // The fraction is truncated, so 2.49 gives 49; this is the inverse of toFactor only for
        // multiples of 0.5.
        return (int) (factor * 20);
    }

    /**
     * Creates a copy of the current style.
     *
     * @return a newly created <code>LineStyleSettings</code>
     */
    public LineStyleSettings copy() {
        // The values go through the constructor again, so a stored width passes validation a
        // second time; the color object is shared, not copied.
        return new LineStyleSettings(selected, width, color, size);
    }

}
