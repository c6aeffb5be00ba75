package com.inet.search;

import com.inet.annotations.InternalApi;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The SearchDataCache gives access to the cached search data.
 *
 * @param <ID> the id of the data
 */
@InternalApi
public interface SearchDataCache<ID>
{
    /**
     * Get the cached object for the id.
     *
     * @param id the id of the object
     * @return the map or null if the cache element not exists
     */
    @Nullable
    public Map<String, Object> getCacheEntry( @Nonnull ID id );

    /**
     * Get an iterator that traversal over all cached objects.
     *
     * @return the iterator
     */
    public Iterator<ID> iterator();

    /**
     * Register a listener that listen on cache events. The listener will be notified when the cached objects change.
     *
     * @param listener the listener
     */
    public void addChangeListener( SearchDataCacheChangeListener<ID> listener);

    /**
     * Removes a {@link SearchDataCacheChangeListener} registered by {@link #addChangeListener(SearchDataCacheChangeListener)}.
     *
     * @param listener the listener
     */
    public void removeChangeListener( SearchDataCacheChangeListener<ID> listener);
}
