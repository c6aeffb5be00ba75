package com.inet.search.index.dataseries;

/**
 * A list of ordered entries
 */
public interface SortedDataSeries<ID> {

    /**
     * Returns the next element of the series or null if there is not a next element.
     */
    public ID next();

}
