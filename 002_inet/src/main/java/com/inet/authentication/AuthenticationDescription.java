package com.inet.authentication;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A configured login possibility: an {@link AuthenticationProvider} with the settings of one row of the
 * authentication settings.
 */
public class AuthenticationDescription
{
    /**
     * Whether a login works with the HTTP basic authentication.
     */
    public enum BasicSupport
    {
        /** The login works with and without the basic authentication. */
        Yes,
        /** The login works only with the basic authentication. */
        Only,
        /** The login does not work with the basic authentication. */
        No;
    }

    @Nonnull
    private final AuthenticationProvider provider;

    @Nonnull
    private final Map<String, String>    settings;

    @Nonnull
    private final String                 name;

    @Nonnull
    private final BasicSupport           basicSupport;

    /**
     * @param provider the provider
     * @param settings the settings of the provider
     * @param name the name of this login, for example the provider name
     * @param basicSupport the support of the basic authentication
     */
    public AuthenticationDescription( @Nonnull AuthenticationProvider provider, @Nonnull Map<String, String> settings, @Nonnull String name,
                                      @Nonnull BasicSupport basicSupport )
    {
        this.provider = provider;
        // The map is stored as given, without a copy, so later changes to it show up in
        // getSettings, getDisplayName and getColor.
        this.settings = settings;
        this.name = name;
        this.basicSupport = basicSupport;
    }

    /**
     * @return the provider
     */
    @Nonnull
    public AuthenticationProvider getProvider()
    {
        return provider;
    }

    /**
     * @return the settings of the provider
     */
    @Nonnull
    public Map<String, String> getSettings()
    {
        return settings;
    }

    /**
     * @return the name of this login
     */
    @Nonnull
    public String getName()
    {
        return name;
    }

    /**
     * @return the support of the basic authentication
     */
    @Nonnull
    public BasicSupport getBasicSupport()
    {
        return basicSupport;
    }

    /**
     * @return the name of this login for the user
     */
    @Nonnull
    public String getDisplayName()
    {
        // The provider computes the display name from the settings on each call, so it follows
        // changes to the map.
        return provider.getDisplayName( settings );
    }

    /**
     * @return the color of the login button from the settings, or null
     */
    @Nullable
    public String getColor()
    {
        // Null if the row has no key "color".
        return settings.get( "color" );
    }
}
