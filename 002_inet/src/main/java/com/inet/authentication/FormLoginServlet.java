package com.inet.authentication;

import com.inet.id.GUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Access to the resolution of the account of a login for the login of the server.
 */
public class FormLoginServlet
{
    /**
     * Resolve the account of a login. On the first resolution the login listeners are informed.
     *
     * @param loginProcessor the login
     * @param request the request of the login, or null
     * @param response the response of the login, or null
     * @return the id of the account or null if the login has no account
     */
    @Nullable
    public static GUID getUserAccountIDInternal( @Nonnull LoginProcessor loginProcessor, @Nullable HttpServletRequest request,
                                                 @Nullable HttpServletResponse response )
    {
        // Only the login processor decides the account. The request and the response are not used
        // here, and authenticateLogin always gets null.
        return loginProcessor.authenticateLogin( null );
    }
}
