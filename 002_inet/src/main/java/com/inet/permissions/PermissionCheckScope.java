package com.inet.permissions;

import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The user of a permission check and the groups that the check needs, each read once.
 */
public class PermissionCheckScope
{
    @Nullable
    private final UserAccount    user;

    private UserGroupInfo        allUsersGroup;

    /**
     * A separate flag, because a missing group reads as null and would otherwise be looked up
     * again on every call.
     */
    private boolean              allUsersGroupRead;

    /**
     * Null only until first read; getUserGroups never returns null.
     */
    private Set<UserGroupInfo>   userGroups;

    /**
     * Check the permissions of the current user.
     */
    public PermissionCheckScope()
    {
        // The current user is taken once, when the scope is created; later logins do not change
        // it.
        this( UserManager.getInstance().getCurrentUserAccount() );
    }

    /**
     * @param user the user to check, or null for nobody
     */
    public PermissionCheckScope( @Nullable UserAccount user )
    {
        this.user = user;
    }

    /**
     * @return the user to check, or null
     */
    @Nullable
    public UserAccount getUserAccount()
    {
        return user;
    }

    /**
     * @return the group of all users, or null if it does not exist
     */
    @Nullable
    public UserGroupInfo getAllUsersGroup()
    {
        if( !allUsersGroupRead )
        {
            allUsersGroup = UserGroupManager.getInstance().getGroup( UsersAndGroups.GROUPID_ALLUSERS );
            allUsersGroupRead = true;
        }
        return allUsersGroup;
    }

    /**
     * @return the groups of the user, including the deactivated ones
     */
    @Nonnull
    public Set<UserGroupInfo> getUserGroups()
    {
        if( userGroups == null )
        {
            // Nobody to check gives an empty set without asking the group manager.
            userGroups = user == null ? Collections.emptySet() : UserGroupManager.getInstance().getGroupsForUserIncludingDeactivated( user.getID() );
        }
        return userGroups;
    }
}
