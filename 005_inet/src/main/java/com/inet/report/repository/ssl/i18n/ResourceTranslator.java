package com.inet.report.repository.ssl.i18n;

import java.util.ResourceBundle;

/**
 * A tool for getting resources as string.
 */
public class ResourceTranslator {

    /**
     * Loaded once when the class initializes, using the default locale at that moment.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.inet.report.repository.ssl.i18n.LanguageResources");

    /**
     * Lookup a resource.
     *
     * @param key the key
     * @return the value or a surrounded key if not found.
     */
    public static String translate( String key ) {
        String string;
        try {
            string = bundle.getString(key );
        } catch (Throwable e ) {
            // Any lookup failure, including a missing key or a null key, yields the key wrapped in
            // dollar signs, so callers always get a non-null string.
            string = "$" + key + "$";
        }
        return string;
    }
}
