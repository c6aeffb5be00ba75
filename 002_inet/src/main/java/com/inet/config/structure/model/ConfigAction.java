package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

/**
 * A button of the configuration that runs an action on the server.
 */
@JsonData
public class ConfigAction
{
    /**
     * The key sent to the server. It is null for an action without its own key, such as the add
     * action of a table.
     */
    private final String key;

    private final String label;

    /**
     * An action without own key, for example the "add" action of a table.
     *
     * @param label the visible text
     */
    public ConfigAction( String label )
    {
        this( null, label );
    }

    /**
     * @param key the key of the action that is sent to the server
     * @param label the visible text
     */
    public ConfigAction( String key, String label )
    {
        this.key = key;
        this.label = label;
    }
}
