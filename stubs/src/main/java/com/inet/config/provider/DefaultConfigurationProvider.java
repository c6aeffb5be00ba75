// Stand-in for the server platform's default configuration provider: hands out the configuration
// structure providers that the plugins registered.
package com.inet.config.provider;

import java.util.List;

import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.plugin.ServerPluginManager;

/**
 * Gives the structure of the configuration as registered by the plugins.
 */
public class DefaultConfigurationProvider
{
    /**
     * Returns the registered structure providers.
     *
     * @return the providers
     */
    public List<ConfigStructureProvider> getStructureProviders()
    {
        return ServerPluginManager.getInstance().get( ConfigStructureProvider.class );
    }
}
