package com.inet.usersandgroups.api.ui.fields.user;

import com.inet.permissions.SystemPermissionChecker;

/**
 * Who may change the value of a user field.
 */
public enum UF_Editability
{
    /** the users themselves and the administrators */
    USERS_CAN_CHANGE,
    /** the administrators only */
    ONLY_ADMINS_CAN_CHANGE,
    /** nobody; the value is shown read only */
    NOBODY_CAN_CHANGE;

    /**
     * Checks whether the current user may change the value.
     *
     * @return true, if the value is editable for the current user
     */
    public boolean isEditable()
    {
        // Only ONLY_ADMINS_CAN_CHANGE depends on the current user; NOBODY_CAN_CHANGE falls to the
        // default and is never editable.
        switch( this )
        {
            case USERS_CAN_CHANGE:
                return true;
            case ONLY_ADMINS_CAN_CHANGE:
                // Evaluated on every call, so it reflects the user of the current request.
                return SystemPermissionChecker.isAdministrator();
            default:
                return false;
        }
    }
}
