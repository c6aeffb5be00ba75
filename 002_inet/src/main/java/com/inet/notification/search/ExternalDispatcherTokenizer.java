/*
 * Parses a user's notification settings JSON into NotificationSettings and collects the lowercased
 * names of the dispatchers switched on in any group; null, empty, unparsable or state-less input
 * yields an empty set.
 */
package com.inet.notification.search;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;
import com.inet.notification.NotificationSettings;
import com.inet.search.tokenizers.SearchTokenizer;

/**
 * Tokenizes the notification settings of a user (JSON): the tokens are the names of the dispatchers
 * that the user switched on for any group.
 */
public class ExternalDispatcherTokenizer implements SearchTokenizer {

    @Override
    @Nonnull
    public Set<String> tokens( @Nullable Object value, int type ) {
        if( value == null || value.toString().isEmpty() ) {
            return Collections.emptySet();
        }
        NotificationSettings settings;
        try {
            // JSON that does not parse gives no tokens instead of an exception.
            settings = new Json().fromJson( value.toString(), NotificationSettings.class );
        } catch( JsonException e ) {
            return Collections.emptySet();
        }
        Map<String, Map<String, Boolean>> states = settings.getActiveStatesMap();
        if( states == null ) {
            return Collections.emptySet();
        }
        Set<String> result = new HashSet<>();
        for( Map<String, Boolean> dispatchers : states.values() ) {
            if( dispatchers != null ) {
                // Only Boolean.TRUE counts, so false or null states are skipped; a dispatcher on
                // in several groups yields one token because the result is a set.
                dispatchers.forEach( ( name, active ) -> {
                    if( Boolean.TRUE.equals( active ) ) {
                        // Lowercasing merges names, e.g. "Mail" and "mail" both become the token
                        // "mail".
                        result.add( name.toLowerCase() );
                    }
                } );
            }
        }
        return result;
    }
}
