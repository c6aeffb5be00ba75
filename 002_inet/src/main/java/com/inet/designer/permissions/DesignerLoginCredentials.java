/*
 * Login credentials for the designer. The constructor fixes the login ID, falling back to the OS
 * user name or "Designer", parses a comma-separated role string into lower-case entries, and
 * fetches or creates the matching user account, keeping its ID or null. Every account obtained
 * through the overridden getOrCreateUserAccount gets its permissions updated with CONFIGURATION.
 * Role checks compare case-insensitively against the parsed list.
 */
package com.inet.designer.permissions;

import com.inet.authentication.LoginProcessor;
import com.inet.id.GUID;
import com.inet.lib.util.StringFunctions;
import com.inet.permissions.Permission;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Handles to Login into Designer.
 *
 */
public class DesignerLoginCredentials extends LoginProcessor {
    private String loginId;

    /**
     * Holds trimmed, lower-cased, non-empty roles in input order; duplicates are kept.
     */
    private ArrayList<String> roles = new ArrayList<String>();

    private GUID userAccountId;

    public @Nonnull String getLoginSource() {
        return "designer";
    }

    /**
     * Constructor
     *
     * @param loginID user name
     * @param roles roles (often comma seperated string )
     */
    public DesignerLoginCredentials( String loginID, String roles ) {
        super( null );
        // If reading user.name throws, for example a SecurityException, or the property is absent,
        // the ID becomes "Designer".
        if( StringFunctions.isEmpty( loginID ) ) {
            try {
                loginID = System.getProperty( "user.name", "Designer" );
            } catch( Exception e ) {
                loginID = "Designer";
            }
        }
        this.loginId = loginID;
        // roles must not be null, since StringTokenizer rejects a null string; " Admin, ,Editor"
        // yields ["admin", "editor"].
        StringTokenizer st = new StringTokenizer( roles, ",", false );
        while( st.hasMoreTokens() ) {
            String role = st.nextToken().trim();
            if( role.length() != 0 ) {
                this.roles.add( role.toLowerCase() );
            }
        }
        // Runs the overridden method below from the constructor; a null account leaves
        // userAccountId null.
        UserAccount account = getOrCreateUserAccount( loginID );
        userAccountId = account != null ? account.getID() : null;
    }

    /**
     * @return loginId
     */
    public String getLoginID() {
        return loginId;
    }

    public boolean supportsRoles() {
        return true;
    }

    public boolean isWebUserInRole( String user_role ) {
        for( String role : roles ) {
            // Stored roles are lower case but the comparison ignores case, so "ADMIN" still
            // matches "admin".
            if( role.equalsIgnoreCase( user_role ) ) {
                return true;
            }
        }
        return false;
    }

    public @Nullable GUID getUserAccountID() {
        return userAccountId;
    }

    @Override
    protected UserAccount getOrCreateUserAccount( String loginID ) {
        UserAccount account = super.getOrCreateUserAccount( loginID );
        if( account != null ) {
            // Called on every fetch or creation, passing CONFIGURATION as the first permission set
            // and an empty second set for this account's ID.
            UserManager.getInstance().updateUserPermissions( account.getID(),
                Collections.singleton( Permission.CONFIGURATION ), Collections.emptySet() );
        }
        return account;
    }

}
