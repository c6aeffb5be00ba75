/*
 * Stand-in for the web interface plugin of the report server, the host of the modules and pages
 * of plugins (com.inet.remote.gui). The web interface is not part of this program; the plugin
 * registers nothing, the plugins that add to it register their own extensions when it is loaded.
 */
package com.inet.remote.gui;

import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

/**
 * The plugin of the web interface.
 */
@PluginInfo( id = "remotegui", version = "26.10", group = "system", packages = "com.inet.remote.gui" )
public class RemoteGuiServerPlugin implements ServerPlugin
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // the web interface registers no extensions here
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
