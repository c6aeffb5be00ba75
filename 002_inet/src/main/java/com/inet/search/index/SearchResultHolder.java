package com.inet.search.index;

import com.inet.annotations.InternalApi;
import com.inet.search.command.SearchCondition;

import java.util.Collection;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

/**
 * Holder for the results of a search that is done step by step.
 *
 * @param <ID> the type of identifier
 */
@InternalApi
public abstract class SearchResultHolder<ID> implements Cloneable
{

    /**
     * Set to true by SearchResultHolderBase's constructor and cleared on its first commit that has
     * pending values.
     */
    boolean initial;

    /**
     * Changed only through adjustDepth, which returns the new value.
     */
    int depth;

    /**
     * The array is shared by all copies of this result holder, so a limit set
     * on one is seen by all.
     */
    private final int[] resultLimitBox = new int[]{ 500_000 };

    /**
     * Add a new id to the result holder.
     *
     * @param id             the index identifier
     * @param orWithExisting FALSE, AND is used to combine the result with
     *            existing one. TRUE, OR combination is needed.
     * @param lastField the last field used in search
     * @param joinType left and right part are joined by this type
     * @param lastSearchCondition for this lastField
     * @return the result of the addition
     */
    public abstract boolean add( ID id, boolean orWithExisting, String lastField, String joinType, SearchCondition lastSearchCondition );

    /**
     * Add a new entry to the result holder.
     *
     * @param value          the containing index identifier(s)
     * @param orWithExisting FALSE, AND is used to combine the result with
     *            existing one. TRUE, OR combination is needed.
     * @param lastField the last field used in search
     * @param joinType left and right part are joined by this type
     * @param lastSearchCondition for this lastField
     * @return the result of the addition
     * @throws ClassCastException if value is the wrong type
     */
    abstract boolean addValue( @Nonnull Object value, boolean orWithExisting, String lastField, String joinType, SearchCondition lastSearchCondition );

    /**
     * Add all index entries into this set.
     *
     * @param c collection of index entries
     */
    abstract void addAll( @Nonnull Collection<ID> c );

    /**
     * Increments when add is true and decrements otherwise; nothing here stops the value from
     * going below zero.
     */
    int adjustDepth( boolean add )
    {
        if( add )
        {
            return ++depth;
        }
        else
        {
            return --depth;
        }
    }

    /**
     * Copy this result holder
     *
     * @return the copy
     */
    @Nonnull
    abstract SearchResultHolder<ID> copy();

    /**
     * Add all values from the holder to this holder.
     *
     * @param holder to get the values from
     */
    abstract void mergeFrom( @Nonnull SearchResultHolder<ID> holder );

    /**
     * Remove all values in the holder from this holder.
     *
     * @param holder to get the values from
     */
    abstract void excludeFrom( @Nonnull SearchResultHolder<ID> holder );

    /**
     * The index operation should be inverted
     *
     * @param inverted TRUE if the index operation should be inverted, like to exclude all fields from this search
     */
    abstract void setInverted( boolean inverted );

    /**
     * If adding more values, this call ensures all containers exists.
     */
    abstract void ensureContainers();

    /**
     * Commit all pending values. The state is then the same as if only exists
     * one series in the search.
     */
    abstract void commit();

    /**
     * Filter the search results.
     *
     * @param filter filter for read access
     */
    public abstract void filter( Predicate<ID> filter );

    /**
     * @return TRUE if iterating over this result holder has no defined order.
     */
    abstract boolean isUnsorted();

    /**
     * Set the limit for results in this search. Different SearchResult holder
     * implementation may not support result limit, here the default is
     * 500.000.
     *
     * @param limit maximum for results
     */
    void setResultLimit( int limit )
    {
        // Writes the shared box, so the new limit also applies to every copy made from this holder
        // or its origin.
        resultLimitBox[0] = limit;
    }

    /**
     * Get the current result limit.
     *
     * @return result limit
     */
    public int getResultLimit()
    {
        return resultLimitBox[0];
    }

    /**
     * Signal that all values are added. After this call, object must not
     * changed anymore.
     */
    abstract void finish();

    /**
     * Return a container have all ids has added.
     *
     * @param <T> type of container
     * @return container with the results
     */
    abstract <T> T getResults();

}
