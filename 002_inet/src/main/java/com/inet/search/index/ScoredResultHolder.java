package com.inet.search.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.search.command.SearchCondition;

/**
 * Holder for the results of a search with scores: each found id gets a {@link ResultEntry} that
 * records the fields that matched. After {@link #finish()}, boosting expressions mark the entries
 * that they match: the visible ones add the matched field, the later ones raise the score.
 *
 * @param <ID> the type of the ids
 */
@InternalApi
public class ScoredResultHolder<ID> extends SearchResultHolderBase<ID, Map<ID, ResultEntry<ID>>>
{
    private Predicate<ID> filterPredicate;

    private boolean visibleBoosting = true;

    private boolean hasMoreResults;

    /**
     * Creates a holder for a search of the engine.
     *
     * @param engine the engine that searches
     */
    ScoredResultHolder( @Nonnull IndexSearchEngine<ID> engine )
    {
        // the results do not depend on the engine
    }

    @Override
    Map<ID, ResultEntry<ID>> createContainer()
    {
        return new LinkedHashMap<>();
    }

    @Override
    public boolean add( ID id, boolean orWithExisting, String lastField, String joinType, SearchCondition lastSearchCondition )
    {
        // finalContainer is set once finish() has run. Later adds come from boosting expressions:
        // they only mark entries already found and never add an id.
        if( finalContainer != null )
        {
            // boosting after finish
            ResultEntry<ID> entry = finalContainer.get( id );
            if( entry != null )
            {
                if( visibleBoosting )
                {
                    if( lastField != null )
                    {
                        entry.getMatchedFields().add( lastField );
                    }
                }
                else
                {
                    entry.addBoost();
                }
            }
            // Returns false once the result limit is zero, which isUnsorted() reads as a cancelled
            // search.
            return getResultLimit() != 0;
        }
        ResultEntry<ID> entry = pendingContainer.get( id );
        if( entry == null )
        {
            // Reusing the entry that an earlier step found keeps its matched fields, so they add
            // up over the steps of an AND. A new entry is made only when no earlier step found the
            // id.
            entry = container != pendingContainer && container.containsKey( id ) ? container.get( id ) : new ResultEntry<>( id );
            pendingContainer.put( id, entry );
        }
        if( lastField != null )
        {
            entry.getMatchedFields().add( lastField );
        }
        return getResultLimit() != 0;
    }

    @Override
    void commit()
    {
        if( finalContainer != null )
        {
            // a boosting step changes the found entries only
            pendingContainer = null;
            return;
        }
        Map<ID, ResultEntry<ID>> pending = pendingContainer;
        // The first step becomes the container as it is. Each later step keeps only the ids that
        // both steps found, in the container's order and with the container's entries.
        if( pending != null && pending != container && !initial )
        {
            Map<ID, ResultEntry<ID>> result = new LinkedHashMap<>();
            for( Map.Entry<ID, ResultEntry<ID>> entry : container.entrySet() )
            {
                if( pending.containsKey( entry.getKey() ) )
                {
                    result.put( entry.getKey(), entry.getValue() );
                }
            }
            pendingContainer = result;
        }
        super.commit();
    }

    @Override
    void mergeFrom( @Nonnull SearchResultHolder<ID> holder )
    {
        for( Map.Entry<ID, ResultEntry<ID>> entry : ( (ScoredResultHolder<ID>)holder ).container.entrySet() )
        {
            // The first entry for an id wins. If another object was stored for the same id, its
            // matched fields are merged into the kept one.
            ResultEntry<ID> existing = pendingContainer.putIfAbsent( entry.getKey(), entry.getValue() );
            if( existing != null && existing != entry.getValue() )
            {
                existing.getMatchedFields().addAll( entry.getValue().getMatchedFields() );
            }
        }
    }

    @Override
    void excludeFrom( @Nonnull SearchResultHolder<ID> holder )
    {
        // Works on a copy, which keeps the insertion order of the remaining entries.
        Map<ID, ResultEntry<ID>> result = new LinkedHashMap<>( container );
        result.keySet().removeAll( ( (ScoredResultHolder<ID>)holder ).container.keySet() );
        container = result;
    }

    @Override
    public void filter( Predicate<ID> filter )
    {
        // Filters combine with AND. They are applied only in finish().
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
        Map<ID, ResultEntry<ID>> result = new LinkedHashMap<>();
        int limit = getResultLimit();
        // The filter runs before the limit check, so only passing entries count. With a limit of 2
        // and passing entries a, b, c, the result is a, b and hasMoreResults is true.
        for( Map.Entry<ID, ResultEntry<ID>> entry : finalContainer.entrySet() )
        {
            if( filterPredicate != null && !filterPredicate.test( entry.getKey() ) )
            {
                continue;
            }
            if( result.size() >= limit )
            {
                hasMoreResults = true;
                break;
            }
            result.put( entry.getKey(), entry.getValue() );
        }
        finalContainer = result;
    }

    @Override
    void loadContainer( @Nonnull Map<ID, ResultEntry<ID>> container )
    {
        // the entries are in memory already
    }

    /**
     * Ends the visible boosting: later boosting expressions raise the score only.
     */
    void markVisibleBoosting()
    {
        visibleBoosting = false;
    }

    /**
     * Ends a boosting step.
     */
    void finishBoosting()
    {
        pendingContainer = null;
    }

    /**
     * Returns the found entries after {@link #finish()}.
     *
     * @return the entries
     */
    @Nonnull
    Collection<ResultEntry<ID>> getScoredEntries()
    {
        // A copy, so callers cannot change the finished result.
        return new ArrayList<>( finalContainer.values() );
    }

    /**
     * Whether the search found more results than its limit.
     *
     * @return true if results were left out
     */
    boolean hasMoreResults()
    {
        return hasMoreResults;
    }

    @SuppressWarnings( "unchecked" )
    @Override
    <T> T getResults()
    {
        return (T)finalContainer;
    }
}
