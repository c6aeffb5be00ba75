package com.inet.designer.dialog;

import com.inet.report.Field;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Gives access to a selected field value and an listener to get informed about a selection change.
 */
public interface FieldSource {

    /**
     * @return the selected field.
     */
    Field getSelectedField();

    /**
     * Adds a selection listener.
     * @param listener the listener
     */
    void addSelectionListener(SelectionListener listener);

    /**
     * Interface to notify about a selection change.
     */
    public static interface SelectionListener extends EventListener {
        /**
         * Notifies about a changed selection.
         * @param eventObject the event object
         */
        void selectionChanged(EventObject eventObject);
    }
}
