package com.inet.config.structure.model;

import com.inet.annotations.JsonData;
import com.inet.config.ConfigKey;

/**
 * A result of the validation or of an action of the configuration.
 */
@JsonData
public class ConfigValidationMsg
{
    /**
     * The kind of the message.
     */
    public enum Type
    {
        /** the value is valid */
        Valid,
        /** the value is not valid, it can not be saved */
        Invalid,
        /** the user must confirm the change */
        Confirmation,
        /** the client must reload the configuration, the message carries the key of the next action */
        Reload,
        /** the server restarts */
        Restart,
        /** the change needs a restart, the user is asked for it */
        AskRestart
    }

    private final Type   type;

    /**
     * For Reload this holds the key of the next action instead of a text for the user.
     */
    private final String message;

    /**
     * Null when the message concerns no single property.
     */
    private final String key;

    /**
     * @param type the kind of the message
     * @param message the text
     * @param key the key of the concerned property, or null
     */
    public ConfigValidationMsg( Type type, String message, String key )
    {
        this.type = type;
        this.message = message;
        this.key = key;
    }

    /**
     * @param type the kind of the message
     * @param message the text
     * @param key the concerned property
     */
    public ConfigValidationMsg( Type type, String message, ConfigKey key )
    {
        // Stores only the key string. A null ConfigKey throws a NullPointerException here.
        this( type, message, key.getKey() );
    }
}
