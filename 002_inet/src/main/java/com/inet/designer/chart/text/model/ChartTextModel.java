package com.inet.designer.chart.text.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class that represents entries of a report chart
 */
public class ChartTextModel {

    private ArrayList<ChartTextEntry> items;

    public ChartTextModel() {
        this(null);
    }

    /**
     * Creates an instance and initializes itself with the given items
     *
     * @param items array of ChartTextEntries
     */
    public ChartTextModel(ChartTextEntry[] items) {
        // A null array gives an empty model. The list is copied into an ArrayList because
        // Arrays.asList is fixed-size and backed by the caller's array.
        List<ChartTextEntry> temp = Arrays.asList(items != null ? items : new ChartTextEntry[0]);
        this.items = new ArrayList<ChartTextEntry>(temp);
    }

    /**
     * Adds a new ChartTextEntry
     *
     * @param entry the entry to add
     */
    public void addItem(ChartTextEntry entry) {
        items.add(entry);
    }

    /**
     * Returns all added items
     *
     * @return an array containing all items
     */
    public ChartTextEntry[] getItems() {
        // Returns a new array each call; changes to it do not affect the model.
        return items.toArray(new ChartTextEntry[items.size()]);
    }
}
