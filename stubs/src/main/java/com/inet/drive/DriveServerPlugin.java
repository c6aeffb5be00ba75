/*
 * Stand-in for the drive plugin of the report server. Its drive (com.inet.drive.api.Drive) is held
 * in memory and keeps its files for the run of the server; the plugin registers nothing, the
 * plugins that use the drive register their own extensions when it is loaded.
 */
package com.inet.drive;

import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

/**
 * The plugin of the drive.
 */
@PluginInfo( id = "drive", version = "26.10", group = "system", packages = "com.inet.drive" )
public class DriveServerPlugin implements ServerPlugin
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // the drive registers no extensions here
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
