package com.inet.report.filechooser.search;

import com.inet.report.filechooser.model.FileEntry;

import java.util.List;

/**
 * Interface to receive the search result.
 */
public interface SearchListener
{

    /**
     * Called when the search was performed and a result is available.
     * 
     * @param files all file entries in the search.
     */
    public void onResults( List<FileEntry> files );

    /**
     * Called when a search result should be closed.
     */
    public void onClose();
}
