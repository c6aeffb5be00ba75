package com.inet.designer.editor;

import java.io.Serializable;

/**
 * Holds an object array.
 */
public class ObjectArrayHolder implements EditorSelection, Serializable {

    private Object[] values;

    /**
     * Creates a new holder with the values.
     * 
     * @param values the values
     */
    public ObjectArrayHolder( Object[] values ) {
        // The array is kept as given, not copied, so changes made through the caller's reference
        // show up here.
        this.values = values;
    }

    /**
     * Set the values.
     * 
     * @param values the values
     */
    public void setValues( Object[] values ) {
        this.values = values;
    }

    @Override
    public Object[] getValues() {
        // Returns the held array itself, so callers can change its contents.
        return values;
    }
}
