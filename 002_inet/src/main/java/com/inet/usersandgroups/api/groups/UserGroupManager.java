package com.inet.usersandgroups.api.groups;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.plugin.ServerPluginManager;
import com.inet.search.SearchResult;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.SearchID;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.veto.SearchIndexVeto;
import com.inet.search.veto.UserSearchIndexVetoPower;
import com.inet.usersandgroups.api.BaseUserGroupManagerFactory;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.UserGroupManagerFactory;
import com.inet.usersandgroups.api.UserManagerFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The manager maintains UserGroupField definitions. Implementations must be
 * thread safe.
 *
 */
@InternalApi
public abstract class UserGroupManager
{

    /**
     * The holder class is loaded on first use, so both instances are built lazily and only once,
     * guarded by JVM class initialization.
     */
    private static class InstanceHolder
    {
        /**
         * The initializer order matters: instance is built first, so recoveryInstance can reuse it
         * when createInstance returns instance.
         */
        static private UserGroupManager instance = createInstance( false );

        static private UserGroupManager recoveryInstance = createInstance( true );
        
        static private UserGroupManager createInstance( boolean recoveryMode )
        {
            // In help center mode there is no plugin lookup; the recovery instance is the same
            // object as the regular one.
            if( ConfigurationManager.isHelpCenterMode() )
            {
                // the recovery instance reuses the already created regular instance
                return recoveryMode ? instance : createBaseInstance();
            }
            else if( ConfigurationManager.isRecoveryMode() )
            {
                // In recovery mode only the recovery instance comes from a plugin factory; the
                // regular one stays the base manager.
                if( recoveryMode )
                {
                    return createPluginInstance( recoveryMode );
                }
                else
                {
                    return createBaseInstance();
                }
            }
            else
            {
                // In normal mode both accessors return the same plugin-made instance.
                return recoveryMode ? instance : createPluginInstance( recoveryMode );
            }
            
        }

        static private UserGroupManager createBaseInstance()
        {
            // The base manager gets no veto; only plugin-made managers receive searchIndexVeto.
            return new BaseUserGroupManagerFactory().createManager( false, null );
        }

        private static UserGroupManager createPluginInstance( boolean recoveryMode )
        {
            UserGroupManagerFactory pluginFactory = ServerPluginManager.getInstance()
                    .getOptionalInstance( UserGroupManagerFactory.class );

            // Without a plugin factory the base factory is used, but it still gets the recovery
            // flag and the veto.
            if( pluginFactory == null )
            {
                pluginFactory = new BaseUserGroupManagerFactory();
            }
            // searchIndexVeto is a static field of the outer class, so it is set before the holder
            // first calls this method.
            return pluginFactory.createManager( recoveryMode, searchIndexVeto );
        }
    }

    private static SearchIndexVeto searchIndexVeto = new SearchIndexVeto( "User Group Search Index" );

    /**
     * The callback touches both accessors, which forces the holder to build both instances.
     */
    private static UserSearchIndexVetoPower vetoPower = new UserSearchIndexVetoPower( searchIndexVeto, () -> {
        UserGroupManager.getInstance();
        UserGroupManager.getRecoveryEnabledInstance();
    } );

    /**
     * get the veto power for this group manager
     * 
     * @return the veto power instance
     */
    public static UserSearchIndexVetoPower getVetoPower()
    {
        return vetoPower;
    }

    private static boolean pluginsInitialized;

    private static void initializePlugins()
    {
        // The flag is neither volatile nor synchronized, so parallel first calls may run the
        // lookup more than once; the lookup's result is not used.
        if( pluginsInitialized )
        {
            return;
        }
        // The result is ignored; the call only makes sure the UserManagerFactory plugin lookup
        // happens before a group manager is handed out.
        ServerPluginManager.getInstance().getOptionalInstance( UserManagerFactory.class );
        pluginsInitialized = true;
    }

    /**
     * Get the instance.
     *
     * @return the instance
     */
    public static UserGroupManager getInstance()
    {
        // Plugins are set up before the holder is touched, so plugin lookup happens first.
        initializePlugins();
        return InstanceHolder.instance;
    }

    /**
     * Get the instance with recovery mode enabled.
     * 
     * @return the recovery instance
     */
    public static UserGroupManager getRecoveryEnabledInstance()
    {
        initializePlugins();
        return InstanceHolder.recoveryInstance;
    }

    /**
     * Create a new top level group
     * 
     * @param name of the group
     * @param type of the group
     * @param data of the group
     * @return ID of the new group
     * @throws FieldValidationException if one of the group fields has an invalid
     *             field
     */
    public abstract GUID createGroup( String name, GroupType type, MutableUserGroupData data );

    /**
     * Create a new group which has parent
     *
     * @param id of the new group optional
     * @param name of the group
     * @param type of the group
     * @param data of the group
     * @return ID of the new group
     * @throws FieldValidationException if one of the group fields has an invalid
     *             field
     */
    public abstract GUID createGroup( @Nullable GUID id, String name, GroupType type, MutableUserGroupData data );

    /**
     * Set the parent group
     *
     * @param groupID of the group to set the parent
     * @param parentID of the group to become a parent - ID
     * @throws FieldValidationException if parentID is equal groupID or some group in folder structure with ID is
     *             blocked
     */
    public abstract void setParentGroup( @Nonnull GUID groupID, @Nullable GUID parentID );

    /**
     * Delete a group.
     * <p>
     * implicitly removes all users from this group
     *
     * @param id of the group to delete
     */
    public abstract void deleteGroup( GUID id );

    /**
     * Deactivates the group. If a group is deactivated then all db mapped users are rebound to
     * non deactivated groups if possible and the group is marked as deactivated
     * @param id of the group to deactivate
     * @param includeSubGroups include all sub groups for that group.
     */
    public abstract void deactivateGroup( GUID id, boolean includeSubGroups );

    /**
     * Rename a group.
     * <p>
     * The implemented method has to trim the names parameter.
     *
     * @param id of the group to rename
     * @param newName the new name of the group
     */
    public abstract void renameGroup( GUID id, String newName );

    /**
     * Add a user as member to a group.
     *
     * @param userID of the user to add
     * @param groupID of the group to add the user to
     * @param membershipType the membership type
     */
    public abstract void addUserToGroup( GUID userID, GUID groupID, MembershipType... membershipType );

    /**
     * Remove a user as member from a group.
     *
     * @param userID of the user to remove
     * @param groupID of the group to remove the user from
     * @param membershipType type of membership to remove from the user for this
     *            group
     */
    public abstract void removeUserFromGroup( GUID userID, GUID groupID, MembershipType... membershipType );

    /**
     * Update the data of a group.
     *
     * @param groupID of the group to update
     * @param data changes to apply to group
     * @throws FieldValidationException if one of the group fields has an invalid
     *             field
     */
    public abstract void updateGroupData( GUID groupID, MutableUserGroupData data );

    /**
     * Updates one or both of the collections of users 
     * who belong to the group and users' membership type. 
     *
     * The params cannot be null, but can be an empty maps.<br>
     *
     * <b>Adding U1 to a group G with a membership type T means that the
     * manager needs to add T to U1's membership type collection for G.</b><br>
     * If U1 is already a member of that group G, the manager should add
     * T to the membership type collection for G.<br>
     * <b>Removing U2 to a group G with a membership type T means that
     * the manager needs to remove T from U2's membership type collection for G.</b><br>
     * If T is the only membership type in U2's membership type collection
     * for G then the manager needs to remove also U2 from the group.
     *
     *
     * @param groupId of the group to update
     * @param addedUsers a map with added users and membership type.
     * @param removedUsers a map with removed users and membership type.
     */
    public abstract void updateGroupMembers( GUID groupId, Map<GUID, Set<MembershipType>> addedUsers,
            Map<GUID, Set<MembershipType>> removedUsers );

    /**
     * Updates the membership type collection of a user's group.
     *
     * The params cannot be null, but can be an empty maps.<br>
     *
     * <b>Example 1:</b> U1 is a member of groups G1 and G2 with membership type T1.<br>
     * Adding U1 to G3 and G4 and removing him from G1 and G2 means that
     * the manager needs to:
     * <ul>
     * <li>remove U1 and T1 from the G1 and G2</li>
     * <li>add U1 to the G3 and G4 and adding T1 to U1's membership type
     * collection for G3 and G4</li>
     * </ul>
     *
     * <b>Example 2:</b> U1 is a member of groups G1 and G2
     * with membership types T1 and T2.<br>
     * Removing T1 for G1 and T2 for G2, means that
     * the manager needs to remove U1 and T1 from the G1 and
     * U1 and T2 from the G2, because T1 is the only membership
     * type of U1, who belongs to group G1, and T2 for group G2.
     * If U1 is already a member of a group in addedGroups and
     * has an empty membership type collection for that group,
     * the manager should add the membership type to the collection.
     *
     * @param userId of the user to update
     * @param addedGroups a map with added groups and membership type.
     * @param removedGroups a map with removed groups and membership type.
     */
    public abstract void updateUserGroupMembership( GUID userId, Map<GUID, Set<MembershipType>> addedGroups,
            Map<GUID, Set<MembershipType>> removedGroups );

    /**
     * Update the permissions of a group.
     *
     * @param groupID of the group to update
     * @param includedPermissions to include to the group
     * @param excludedPermissions to exclude from the group
     * @throws IllegalArgumentException if a permission is contained in
     *             included and excluded list.
     */
    public abstract void updateGroupPermissions( GUID groupID, Set<Permission> includedPermissions,
            Set<Permission> excludedPermissions );


    /**
     * Remove a user from all its groups.
     *
     * @param userID of the user to remove
     */
    public abstract void removeUserFromAllGroups( GUID userID );

    /**
     * Get all group names in the system. This method must return the correct value
     * for every type of group
     *
     * @return the names, not null
     */
    public abstract Map<String, String> getAllGroupDisplayNames();

    /**
     * Get all groups of all types in the system.
     *
     * @return the group, not null
     */
    public abstract Set<UserGroupInfo> getAllGroups();

    /**
     * Get all groups of all types in the system including the deactivated groups.
     *
     * @return the group, not null
     */
    public abstract Set<UserGroupInfo> getAllGroupsIncludingDeactivated();

    /**
     * Get all groups of the given group type in the system.
     *
     * @param type the type of group to return
     * @return the groups, not null
     */
    public abstract Set<UserGroupInfo> getGroups( GroupType type );

    /**
     * Get all groups of this type including the deactivated groups.
     *
     * @param type the type of group to return
     * @return the groups, not null
     */
    public abstract Set<UserGroupInfo> getGroupsIncludingDeactivated( GroupType type );

    /**
     * Get the the groups defined for a user.
     *
     * @param userAccountID userAccountID related to this group association
     * @return the groups, not null
     */
    public Set<UserGroupInfo> getGroupsForUser( GUID userAccountID )
    {
        // Active groups only, and only the groups the user belongs to directly.
        return getGroupsForUser( userAccountID, false, true );
    }

    /**
     * Get the groups defined for a user including the deactivated groups.
     *
     * @param userAccountID userAccountID related to this group association
     * @return the groups, not null
     */
    public Set<UserGroupInfo> getGroupsForUserIncludingDeactivated( GUID userAccountID )
    {
        // Includes deactivated groups, still only the direct ones.
        return getGroupsForUser( userAccountID, true, true );
    }

    /**
     * Get the groups defined for a user.
     *
     * @param userAccountID related to this group association
     * @param includeDeActivatedGroups false if deactivated groups should be excluded in the search result
     * @param onlyTopGroups if true, only the groups where the user belongs to are returned, else
     *                      the user also belongs to the parent groups
     * @return the groups, not null
     */
    public abstract Set<UserGroupInfo> getGroupsForUser( GUID userAccountID, boolean includeDeActivatedGroups,
            boolean onlyTopGroups );

    /**
     * Get the information of a group, which identified by the ID.
     *
     * @param id the ID of the group
     * @return the infos or null if not found
     */
    public abstract UserGroupInfo getGroup( GUID id );

    /**
     * Get the information of a group, which identified by the name.
     *
     * @param name the name of the group
     * @param groupType the type of the group
     * @return the infos or null if not found
     */
    public abstract UserGroupInfo getGroup( String name, GroupType groupType );

    /**
     * Get the information of a group, which is identified by the groupKey.
     *
     * @param groupKey the groupKey of the group
     * @return the infos or null if not found
     */
    public UserGroupInfo getGroup( @Nonnull UserGroupKey groupKey )
    {
        // Looks up by name and type, so it matches the same group as getGroup(String, GroupType).
        return getGroup( groupKey.getName(), groupKey.getType() );
    }

    /**
     * Register the listener for all clients
     *
     * @param listener to inform on group changes
     */
    public abstract void registerListener( UserGroupEventListener listener );

    /**
     * Remove the listener for this client.
     *
     * @param listener to remove
     */
    public abstract void unregisterListener( UserGroupEventListener listener );

    /**
     * Get all fields as selectable by the current user.
     *
     * @return the fields, not null
     */
    public abstract List<UserGroupField<?>> getAllFields();

    /**
     * Get a field identified by its name.
     *
     * @param key identifier of the field
     * @return the field or null
     */
    public abstract <T> UserGroupField<T> getField( String key );

    /**
     * Search on the group collection.
     *
     * @param filterText filter on the parentID
     * @param prefixCommands search prefix
     * @param expressions the search expressions
     * @param offset first index in the result list
     * @param searchID the search ID
     * @return the search result
     * @throws NullPointerException if expressions or the searchID is null
     */
    public abstract SearchResult<GUID> search( String filterText, List<SearchExpression> prefixCommands,
            List<SearchExpression> expressions, int offset, SearchID searchID );

    /**
     * Gets the search engine holding all index
     *
     * @return search engine, that holds the index
     */
    public abstract IndexSearchEngine<GUID> getSearchEngine();

    /**
     * Get the count of items in the index
     * 
     * @return the count
     */
    public int getIndexCount()
    {
        // Counts IDs in the engine's index, not the groups this manager returns.
        return getSearchEngine().getIndexCountOfIDs();
    }

    /**
     * Clear the complete index and start reading all users and groups new into the index.
     * 
     * @throws IOException if the data can not be loaded from the backend
     */
    public void hardReset() throws IOException
    {
        // Managers that can rebuild their index must override this; the base class always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the full display name containing all levels of parents containing the groupInfo
     *
     * @param groupInfo UserGroupInfo
     * @return full display name
     */
    public String getFullDisplayName( @Nonnull UserGroupInfo groupInfo )
    {
        GUID parentID = groupInfo.getParentID();
        // A parent ID that does not resolve ends the chain, so the name starts at the last group
        // that could be found.
        UserGroupInfo parentGroupInfo = parentID == null ? null : getGroup( parentID );
        // Each level is joined with " \ ". Example: root A, child B, grandchild C gives "A \ B \
        // C". A cycle of parent IDs would recurse without end.
        return parentGroupInfo == null
            ? groupInfo.getDisplayName()
            : ( getFullDisplayName( parentGroupInfo ) + " " + '\\' + " " + groupInfo.getDisplayName() );
    }
}
