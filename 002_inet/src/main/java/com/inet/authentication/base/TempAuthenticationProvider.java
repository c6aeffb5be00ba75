/*
 * Registers a placeholder provider named "temp" for Temp accounts that never performs a login
 * itself. create throws and createLoginProcessor returns null, and the provider offers a
 * description only in the application context.
 */
package com.inet.authentication.base;

import com.inet.authentication.ActiveAuthenticationProvider;
import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.LoginProcessor;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

/**
 * Dummy provider for the temp accounts.
 *
 */
public class TempAuthenticationProvider implements ActiveAuthenticationProvider, AuthenticationProvider
{

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String name()
    {
        return "temp";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPriority()
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public LoginProcessor create( AuthenticationDescription authentication )
    {
        // This always throws, so no login processor can be built from a description of this
        // provider.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public LoginProcessor createLoginProcessor( AuthenticationDescription authentication, @Nullable String authorization, HttpServletRequest request,
                                                boolean isApplication )
    {
        // nothing to do
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getDisplayName( @Nullable Map<String, String> settings )
    {
        return "temp";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public AuthenticationDescription getAuthenticationDescription( @Nonnull Map<String, String> settings, boolean isApplication,
                                                                   boolean isProxy )
    {
        // only available for applications
        if( isApplication )
        {
            // The description uses the same "temp" name as name() and getDisplayName, passes the
            // given settings through, and declares no Basic support.
            return new AuthenticationDescription( this, settings, "temp", AuthenticationDescription.BasicSupport.No );
        }
        // Outside the application context no description is offered, so the provider cannot be
        // chosen there.
        return null;
    }
}
