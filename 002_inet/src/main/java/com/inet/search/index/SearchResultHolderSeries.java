package com.inet.search.index;

import com.inet.error.ErrorCode;
import com.inet.search.command.SearchCondition;
import com.inet.search.index.dataseries.AndNotSortedDataSeries;
import com.inet.search.index.dataseries.AndSortedDataSeries;
import com.inet.search.index.dataseries.IteratorSortedDataSeries;
import com.inet.search.index.dataseries.OrSortedDataSeries;
import com.inet.search.index.dataseries.SortedDataSeries;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

/**
 * Holder for search results of the index. Note, if a second search step is
 * needed, all collected search elements are sorted by id. To reach this goal,
 * iterator of elements are used as series so duplicates are filtered and all
 * elements are ordered.
 *
 * @param <ID> the search result type class
 */
public class SearchResultHolderSeries<ID extends Comparable<ID>> extends SearchResultHolder<ID>
{

    /**
     * Filled only by finish; stays null until then.
     */
    private HashSet<ID> hashResults;

    // to collect all found series of ids, series are ordered
    private AndSortedDataSeries<ID> andSeries;

    // to collect all ored values before valid id list from previous steps.
    private OrSortedDataSeries<ID> orSeries;

    // to collect all entries as treeSet
    private TreeSet<ID> sortedIds;

    private Predicate<ID> filterPredicate;

    @Override
    public boolean add( ID id, boolean orWithExisting, String lastField, String joinType, SearchCondition lastSearchCondition )
    {
        // instance is own by this object, get or create
        TreeSet<ID> idList = sortedIds;
        if( idList == null )
        {
            idList = new TreeSet<>();
            sortedIds = idList;
        }
        // The TreeSet drops duplicates and keeps ids in order until commit turns them into a
        // series.
        idList.add( id );
        return true;
    }

    @Override
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    boolean addValue( @Nonnull Object value, boolean orWithExisting, String lastField, String joinType, SearchCondition lastSearchCondition )
    {
        if( value instanceof IndexIdSet ) {
            // Stores the set lazily as a series; this fails if ensureContainers has not created
            // orSeries since the last commit.
            orSeries.add( ((IndexIdSet)value).toDataSeries() );
            return true;
        } else {
            return add( (ID)value, orWithExisting, lastField, joinType, lastSearchCondition );
        }
    }

    @Override
    void addAll( @Nonnull Collection<ID> c )
    {
        // Duplicates in the collection are removed by the TreeSet, and the series is fed in
        // descending order, the same as in commit.
        orSeries.add( new IteratorSortedDataSeries<>( new TreeSet<>( c ).descendingIterator() ) );
    }

    @Override
    @Nonnull
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    SearchResultHolder<ID> copy()
    {
        try
        {
            SearchResultHolderSeries<ID> clone = (SearchResultHolderSeries<ID>)clone();
            // The copy gets its own sortedIds and shares the filter with the source, but not the
            // series built so far.
            clone.sortedIds = sortedIds == null ? null : new TreeSet<>( sortedIds );
            clone.andSeries = null;
            clone.orSeries = null;
            return clone;
        } catch( CloneNotSupportedException e )
        {
            throw (RuntimeException)ErrorCode.throwAny( e );
        }
    }

    @Override
    void mergeFrom( @Nonnull SearchResultHolder<ID> holder )
    {
        // Only the other holder's committed AND series is merged; its pending OR values and its
        // ids in sortedIds are ignored.
        AndSortedDataSeries<ID> orSeries = ((SearchResultHolderSeries<ID>)holder).andSeries;
        if( orSeries != null )
        {
            this.orSeries.add( orSeries );
        }
    }

    @Override
    void excludeFrom( @Nonnull SearchResultHolder<ID> holder )
    {
        // replace andSeries by a series without the results of the other holder
        AndSortedDataSeries<ID> series = new AndSortedDataSeries<ID>();
        // Everything collected in andSeries, minus the ids of the other holder's andSeries,
        // becomes the single step of the new AND series.
        series.add( new AndNotSortedDataSeries<ID>( andSeries, ((SearchResultHolderSeries<ID>)holder).andSeries ) );
        andSeries = series;
        // Pending OR values are dropped, so commit after this adds nothing.
        orSeries = null;
    }

    @Override
    void setInverted( boolean inverted )
    {
        // not needed for this holder
    }

    @Override
    void ensureContainers()
    {
        if( andSeries == null )
        {
            andSeries = new AndSortedDataSeries<ID>();
        }
        if( orSeries == null )
        {
            orSeries = new OrSortedDataSeries<ID>();
        }
    }

    @Override
    void commit()
    {
        // Only runs when ensureContainers has run since the last commit; otherwise pending ids in
        // sortedIds are thrown away by the reset below.
        if( orSeries != null )
        {
            // add all pending entries
            TreeSet<ID> idList = sortedIds;
            if( idList != null )
            {
                orSeries.add( new IteratorSortedDataSeries<>( idList.descendingIterator() ) );
            }

            // commit, order of this call is by step
            andSeries.add( orSeries );
        }
        // Cleared in every case, so the next step has to call ensureContainers again.
        orSeries = null;
        sortedIds = null;
    }

    @Override
    public void filter( Predicate<ID> filter )
    {
        if( filterPredicate == null )
        {
            filterPredicate = filter;
        } else
        {
            // Filters accumulate, and an id has to pass all of them.
            filterPredicate = filterPredicate.and( filter );
        }
    }

    @Override
    boolean isUnsorted()
    {
        return false;
    }

    @Override
    void finish() throws IllegalStateException
    {
        // Reset on every call; without any committed step the result stays an empty set.
        hashResults = new LinkedHashSet<>();

        int maxEntries = getResultLimit();

        int collected = 0;
        SortedDataSeries<ID> andSeries = this.andSeries;
        Predicate<ID> filterPredicate = this.filterPredicate;
        if( andSeries == null )
        {
            return;
        }
        ID nextId;
        // The limit counts only ids that pass the filter, so at most maxEntries ids are kept, in
        // series order.
        while( collected < maxEntries && (nextId = andSeries.next()) != null )
        {
            if( filterPredicate == null || filterPredicate.test( nextId ) )
            {
                hashResults.add( nextId );
                collected++;
            }
        }
    }

    /**
     * Storage for search results.
     *
     * @return set with all collected results
     */
    HashSet<ID> getHashResults()
    {
        return hashResults;
    }

    @Override
    Object getResults()
    {
        return getHashResults();
    }
}
