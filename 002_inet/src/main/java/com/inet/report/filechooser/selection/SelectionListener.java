package com.inet.report.filechooser.selection;

/**
 * The listener to changes of the selection in the file chooser.
 */
public interface SelectionListener
{

    /**
     * The selected folder, node or files have changed.
     *
     * @param event describes the new selection
     */
    void onSelectionChanged( SelectionEvent event );

}
