package com.inet.report.repository.ssl.i18n;

import java.util.ResourceBundle;

/**
 * A simple wrapper class around the {@link ResourceBundle} which contains all
 * internationalized entries used in this package.
 * 
 */
public class LocalizedText {

    /**
     * Loaded once when the class initializes; if the bundle is absent, getBundle throws and the
     * class fails to load, so translate never reaches its own fallback.
     */
    private static final ResourceBundle bundle =
                                               ResourceBundle
                                                       .getBundle("com.inet.report.repository.ssl.i18n.LanguageResources");

    /**
     * Retrieves a translated string from the underlying resource bundle. If no
     * translation can be retrieved, the key wrapped in dollar signs ($
     * ... $) is returned instead.
     * 
     * @param name
     *            The translation key.
     * @return The translation of the given key.
     */
    public static String translate(String name) {
        String returnValue;
        try {
            returnValue = bundle.getString(name);
        } catch (Throwable e) {
            // Any failure, including a missing key or a null name, yields a visible marker such as
            // "$title$" instead of an exception.
            returnValue = "$" + name + "$";
        } // catch

        return returnValue;
    }

}
