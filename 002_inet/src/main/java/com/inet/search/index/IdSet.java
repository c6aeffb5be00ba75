package com.inet.search.index;

import java.util.Iterator;

import com.inet.search.index.dataseries.SortedDataSeries;

/**
 * The ids of one token of an index.
 */
interface IdSet
{
    /**
     * Adds an id.
     *
     * @param id the id
     * @return true if it was not yet contained
     */
    boolean add( Object id );

    /**
     * Removes an id.
     *
     * @param id the id
     * @return true if it was contained
     */
    boolean remove( Object id );

    /**
     * Checks for an id.
     *
     * @param id the id
     * @return true if contained
     */
    boolean contains( Object id );

    /**
     * Returns the count of ids.
     *
     * @return the count
     */
    int size();

    /**
     * Returns the ids in ascending order.
     *
     * @return the iterator
     */
    Iterator<?> iterator();

    /**
     * Returns the ids in descending order as a series.
     *
     * @return the series
     */
    SortedDataSeries<?> createReverseSeries();
}
