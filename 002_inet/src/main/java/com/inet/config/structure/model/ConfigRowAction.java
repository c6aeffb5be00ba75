package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row action of an {@link ItemListConfigProperty}.
 */
@JsonData
public class ConfigRowAction
{

    private ConfigAction action;

    private ConfigCondition actionEnableCondition;

    private ConfigCategory category;

    private ArrayList<ConfigPropertyGroup> propertyGroups;

    private HashMap<String, List<ConfigProperty>> properties;

    private ArrayList<ConfigConditionAction> conditions;

    /**
     * Defaults to true, so multiple entries are allowed unless setAddMultipleEntriesAllowed(false)
     * is called.
     */
    private boolean addMultipleEntriesAllowed = true;

    /**
     * @param action the action
     * @param actionEnableCondition condition that enables the action
     * @param category the category
     * @param propertyGroups the property groups
     * @param properties the properties per group
     * @param conditions the condition actions
     */
    public ConfigRowAction( ConfigAction action, ConfigCondition actionEnableCondition, ConfigCategory category,
                            ArrayList<ConfigPropertyGroup> propertyGroups,
                            HashMap<String, List<ConfigProperty>> properties,
                            ArrayList<ConfigConditionAction> conditions )
    {
        // All collections are stored by reference, so later changes by the caller are visible here
        // and in the serialized form. Any argument may be null; nothing is checked.
        super();
        this.action = action;
        this.actionEnableCondition = actionEnableCondition;
        this.category = category;
        this.propertyGroups = propertyGroups;
        this.properties = properties;
        this.conditions = conditions;
    }

    /**
     * @return the action
     */
    public ConfigAction getAction()
    {
        return action;
    }

    /**
     * @return the propertyGroups
     */
    public ArrayList<ConfigPropertyGroup> getPropertyGroups()
    {
        return propertyGroups;
    }

    /**
     * @return properties of given entry
     */
    public HashMap<String, List<ConfigProperty>> getProperties()
    {
        // The map key is a group name from propertyGroups, mapped to the properties shown in that
        // group.
        return properties;
    }

    /**
     * @param addMultipleEntriesAllowed the addMultipleEntriesAllowed to set
     */
    public void setAddMultipleEntriesAllowed( boolean addMultipleEntriesAllowed )
    {
        this.addMultipleEntriesAllowed = addMultipleEntriesAllowed;
    }

    /**
     * @return the condition that enables the action
     */
    public ConfigCondition getEnableCondition()
    {
        return actionEnableCondition;
    }

    /**
     * @return the conditions
     */
    public ArrayList<ConfigConditionAction> getConditions()
    {
        return conditions;
    }
}
