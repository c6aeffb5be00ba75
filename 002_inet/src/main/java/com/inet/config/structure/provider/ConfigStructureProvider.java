package com.inet.config.structure.provider;

import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Extension of a plugin that contributes to the configuration pages: groups, categories, property groups, properties
 * and their conditions, and that validates and saves the values of its properties.
 */
public interface ConfigStructureProvider
{
    /**
     * Add the groups of categories.
     *
     * @param groups the groups to add to
     * @param advanced true if the advanced settings are shown
     * @param settings the state of the edit
     */
    public void addGroupsTo( @Nonnull Set<ConfigGroup> groups, boolean advanced, @Nonnull ConfigStructureSettings settings );

    /**
     * Add the categories of a group.
     *
     * @param categories the categories to add to
     * @param group the key of the group
     * @param advanced true if the advanced settings are shown
     * @param settings the state of the edit
     */
    public void addCategoriesTo( @Nonnull Set<ConfigCategory> categories, @Nonnull String group, boolean advanced,
                                 @Nonnull ConfigStructureSettings settings );

    /**
     * @param category the key of a category
     * @return the icon of the category, or null if it is not a category of this provider
     */
    @Nullable
    public URL getCategoryIcon( @Nonnull String category );

    /**
     * Add the property groups of a category.
     *
     * @param propertyGroups the property groups to add to
     * @param category the key of the category
     * @param advanced true if the advanced settings are shown
     * @param settings the state of the edit
     */
    public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> propertyGroups, @Nonnull String category, boolean advanced,
                                     @Nonnull ConfigStructureSettings settings );

    /**
     * Add the properties of a property group.
     *
     * @param configProperties the properties to add to
     * @param propertyGroup the key of the property group
     * @param advanced true if the advanced settings are shown
     * @param settings the state of the edit
     */
    public void addPropertiesTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String propertyGroup, boolean advanced,
                                 @Nonnull ConfigStructureSettings settings );

    /**
     * Add the conditions of the properties of a category.
     *
     * @param conditions the conditions to add to
     * @param category the key of the category
     * @param advanced true if the advanced settings are shown
     * @param settings the state of the edit
     */
    public void addConditionsTo( @Nonnull List<ConfigConditionAction> conditions, @Nonnull String category, boolean advanced,
                                 @Nonnull ConfigStructureSettings settings );

    /**
     * Validate the changed values.
     *
     * @param category the key of the category, null for all
     * @param messages the messages to add to
     * @param conditionActions the conditions of the category
     * @param settings the state of the edit
     */
    public void validate( @Nullable String category, @Nonnull ArrayList<ConfigValidationMsg> messages,
                          @Nonnull ArrayList<ConfigConditionAction> conditionActions, @Nonnull ConfigStructureSettings settings );

    /**
     * Run an action of a button.
     *
     * @param actionKey the key of the action
     * @param result the messages to add to
     * @param settings the state of the edit
     */
    public void action( @Nonnull String actionKey, @Nonnull ArrayList<ConfigValidationMsg> result, @Nonnull ConfigStructureSettings settings );

    /**
     * Save a changed value.
     *
     * @param key the key
     * @param value the new value
     * @param settings the state of the edit
     * @return {@link ConfigStructure.SaveState#NONE} if the key is not a key of this provider
     */
    public ConfigStructure.SaveState save( String key, String value, @Nonnull ConfigStructureSettings settings );
}
