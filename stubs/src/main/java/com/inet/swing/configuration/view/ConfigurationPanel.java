/*
 * Stand-in for the Swing library's configuration panel: the page of the options dialog that edits the server
 * configuration. The stand-in keeps its settings and shows an empty page.
 */
package com.inet.swing.configuration.view;

import java.util.function.Consumer;

import com.inet.swing.control.InitializableControlPanel;

/**
 * A page that edits the configuration.
 */
public class ConfigurationPanel extends InitializableControlPanel
{
    private final Consumer<Throwable> errorHandler;

    private final ConfigurationFilter filter;

    /**
     * Creates the page.
     * @param name the name of the page
     * @param errorHandler shows errors
     * @param filter the hidden keys
     */
    public ConfigurationPanel( String name, Consumer<Throwable> errorHandler, ConfigurationFilter filter )
    {
        super( name );
        this.errorHandler = errorHandler;
        this.filter = filter;
    }

    /**
     * Returns the handler of errors.
     * @return the handler
     */
    public Consumer<Throwable> getErrorHandler()
    {
        return errorHandler;
    }

    /**
     * Returns the filter of the hidden keys.
     * @return the filter
     */
    public ConfigurationFilter getFilter()
    {
        return filter;
    }

    /**
     * {@inheritDoc} The stand-in's page stays empty.
     */
    @Override
    public void init()
    {
        setInit();
    }
}
