package com.inet.search.index.dataseries;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * A series which is the intersection between one or more other series. This is done by a few comparisons which is
 * faster then to load all series into one HashSet.
 */
public class AndSortedDataSeries<ID extends Comparable<ID>> implements SortedDataSeries<ID> {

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

    @Override
    public ID next() {
        PeekableSeries<ID>[] series = this.series;
        int seriesCount = series.length;
        for (int i = 0; i < seriesCount; i++) {
            PeekableSeries<ID> peekableSeries = series[i];
            if (!peekableSeries.advance()) {
                return null;
            }
        }
        ID bestValue = null;
        End: while (true) {
            for (int i = 0; i < seriesCount; i++) {
                PeekableSeries<ID> pSeries = series[i];
                if (bestValue != null) {
                    while (true) {
                        int compare = pSeries.current.compareTo(bestValue);
                        if (compare > 0) {
                            if (!pSeries.advance()) {
                                return null;
                            }
                            continue;
                        } else if (compare < 0) {
                            bestValue = pSeries.current;
                            //we have to advance all before this element
                            for (int u = 0; u < i; u++) {
                                if (!series[u].advance()) {
                                    return null;
                                }
                            }
                            continue End;
                        } else {
                            break;
                        }
                    }
                } else {
                    bestValue = pSeries.current;
                }
            }
            return bestValue;
        }
    }

}
