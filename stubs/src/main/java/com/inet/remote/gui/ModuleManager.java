// Stand-in for the remote web interface's module manager: hands out the modules that the plugins
// registered.
package com.inet.remote.gui;

import java.util.List;

import com.inet.plugin.ServerPluginManager;

/**
 * Knows the modules of the web interface.
 */
public class ModuleManager
{
    /**
     * Returns the registered modules.
     *
     * @return the modules
     */
    public List<IModule> getModules()
    {
        return ServerPluginManager.getInstance().get( IModule.class );
    }
}
