package com.inet.designer.dialog.factur;

import javax.annotation.Nullable;

/**
 * Holds an index and a name for a container element.
 */
public class NamedIndex {

    /** The index */
    private final int index;

    /** The name or index label or {@code null} if no name is available */
    private final String name;

    /**
     * Creates a new named index.
     *
     * @param index the index of the container
     * @param name the label for the index.
     */
    public NamedIndex( int index, @Nullable String name ) {
        // A null name means only the index is available as a label.
        this.index = index;
        this.name = name;
    }

    /**
     * @return the name or {@code null} if no name is available
     */
    @Nullable String getName() {
        return name;
    }

    /**
     * @return the index
     */
    int getIndex() {
        return index;
    }
}
