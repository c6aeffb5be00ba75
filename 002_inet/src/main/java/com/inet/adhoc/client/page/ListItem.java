/*
 * Holds a display label together with either an int or an object value; toString returns the
 * label, so list renderers show it.
 */
package com.inet.adhoc.client.page;

/**
 * List entry carrying an int or object value and its display label.
 */
public class ListItem {

    private String label;
    private int intValue;
    private Object objectValue;

    public ListItem(int intValue, String label) {
        // Both constructors reject a null label, so equals and toString can rely on it.
        if (label == null) {
            throw new IllegalArgumentException("'label' is null");
        }
        // On this path the object value stays null, just as the int value stays 0 on the other
        // path.
        this.intValue = intValue;
        this.label = label;
    }

    public ListItem(Object objectValue, String label) {
        if (label == null) {
            throw new IllegalArgumentException("'label' is null");
        }
        this.objectValue = objectValue;
        this.label = label;
    }

    public int getIntValue() {
        return intValue;
    }

    public Object getObjectValue() {
        return objectValue;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their labels match, whatever their values.
        return o instanceof ListItem && label.equals(((ListItem)o).label);
    }

    @Override
    public String toString() {
        return label;
    }

    public String getLabel() {
        return label;
    }
}
