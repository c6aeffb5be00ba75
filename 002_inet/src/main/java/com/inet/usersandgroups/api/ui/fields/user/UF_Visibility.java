package com.inet.usersandgroups.api.ui.fields.user;

import com.inet.permissions.SystemPermissionChecker;
import com.inet.usersandgroups.api.user.UserAccount;

import javax.annotation.Nullable;

/**
 * Who sees a user field.
 */
public enum UF_Visibility
{
    /** the users themselves and the administrators */
    VISIBLE_FOR_ALL,
    /** the administrators only */
    VISIBLE_FOR_ADMINS,
    /** nobody */
    HIDDEN;

    /**
     * Checks whether the field is shown for the given account to the current user.
     *
     * @param userAccount the shown account, null if a new account is created
     * @return true, if the field is visible
     */
    public boolean isVisibleFor( @Nullable UserAccount userAccount )
    {
        // HIDDEN falls to the default and is false even for administrators.
        switch( this )
        {
            case VISIBLE_FOR_ALL:
                return true;
            case VISIBLE_FOR_ADMINS:
                // Evaluated on every call for the current user, not for the shown account.
                return SystemPermissionChecker.isAdministrator();
            default:
                return false;
        }
    }
}
