package com.inet.permissions;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.LoginProcessor;
import com.inet.config.ConfigKey;
import com.inet.usersandgroups.api.user.UserAccountType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The login of the guest account, without credentials. The name of the guest account is set in the configuration.
 */
public class AnonymousLoginProcessor extends LoginProcessor
{
    /**
     * Create a guest login without a description.
     */
    public AnonymousLoginProcessor()
    {
        // A guest login without a description, for callers that do not come through the provider.
        this( null );
    }

    /**
     * @param description the description of the guest login, or null
     */
    public AnonymousLoginProcessor( @Nullable AuthenticationDescription description )
    {
        super( description );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getLoginSource()
    {
        // The same source as the name of AnonymousAuthenticationProvider.
        return GUEST_LOGIN_SOURCE;
    }

    /**
     * @return the name of the guest account
     */
    @Override
    public String getLoginID()
    {
        // Read on each call, so a change of the configured guest name applies to the next login.
        return ConfigKey.PERMISSION_GUEST_USERNAME.getCurrent();
    }

    /**
     * The guest has no roles.
     */
    @Override
    public boolean isWebUserInRole( String role )
    {
        // Holds for every role, so the guest never passes a check by web role.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public UserAccountType getUserAccountType()
    {
        return UserAccountType.Guest;
    }

    /**
     * The guest account is always created if it does not exist.
     */
    @Override
    protected boolean isCreateUserAccountSupported()
    {
        // Lets the login create the guest account when it is missing.
        return true;
    }
}
