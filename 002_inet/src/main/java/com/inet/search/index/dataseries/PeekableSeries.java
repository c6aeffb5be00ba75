package com.inet.search.index.dataseries;

import javax.annotation.Nonnull;

/**
 * A series that keeps its current element, so that several series can be compared element by
 * element.
 *
 * @param <ID> the type of the elements
 */
public class PeekableSeries<ID> {

    /**
     * An empty array of series.
     */
    @SuppressWarnings( "rawtypes" )
    public static final PeekableSeries[] EMPTY = new PeekableSeries[0];

    private final SortedDataSeries<ID> series;

    /**
     * The current element, null before the first {@link #advance()} and at the end.
     */
    public ID current;

    /**
     * Wraps a series.
     *
     * @param series the series
     */
    public PeekableSeries( @Nonnull SortedDataSeries<ID> series ) {
        this.series = series;
    }

    /**
     * Moves to the next element.
     *
     * @return true if there is one; false at the end
     */
    public boolean advance() {
        // A null from the series marks its end, so a null element cannot be told apart from the
        // end.
        current = series.next();
        return current != null;
    }
}
