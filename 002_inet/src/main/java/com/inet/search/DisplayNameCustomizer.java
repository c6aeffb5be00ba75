package com.inet.search;

import java.util.Map;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.search.index.SearchTagProvider;

/**
 * Builds the display name of a search result from the cached values of the found object.
 */
@InternalApi
public interface DisplayNameCustomizer
{
    /**
     * Builds the display name.
     *
     * @param searchTagProvider the tags of the search
     * @param cacheEntry the values of the found object by tag key
     * @return the name and the keys of the fields it shows
     */
    @Nonnull
    DisplayNameWithListOfIncludedFields getDisplayNameAndListOfIncludedFieldsFor( @Nonnull SearchTagProvider searchTagProvider,
                                                                                  @Nonnull Map<String, Object> cacheEntry );
}
