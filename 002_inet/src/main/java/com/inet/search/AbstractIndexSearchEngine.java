package com.inet.search;

import java.io.IOException;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.persistence.SearchIndexPersistence;
import com.inet.search.index.TagIndex;

/**
 * Base of the index search engine: gives it access to the creation of the tag indexes, which the
 * tags offer to this package only.
 */
@InternalApi
public abstract class AbstractIndexSearchEngine
{
    /**
     * Creates the index of a tag in the storage of the engine.
     *
     * @param tag the tag
     * @param persistence the storage of the engine
     * @param <ID> the type of the ids
     * @return the index
     * @throws IOException if the storage can not be opened
     */
    @SuppressWarnings( "unchecked" )
    @Nonnull
    protected static <ID> TagIndex<ID> createTagIndex( @Nonnull SearchTag tag, @Nonnull SearchIndexPersistence<ID> persistence ) throws IOException
    {
        // The tag makes its index only for this package. Subclasses in other packages reach it
        // through here. The unchecked warning is suppressed because the index takes the id type of
        // the given storage.
        return tag.createTagIndex( persistence );
    }
}
