/*
 * Stand-in for the Swing library's configuration filter: the keys of the configuration that a configuration panel
 * does not show.
 */
package com.inet.swing.configuration.view;

import java.util.HashSet;
import java.util.Set;

/**
 * The keys that are hidden in a {@link ConfigurationPanel}.
 */
public class ConfigurationFilter
{
    private final Set<String> notAllowed = new HashSet<String>();

    /**
     * Hides a key.
     * @param key the key, e.g. "categorygroup.ai"
     */
    public void addNotAllowedKey( String key )
    {
        notAllowed.add( key );
    }

    /**
     * Returns whether a key is shown.
     * @param key the key
     * @return false if the key is hidden
     */
    public boolean isAllowed( String key )
    {
        return !notAllowed.contains( key );
    }
}
