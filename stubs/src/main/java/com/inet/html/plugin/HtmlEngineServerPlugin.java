/*
 * Stand-in for the HTML engine server plugin of the report server, on which the designer plugin
 * depends. The HTML engine is not part of this program; the plugin shares the HTML library and
 * registers nothing.
 */
package com.inet.html.plugin;

import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

/**
 * The plugin of the HTML engine.
 */
@PluginInfo( id = "htmlengine", version = "26.10", group = "reporting", packages = "com.inet.html", flags = "designer" )
public class HtmlEngineServerPlugin implements ServerPlugin
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // the HTML engine registers no extensions here
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServerPluginManager spm )
    {
        // nothing to start
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        // no settings to reset
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
        // nothing to restart
    }
}
