package com.inet.report.filechooser.search;

import com.inet.report.filechooser.model.FileEntry;

import java.util.List;

/**
 * Represents an event listener for the search model.
 */
public interface SearchResultListener {

    /**
     * Fired when search results are available.
     * @param results the results.
     */
    public void showResults(List<FileEntry> results);
    
    /**
     * Fired when search is closed and search panel should be hidden.
     */
    public void onSearchClosed();
}
