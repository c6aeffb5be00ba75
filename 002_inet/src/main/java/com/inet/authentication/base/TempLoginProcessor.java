package com.inet.authentication.base;

import com.inet.authentication.LoginProcessor;
import com.inet.permissions.Permission;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The login of a temporary account with given permissions, see
 * {@link LoginManager#loginTempUser(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, String, String, Permission...)}.
 * The account exists only for the session of the login, see {@link TempAccountCleaner}.
 */
public class TempLoginProcessor extends LoginProcessor
{
    @Nonnull
    private final String          loginID;

    @Nonnull
    private final String          displayName;

    @Nonnull
    private final Set<Permission> permissions = new HashSet<>();

    /**
     * @param loginID the login id
     * @param displayName the name of the account
     * @param permissions the permissions of the account
     */
    public TempLoginProcessor( @Nonnull String loginID, @Nonnull String displayName, Permission... permissions )
    {
        // A temporary login has no AuthenticationDescription.
        super( null );
        this.loginID = loginID;
        this.displayName = displayName;
        // A caller can pass an explicit null array, which gives no permissions. Duplicate
        // permissions collapse in the set.
        if( permissions != null )
        {
            Collections.addAll( this.permissions, permissions );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getLoginSource()
    {
        return TEMP_LOGIN_SOURCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLoginID()
    {
        return loginID;
    }

    /**
     * A temporary login has no roles.
     */
    @Override
    public boolean isWebUserInRole( String role )
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public UserAccountType getUserAccountType()
    {
        return UserAccountType.Temp;
    }

    /**
     * A temporary account is always created.
     */
    @Override
    protected boolean isCreateUserAccountSupported()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    protected MutableUserData createNewUserData()
    {
        MutableUserData userData = super.createNewUserData();
        // The display name is stored as the last name of the new account.
        userData.put( UsersAndGroups.FIELD_LASTNAME, displayName );
        return userData;
    }

    /**
     * Create the account and give it the permissions of this login.
     */
    @Override
    @Nullable
    protected UserAccount getOrCreateUserAccount( @Nonnull String loginID )
    {
        UserAccount account = super.getOrCreateUserAccount( loginID );
        // Permissions are only added if the account exists and there are some. The removed set is
        // empty.
        if( account != null && !permissions.isEmpty() )
        {
            // The scope is closed when the block ends, also if the update throws.
            try( UserAccountScope scope = UserAccountScope.createPrivileged() )
            {
                UserManager.getInstance().updateUserPermissions( account.getID(), permissions, Collections.emptySet() );
            }
        }
        return account;
    }
}
