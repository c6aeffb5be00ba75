package com.inet.authentication;

import com.inet.usersandgroups.api.user.UserAccount;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extension that is informed about logins and logouts.
 */
public interface LoginListener
{
    /**
     * Called after a user has logged in.
     *
     * @param userAccount the account of the user
     * @param loginProcessor the login
     */
    public default void userLoggedIn( @Nonnull UserAccount userAccount, @Nonnull LoginProcessor loginProcessor )
    {
        // nothing to do by default
    }

    /**
     * Called before a user logs out.
     *
     * @param userAccount the account of the user
     */
    public default void userLoggedOut( @Nonnull UserAccount userAccount )
    {
        // nothing to do by default
    }

    /**
     * Called after a login has failed.
     *
     * @param userName the name that the client has sent
     * @param request the request of the login
     * @param response the response of the login
     */
    public default void userLoginFailed( @Nonnull String userName, HttpServletRequest request, HttpServletResponse response )
    {
        // nothing to do by default
    }
}
