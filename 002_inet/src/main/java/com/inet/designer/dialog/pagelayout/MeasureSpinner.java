package com.inet.designer.dialog.pagelayout;

import com.inet.designer.swing.NumericUnitField;

/**
 * An input field for a length of the page layout with a unit chooser. It knows the dialog that it belongs to, so
 * that a {@link SpinnerBinder} can schedule a refresh of the dialog when the value changes.
 */
public class MeasureSpinner extends NumericUnitField
{
    /**
     * Kept only for getDialog, so a SpinnerBinder can reach the dialog. The field itself does not
     * use it.
     */
    private final PageLayoutDialog dialog;

    /**
     * Creates a new field.
     * @param columns the number of columns of the text field
     * @param placement the direction of the length, selects the grid unit
     * @param nonNegative true if negative values are rejected
     * @param dialog the dialog of the field
     */
    public MeasureSpinner( int columns, Placement placement, boolean nonNegative, PageLayoutDialog dialog )
    {
        super( columns, placement, nonNegative );
        this.dialog = dialog;
    }

    /**
     * Returns the dialog of this field.
     * @return the dialog
     */
    public PageLayoutDialog getDialog()
    {
        return dialog;
    }
}
