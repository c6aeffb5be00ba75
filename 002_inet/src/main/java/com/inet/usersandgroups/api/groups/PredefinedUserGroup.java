package com.inet.usersandgroups.api.groups;

import javax.annotation.Nonnull;

import com.inet.id.GUID;

/**
 * A group that exists on every server, like the group of all users. Predefined groups are
 * registered as extensions of the server plugin manager and created at the first start.
 */
public class PredefinedUserGroup
{
    @Nonnull
    private final GUID guid;

    @Nonnull
    private final String name;

    @Nonnull
    private final GroupType type;

    @Nonnull
    private final MutableUserGroupData initialData;

    /**
     * Creates the definition.
     *
     * @param guid the fixed id of the group
     * @param name the name of the group
     * @param type the type of the group
     * @param initialData the values of the fields at creation
     */
    public PredefinedUserGroup( @Nonnull GUID guid, @Nonnull String name, @Nonnull GroupType type, @Nonnull MutableUserGroupData initialData )
    {
        this.guid = guid;
        this.name = name;
        this.type = type;
        // The data is stored as given, so later changes the caller makes to it show up in this
        // definition and in the group created from it.
        this.initialData = initialData;
    }

    /**
     * Returns the id.
     *
     * @return the id
     */
    @Nonnull
    public GUID getGuid()
    {
        return guid;
    }

    /**
     * Returns the name.
     *
     * @return the name
     */
    @Nonnull
    public String getName()
    {
        return name;
    }

    /**
     * Returns the type.
     *
     * @return the type
     */
    @Nonnull
    public GroupType getType()
    {
        return type;
    }

    /**
     * Returns the key of name and type.
     *
     * @return the key
     */
    @Nonnull
    public UserGroupKey getGroupKey()
    {
        // A new key is built on each call. It compares the name case-insensitively, so it matches
        // a group whose name differs only in case.
        return UserGroupKey.of( name, type );
    }

    /**
     * Returns the values of the fields at creation.
     *
     * @return the values
     */
    @Nonnull
    public MutableUserGroupData getInitialData()
    {
        return initialData;
    }
}
