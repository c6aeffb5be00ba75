package com.inet.search;

import com.inet.annotations.InternalApi;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of a {@link SearchDataCache} that keeps the registered change listeners. Subclasses provide the entries and
 * the iterator and notify the listeners returned by {@link #getListeners()} when their data changes.
 *
 * @param <ID> the id of the data
 */
@InternalApi
public abstract class AbstractSearchDataCache<ID> implements SearchDataCache<ID> {

    /**
     * The copy-on-write list lets a subclass notify listeners from a snapshot while other threads
     * add or remove listeners, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<SearchDataCacheChangeListener<ID>> listeners = new CopyOnWriteArrayList<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void addChangeListener( SearchDataCacheChangeListener<ID> listener ) {
        // A null listener is ignored, and a listener added twice is kept once, so it is notified
        // once per change.
        if( listener != null ) {
            listeners.addIfAbsent( listener );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeChangeListener( SearchDataCacheChangeListener<ID> listener ) {
        // Removing a listener that is not registered, or null, changes nothing.
        listeners.remove( listener );
    }

    /**
     * Returns a snapshot of the registered listeners. Changes to the registration after this call do not affect the
     * returned array.
     *
     * @return the listeners, never null
     */
    @SuppressWarnings( "unchecked" )
    protected SearchDataCacheChangeListener<ID>[] getListeners() {
        return listeners.toArray( new SearchDataCacheChangeListener[0] );
    }
}
