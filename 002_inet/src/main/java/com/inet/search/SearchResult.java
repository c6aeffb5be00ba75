package com.inet.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;

/**
 * The result of a search: the found entries in their order and whether more could have been found.
 *
 * @param <ID> the type of the ids
 */
@InternalApi
public class SearchResult<ID>
{
    @Nonnull
    private final List<SearchResultEntry<ID>> entries;

    private final boolean partialResult;

    /**
     * Creates the result.
     *
     * @param entries the found entries
     * @param partialResult true if the search stopped at its limit and there are more results
     */
    public SearchResult( @Nonnull List<? extends SearchResultEntry<ID>> entries, boolean partialResult )
    {
        // The copy keeps later changes to the passed list out of this result, and the wrapper
        // stops callers from changing it. The entries themselves are shared and stay modifiable.
        this.entries = Collections.unmodifiableList( new ArrayList<>( entries ) );
        this.partialResult = partialResult;
    }

    /**
     * Returns the found entries.
     *
     * @return the entries
     */
    @Nonnull
    public List<SearchResultEntry<ID>> getEntries()
    {
        return entries;
    }

    /**
     * Whether the search stopped at its limit and there are more results.
     *
     * @return true for a partial result
     */
    public boolean isPartialResult()
    {
        return partialResult;
    }
}
