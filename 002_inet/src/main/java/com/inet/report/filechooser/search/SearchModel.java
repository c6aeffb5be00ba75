package com.inet.report.filechooser.search;

import com.inet.report.filechooser.model.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Model that holds the search criteria and notifies listeners about search results.
 */
public class SearchModel
{

    private SearchCriteria criteria;

    /**
     * Listeners are notified in the order they were added. A listener added twice is called twice,
     * and no method removes one.
     */
    private ArrayList<SearchListener> listeners = new ArrayList<SearchListener>();

    /**
     * @return the search criteria.
     */
    public SearchCriteria getCriteria()
    {
        return criteria;
    }

    /**
     * Set the search criteria of the search to perform.
     * 
     * @param criteria the new search criteria.
     */
    public void setCriteria( SearchCriteria criteria )
    {
        this.criteria = criteria;
    }

    /**
     * Add a listener for search results or search close action.
     * 
     * @param listener the listener to add.
     */
    public void addListener( SearchListener listener )
    {
        listeners.add( listener );
    }

    /**
     * Notify all listener to close this search result.
     */
    public void notifyClose()
    {
        // The loop reads size() on every pass, so a listener added during notification is called
        // in the same round.
        for( int i = 0; i < listeners.size(); i++ )
        {
            listeners.get( i ).onClose();
        }
    }

    /**
     * Notify all listener of this search result after the search was performed.
     * 
     * @param files all {@link FileEntry}s in this result.
     */
    public void notifyResults( List<FileEntry> files )
    {
        for( int i = 0; i < listeners.size(); i++ )
        {
            listeners.get( i ).onResults( files );
        }
    }
}
