/*
 * Holds the current search query and passes result and close events to listeners in the order they
 * were added.
 */
package com.inet.report.filechooser.search;

import com.inet.report.filechooser.model.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model to listen to search results and track the current query.
 */
public class SearchModel {

    /**
     * Only stored here; the fire methods do not read it.
     */
    private SearchQuery query;

    /**
     * Duplicates are kept, so a listener added twice is called twice. Each loop re-reads the size,
     * so a listener added during dispatch is also called.
     */
    private ArrayList<SearchResultListener> listeners = new ArrayList<SearchResultListener>();

    public SearchQuery getQuery(){
        return query;
    }

    public void setQuery(SearchQuery query){
        this.query = query;
    }

    public void addListener(SearchResultListener listener) {
        listeners.add(listener);
    }

    public void fireSearchClosed() {
        for(int i = 0; i < listeners.size(); i++){
            listeners.get(i).onSearchClosed();
        }
    }
    
    public void fireResults(List<FileItem> results) {
        for(int i = 0; i < listeners.size(); i++){
            listeners.get(i).showResults(results);
        }

    }

}
