package com.inet.config;

import java.util.List;

/**
 * Describes that single values of a configuration were modified.
 */
public class ConfigurationModificationEvent extends ConfigurationChangeEvent
{
    private final List<String> changedKeys;

    /**
     * @param scope the scope of the changed configuration
     * @param name the name of the changed configuration
     * @param current true if the changed configuration is the current one
     * @param changedKeys the keys of the modified values
     */
    public ConfigurationModificationEvent( int scope, String name, boolean current, List<String> changedKeys )
    {
        // Always of type TYPE_MODIFIED.
        super( TYPE_MODIFIED, scope, name, current );
        // The list is stored without a copy, so later changes by the caller are visible.
        this.changedKeys = changedKeys;
    }

    /**
     * @return the keys of the modified values
     */
    public List<String> getChangedKeys()
    {
        return changedKeys;
    }
}
