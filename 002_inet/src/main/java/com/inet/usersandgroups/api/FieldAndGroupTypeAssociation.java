package com.inet.usersandgroups.api;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.usersandgroups.api.groups.GroupType;

/**
 * Tells that the groups of a type have a field. Associations are registered as extensions.
 */
@InternalApi
public class FieldAndGroupTypeAssociation
{
    /**
     * Takes effect only if it equals the key of a registered group field. Otherwise the
     * association is ignored.
     */
    @Nonnull
    private final String fieldKey;

    @Nonnull
    private final GroupType groupType;

    /**
     * Creates the association.
     *
     * @param fieldKey the key of the group field
     * @param groupType the group type
     */
    public FieldAndGroupTypeAssociation( @Nonnull String fieldKey, @Nonnull GroupType groupType )
    {
        // Not checked here. An unknown key shows only as a missing field of the type.
        this.fieldKey = fieldKey;
        this.groupType = groupType;
    }

    /**
     * Returns the key of the field.
     *
     * @return the key
     */
    @Nonnull
    public String getFieldKey()
    {
        return fieldKey;
    }

    /**
     * Returns the group type.
     *
     * @return the type
     */
    @Nonnull
    public GroupType getGroupType()
    {
        return groupType;
    }
}
