package com.inet.search.index;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.search.command.SearchCondition;

/**
 * Holder for the ids that a search finds, in a set. Each search step collects its ids; the commit
 * of a step keeps the ids that all steps found.
 *
 * @param <ID> the type of the ids
 */
@InternalApi
public class SearchResultHolderSet<ID> extends SearchResultHolderBase<ID, Set<ID>>
{
    /**
     * The ids found, after {@link #finish()}.
     */
    Set<ID> matchedIds = Collections.emptySet();

    private Predicate<ID> filterPredicate;

    @Override
    Set<ID> createContainer()
    {
        return new HashSet<>();
    }

    @Override
    public boolean add( ID id, boolean orWithExisting, String lastField, String joinType, SearchCondition lastSearchCondition )
    {
        // The id is collected without checking it against earlier steps. commit() does the
        // intersection.
        pendingContainer.add( id );
        return getResultLimit() != 0;
    }

    @Override
    void commit()
    {
        Set<ID> pending = pendingContainer;
        // The first step becomes the container as it is. Each later step keeps only the ids found
        // by both steps.
        if( pending != null && pending != container && !initial )
        {
            // The result is built in a new set, so the container itself is not changed.
            Set<ID> result = new HashSet<>( container );
            result.retainAll( pending );
            pendingContainer = result;
        }
        super.commit();
    }

    @Override
    void mergeFrom( @Nonnull SearchResultHolder<ID> holder )
    {
        pendingContainer.addAll( ( (SearchResultHolderSet<ID>)holder ).container );
    }

    @Override
    void excludeFrom( @Nonnull SearchResultHolder<ID> holder )
    {
        Set<ID> result = new HashSet<>( container );
        result.removeAll( ( (SearchResultHolderSet<ID>)holder ).container );
        container = result;
    }

    @Override
    public void filter( Predicate<ID> filter )
    {
        filterPredicate = filterPredicate == null ? filter : filterPredicate.and( filter );
    }

    /**
     * True if the search was cancelled, so that no more steps are needed.
     */
    @Override
    boolean isUnsorted()
    {
        return getResultLimit() == 0;
    }

    @Override
    void finish() throws IllegalStateException
    {
        super.finish();
        Set<ID> result = new LinkedHashSet<>();
        int limit = getResultLimit();
        // The limit is checked before the filter, and filtered ids do not count toward it. A limit
        // of 0 keeps nothing. Unlike the scored holder, this one does not record whether results
        // were left out.
        for( ID id : finalContainer )
        {
            if( result.size() >= limit )
            {
                break;
            }
            if( filterPredicate == null || filterPredicate.test( id ) )
            {
                result.add( id );
            }
        }
        matchedIds = result;
    }

    @Override
    void loadContainer( @Nonnull Set<ID> container )
    {
        // the ids are in memory already
    }

    @SuppressWarnings( "unchecked" )
    @Override
    <T> T getResults()
    {
        return (T)matchedIds;
    }
}
