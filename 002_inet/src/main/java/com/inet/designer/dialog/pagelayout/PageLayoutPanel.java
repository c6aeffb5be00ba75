package com.inet.designer.dialog.pagelayout;

import com.inet.designer.dialog.pagelayout.PageLayoutDialog.ChangeReason;

/**
 * A section of the {@link PageLayoutDialog}. On each refresh of the dialog all sections first write their input
 * into the model, then adjust dependent values of the model, then show the model's values again.
 */
public interface PageLayoutPanel
{
    /**
     * Writes the values of the input fields of this section into the model.
     * @param model the model of the dialog
     * @param reason the cause of the refresh
     */
    public void applyValues( PageLayoutModel model, ChangeReason reason );

    /**
     * Sets the values of the model that follow from other values, for example the sizes of a predefined label
     * format.
     * @param model the model of the dialog
     * @param reason the cause of the refresh
     */
    public void applyDefaults( PageLayoutModel model, ChangeReason reason );

    /**
     * Shows the values of the model in this section.
     * @param model the model of the dialog
     * @param reason the cause of the refresh, can be null
     */
    public void refresh( PageLayoutModel model, ChangeReason reason );
}
