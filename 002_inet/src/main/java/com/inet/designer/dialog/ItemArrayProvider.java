package com.inet.designer.dialog;

import com.inet.designer.editor.EditorSelection;

/**
 * Provides a fixed array of items.
 */
public class ItemArrayProvider implements EditorSelection {

    /**
     * Returned as given, with no copy made.
     */
    private Object[] items;

    /**
     * Creates a provider for the given items.
     *
     * @param       items the items to return
     */
    public ItemArrayProvider( Object[] items ) {
        this.items = items;
    }

    @Override
    public Object[] getValues() {
        return items;
    }
}
