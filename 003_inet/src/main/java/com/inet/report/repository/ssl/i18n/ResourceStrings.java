package com.inet.report.repository.ssl.i18n;

import java.util.ResourceBundle;

/**
 * This class reads language specific string resources from a language package.
 *
 */
public class ResourceStrings {
    /**
     * Loaded once when the class initializes, using the default locale; if the bundle is missing,
     * class initialization fails and translate is never reached.
     */
    private static final ResourceBundle bundle =
            ResourceBundle.getBundle( "com.inet.report.repository.ssl.i18n.LanguageResources" );


    /**
     * Gets a language depended resource string from the language package.
     *
     * @param key Search key
     * @return the resource string, or the key enclosed in '$' if it can't be loaded
     */
    public static String translate( String key ) {
        String value;
        try {
            value = bundle.getString( key );
        } catch ( Throwable ex ) {
            // Catching Throwable turns a null key or a missing key into a visible "$key$" marker
            // instead of an exception, e.g. "title" becomes "$title$".
            value = "$" + key + "$";
        }
        return value;
    }

}
