package com.inet.search.index;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.persistence.SearchIndexPersistence;
import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchTag;

/**
 * Applies the changes of the data of a search engine to its tag indexes and tells the result
 * listeners about them. It also keeps the count of the indexed ids.
 *
 * @param <ID> the type of the ids
 */
@InternalApi
public class IndexChangeNotifier<ID> implements SearchDataCacheChangeListener<ID>
{
    /**
     * The map is shared with the engine and read at each change, so tags added later are handled
     * too.
     */
    @Nonnull
    private final Map<SearchTag, TagIndex<ID>> tagIndexes;

    @Nonnull
    private final IndexLock lock;

    @Nonnull
    private final SearchIndexPersistence<ID> persistence;

    private final List<SearchResultListener<ID>> listeners = new CopyOnWriteArrayList<>();

    /**
     * -1 means not known; a count that is not known is never adjusted.
     */
    private volatile int indexCount = -1;

    /**
     * An entry counts only if its values contain this tag.
     */
    private volatile SearchTag countTag;

    /**
     * Creates the notifier.
     *
     * @param tagIndexes the indexes of the engine by tag; the map is read at each change
     * @param lock the lock of the engine
     * @param persistence the storage of the indexes
     */
    IndexChangeNotifier( @Nonnull Map<SearchTag, TagIndex<ID>> tagIndexes, @Nonnull IndexLock lock, @Nonnull SearchIndexPersistence<ID> persistence )
    {
        this.tagIndexes = tagIndexes;
        this.lock = lock;
        this.persistence = persistence;
    }

    @Override
    public void entryAdded( @Nonnull ID id, Map<String, Object> add )
    {
        // Without values there is nothing to index, and the count stays as it is.
        if( add == null )
        {
            return;
        }
        // The write lock keeps searches from seeing an entry in some tag indexes but not yet in
        // others.
        lock.beginWrite();
        try
        {
            for( Map.Entry<SearchTag, TagIndex<ID>> entry : tagIndexes.entrySet() )
            {
                String key = entry.getKey().getTag();
                if( add.containsKey( key ) )
                {
                    entry.getValue().addValue( id, add.get( key ) );
                }
            }
            // The count changes under the same lock as the indexes.
            updateCount( add, 1 );
        }
        finally
        {
            lock.endWrite();
        }
    }

    @Override
    public void entryRemoved( @Nonnull ID id, Map<String, Object> remove )
    {
        if( remove == null )
        {
            return;
        }
        lock.beginWrite();
        try
        {
            for( Map.Entry<SearchTag, TagIndex<ID>> entry : tagIndexes.entrySet() )
            {
                String key = entry.getKey().getTag();
                if( remove.containsKey( key ) )
                {
                    entry.getValue().removeValue( id, remove.get( key ) );
                }
            }
            updateCount( remove, -1 );
        }
        finally
        {
            lock.endWrite();
        }
    }

    @Override
    public void entryChanged( @Nonnull ID id, Map<String, Object> base, Map<String, Object> target )
    {
        lock.beginWrite();
        try
        {
            for( Map.Entry<SearchTag, TagIndex<ID>> entry : tagIndexes.entrySet() )
            {
                String key = entry.getKey().getTag();
                // A null map counts as a map without any tag.
                boolean inBase = base != null && base.containsKey( key );
                boolean inTarget = target != null && target.containsKey( key );
                TagIndex<ID> index = entry.getValue();
                // A tag in both maps is replaced. A tag in only one is removed or added, and a tag
                // in neither is left alone. The count does not change because the entry still
                // exists.
                if( inBase && inTarget )
                {
                    index.replaceValue( id, base.get( key ), target.get( key ) );
                }
                else if( inBase )
                {
                    index.removeValue( id, base.get( key ) );
                }
                else if( inTarget )
                {
                    index.addValue( id, target.get( key ) );
                }
            }
        }
        finally
        {
            lock.endWrite();
        }
    }

    /**
     * The values of a removed entry are not known here, so the count of ids is calculated again.
     */
    @Override
    public void entryRemovedCompletely( @Nonnull ID id )
    {
        // The count stays unknown until setIndexCount gives a new one.
        indexCount = -1;
    }

    /**
     * Adds or subtracts an id from the count if the values have the counted tag.
     */
    private void updateCount( Map<String, Object> values, int delta )
    {
        // The volatile tag is read once, so the check and the use see the same tag.
        SearchTag tag = countTag;
        if( indexCount >= 0 && tag != null && values.containsKey( tag.getTag() ) )
        {
            indexCount += delta;
        }
    }

    /**
     * Saves the changes and lets the result listeners check whether their results changed.
     */
    void flushChanges()
    {
        persistence.saveOutstanding();
        // The copy-on-write list lets listeners be added or removed while this loop runs over a
        // snapshot.
        for( SearchResultListener<ID> listener : listeners )
        {
            listener.check();
        }
    }

    /**
     * Tells the result listeners that the index is built again.
     */
    void startReindexing()
    {
        indexCount = -1;
        for( SearchResultListener<ID> listener : listeners )
        {
            listener.onBeforeReindex();
        }
    }

    /**
     * Adds a result listener.
     *
     * @param listener the listener
     */
    void addListener( @Nonnull SearchResultListener<ID> listener )
    {
        listeners.add( listener );
    }

    /**
     * Removes a result listener.
     *
     * @param listener the listener
     */
    void removeListener( @Nonnull SearchResultListener<ID> listener )
    {
        listeners.remove( listener );
    }

    /**
     * Returns the result listeners.
     *
     * @return the listeners
     */
    @Nonnull
    List<SearchResultListener<ID>> getListeners()
    {
        // This is the live list, not a copy; changes made through it change who is notified.
        return listeners;
    }

    /**
     * Returns the count of the indexed ids.
     *
     * @return the count, negative if not known
     */
    int getIndexCount()
    {
        return indexCount;
    }

    /**
     * Sets the count of the indexed ids.
     *
     * @param count the count, negative if not known
     * @param tag the tag whose values the counted ids have, null if not known
     */
    void setIndexCount( int count, @Nullable SearchTag tag )
    {
        this.countTag = tag;
        this.indexCount = count;
    }
}
