// Stand-in for the server platform's storage of user groups: the operations that the group
// manager uses to load and change groups.
package com.inet.usersandgroups.api.groups.persistence;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.id.GUID;
import com.inet.usersandgroups.api.FieldAndGroupTypeAssociationMap;
import com.inet.usersandgroups.api.groups.GroupType;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.MembershipType;
import com.inet.usersandgroups.api.groups.MutableUserGroupData;
import com.inet.usersandgroups.api.groups.UserGroupInfo;

/**
 * The storage of the user groups. Each change returns the new state of the group.
 */
public interface UserGroupPersistence
{
    /**
     * Sets the group types and their fields.
     *
     * @param groupTypes the group types
     * @param fields the fields of each type
     */
    void init( @Nonnull Set<GroupTypeDef> groupTypes, @Nonnull FieldAndGroupTypeAssociationMap fields );

    /**
     * Returns all stored groups.
     *
     * @return the groups
     */
    @Nonnull
    Iterator<UserGroupInfo> getUserGroupInfoIterator();

    /**
     * Loads a group.
     *
     * @param id the id
     * @return the group or null if it does not exist
     */
    @Nullable
    UserGroupInfo load( @Nonnull GUID id );

    /**
     * Stores a new group.
     *
     * @param id the id
     * @param parentID the parent, may be null
     * @param name the name
     * @param type the type
     * @param lastModified the time
     * @param data the values of the fields
     * @return the group
     */
    @Nonnull
    UserGroupInfo saveNew( @Nonnull GUID id, @Nullable GUID parentID, @Nonnull String name, @Nonnull GroupType type, long lastModified,
                           @Nonnull MutableUserGroupData data );

    /**
     * Renames a group.
     *
     * @param id the id
     * @param name the new name
     * @param lastModified the time
     * @return the group
     */
    @Nonnull
    UserGroupInfo setGroupName( @Nonnull GUID id, @Nonnull String name, long lastModified );

    /**
     * Moves a group.
     *
     * @param id the id
     * @param parentID the new parent, null for the top level
     * @param lastModified the time
     * @return the group
     */
    @Nonnull
    UserGroupInfo setParentGroup( @Nonnull GUID id, @Nullable GUID parentID, long lastModified );

    /**
     * Changes values of fields.
     *
     * @param id the id
     * @param lastModified the time
     * @param data the values to set
     * @return the group
     */
    @Nonnull
    UserGroupInfo updateGroupData( @Nonnull GUID id, long lastModified, @Nonnull MutableUserGroupData data );

    /**
     * Changes the members.
     *
     * @param id the id
     * @param lastModified the time
     * @param toAdd the members and roles to add
     * @param toRemove the members and roles to remove; a member without roles left is removed
     * @return the group
     */
    @Nonnull
    UserGroupInfo updateMembers( @Nonnull GUID id, long lastModified, @Nonnull Map<GUID, Set<MembershipType>> toAdd,
                                 @Nonnull Map<GUID, Set<MembershipType>> toRemove );

    /**
     * Changes the permissions.
     *
     * @param id the id
     * @param lastModified the time
     * @param toAdd the keys of the permissions to add
     * @param toRemove the keys of the permissions to remove
     * @return the group
     */
    @Nonnull
    UserGroupInfo updatePermissions( @Nonnull GUID id, long lastModified, @Nonnull Set<String> toAdd, @Nonnull Set<String> toRemove );

    /**
     * Deactivates a group.
     *
     * @param id the id
     * @param removeMembershipData true to remove the members
     * @param lastModified the time
     * @return the group
     */
    @Nonnull
    UserGroupInfo deactivate( @Nonnull GUID id, boolean removeMembershipData, long lastModified );

    /**
     * Deletes a group.
     *
     * @param id the id
     */
    void delete( @Nonnull GUID id );
}
