package com.inet.config;

import com.inet.lib.util.PreferencesUtils;

import java.util.prefs.Preferences;

import javax.annotation.Nonnull;

/**
 * Stores the configurations below a path of the system or the user preferences.
 */
public class PreferencesProviderImpl implements PreferencesProvider
{
    @Nonnull
    private final String path;

    /**
     * @param path the absolute path of the node of the configurations, the same in both scopes
     */
    public PreferencesProviderImpl( @Nonnull String path )
    {
        this.path = path;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public Preferences getNode( int scope )
    {
        // Every scope other than SCOPE_SYSTEM, the temporary one included, maps to the user root.
        Preferences root = scope == ConfigurationManager.SCOPE_SYSTEM ? PreferencesUtils.systemRoot() : PreferencesUtils.userRoot();
        // Preferences.node creates the path if it does not exist.
        return root.node( path );
    }
}
