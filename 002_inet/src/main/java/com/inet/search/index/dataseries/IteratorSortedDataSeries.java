package com.inet.search.index.dataseries;

import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A Data series the is wrap to the iterator function.
 */
public class IteratorSortedDataSeries<ID> implements SortedDataSeries<ID> {

    private Iterator<ID> iterator;

    /**
     * Create a new Series
     *
     * @param it an iterator
     */
    public IteratorSortedDataSeries(@Nonnull Iterator<ID> it) {
        this.iterator = it;
    }

    @Override
    public ID next() {
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

}
