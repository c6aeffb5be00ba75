package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;

/**
 * A group of properties on a page of the configuration.
 */
@JsonData
public class ConfigPropertyGroup extends SortID
{
    /**
     * The layout of the properties of a group.
     */
    public enum COLUMN_SET
    {
        /** the properties are shown in two indented columns */
        twoColumnsIntended
    }

    /**
     * Null when the group has no action button.
     */
    private final ConfigAction action;

    /**
     * Not final, unlike the other fields, because it is set after construction. Null means one
     * column.
     */
    private COLUMN_SET         columnSet;

    /**
     * A group without a title.
     *
     * @param sortId the sort number
     * @param key the internal name
     */
    public ConfigPropertyGroup( int sortId, @Nonnull String key )
    {
        // Chains down to the four-argument constructor with a null label and a null action.
        this( sortId, key, null );
    }

    /**
     * @param sortId the sort number
     * @param key the internal name
     * @param label the title
     */
    public ConfigPropertyGroup( int sortId, @Nonnull String key, String label )
    {
        this( sortId, key, label, null );
    }

    /**
     * @param sortId the sort number
     * @param key the internal name
     * @param label the title
     * @param action the action button of the group, or null
     */
    public ConfigPropertyGroup( int sortId, @Nonnull String key, String label, ConfigAction action )
    {
        super( sortId, key, label );
        this.action = action;
    }

    /**
     * @param columnSet the layout of the properties, null for one column
     */
    public void setColumnSet( COLUMN_SET columnSet )
    {
        this.columnSet = columnSet;
    }
}
