package com.inet.report.filechooser.filter;

/**
 * Listener to get informed about changes to the filter model.
 * 
 */
public interface FilterChangeListener {
    /**
     * Called after every set of the selected filter or the filter text.
     */
    void onChanged();
}
