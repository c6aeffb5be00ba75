package com.inet.adhoc.client;

import com.inet.adhoc.base.ModelState;
import com.inet.adhoc.client.config.ErrorDisplay;
import com.inet.adhoc.client.config.defaultconfig.DefaultErrorDisplay;
import com.inet.adhoc.client.page.DatasourceEditor;
import com.inet.adhoc.io.RequestFactory;
import com.inet.adhoc.io.RequestProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class to manage model and request handler that holding by Adhoc modules.
 *
*/
public class RepositoryManager extends ModelState
{
    private DatasourceEditor page;

    private boolean embedded;

    private String title;

    /**
     * Handlers are kept in registration order, and index 0 is current by default. Duplicates are
     * kept out using equals.
     */
    private List<RequestProcessor> requestHandlers = new ArrayList<RequestProcessor>();

    private int currentHandlerIndex = 0;

    private ErrorDisplay config;

    /**
     * Auto-save starts on and the model starts clean until the owner changes them.
     */
    private boolean autoSave = true;

    private boolean dirty = false;

    private boolean cacheEnabled = true;

    private boolean lazyLoad;

    private String defaultAuthor;

    /**
     * Creates a manager to use a request processor for modules of Adhoc.
     *
     * @param reqProcessor Request processor to load or save a data source or report
     * @param requestFactory The request factory
     * @param embedded True if the input or request processor will be for embedding mode.
     */
    public RepositoryManager( RequestProcessor reqProcessor, RequestFactory requestFactory, boolean embedded )
    {
        super( reqProcessor, requestFactory );
        this.embedded = embedded;
        // With a null processor no handler is registered, and getInput fails until one is added.
        if ( reqProcessor != null )
        {
            requestHandlers.add( reqProcessor );
        }

        config = new DefaultErrorDisplay();
    }

    /**
     * Returns the current request handler.
     *
     * @return the current request handler
     */
    @Override
    public RequestProcessor getRequestProcessor()
    {
        // This throws IndexOutOfBoundsException while no handler is registered.
        return requestHandlers.get( currentHandlerIndex );
    }


    /**
     * @return the requestHandlers
     */
    public List<RequestProcessor> getRepositories()
    {
        // A copy is returned, so changing it neither registers nor removes handlers.
        return new ArrayList<RequestProcessor>(requestHandlers);
    }

    /**
     * Set the current request handler.
     *
     * @param requestProcessor the requestHandlers to set
     * @throws IllegalArgumentException if the handler was not registered at this manager
     */
    public void setCurrentRepository(RequestProcessor requestProcessor) throws IllegalArgumentException
    {
        // The handler is looked up with equals, and the first equal entry becomes current.
        int indexOf = requestHandlers.indexOf( requestProcessor );
        if(indexOf >= 0)
        {
            currentHandlerIndex = indexOf;
        }
        else
        {
            throw new IllegalArgumentException( "Cannot set a request handler, which was not regeistered at the configuration" ); //$NON-NLS-1$
        }
    }

    /**
     * Add a request handler to the manager.
     *
     * @param requestProcessor the request handlers to add
     */
    public void addRepository( RequestProcessor requestProcessor )
    {
        // Adding an already registered handler changes nothing. The current index is not touched,
        // so a new handler does not become current.
        if(requestHandlers.indexOf( requestProcessor ) < 0)
        {
            requestHandlers.add( requestProcessor );
        }
    }

    /**
     * @return the embedded
     */
    public boolean isEmbedded()
    {
        return embedded;
    }

    /**
     * @return the page
     */
    public DatasourceEditor getDatasourceEditor()
    {
        return page;
    }

    /**
     * @param page the page to set
     */
    public void setDatasourceEditor( DatasourceEditor page )
    {
        this.page = page;
    }

    /**
     * Gets the title to show the editor.
     *
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Sets the title to show the editor.
     *
     * @param title the title
     */
    public void setTitle( String title )
    {
        this.title = title;
    }

    /**
     * @return the config
     */
    public ErrorDisplay getConfig()
    {
        return config;
    }

    /**
     * Sets a flag to enable/disable auto-save support.
     *
     * @param autoSave True to enable auto save support.
     */
    public void setAutoSave( boolean autoSave )
    {
        this.autoSave = autoSave;
    }

    /**
     * Checks if the auto-save is allowed.
     *
     * @return True if auto-save is enabled
     */
    public boolean isAutoSave()
    {
        return autoSave;
    }

    /**
     * Sets the state of the model to dirty.
     *
     * @param aDirty True if the model is dirty.
     */
    public void setDirty( boolean aDirty )
    {
        dirty = aDirty;
    }

    /**
     * Checks if the model is dirty.
     *
     * @return True if the model is dirty.
     */
    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Sets whether the client keeps the layouts of the report page between requests, so that the server sends them
     * only when they have changed.
     *
     * @param cacheEnabled true to keep the layouts
     */
    public void setCacheEnabled( boolean cacheEnabled )
    {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Checks whether the client keeps the layouts of the report page between requests.
     *
     * @return true if the layouts are kept
     */
    public boolean isCacheEnabled()
    {
        return cacheEnabled;
    }

    /**
     * Sets whether the pages of the wizard are created when they are shown first instead of when the wizard starts.
     *
     * @param lazyLoad true to create the pages when they are shown first
     */
    public void setLazyLoad( boolean lazyLoad )
    {
        this.lazyLoad = lazyLoad;
    }

    /**
     * Checks whether the pages of the wizard are created when they are shown first.
     *
     * @return true if the pages are created when they are shown first
     */
    public boolean isLazyLoad()
    {
        return lazyLoad;
    }

    /**
     * Sets the author that the client sends for new reports.
     *
     * @param defaultAuthor the author, can be null
     */
    public void setDefaultAuthor( String defaultAuthor )
    {
        this.defaultAuthor = defaultAuthor;
    }

    /**
     * Returns the author that the client sends for new reports.
     *
     * @return the author or null
     */
    public String getDefaultAuthor()
    {
        return defaultAuthor;
    }
}
