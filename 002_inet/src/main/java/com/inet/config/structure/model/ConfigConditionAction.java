package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

/**
 * A change of a property that the client applies while a condition is true.
 */
@JsonData
public class ConfigConditionAction
{
    /**
     * The kind of the change.
     */
    public enum Action
    {
        /** the property is enabled while the condition is true */
        Enable,
        /** the property is visible while the condition is true */
        Visible,
        /** the property gets the value when the condition becomes true */
        SetValue
    }

    /**
     * The change applies to the property propKey. Enable and Visible follow the condition, while
     * SetValue sets the value once when the condition becomes true.
     */
    private final Action          action;

    private final String          propKey;

    private final ConfigCondition condition;

    private final String          value;

    /**
     * @param action the kind of the change
     * @param propKey the key of the changed property
     * @param condition the condition
     * @param value the value for {@link Action#SetValue}, else null
     */
    public ConfigConditionAction( Action action, String propKey, ConfigCondition condition, String value )
    {
        // All fields are stored as given. Nothing here checks that value is set only for SetValue.
        this.action = action;
        this.propKey = propKey;
        this.condition = condition;
        this.value = value;
    }

    /**
     * @return the kind of the change
     */
    public Action getAction()
    {
        return action;
    }

    /**
     * @return the key of the changed property
     */
    public String getPropKey()
    {
        return propKey;
    }

    /**
     * @return the condition
     */
    public ConfigCondition getCondition()
    {
        return condition;
    }

    /**
     * @return the value for {@link Action#SetValue}, else null
     */
    public String getValue()
    {
        return value;
    }
}
