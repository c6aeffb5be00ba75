package com.inet.designer.editor;

import java.io.Serializable;

/**
 * This class is used for some EditorSelection, which is an array of Objects.
 */
public class ObjectArray implements EditorSelection, Serializable {

    private Object[] items;

    /**
     * Create the Object for select all items.
     * @param items
     */
    public ObjectArray( Object[] items ) {
        // The array is stored by reference, not copied.
        this.items = items;
    }

    /**
     * Sets the selected items.
     *
     * @param items
     *            The items to set
     */
    public void setItems( Object[] items ) {
        this.items = items;
    }

    @Override
    public Object[] getValues() {
        return items;
    }
}
