package com.inet.authentication.base;

import com.inet.usersandgroups.api.user.UserAccount;

import javax.annotation.Nonnull;

/**
 * Extension of a plugin that adds the login with a second factor.
 */
public interface TwoFactorManager
{
    /**
     * @return true if every user must log in with a second factor
     */
    public boolean forceTwoFactor();

    /**
     * @param user a user
     * @return true if the user has set up a second factor
     */
    public boolean hasTwoFactorSettings( @Nonnull UserAccount user );
}
