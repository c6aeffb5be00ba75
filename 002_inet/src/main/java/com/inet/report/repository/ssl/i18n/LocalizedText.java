package com.inet.report.repository.ssl.i18n;

import java.util.ResourceBundle;

/**
 * Simple translator class to handle i18n.
 */
public class LocalizedText {

    /**
     * Loaded once with the default locale when the class initializes; a missing bundle fails class
     * loading.
     */
    private static final ResourceBundle bundle = ResourceBundle
            .getBundle("com.inet.report.repository.ssl.i18n.LanguageResources");

    /**
     * Returns the translation for the given key, or the key wrapped in "$" if it cannot be resolved.
     */
    public static String translate(final String key) {
        String value;
        try {
            // Catches Throwable, not just MissingResourceException, so a null key or a non-string
            // value also yields the "$key$" marker instead of failing.
            value = bundle.getString(key);
        } catch (final Throwable e) {
            value = "$" + key + "$";
        }
        return value;
    }
}
