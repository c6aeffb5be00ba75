package com.inet.usersandgroups.api.user;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;

/**
 * A login of a user account: the source (the authentication system) and the id of the user there.
 * Two logins are equal if source and id are equal.
 */
@InternalApi
@JsonData
public class LoginSettings
{
    /**
     * Only the public constructor runs the two checks; the private one leaves all fields null
     * until they are filled from JSON.
     */
    private String loginSource;

    private String loginID;

    private String displayName;

    /**
     * for deserialization
     */
    private LoginSettings()
    {
    }

    /**
     * Creates a login.
     *
     * @param loginSource the name of the authentication system
     * @param loginID the id of the user in that system
     * @param displayName the name to show, null to show the login id
     * @throws IllegalArgumentException if source or id is empty
     */
    public LoginSettings( @Nonnull String loginSource, @Nonnull String loginID, @Nullable String displayName )
    {
        throwIfInvalidLoginSource( loginSource );
        throwIfInvalidLoginID( loginID );
        this.loginSource = loginSource;
        this.loginID = loginID;
        this.displayName = displayName;
    }

    /**
     * Checks a login source.
     *
     * @param loginSource the source
     * @throws IllegalArgumentException if null or blank
     */
    public static void throwIfInvalidLoginSource( @Nullable String loginSource )
    {
        // The check trims, so "  " is rejected. The stored value is not trimmed, so " a" and "a"
        // are two different logins.
        if( loginSource == null || loginSource.trim().isEmpty() )
        {
            throw new IllegalArgumentException( "login source must not be empty" );
        }
    }

    /**
     * Checks a login id.
     *
     * @param loginID the id
     * @throws IllegalArgumentException if null or blank
     */
    public static void throwIfInvalidLoginID( @Nullable String loginID )
    {
        if( loginID == null || loginID.trim().isEmpty() )
        {
            throw new IllegalArgumentException( "login ID must not be empty" );
        }
    }

    /**
     * Returns the name of the authentication system.
     *
     * @return the source
     */
    @Nonnull
    public String getLoginSource()
    {
        return loginSource;
    }

    /**
     * Returns the id of the user in the authentication system.
     *
     * @return the id
     */
    @Nonnull
    public String getLoginID()
    {
        return loginID;
    }

    /**
     * Returns the name to show.
     *
     * @return the display name, or the login id if there is none
     */
    @Nonnull
    public String getDisplayName()
    {
        // An empty display name is returned as is; only null falls back to the login id.
        return displayName != null ? displayName : loginID;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( !( obj instanceof LoginSettings ) )
        {
            return false;
        }
        LoginSettings other = (LoginSettings)obj;
        // The display name is left out: two logins with the same source and id are equal even if
        // their display names differ, and hashCode follows the same rule.
        return Objects.equals( loginSource, other.loginSource ) && Objects.equals( loginID, other.loginID );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( loginSource, loginID );
    }

    @Override
    public String toString()
    {
        // Source "A" and id "b" give "A|b".
        return loginSource + "|" + loginID;
    }
}
