package com.inet.permissions;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.error.ServiceUnavailableException;
import com.inet.id.GUID;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.ApiSearchCommandBuilder;
import com.inet.search.command.OrSearchExpression;
import com.inet.search.command.PrefilteredSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.index.IndexSearchEngine;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;
import com.inet.usersandgroups.user.search.SearchTagActive;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * Class to check the system permissions of users and groups.
 */
@InternalApi
public class SystemPermissionChecker
{
    /**
     * If true, the system permission are checked else it handles the system permission as not available.
     */
    public static final ConfigValue<Boolean> SYSTEMPERMISSION_ENABLED = new ConfigValue<>( ConfigKey.SYSTEMPERMISSION_ENABLED );

    /**
     * If true, guest accounts receive all permissions while the system permissions are disabled.
     */
    public static final ConfigValue<Boolean> GUEST_FULL_PERMISSIONS = new ConfigValue<>( ConfigKey.GUEST_FULL_PERMISSIONS );

    /**
     * Arrays are replaced, never mutated in place, but registerSharedPermission reads and then
     * puts without locking, so concurrent registrations for one feature can lose an entry.
     */
    private static final ConcurrentHashMap<String, Permission[]> sharedPermissionsByFeature = new ConcurrentHashMap<>();

    /**
     * Private Constructor
     */
    private SystemPermissionChecker()
    {
        // private constructor for static methods
    }

    /**
     * Checks if the current user has the permission {@link Permission#CONFIGURATION}
     *
     * @return true if current user is admin
     * @see #checkAccess(Permission) for other permissions
     */
    public static boolean isAdministrator()
    {
        return checkAccess( Permission.CONFIGURATION );
    }

    /**
     * Checks if the current user has access to a permission.
     *
     * @param permission the permission to check for
     * @return if the current user has access
     */
    public static boolean checkAccess( Permission permission )
    {
        return hasAnyPermission( new PermissionCheckScope(), permission );
    }

    /**
     * Checks if the current user has access to any of an array of permissions.
     *
     * @param permission the permission to check for
     * @return if the current user has access
     */
    public static boolean checkAccess( Permission... permission )
    {
        return hasAnyPermission( new PermissionCheckScope(), permission );
    }

    /**
     * Register a shared permission for a given feature
     *
     * @param feature the feature to register a permission for
     * @param permission the permission to register for
     */
    public static void registerSharedPermission( String feature, Permission permission )
    {
        // Appends by copying, for example [a] becomes [a, b]; the first registration creates a
        // one-element array.
        Permission[] old = sharedPermissionsByFeature.get( feature );
        if( old == null )
        {
            old = new Permission[1];
        }
        else
        {
            old = Arrays.copyOf( old, old.length + 1 );
        }
        old[old.length - 1] = permission;

        sharedPermissionsByFeature.put( feature, old );
    }

    /**
     * Checks if the current user has access to any of the registered shared permissions
     *
     * @param feature the feature to check for
     * @return true if the current user has a shared permissions to this feature
     */
    public static boolean checkSharedAccess( String feature )
    {
        // An unknown feature passes null, which grants access when permissions are disabled and
        // denies it when they are enabled.
        return hasAnyPermission( new PermissionCheckScope(), sharedPermissionsByFeature.get( feature ) );
    }

    /**
     * Checks if the given user has any of the specified permissions.
     *
     * @param userGuid UserAccount's guid
     * @param permission the permission to check for
     * @return true if the user has one of the permissions
     */
    public static boolean hasAnyPermission( GUID userGuid, Permission... permission )
    {
        return hasAnyPermission( UserManager.getInstance().getUserAccount( userGuid ), permission );
    }

    /**
     * Checks if the given user has any of the specified permissions.
     *
     * @param user UserAccount
     * @param permission the permission to check for
     * @return true if the user has one of the permissions
     */
    public static boolean hasAnyPermission( UserAccount user, Permission... permission )
    {
        return hasAnyPermission( new PermissionCheckScope( user ), permission );
    }

    /**
     * Checks if the provided scope contains a principal which has any of the specified permissions.
     *
     * @param scope The scope which caches some for this check needed objects
     * @param permission the permission to check for
     * @return true if the user of the scope has one of the permissions
     */
    public static boolean hasAnyPermission( PermissionCheckScope scope, Permission... permission )
    {
        UserAccount user = scope != null ? scope.getUserAccount() : null;
        // Disabled permissions: everyone gets access except temp accounts, and guests lacking full
        // permissions, who only get non-administration permissions.
        if( !SYSTEMPERMISSION_ENABLED.get().booleanValue() )
        {
            // Without a scope or any permission to check, access is granted while disabled but
            // denied while enabled.
            if( scope == null || permission == null || permission.length <= 0 )
            {
                return true;
            }
            // Temp accounts fall through to the regular checks below even when system permissions
            // are disabled.
            if( !isTempAccount( user ) )
            {
                if( isGuestAccount( user ) && !GUEST_FULL_PERMISSIONS.get().booleanValue() )
                {
                    for( Permission perm : permission )
                    {
                        // A guest gets access if at least one requested permission lies outside
                        // the administration category.
                        if( !"administration".equals( perm.getCategory().getCategoryKey() ) )
                        {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }
        }
        else
        {
            if( scope == null || permission == null || permission.length == 0 )
            {
                return false;
            }
        }
        // Active administrator accounts hold every permission.
        if( user != null && user.isActive() && user.getAccountType().equals( UserAccountType.Administrator ) )
        {
            return true;
        }

        boolean isTemp = isTempAccount( user );
        if( !isTemp )
        {
            try
            {
                // All Users grants apply to every non-temp user, even before the user's own state
                // is checked.
                UserGroupInfo allUsersGroup = scope.getAllUsersGroup();
                // if it is not a temp account, we first check for a permission set on the group「All Users」
                if( allUsersGroup != null && hasGrantedPermission( allUsersGroup.getPermissions(), permission ) )
                {
                    return true;
                }
            }
            catch( ServiceUnavailableException e )
            {
                // the groups are not available, deny the access
                return false;
            }
        }

        if( user != null && user.isActive() )
        {
            if( hasGrantedPermission( user.getPermissions(), permission ) )
            {
                return true;
            }

            for( UserGroupInfo userGroup : scope.getUserGroups() )
            {
                // ignore inactive groups
                if( !userGroup.isActive() )
                {
                    continue;
                }
                // the permissions of the「All Users」group do not apply to temp accounts
                if( isTemp && UsersAndGroups.GROUPID_ALLUSERS.equals( userGroup.getID() ) )
                {
                    continue;
                }

                if( hasGrantedPermission( userGroup.getPermissions(), permission )
                    || UsersAndGroups.GROUPTYPE_ADMIN.equals( userGroup.getType() ) )
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static boolean isTempAccount( @Nullable UserAccount user )
    {
        return user != null && user.getAccountType() == UserAccountType.Temp;
    }

    private static boolean isGuestAccount( @Nullable UserAccount user )
    {
        return user != null && user.getAccountType() == UserAccountType.Guest;
    }

    private static boolean hasGrantedPermission( Set<Permission> permissionsOfPrincipal, Permission... permission )
    {
        // A principal without permissions is rejected at once, without walking any parent chains.
        if( permissionsOfPrincipal.isEmpty() )
        {
            return false;
        }

        for( Permission perm : permission )
        {
            if( permissionsOfPrincipal.contains( perm ) )
            {
                // If there is a parent, the parent permission also has to be granted.
                boolean parentGranted = true;
                String parentKey = perm.getParentKey();
                // A permission only counts if its whole parent chain is granted too; for example
                // "child" with parent "parent" needs both.
                while( parentKey != null )
                {
                    Permission parent = Permission.valueOfExistingOrCreate( parentKey );
                    if( !permissionsOfPrincipal.contains( parent ) )
                    {
                        parentGranted = false;
                        break;
                    }
                    parentKey = parent.getParentKey();
                }
                if( parentGranted )
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns all users which have one of the given permissions.<br>
     * This is expensive because we need to check all group and all user accounts.
     *
     * @param permissions permissions to check
     * @return all users with any permission from the set
     */
    public static Set<GUID> getAllUsersWithAnyPermission( Permission... permissions )
    {
        Set<GUID> resultIds = new HashSet<>();
        UserManager um = UserManager.getInstance();
        // Used only to look up the All Users group; the current user does not limit the result.
        PermissionCheckScope permissionCheckScope = new PermissionCheckScope( um.getCurrentUserAccount() );
        boolean everyBodyHasRight = false;
        if( !SystemPermissionChecker.SYSTEMPERMISSION_ENABLED.get().booleanValue() )
        {
            // no system permission all user in the allUsers group have permission
            everyBodyHasRight = true;
        }
        else
        {
            UserGroupInfo allUsersGroupInfo = permissionCheckScope.getAllUsersGroup();
            if( allUsersGroupInfo != null && hasGrantedPermission( allUsersGroupInfo.getPermissions(), permissions ) )
            {
                everyBodyHasRight = true;
            }
        }
        IndexSearchEngine usersIndex = um.getSearchEngine();
        if( everyBodyHasRight )
        {
            // all user ids
            Iterator<GUID> it =
                    usersIndex.createIdsIterator( usersIndex.getTag( "useraccountid" ), everyBodyHasRight );
            while( it.hasNext() )
            {
                resultIds.add( it.next() );
            }
            // remove all inactive users
            SearchCondition cond = new SearchCondition( "active", SearchCondition.SearchTermOperator.Equals,
                                                        SearchTagActive.valueAsString( false ) );
            Set<GUID> inactiveGuids = usersIndex.simpleSearch( new SearchCommand( cond ) );
            resultIds.removeAll( inactiveGuids );

            Set<GUID> tempAccountIds = usersIndex.simpleSearch( buildTempAccountSearch() );
            if( !tempAccountIds.isEmpty() )
            {
                // temp accounts keep only the permission given directly or by a group
                AndSearchExpression exp = buildPermissionSearch( permissions );
                // Restricts the permission search to the temp accounts; those found keep their
                // access and are removed from the exclusion set.
                exp.add( 0, new PrefilteredSearchExpression( tempAccountIds ) );
                tempAccountIds.removeAll( usersIndex.simpleSearch( new SearchCommand( exp ) ) );
                if( !tempAccountIds.isEmpty() )
                {
                    for( UserGroupInfo gi : UserGroupManager.getInstance().getAllGroups() )
                    {
                        if( tempAccountIds.isEmpty() )
                        {
                            // no temp accounts left to check
                            break;
                        }
                        if( gi.isActive() && ( hasGrantedPermission( gi.getPermissions(), permissions )
                            || UsersAndGroups.GROUPTYPE_ADMIN.equals( gi.getType() ) ) )
                        {
                            // Temp accounts in an active granting or administrator group keep
                            // their access.
                            tempAccountIds.removeAll( gi.getMemberIDs() );
                        }
                    }
                }
                // remove all temp account without a permission from the result, because they don't get
                // the permission from the allUsers group
                resultIds.removeAll( tempAccountIds );
            }
            return resultIds;
        }

        Set<GUID> groupIds = new HashSet<>();
        for( UserGroupInfo gi : UserGroupManager.getInstance().getAllGroups() )
        {
            // Administrator-type groups count regardless of their permissions; inactive groups are
            // skipped.
            if( gi.isActive() && ( hasGrantedPermission( gi.getPermissions(), permissions ) || UsersAndGroups.GROUPTYPE_ADMIN.equals( gi.getType() ) ) )
            {
                groupIds.addAll( gi.getMemberIDs() );
            }
        }
        // the group members can contain inactive users, so search for them
        AndSearchExpression exp = new AndSearchExpression();
        exp.add( new PrefilteredSearchExpression( groupIds ) );
        exp.add( new SearchCondition( "active", SearchCondition.SearchTermOperator.Equals,
                                      SearchTagActive.valueAsString( false ) ) );
        Set<GUID> inactive = usersIndex.simpleSearch( new SearchCommand( exp ) );
        // remove all inactive guids
        groupIds.removeAll( inactive );
        resultIds.addAll( groupIds );
        // add all active users with a direct permission or of type administrator
        resultIds.addAll( usersIndex.simpleSearch( new SearchCommand( buildPermissionSearch( permissions ) ) ) );
        return resultIds;
    }

    /**
     * Build the search for all active temp accounts.
     *
     * @return the search command
     */
    private static SearchCommand buildTempAccountSearch()
    {
        return new ApiSearchCommandBuilder()
                                            .equals( "useraccounttype", UserAccountType.Temp.name() )
                                            .equals( "active",
                                                     String.valueOf( SearchTagActive.valueAsInt( true ) ) )
                                            .build();
    }

    /**
     * Build the search expression for all active user accounts having any of the given permissions
     * or the account type administrator.
     *
     * @param permissions the permissions
     * @return the expression
     */
    private static AndSearchExpression buildPermissionSearch( Permission... permissions )
    {
        OrSearchExpression or = new OrSearchExpression();
        for( Permission permission : permissions )
        {
            or.add(
                    new SearchCondition( "permissions", SearchCondition.SearchTermOperator.Equals, permission.getKey() ) );
        }
        or.add( new SearchCondition( "useraccounttype", SearchCondition.SearchTermOperator.Equals,
                                     UserAccountType.Administrator.name() ) );
        AndSearchExpression exp = new AndSearchExpression();
        exp.add( or );
        // Active state is stored as the string form of SearchTagActive.valueAsInt(true).
        exp.add( new SearchCondition( "active", SearchCondition.SearchTermOperator.Equals,
                                      String.valueOf( SearchTagActive.valueAsInt( true ) ) ) );
        return exp;
    }

    /**
     * Checks if the system permissions are enabled.
     *
     * @return true if the system permissions are enabled
     */
    public static boolean isSystemPermissionsEnabled()
    {
        return SYSTEMPERMISSION_ENABLED.get().booleanValue();
    }

}
