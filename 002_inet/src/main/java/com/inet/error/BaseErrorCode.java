package com.inet.error;

import com.inet.annotations.InternalApi;

/**
 * Common internal error codes. These numbers are for internal use but available for an external plugin.
 */
@InternalApi
public enum BaseErrorCode implements ErrorCode {

    /**
     * Negative numbers are valid codes, and registration rejects duplicates across all registered
     * enums, so a new constant must not reuse any number already taken.
     */
    UserNotLoggedIn(-1502),
    UserLoginRequired(-1503),
    IllegalPath(1501),
    AccessDeniedOrFileNotExists(1510),
    forbidden(1512),
    ServiceUnavailable(1514),

    InvalidOrigin(1515),

    LicenseInvalid(308),

    MaxClients(28);

    private final int code;

    BaseErrorCode( int code )
    {
        this.code = code;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getErrorCodeNumber()
    {
        return code;
    }

}
