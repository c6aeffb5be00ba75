package com.inet.search;

import com.inet.annotations.InternalApi;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The listener of the cache change.
 *
 * @param <ID> the id of the data
 */
@InternalApi
public interface SearchDataCacheChangeListener<ID>
{
    /**
     * If a new cache object is added, this method will be called to notify the listener.
     *
     * @param id the ID of the added object
     * @param add the map data
     */
    public void entryAdded( @Nonnull ID id, Map<String, Object> add );

    /**
     * If a cache object is removed for an search index object to update.<br>
     * This will not remove the object from the search index. to remove to the object from search index
     * {@link #entryRemovedCompletely(Object)} must be called.<br>
     * This method is called if an object is removed from cache for an update in the search index.
     *
     * @param id the ID of the removed object
     * @param remove the map data
     */
    public void entryRemoved( @Nonnull ID id, Map<String, Object> remove );

    /**
     * If a cache object is changed, this method will be called to notify the listener.
     *
     * @param id the ID of the changed object.
     * @param base the map data before the change
     * @param target the map data after the change
     */
    public void entryChanged( @Nonnull ID id, Map<String, Object> base, Map<String, Object> target );

    /**
     * Remove the object from the search index completely.<br>
     * This method is called if an object is permanently deleted and should not be added to the index anymore.
     *
     * @param id the ID of the object that should be completely removed
     */
    public void entryRemovedCompletely( @Nonnull ID id );
}
