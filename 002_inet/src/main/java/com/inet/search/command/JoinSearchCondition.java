package com.inet.search.command;

import java.util.Set;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.search.command.SearchCondition.SearchTermOperator;
import com.inet.search.index.IndexSearchEngine;

/**
 * A condition that joins two search engines: the ids that a search finds in the child engine are
 * the values searched in a tag of the parent engine. The child search runs when the condition is
 * evaluated.
 */
@InternalApi
public abstract class JoinSearchCondition extends SearchCondition
{
    @Nonnull
    private final IndexSearchEngine<?> childEngine;

    @Nonnull
    private final SearchCommand joinSearch;

    /**
     * Creates the condition.
     *
     * @param parentTag the key of the tag of the parent engine that holds the ids of the child engine
     * @param childEngine the child engine
     * @param joinSearch the search in the child engine
     */
    public JoinSearchCondition( @Nonnull String parentTag, @Nonnull IndexSearchEngine<?> childEngine, @Nonnull SearchCommand joinSearch )
    {
        // getRightOperand() is overridden, so the command passed to the super constructor is not
        // what callers of getRightOperand() get.
        super( parentTag, SearchTermOperator.IN, joinSearch, true );
        this.childEngine = childEngine;
        this.joinSearch = joinSearch;
    }

    /**
     * Runs the child search.
     *
     * @return the ids that the child search found
     */
    @Override
    public Set<?> getRightOperand()
    {
        // The child search runs again on every call; nothing is cached, so each evaluation sees
        // the current data of the child engine.
        return childEngine.simpleSearch( joinSearch );
    }
}
