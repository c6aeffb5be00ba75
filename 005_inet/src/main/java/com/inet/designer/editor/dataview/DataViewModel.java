package com.inet.designer.editor.dataview;

import javax.swing.event.ListSelectionListener;

/**
 * Index-based view of the data list; -1 as selected index means nothing is selected.
 */
public interface DataViewModel {
    int getSelectedIndex();

    void setSelectedIndex(int index);

    /**
     * Returns false when nothing was moved.
     */
    boolean moveItem(int fromIdx, int toIdx);

    int getCount();

    /**
     * Get the data wrapper for the given index
     */
    ElementWrapper getItem(int i);

    void addSelectionListener(ListSelectionListener listener);
}
