package com.inet.plugin;

/**
 * Decides which of the found plugins the {@link ServerPluginManager} loads.
 */
@FunctionalInterface
public interface PluginFilter
{
    /**
     * @param plugin the description of a found plugin
     * @return true, if the plugin should be loaded
     */
    public boolean accept( ServerPluginDescription plugin );
}
