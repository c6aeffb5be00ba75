package com.inet.search.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchDataCacheChangeListener;

/**
 * Collects the changes of the data while a blocking engine indexes all data, and hands them on
 * when the indexing has ended.
 *
 * @param <ID> the type of the ids
 */
@InternalApi
public class IndexChangeBuffer<ID> implements SearchDataCacheChangeListener<ID>
{
    /**
     * Each change is kept as a call to replay in arrival order. The value maps are kept by
     * reference, so later changes to those maps show in the replay.
     */
    private final List<Consumer<SearchDataCacheChangeListener<ID>>> changes = new ArrayList<>();

    @Override
    public synchronized void entryAdded( @Nonnull ID id, Map<String, Object> add )
    {
        changes.add( listener -> listener.entryAdded( id, add ) );
    }

    @Override
    public synchronized void entryRemoved( @Nonnull ID id, Map<String, Object> remove )
    {
        changes.add( listener -> listener.entryRemoved( id, remove ) );
    }

    @Override
    public synchronized void entryChanged( @Nonnull ID id, Map<String, Object> base, Map<String, Object> target )
    {
        changes.add( listener -> listener.entryChanged( id, base, target ) );
    }

    @Override
    public synchronized void entryRemovedCompletely( @Nonnull ID id )
    {
        changes.add( listener -> listener.entryRemovedCompletely( id ) );
    }

    /**
     * Hands the collected changes on in their order and forgets them.
     *
     * @param target the listener that applies the changes
     */
    synchronized void flushTo( @Nonnull SearchDataCacheChangeListener<ID> target )
    {
        // This lock is held while the target runs, so changes that arrive meanwhile wait and come
        // after the buffered ones.
        for( Consumer<SearchDataCacheChangeListener<ID>> change : changes )
        {
            change.accept( target );
        }
        changes.clear();
    }
}
