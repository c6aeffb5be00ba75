package com.inet.permissions;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginApiAccessor;
import com.inet.config.Configuration;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

/**
 * The login as guest, without credentials. The user selects it; it is never used without the choice of the user.
 */
public class AnonymousAuthenticationProvider implements AuthenticationProvider
{
    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String name()
    {
        // Must equal AnonymousLoginProcessor.getLoginSource, so that guest logins match this
        // provider.
        return LoginProcessor.GUEST_LOGIN_SOURCE;
    }

    /**
     * The guest login is offered after all other logins.
     */
    @Override
    public int getPriority()
    {
        return Integer.MAX_VALUE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public LoginProcessor create( AuthenticationDescription data )
    {
        // The description is passed on unchanged, also if null.
        return new AnonymousLoginProcessor( data );
    }

    /**
     * The guest login needs the choice of the user, so a request is never logged in as guest by itself.
     */
    @Override
    @Nullable
    public LoginProcessor createLoginProcessor( AuthenticationDescription description, @Nullable String loginToken,
                                                HttpServletRequest httpServletRequest, boolean isSignupActive )
    {
        // Null means this provider never logs a request in by itself; a guest login is made only
        // through create.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getDisplayName( @Nullable Map<String, String> configuration )
    {
        return LoginApiAccessor.I18N.getMsg( "guest.displayname" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public AuthenticationDescription getAuthenticationDescription( @Nonnull Map<String, String> properties, boolean onlyActive,
                                                                   boolean isSignUpPage )
    {
        // Always returns a description, whatever onlyActive and isSignUpPage are. BasicSupport.No
        // keeps the guest login out of HTTP basic authentication.
        return new AuthenticationDescription( this, properties, name(), AuthenticationDescription.BasicSupport.No );
    }

    /**
     * The guest login has no own settings; the settings of the GUI are stored as they are.
     */
    @Override
    @Nonnull
    public Map<String, String> applySettings( @Nonnull Map<String, String> clientProperties, @Nonnull Configuration config,
                                              @Nonnull List<Map<String, String>> originalInConfig )
    {
        // The configuration and the original settings are not read; the client properties are
        // returned unchanged.
        return clientProperties;
    }
}
