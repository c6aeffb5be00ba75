package com.inet.usersandgroups.api.groups;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.id.GUID;
import com.inet.lib.i18n.DisplayableKey;
import com.inet.permissions.Permission;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.UserGroupField;

/**
 * The state of a user group: name, type, parent, members, permissions and the values of its
 * fields. It does not change; changes create a new instance. As {@link DisplayableKey} its key is the id as
 * string, the value the search index holds for the group name, and its display name is the name.
 */
public class UserGroupInfo implements DisplayableKey<String>
{
    @Nonnull
    private final GUID id;

    @Nullable
    private final GUID parentID;

    @Nonnull
    private final String name;

    @Nonnull
    private final GroupType type;

    private final boolean active;

    private final long lastModified;

    @Nonnull
    private final Set<Permission> permissions;

    @Nonnull
    private final UserGroupMembership membership;

    @Nonnull
    private final MutableUserGroupData data;

    /**
     * Creates the state.
     *
     * @param id the id
     * @param parentID the id of the parent group, null for a top level group
     * @param name the name
     * @param type the type
     * @param active false if the group is deactivated
     * @param lastModified the time of the last change
     * @param permissions the permissions of the members
     * @param membership the members
     * @param data the values of the fields
     */
    public UserGroupInfo( @Nonnull GUID id, @Nullable GUID parentID, @Nonnull String name, @Nonnull GroupType type, boolean active, long lastModified,
                          @Nonnull Set<Permission> permissions, @Nonnull UserGroupMembership membership, @Nonnull MutableUserGroupData data )
    {
        this.id = id;
        this.parentID = parentID;
        this.name = name;
        this.type = type;
        this.active = active;
        this.lastModified = lastModified;
        // The permissions are copied into an unmodifiable set, so later changes to the caller's
        // set do not reach this state.
        this.permissions = Collections.unmodifiableSet( new HashSet<>( permissions ) );
        // Membership and data are kept as given, not copied.
        this.membership = membership;
        this.data = data;
    }

    /**
     * Returns the id.
     *
     * @return the id
     */
    @Nonnull
    public GUID getID()
    {
        return id;
    }

    /**
     * Returns the id of the parent group.
     *
     * @return the id or null for a top level group
     */
    @Nullable
    public GUID getParentID()
    {
        return parentID;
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
     * Returns the id as string, the key under which the search index holds the group.
     *
     * @return the id as string
     */
    @Override
    @Nonnull
    public String getKey()
    {
        return id.toString();
    }

    /**
     * Returns the name to show.
     *
     * @return the name
     */
    @Override
    @Nonnull
    public String getDisplayName()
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
        return UserGroupKey.of( name, type );
    }

    /**
     * Whether the group is active.
     *
     * @return false if deactivated
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * Returns the time of the last change.
     *
     * @return the time in ms
     */
    public long getLastModified()
    {
        return lastModified;
    }

    /**
     * Whether the group is a group of an authentication system, whose members come from the logins.
     *
     * @return true for an authentication group
     */
    public boolean isAuthenticationGroup()
    {
        // Types compare by name, so any GroupType with the same name as GROUPTYPE_AUTH counts as
        // an authentication group.
        return UsersAndGroups.GROUPTYPE_AUTH.equals( type );
    }

    /**
     * Returns the permissions of the members.
     *
     * @return the permissions
     */
    @Nonnull
    public Set<Permission> getPermissions()
    {
        return permissions;
    }

    /**
     * Returns the ids of the members.
     *
     * @return the ids
     */
    @Nonnull
    public Set<GUID> getMemberIDs()
    {
        return membership.getMemberIDs();
    }

    /**
     * Returns the members with their roles.
     *
     * @return the membership
     */
    @Nonnull
    public UserGroupMembership getMembership()
    {
        return membership;
    }

    /**
     * Whether a user is a member.
     *
     * @param userID the id of the user
     * @return true if a member
     */
    public boolean hasMember( GUID userID )
    {
        return membership.getMemberIDs().contains( userID );
    }

    /**
     * Whether the group has members.
     *
     * @return true if it has members
     */
    public boolean hasMembers()
    {
        return !membership.getMemberIDs().isEmpty();
    }

    /**
     * Returns the value of a field.
     *
     * @param field the field
     * @param <V> the type of the value
     * @return the value, null if not set
     */
    @SuppressWarnings( "unchecked" )
    @Nullable
    public <V> V getValue( @Nonnull UserGroupField<V> field )
    {
        Object value = data.get( field );
        // Non-null values are handed back through the field's copyValue. A null comes back as
        // null, whether the field is unset or set to null.
        return value == null ? null : field.copyValue( (V)value );
    }

    /**
     * Returns the values of the fields.
     *
     * @return the values
     */
    @Nonnull
    public MutableUserGroupData getData()
    {
        return data;
    }

    /**
     * Returns a copy with other members.
     *
     * @param newMembership the members
     * @return the copy
     */
    @Nonnull
    public UserGroupInfo copyWith( @Nonnull UserGroupMembership newMembership )
    {
        // lastModified is kept, so the copy is equal to this instance by equals even though its
        // members differ.
        return new UserGroupInfo( id, parentID, name, type, active, lastModified, permissions, newMembership, data );
    }

    @Override
    public boolean equals( Object obj )
    {
        // Two states of the same group with different lastModified are not equal, for example the
        // same id at 1000 and at 2000.
        return obj instanceof UserGroupInfo && id.equals( ( (UserGroupInfo)obj ).id ) && lastModified == ( (UserGroupInfo)obj ).lastModified;
    }

    @Override
    public int hashCode()
    {
        // Only the id is hashed, which stays consistent with equals because equal instances always
        // share the id.
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        return type + ":" + name + " (" + id + ")";
    }
}
