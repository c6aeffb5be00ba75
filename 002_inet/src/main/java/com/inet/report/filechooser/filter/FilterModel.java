package com.inet.report.filechooser.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

/**
 * Model of the filter area.
 * 
 */
public class FilterModel {

    private List<FileFilter> filters = new ArrayList<>();

    private FileFilter selectedFilter;

    private String filterText;

    /**
     * A set, so adding the same listener twice registers it once; the notification order is not
     * defined.
     */
    private Set<FilterChangeListener> changeListeners = new HashSet<>();

    /**
     * Adds an change listener.
     * 
     * @param listener
     * @see #fireChanged()
     * @see #removeChangeListener(FilterChangeListener)
     */
    public void addChangeListener( FilterChangeListener listener ) {
        changeListeners.add( listener );
    }

    /**
     * Removes an change listener.
     * 
     * @param listener
     * @see #fireChanged()
     * @see #addChangeListener(FilterChangeListener)
     */
    public void removeChangeListener( FilterChangeListener listener ) {
        changeListeners.remove( listener );
    }

    /**
     * Fires a change event to all registered change listeners. This is done automatically when the selected
     * filter or the filter text changes.
     * 
     * @see #addChangeListener(FilterChangeListener)
     * @see #removeChangeListener(FilterChangeListener)
     */
    private void fireChanged() {
        for( FilterChangeListener listener : changeListeners ) {
            listener.onChanged();
        }
    }

    /**
     * Adds an filter to the list of possible filters.
     * 
     * @param filter
     * @see #getFilters()
     */
    public void addFilter( FileFilter filter ) {
        filters.add( filter );
    }

    /**
     * Gets the list of possible filters.
     * 
     * @return the list of filters
     * @see #addFilter(FileFilter)
     */
    public List<FileFilter> getFilters() {
        // Returns the live list, so callers adding or removing entries change this model directly.
        return this.filters;
    }

    /**
     * Sets the selected filter.
     * 
     * @param selectedFilter
     * @see #getSelectedFilter
     */
    public void setSelectedFilter( FileFilter selectedFilter ) {
        this.selectedFilter = selectedFilter;
        // Listeners are notified on every call, even when the same filter is set again.
        fireChanged();
    }

    /**
     * Gets the current selected filter.
     * 
     * @return the filter
     * @see #setSelectedFilter(FileFilter)
     */
    public FileFilter getSelectedFilter() {
        return selectedFilter;
    }

    /**
     * Sets the the filter text. This is used to filter all file names.
     * 
     * @param text
     * @see #getFilterText()
     */
    public void setFilterText( String text ) {
        this.filterText = text;
        fireChanged();
    }

    /**
     * Gets the filter text.
     * 
     * @return the given filter text
     * @see #setFilterText(String)
     */
    public String getFilterText() {
        return filterText;
    }

    /**
     * Creates the case insensitive regular expression based on the filter text, with the wildcards * and ?.
     * 
     * @return regular expression filter, or the filter text if it is null or empty.
     * @see #getFilterText()
     */
    public String getFilterRegex() {
        if( filterText != null && filterText.length() > 0 ) {
            // The whole text is quoted literally, then each * and ? closes the quote, inserts a
            // wildcard and reopens it. Example: "a*b?" becomes "(?i)\Qa\E.*\Qb\E.?\Q\E". Here ?
            // matches zero or one character, not exactly one.
            return "(?i)" + Pattern.quote(filterText).replace("*","\\E.*\\Q").replace("?", "\\E.?\\Q");
        }
        // Null stays null and empty stays empty, so callers must handle both.
        return filterText;
    }
}
