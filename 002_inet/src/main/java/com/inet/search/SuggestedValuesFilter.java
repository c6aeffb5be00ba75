package com.inet.search;

import com.inet.annotations.InternalApi;
import com.inet.search.command.TokenMatcher;

import java.util.Collection;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The filter for search suggestion. The filter could be used to filter the tags or value for the search suggestion.
 *
 * @param <ID> the data id type
 */
@InternalApi
public class SuggestedValuesFilter<ID>
{

    /**
     * @return the max values to show. As the default value 13 is used
     */
    public int getMaxValues()
    {
        // Subclasses override these methods to narrow suggestions. The defaults impose no limit
        // beyond 13 values.
        return 13;
    }

    /**
     * @return list of tags to create suggestion values for the filter or null if all tags should be used
     */
    @Nullable
    public Collection<SearchTag> getSearchTags()
    {
        return null;
    }

    /**
     * The list of the values to create the suggestion for the filter. If this return null than all values of all tags
     * from {@link #getSearchTags()} will be used.
     *
     * @return the tokens of the search suggestion
     */
    @Nullable
    public Collection<TokenMatcher<ID>> getTokenMatchers()
    {
        // A null result means the values of all selected tags are used.
        return null;
    }

    /**
     * The conditions. If the condition return false for an id then this id is ignored in the suggestion
     *
     * @return the condition
     */
    @Nonnull
    public Predicate<ID> getCondition()
    {
        // The default accepts every id.
        return id -> true;
    }
}
