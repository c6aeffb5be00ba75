package com.inet.plugin;

/**
 * Event that a plugin was initialized, see {@link ServerPluginManagerListener#pluginInitialized(PluginEvent)}.
 */
public class PluginEvent
{
    private final String pluginId;

    /**
     * @param pluginId the id of the plugin
     */
    public PluginEvent( String pluginId )
    {
        // Stored as given; null is not rejected.
        this.pluginId = pluginId;
    }

    /**
     * @return the id of the plugin
     */
    public String getPluginId()
    {
        return pluginId;
    }
}
