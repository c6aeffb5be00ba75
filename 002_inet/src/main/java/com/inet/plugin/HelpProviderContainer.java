package com.inet.plugin;

import com.inet.plugin.help.HelpProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Collects the help of the plugins in the help phase, see {@link ServerPlugin#registerHelp(HelpProviderContainer)}.
 */
public class HelpProviderContainer
{
    @Nonnull
    private final Set<String>        activePluginIds;

    @Nonnull
    private final List<HelpProvider> helpProviders = new ArrayList<>();

    /**
     * @param activePluginIds the ids of the active plugins
     * @param helpProviders the help providers that exist already, or null
     */
    public HelpProviderContainer( @Nonnull Set<String> activePluginIds, @Nullable List<HelpProvider> helpProviders )
    {
        this.activePluginIds = activePluginIds;
        if( helpProviders != null )
        {
            // The entries are copied, so later changes to the given list do not reach this
            // container.
            this.helpProviders.addAll( helpProviders );
        }
    }

    /**
     * Add a help. It is only added if all required plugins are active.
     *
     * @param provider the help
     * @param requiredPluginIds the ids of the plugins that the help describes too
     */
    public void add( @Nonnull HelpProvider provider, @Nonnull String... requiredPluginIds )
    {
        // With no required ids the help is always added.
        for( String id : requiredPluginIds )
        {
            if( !activePluginIds.contains( id ) )
            {
                return;
            }
        }
        helpProviders.add( provider );
    }

    /**
     * @return all collected help providers
     */
    @Nonnull
    public List<HelpProvider> getHelpProviders()
    {
        // The internal list itself, not a copy; changes by the caller change the collected help.
        return helpProviders;
    }
}
