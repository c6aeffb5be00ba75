package com.inet.authentication.base;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.LoginProcessor;
import com.inet.config.Configuration;
import com.inet.config.ConfigKey;
import com.inet.lib.util.StringFunctions;
import com.inet.usersandgroups.api.user.UserAccountType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

/**
 * The login of the master account: the user name {@link LoginProcessor#MASTER_LOGIN_ID} with the master password of
 * the configuration ({@link ConfigKey#MASTER_PASSWORD}), sent with the basic authentication. It is offered if the
 * authentication settings have a row with the provider "master" and a master password is set. The master account is
 * an administrator.
 */
public class MasterAuthenticationProvider implements AuthenticationProvider
{
    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String name()
    {
        return LoginProcessor.MASTER_LOGIN_SOURCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPriority()
    {
        // Priority 0 sorts before every provider with a positive priority.
        return 0;
    }

    /**
     * The master login has no login data of its own, so a login that is started by it has no login ID.
     */
    @Override
    @Nonnull
    public LoginProcessor create( AuthenticationDescription data )
    {
        return new MasterLoginProcessor( data, null );
    }

    /**
     * The login if the basic authentication names the master account with the master password, else null.
     */
    @Override
    @Nullable
    public LoginProcessor createLoginProcessor( AuthenticationDescription description, @Nullable String loginToken,
                                                HttpServletRequest httpServletRequest, boolean isSignupActive )
    {
        // Read on every call, so a changed master password applies without rebuilding the state.
        String password = ConfigKey.MASTER_PASSWORD.getCurrent();
        // Without a "Basic " header or with an empty master password, the master login is never
        // offered.
        if( loginToken == null || !loginToken.startsWith( "Basic " ) || StringFunctions.isEmpty( password ) )
        {
            return null;
        }
        // Invalid Base64 throws IllegalArgumentException, which is not caught here.
        String[] credentials = BasicLoginProcessor.parseCredentials( loginToken );
        // The user name is compared ignoring case. MessageDigest.isEqual takes the same time
        // wherever the bytes differ. Credentials without a colon have a null password and are
        // rejected.
        if( !LoginProcessor.MASTER_LOGIN_ID.equalsIgnoreCase( credentials[0] ) || credentials[1] == null
            || !MessageDigest.isEqual( password.getBytes( StandardCharsets.UTF_8 ), credentials[1].getBytes( StandardCharsets.UTF_8 ) ) )
        {
            return null;
        }
        return new MasterLoginProcessor( description, LoginProcessor.MASTER_LOGIN_ID );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getDisplayName( @Nullable Map<String, String> configuration )
    {
        return LoginProcessor.MASTER_LOGIN_ID;
    }

    /**
     * Offered only while a master password is set.
     */
    @Override
    @Nullable
    public AuthenticationDescription getAuthenticationDescription( @Nonnull Map<String, String> properties, boolean onlyActive,
                                                                   boolean isSignUpPage )
    {
        // Without a master password the row adds no login to any list.
        if( StringFunctions.isEmpty( ConfigKey.MASTER_PASSWORD.getCurrent() ) )
        {
            return null;
        }
        // BasicSupport.Only: this login works only with the basic authentication.
        return new AuthenticationDescription( this, properties, name(), AuthenticationDescription.BasicSupport.Only );
    }

    /**
     * The master login has no own settings; the settings of the GUI are stored as they are.
     */
    @Override
    @Nonnull
    public Map<String, String> applySettings( @Nonnull Map<String, String> clientProperties, @Nonnull Configuration config,
                                              @Nonnull List<Map<String, String>> originalInConfig )
    {
        // Returned unchanged, with no validation or copy.
        return clientProperties;
    }

    /**
     * The login of the master account.
     */
    private static class MasterLoginProcessor extends LoginProcessor
    {
        @Nullable
        private final String loginID;

        /**
         * @param description the description of the master login
         * @param loginID the login ID, null if the master password was not given
         */
        MasterLoginProcessor( AuthenticationDescription description, @Nullable String loginID )
        {
            super( description );
            this.loginID = loginID;
        }

        @Override
        @Nonnull
        public String getLoginSource()
        {
            return MASTER_LOGIN_SOURCE;
        }

        @Override
        @Nullable
        public String getLoginID()
        {
            return loginID;
        }

        /**
         * The master has no web roles.
         */
        @Override
        public boolean isWebUserInRole( String role )
        {
            return false;
        }

        @Override
        @Nonnull
        public UserAccountType getUserAccountType()
        {
            return UserAccountType.Administrator;
        }

        /**
         * The master account is created at its first login.
         */
        @Override
        protected boolean isCreateUserAccountSupported()
        {
            return true;
        }
    }
}
