// Stand-in for the theme plugin's registration of a style resource (for example a LESS file) that
// a plugin adds to the theme of another plugin.
package com.inet.theme.server;

import java.net.URL;

/**
 * A style resource added to a theme.
 */
public class ThemeResource
{
    private final String pluginId;

    private final URL    resource;

    /**
     * Creates the registration.
     *
     * @param pluginId the plugin whose theme gets the resource
     * @param resource the resource
     */
    public ThemeResource( String pluginId, URL resource )
    {
        this.pluginId = pluginId;
        this.resource = resource;
    }

    /**
     * Returns the plugin whose theme gets the resource.
     *
     * @return the plugin id
     */
    public String getPluginId()
    {
        return pluginId;
    }

    /**
     * Returns the resource.
     *
     * @return the URL
     */
    public URL getResource()
    {
        return resource;
    }
}
