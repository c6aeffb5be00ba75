package com.inet.lib.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;

/**
 * Helper functions for locales.
 */
@InternalApi
public class LocaleUtils {

    /**
     * Two-letter ISO codes only, so a three-letter language such as "deu" counts as invalid.
     */
    private static final Set<String> LANGUAGES = new HashSet<>( Arrays.asList( Locale.getISOLanguages() ) );

    private static final Set<String> COUNTRIES = new HashSet<>( Arrays.asList( Locale.getISOCountries() ) );

    private LocaleUtils() {
        // static helpers only
    }

    /**
     * Creates the locale of a string like "de", "de_DE", "de-DE" or "de_DE_variant".
     * @param str the locale string
     * @return the locale, null for null or an empty string
     */
    @Nullable
    public static Locale valueOf( @Nullable String str ) {
        if( str == null || ( str = str.trim() ).isEmpty() ) {
            return null;
        }
        // '-' and '_' both separate, and the limit of 3 keeps the rest in the variant: "de_DE_a_b"
        // has the variant "a_b".
        String[] parts = str.replace( '-', '_' ).split( "_", 3 );
        switch( parts.length ) {
            case 1:
                return new Locale( parts[0] );
            case 2:
                return new Locale( parts[0], parts[1] );
            default:
                return new Locale( parts[0], parts[1], parts[2] );
        }
    }

    /**
     * Checks a list of locale strings, separated by commas, semicolons or spaces.
     * @param locales the locale strings, may be null or empty
     * @return null if all are valid, else a message that names the first invalid one
     */
    @Nullable
    public static String checkLocaleString( @Nullable String locales ) {
        if( locales == null ) {
            return null;
        }
        // A leading separator gives an empty first token, which is skipped.
        for( String str : locales.split( "[,;\\s]+" ) ) {
            if( str.isEmpty() ) {
                continue;
            }
            Locale locale = valueOf( str );
            if( !isValid( locale ) ) {
                return "Invalid locale: " + str;
            }
        }
        return null;
    }

    /**
     * Checks language and country of the locale against the ISO codes.
     * @param locale the locale
     * @return true if valid
     */
    private static boolean isValid( @Nonnull Locale locale ) {
        String country = locale.getCountry();
        // The variant is not checked, and an empty country is allowed, so "de" passes.
        return LANGUAGES.contains( locale.getLanguage() ) && ( country.isEmpty() || COUNTRIES.contains( country ) );
    }
}
