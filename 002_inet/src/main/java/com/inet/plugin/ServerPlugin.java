package com.inet.plugin;

import com.inet.annotations.PublicApi;

import javax.annotation.Nonnull;

/**
 * The {@link ServerPlugin} interface defines the main plugin class of each plugin.
 */
@PublicApi
public interface ServerPlugin
{

    /**
     * The server core version string.
     */
    public static final String CORE_VERSION = "23.10.289";

    /**
     * Register all helps of your plugin.
     * 
     * @param container Object to add help
     */
    public default void registerHelp( HelpProviderContainer container )
    {
    }

    /**
     * This is method is called on the start of the plugins to register the extensions of the plugin.
     * 
     * @param spm the server plugin manager
     */
    public void registerExtension( @Nonnull ServerPluginManager spm );

    /**
     * Initializes the plugin.
     * 
     * @param spm the server plugin manager
     */
    public void init( @Nonnull ServerPluginManager spm );

    /**
     * Resets plugin specific settings.
     */
    public void reset();
    
    /**
     * Restarts the plugin.
     */
    public void restart();
    
    /**
     * Uninstalls the plugin. Internal caches, properties or other configurations should be removed.
     * 
     * @param isFullUninstall whether this is a full uninstall
     */
    public default void uninstall( boolean isFullUninstall )
    {
    }

}
