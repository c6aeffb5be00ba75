package com.inet.search.index.dataseries;

import javax.annotation.Nonnull;

/**
 * A series which is the intersection between to other series (A and B) where an entry must not exist at B.
 */
public class AndNotSortedDataSeries<ID extends Comparable<ID>> implements SortedDataSeries<ID> {

    private PeekableSeries<ID> left;
    private PeekableSeries<ID> right;

    /**
     * Create a new serie which depends of two other series. This series returns only entries which are in <i>left</i>
     * and are not in <i>right</i>. For both series the same order is expected
     *
     * @param left the a series
     * @param right the negated b series
     */
    public AndNotSortedDataSeries(@Nonnull SortedDataSeries<ID> left, @Nonnull SortedDataSeries<ID> right) {
        assert left != null;
        assert right != null;
        this.left = new PeekableSeries<ID>(left);
        this.right = new PeekableSeries<ID>(right);
    }

    @Override
    public ID next() {
        PeekableSeries<ID> left = this.left;
        if (!left.advance()) {
            return null;
        }
        PeekableSeries<ID> right = this.right;
        ID leftValue = left.current;
        if (right == null) {
            return leftValue;
        }
        if (right.current == null && !right.advance()) {
            this.right = null;
            return leftValue;
        }
        while (true) {
            int compare = right.current.compareTo(leftValue);
            if (compare > 0) {
                if (!right.advance()) {
                    this.right = null;
                    return leftValue;
                }
                continue;
            } else if (compare < 0) {
                return leftValue;
            }
            if (!left.advance()) {
                return null;
            }
            leftValue = left.current;
        }
    }

}
