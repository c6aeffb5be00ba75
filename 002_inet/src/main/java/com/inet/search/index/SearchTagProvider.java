package com.inet.search.index;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchTag;

/**
 * Knows the search tags of a search.
 */
@InternalApi
public interface SearchTagProvider
{
    /**
     * Returns the tags.
     *
     * @return the tags
     */
    @Nonnull
    Set<SearchTag> getTags();

    /**
     * Returns the tag with a key.
     *
     * @param name the key of the tag
     * @return the tag or null
     */
    @Nullable
    SearchTag getTag( @Nonnull String name );
}
