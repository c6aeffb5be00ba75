/*
 * Stand-in for the Factur-X plugin of the report server, which writes reports as Factur-X (ZUGFeRD) e-invoices.
 * The renderer is not part of this program; the plugin registers the model provider of the invoice profiles, on
 * which the designer's Factur-X dialog maps report fields to invoice elements.
 */
package com.inet.report.renderer.factur;

import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

/**
 * The plugin of the Factur-X renderer.
 */
@PluginInfo( id = "facturx", version = "26.10", group = "reporting", packages = "com.inet.report.renderer.factur", dependencies = "reporting",
             flags = "designer" )
public class FacturXServerPlugin implements ServerPlugin
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        spm.register( FacturModelProvider.class, new FacturProfiles() );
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
