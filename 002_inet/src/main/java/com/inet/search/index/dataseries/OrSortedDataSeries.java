package com.inet.search.index.dataseries;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * A series which is the combination between one or more other series. This is done by a few comparisons which is
 * faster then to load all series into one HashSet.
 */
public class OrSortedDataSeries<ID extends Comparable<ID>> implements SortedDataSeries<ID> {

    @Nonnull
    private PeekableSeries<ID>[] series = PeekableSeries.EMPTY;

    /**
     * Add a new data series.
     *
     * @param it a series
     */
    public void add(@Nonnull SortedDataSeries<ID> it) {
        assert it != null;
        PeekableSeries<ID>[] series = this.series;
        int seriesCount = series.length;
        PeekableSeries<ID>[] newSeries = Arrays.copyOf(series, seriesCount + 1);
        newSeries[seriesCount] = new PeekableSeries<ID>(it);
        this.series = newSeries;
    }

    /**
     * Remove this series from the list of calling series.
     *
     * @param series the series
     */
    private void removeSeries(@Nonnull PeekableSeries<ID> series) {
        PeekableSeries<ID>[] seriesPointer = this.series;
        int seriesCount = seriesPointer.length;
        for (int u = 0;; u++) {
            if (series == seriesPointer[u]) {
                PeekableSeries<ID>[] newSeries = Arrays.copyOf(seriesPointer, seriesCount - 1);
                int lengthOfRest = seriesCount - u - 1;
                if (lengthOfRest > 0) {
                    System.arraycopy(seriesPointer, u + 1, newSeries, u, lengthOfRest);
                }
                this.series = newSeries;
                return;
            }
        }
    }

    @Override
    public ID next() {
        PeekableSeries<ID>[] seriesPointer = this.series;
        int seriesCount = seriesPointer.length;
        if (seriesCount == 0) {
            return null;
        }
        // Initialize first 
        PeekableSeries<ID> bestSeries = seriesPointer[0];
        if (bestSeries.current == null) {
            // go once through all and initialize
            for (int i = seriesCount - 1; i >= 0; i--) {
                PeekableSeries<ID> pSeries = seriesPointer[i];
                if (!pSeries.advance()) {
                    // there is no value in this series
                    removeSeries(pSeries);
                }
            }
            return next();
        }
        // Initialize best series
        for (int i = seriesCount - 1; i > 0; i--) {
            PeekableSeries<ID> pSeries = seriesPointer[i];
            int compare = pSeries.current.compareTo(bestSeries.current);
            if (compare > 0) {
                // this series is a better candidate
                bestSeries = pSeries;
            } else if (compare == 0) {
                // skip duplicated entries
                if (!pSeries.advance()) {
                    // there is no value in this series
                    removeSeries(pSeries);
                    seriesPointer = series;
                }
            }
        }

        // return the best value and advance its series
        ID value = bestSeries.current;
        if (!bestSeries.advance()) {
            removeSeries(bestSeries);
        }
        return value;
    }

}
