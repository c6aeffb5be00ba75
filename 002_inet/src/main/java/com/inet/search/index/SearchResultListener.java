package com.inet.search.index;

import com.inet.annotations.InternalApi;
import com.inet.search.command.SearchCommand;

import javax.annotation.Nullable;

/**
 * Listen to index changes. If the index changes in a way that can cause the
 * result to change the listener should be notified about changes.
 *
 * @param <ID> the index identifier
 */
@InternalApi
public abstract class SearchResultListener<ID>
{
    private final SearchCommand command;

    private IndexSearchEngine<ID> searchEngine;

    /**
     * Starts true, so the first check always calls onPossibleChange.
     */
    private boolean possiblyChanged = true;

    /**
     * Create a new SearchResultListener.
     *
     * @param command the command to query this result listener
     */
    public SearchResultListener( SearchCommand command )
    {
        this.command = command;
    }

    /**
     * Create a new SearchResultListener.
     */
    public SearchResultListener()
    {
        this( new SearchCommand() );
    }

    /**
     * Called to set new searchEngine for this result listener.
     * 
     * @param searchEngine the new searchEngine
     */
    void setSearchEngine( @Nullable IndexSearchEngine<ID> searchEngine )
    {
        // Clearing with null is always allowed, but a second engine can only be set after the
        // first one was cleared.
        if( this.searchEngine != null && searchEngine != null )
        {
            throw new IllegalStateException( "SearchResultListener already registered" );
        }
        this.searchEngine = searchEngine;
    }

    /**
     * @return the search engine of this result listener
     */
    protected IndexSearchEngine<ID> getSearchEngine()
    {
        return searchEngine;
    }

    /**
     * @return the search command
     */
    protected SearchCommand getCommand()
    {
        return command;
    }

    /**
     * Called to mark a possible change, like the index was changed.
     * <p>
     * The method {@link #onPossibleChange()} is called on the next {@link #check()}.
     */
    public void markPossibleChanged()
    {
        possiblyChanged = true;
    }

    /**
     * Called to request check changes
     */
    public void check()
    {
        // The flag is reset before the callback, so a markPossibleChanged during onPossibleChange
        // causes one more call on the next check.
        if( possiblyChanged )
        {
            possiblyChanged = false;
            onPossibleChange();
        }
    }

    /**
     * Called if the results may have changed
     */
    protected void onPossibleChange()
    {
    }

    /**
     * Called before a reindex is starting
     */
    protected void onBeforeReindex()
    {
    }

    /**
     * Called after a reindex is completed
     * <p>
     * The implementation calls {@link #onPossibleChange()}. In case the method
     * should be overridden call super.
     */
    protected void onAfterReindex()
    {
        // Called directly, without changing the possiblyChanged flag.
        onPossibleChange();
    }
}
