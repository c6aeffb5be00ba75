package com.inet.permissions;

import com.inet.error.BaseErrorCode;
import com.inet.error.ErrorCode;
import com.inet.error.HasErrorCode;
import com.inet.usersandgroups.api.user.UserManager;

import javax.annotation.Nonnull;

/**
 * The current user may not do the requested action. If nobody is logged in, the user is asked to log in.
 */
public class AccessDeniedException extends RuntimeException implements HasErrorCode
{
    private static final long serialVersionUID = 1L;

    /**
     * Only the number of the code is kept, not the ErrorCode itself.
     */
    private final int         errorCode;

    /**
     * The user must log in.
     */
    public AccessDeniedException()
    {
        // Without a message the user is asked to log in.
        this( BaseErrorCode.UserLoginRequired.getMsg(), BaseErrorCode.UserLoginRequired );
    }

    /**
     * The user must log in.
     *
     * @param message the description of the denied action
     */
    public AccessDeniedException( String message )
    {
        // With only a message the code is still the login request.
        this( message, BaseErrorCode.UserLoginRequired );
    }

    /**
     * @param message the description of the denied action
     * @param code the error code
     */
    public AccessDeniedException( String message, @Nonnull ErrorCode code )
    {
        super( message );
        this.errorCode = code.getErrorCodeNumber();
    }

    /**
     * The current user does not have a required permission. If nobody is logged in, the user must log in.
     *
     * @param requiredPermission the missing permission
     */
    public AccessDeniedException( @Nonnull Permission requiredPermission )
    {
        // The current user decides the code: nobody logged in asks for a login, a logged-in user
        // gets forbidden.
        this( "Missing permission: " + requiredPermission.getDisplayName(),
              UserManager.getInstance().getCurrentUserAccountID() == null ? BaseErrorCode.UserLoginRequired : BaseErrorCode.forbidden );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getErrorCode()
    {
        return errorCode;
    }
}
