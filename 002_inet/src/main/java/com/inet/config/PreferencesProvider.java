package com.inet.config;

import java.util.prefs.Preferences;

import javax.annotation.Nonnull;

/**
 * Gives the {@link Preferences} nodes in which the configurations of a scope are stored.
 */
public interface PreferencesProvider
{
    /**
     * Get the node whose children are the configurations of a scope.
     *
     * @param scope {@link ConfigurationManager#SCOPE_SYSTEM} or {@link ConfigurationManager#SCOPE_USER}
     * @return the node
     */
    @Nonnull
    public Preferences getNode( int scope );
}
