package com.inet.authentication;

import com.inet.annotations.PublicApi;
import com.inet.config.Configuration;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

/**
 * An AuthenticationProvider implements a technical way to log in.
 *
 * @see LoginProcessor
 */
@PublicApi
public interface AuthenticationProvider {

    /**
     * Get the provider name.
     *
     * @return provider name
     */
    @Nonnull
    String name();

    /**
     * @return The priority how the {@link AuthenticationProvider} is used.
     */
    int getPriority();

    /**
     * Create a {@link LoginProcessor} that provides a UserID.
     *
     * @param data AuthenticationDescription configuration
     * @return LoginProcessor to check a user account for login
     */
    @Nonnull LoginProcessor create( AuthenticationDescription data );

    /**
     * Create a {@link LoginProcessor} that provides a UserID.
     *
     * @param description AuthenticationDescription configuration
     * @param loginToken the token used to identify this login processor
     * @param httpServletRequest HttpServletRequest from which an provider can disassemble the request to start a
     *            authentication
     * @param isSignupActive true, if the signup is enabled
     * @return LoginProcessor to check a user account for login
     */
    @Nullable LoginProcessor createLoginProcessor( AuthenticationDescription description,
                                                   @Nullable String loginToken,
                                                   HttpServletRequest httpServletRequest,
                                                   boolean isSignupActive );

    /**
     * Get the provider name for gui list
     *
     * @param configuration the configuration
     * @return the provider name
     */
    @Nonnull
    String getDisplayName( @Nullable Map<String, String> configuration );

    /**
     * Get the configuration description.
     *
     * @param properties the current settings
     * @param onlyActive only list active authentications
     * @param isSignUpPage true, if the signup is active
     * @return the authentication description or null
     */
    @Nullable AuthenticationDescription getAuthenticationDescription( @Nonnull Map<String, String> properties,
                                                                      boolean onlyActive,
                                                                      boolean isSignUpPage );

    /**
     * Apply settings sent by GUI
     *
     * @param clientProperties settings to edit
     * @param config the complete configuration
     * @return list of properties that are saved at the server site
     * @deprecated will be removed, please use {@link #applySettings(Map, Configuration, List)} instead as this parameter
     *             knows the orginal values too.
     */
    @Deprecated( since = "22.10", forRemoval = true )
    @Nonnull
    default Map<String, String> applySettings( Map<String, String> clientProperties, Configuration config ) {
        // Both applySettings defaults call one another or fail, so an implementation must override
        // at least one of them; overriding neither ends in this Error.
        throw new Error( "applySettings must be implemented" );
    }

    /**
     * Apply settings sent by GUI
     *
     * @param clientProperties settings to edit
     * @param config the complete configuration
     * @param originalInConfig the original properties before the settings change. Is the first element active, than
     *            this is an single element. Is the element null or a MAP than it is a list of multy description
     * @return list of properties that are saved at the server site
     */
    @Nonnull
    default Map<String, String> applySettings( @Nonnull Map<String, String> clientProperties,
                                               @Nonnull Configuration config,
                                               @Nonnull List<Map<String, String>> originalInConfig ) {
        // delegate to the variant without the original values
        return applySettings( clientProperties, config );
    }


    /**
     * Called before the properties sent to GUI. This can be use to hide server informations.
     * <p>
     * The {@link #applySettings(Map, Configuration)} will receive the same map againt from GUI
     * </p>
     * 
     * @param properties to sent
     */
    default void transformGuiProperties( @Nonnull Map<String, Object> properties ) {
        // implementation is optional
    }

    /**
     * @return true, if the provider supports multiple description
     */
    default boolean isMultipleDescriptionSupported() {
        // Defaults to a single description per provider.
        return false;
    }

    /**
     * @return true, if this login provider has a activation button
     */
    default boolean hasAdditionalConfigurationAction() {
        // Defaults to showing the extra configuration action; providers without it must override
        // this.
        return true;
    }
}
