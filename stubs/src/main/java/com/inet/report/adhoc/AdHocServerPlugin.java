/*
 * Stand-in for the ad hoc reporting plugin of the report server, the host of the data view templates
 * (com.inet.report.adhoc.server.api.dataview.TemplateDataViewDefaults) that other plugins register with the
 * DynamicExtensionManager once it is loaded. Its web interface, which offers them to the users, is not part of this
 * program; the plugin registers nothing.
 */
package com.inet.report.adhoc;

import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

/**
 * The plugin of the ad hoc reporting.
 */
@PluginInfo( id = "adhoc", version = "26.10", group = "reporting", packages = "com.inet.report.adhoc", dependencies = "reporting" )
public class AdHocServerPlugin implements ServerPlugin
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // the ad hoc reporting registers no extensions here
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
