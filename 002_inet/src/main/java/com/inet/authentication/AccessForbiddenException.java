package com.inet.authentication;

import com.inet.annotations.InternalApi;
import com.inet.error.BaseErrorCode;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.Permission;

import javax.annotation.Nonnull;

/**
 * Exception for 403
 */
@InternalApi
public class AccessForbiddenException extends AccessDeniedException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public AccessForbiddenException() {
        // Uses the message that belongs to the forbidden error code, so callers need not supply
        // one.
        super( BaseErrorCode.forbidden.getMsg(), BaseErrorCode.forbidden );
    }

    /**
     * Constructor with custom message
     * 
     * @param message to show
     */
    public AccessForbiddenException(String message) {
        super( message, BaseErrorCode.forbidden );
    }

    /**
     * Constructor
     * 
     * @param requiredPermission to access the request, a permission is absent
     */
    public AccessForbiddenException(@Nonnull Permission requiredPermission) {
        // The message and error code are left to the parent constructor that takes the missing
        // permission.
        super( requiredPermission );
    }
}
