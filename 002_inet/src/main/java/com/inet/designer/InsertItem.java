package com.inet.designer;

import java.awt.Cursor;

/**
 * A interface to define a element that can inserted in a report.
 */
public interface InsertItem {

    /**
     * @return a description text to show to the user
     */
    String getDescription();

    /**
     * @return the cursor that is shown
     */
    Cursor getCursor();
}
