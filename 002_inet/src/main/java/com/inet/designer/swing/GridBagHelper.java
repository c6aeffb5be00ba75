package com.inet.designer.swing;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * The grid bag helper.
 */
@Deprecated
public final class GridBagHelper {

    /**
     * Shared template for every constraint; copied in createWeightedConstraints so changes to a
     * returned constraint do not reach this object.
     */
    private Insets insets;

    private int gridWidth = 1;

    private int gridHeight = 1;

    /**
     * Half weight on both axes by default; createWeightedConstraints overrides this for one call
     * only.
     */
    private double weightX = 0.5;

    private double weightY = 0.5;

    private int anchor = GridBagConstraints.WEST;

    private int fill = GridBagConstraints.NONE;

    private int ipadX = 0;

    private int ipadY = 0;

    /**
     * Create a new grid bag constraints helper with specified insets.
     * 
     * @param insets The insets to use
     */
    public GridBagHelper(Insets insets) {
        this.insets = insets;
    }

    /**
     * Creates grid bag layout constraints.
     * 
     * @param column the start colum
     * @param row the start row
     * @return the grid bag layout constraints
     */
    public GridBagConstraints createConstraints(int column, int row) {
        return createWeightedConstraints(column, row, weightX, weightY);
    }

    /**
     * Creates grid bag layout constraints wight the given weight.
     * 
     * @param column the start colum
     * @param row the start row
     * @param weightX the horizontal weight
     * @param weightY the vertical weight
     * @return the grid bag layout constraints
     */
    public GridBagConstraints createWeightedConstraints(int column, int row, double weightX, double weightY) {
        // The insets must be set before this is called, or the copy fails with a
        // NullPointerException.
        return new GridBagConstraints(column, row, gridWidth, gridHeight, weightX, weightY, anchor, fill, new Insets(
                insets.top, insets.left, insets.bottom, insets.right), ipadX, ipadY);
    }

    /**
     * Sets the fill-type.
     * 
     * @param fill one of GridBagConstraints.NONE / HORIZONTAL / VERTICAL / BOTH
     */
    public void setFill(int fill) {
        this.fill = fill;
    }

    /**
     * Sets the grid width.
     * 
     * @param gridWidth the new grid width
     */
    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    /**
     * Sets the new insets.
     * 
     * @param insets the insets to use
     */
    public void setInsets(Insets insets) {
        // Affects only constraints created afterwards, since each is given its own copy.
        this.insets = insets;
    }
}
