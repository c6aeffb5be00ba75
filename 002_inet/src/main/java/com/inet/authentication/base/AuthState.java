package com.inet.authentication.base;

import com.inet.authentication.ActiveAuthenticationProvider;
import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.SystemAuthenticationProvider;
import com.inet.config.ConfigKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The logins that the authentication settings configure with the deployed providers. An instance is built once per
 * change and never modified.
 */
class AuthState
{
    /** the deployed providers, sorted by priority */
    final List<AuthenticationProvider>    providers;

    /** the logins for browsers */
    final List<AuthenticationDescription> browserDescriptions            = new ArrayList<>();

    /** the logins for applications */
    final List<AuthenticationDescription> applicationDescriptions        = new ArrayList<>();

    /** the logins for browsers behind a proxy */
    final List<AuthenticationDescription> proxyBrowserDescriptions       = new ArrayList<>();

    /** the logins for applications behind a proxy */
    final List<AuthenticationDescription> proxyApplicationDescriptions   = new ArrayList<>();

    /** each configured login once */
    final List<AuthenticationDescription> allDescriptions                = new ArrayList<>();

    /** the name of the guest account, null if the guest login is not configured */
    final String                          guestAccountName;

    /** whether users can sign up with the login of the product */
    final LoginManager.SignUpMode         signUpMode;

    /** the names of the logins that can create a "stay logged in" session */
    final Set<String>                     stayLoginProviders             = new HashSet<>();

    /** the names of the logins with a token in each request; their logins are not kept in the session */
    final Set<String>                     tokenLoginSources              = new HashSet<>();

    /**
     * Build the state.
     *
     * @param providers the deployed providers
     * @param settings the rows of the authentication settings, each with the key "provider"
     */
    AuthState( @Nonnull List<AuthenticationProvider> providers, @Nullable HashMap<String, String>[] settings )
    {
        List<AuthenticationProvider> sorted = new ArrayList<>( providers );
        // Sorted ascending, so a lower priority value comes first. List.sort is stable, so
        // providers with equal priority keep their deployed order.
        sorted.sort( ( p1, p2 ) -> Integer.compare( p1.getPriority(), p2.getPriority() ) );
        this.providers = Collections.unmodifiableList( sorted );

        List<Map<String, String>> rows = new ArrayList<>();
        if( settings != null )
        {
            Collections.addAll( rows, settings );
        }
        // the active providers have no settings to edit and are always available
        for( AuthenticationProvider provider : sorted )
        {
            // An active provider gets a row only if the settings have none for it. These rows come
            // after the configured rows, so their logins are listed last.
            if( provider instanceof ActiveAuthenticationProvider && findRow( rows, provider.name() ) == null )
            {
                Map<String, String> row = new HashMap<>();
                row.put( "provider", provider.name() );
                rows.add( row );
            }
        }

        // Stays No without a "product" row. With several such rows, the last one wins.
        LoginManager.SignUpMode mode = LoginManager.SignUpMode.No;
        for( Map<String, String> row : rows )
        {
            String name = row.get( "provider" );
            if( "product".equals( name ) )
            {
                // Only "true", in any case, allows creating users. Any other value, or a missing
                // value, gives Available.
                mode = Boolean.parseBoolean( row.get( "userCanRegister" ) ) ? LoginManager.SignUpMode.CreateNewUser : LoginManager.SignUpMode.Available;
            }
            // The sign-up mode above is set even if no provider named "product" is deployed. Rows
            // whose provider is missing are skipped.
            AuthenticationProvider provider = findProvider( sorted, name, row );
            if( provider == null )
            {
                continue;
            }
            // A row adds to each of the four lists at most once. allDescriptions gets its first
            // non-null description, in the order browser, application, proxy browser, proxy
            // application, so each row counts once.
            AuthenticationDescription first = null;
            first = add( browserDescriptions, provider.getAuthenticationDescription( row, false, false ), first );
            first = add( applicationDescriptions, provider.getAuthenticationDescription( row, true, false ), first );
            first = add( proxyBrowserDescriptions, provider.getAuthenticationDescription( row, false, true ), first );
            first = add( proxyApplicationDescriptions, provider.getAuthenticationDescription( row, true, true ), first );
            if( first != null )
            {
                allDescriptions.add( first );
            }
        }
        signUpMode = mode;

        String guest = null;
        // Only a value of exactly Boolean.TRUE enables it. Null or any other value disables it.
        boolean stayLoggedIn = Boolean.TRUE.equals( ConfigKey.AUTHENTICATION_STAY_LOGGED_IN.getCurrent() );
        for( AuthenticationDescription description : allDescriptions )
        {
            String name = description.getName();
            // Any case is matched, for example "apiToken". This check comes first, so token logins
            // and the guest login never get "stay logged in".
            if( name.toLowerCase().endsWith( "token" ) )
            {
                tokenLoginSources.add( name );
            }
            else if( LoginProcessor.GUEST_LOGIN_SOURCE.equals( name ) )
            {
                guest = ConfigKey.PERMISSION_GUEST_USERNAME.getCurrent();
            }
            else if( stayLoggedIn && browserDescriptions.contains( description ) )
            {
                // contains compares by identity, so this matches only rows whose first description
                // is their browser description.
                stayLoginProviders.add( name );
            }
        }
        guestAccountName = guest;
    }

    /**
     * Add a description to a list.
     *
     * @param list the list
     * @param description the description or null
     * @param first the first description of the row until now, or null
     * @return the first description of the row
     */
    private static AuthenticationDescription add( List<AuthenticationDescription> list, @Nullable AuthenticationDescription description,
                                                  @Nullable AuthenticationDescription first )
    {
        if( description != null )
        {
            list.add( description );
        }
        // Keeps the earliest non-null description of the row.
        return first != null ? first : description;
    }

    @Nullable
    private static Map<String, String> findRow( List<Map<String, String>> rows, String providerName )
    {
        for( Map<String, String> row : rows )
        {
            if( providerName.equals( row.get( "provider" ) ) )
            {
                return row;
            }
        }
        return null;
    }

    /**
     * Find the provider of a row. The row "system" uses the system provider of its key "logintype", else the system
     * provider with the highest priority.
     */
    @Nullable
    private static AuthenticationProvider findProvider( List<AuthenticationProvider> providers, String name, Map<String, String> row )
    {
        if( "system".equals( name ) )
        {
            String loginType = row.get( "logintype" );
            for( AuthenticationProvider provider : providers )
            {
                // Without "logintype", the first system provider in sorted order is used. An
                // unknown "logintype" gives null, and the row is skipped.
                if( provider instanceof SystemAuthenticationProvider && (loginType == null || loginType.equals( provider.name() )) )
                {
                    return provider;
                }
            }
            return null;
        }
        for( AuthenticationProvider provider : providers )
        {
            if( provider.name().equals( name ) )
            {
                return provider;
            }
        }
        return null;
    }
}
