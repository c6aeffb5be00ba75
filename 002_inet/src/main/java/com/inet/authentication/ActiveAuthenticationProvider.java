package com.inet.authentication;

import com.inet.annotations.InternalApi;
import com.inet.config.Configuration;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Authentication provider that saves no settings sent by the GUI by default.
 */
@InternalApi
public interface ActiveAuthenticationProvider extends AuthenticationProvider {

    @Override
    @Nonnull
    default Map<String, String> applySettings(@Nonnull Map<String, String> clientProperties, @Nonnull Configuration config, @Nonnull List<Map<String, String>> originalInConfig) {
        // Returns an empty map for every input, so nothing sent by the GUI is stored unless an
        // implementation overrides this.
        return Collections.emptyMap();
    }
}
