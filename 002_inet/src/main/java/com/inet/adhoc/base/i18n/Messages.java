package com.inet.adhoc.base.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the texts of the ad hoc modules. The texts lie in the bundle "messages" beside this class. A key without a
 * text is returned as it is.
 */
public class Messages {

    private static final String BUNDLE = "com.inet.adhoc.base.i18n.messages";

    private Messages() {
    }

    /**
     * @param locale the locale, null for the default locale
     * @return the bundle or null if it is missing
     */
    private static ResourceBundle getBundle( Locale locale ) {
        try {
            // The bundle is loaded with the class loader of this class. A missing bundle yields
            // null, so every lookup then returns the key itself.
            return ResourceBundle.getBundle( BUNDLE, locale != null ? locale : Locale.getDefault(), Messages.class.getClassLoader() );
        } catch( MissingResourceException e ) {
            return null;
        }
    }

    /**
     * Returns the text of a key in the default locale.
     *
     * @param key the key
     * @return the text, or the key if there is no text
     */
    public static String getMessage( String key ) {
        return getLocalizedMessage( Locale.getDefault(), key );
    }

    /**
     * Returns the text of a key in the given locale.
     *
     * @param locale the locale, null for the default locale
     * @param key the key
     * @return the text, or the key if there is no text
     */
    public static String getLocalizedMessage( Locale locale, String key ) {
        if( key == null ) {
            // A null key gives null, not the key.
            return null;
        }
        ResourceBundle bundle = getBundle( locale );
        // containsKey also searches the parent bundles, so a text missing for the locale falls
        // back to the base bundle.
        if( bundle != null && bundle.containsKey( key ) ) {
            return bundle.getString( key );
        }
        return key;
    }

    /**
     * Returns the text of a key in the default locale with the arguments filled in.
     *
     * @param key the key
     * @param args the arguments of the text
     * @return the formatted text
     */
    public static String getFormattedMessage( String key, Object... args ) {
        return getFormattedMessage( Locale.getDefault(), key, args );
    }

    /**
     * Returns the text of a key in the given locale with the arguments filled in.
     *
     * @param locale the locale, null for the default locale
     * @param key the key
     * @param args the arguments of the text
     * @return the formatted text
     */
    public static String getFormattedMessage( Locale locale, String key, Object... args ) {
        String pattern = getLocalizedMessage( locale, key );
        // Without arguments the text is returned unformatted, so MessageFormat quoting such as ''
        // or braces is only processed when arguments are given.
        if( pattern == null || args == null || args.length == 0 ) {
            return pattern;
        }
        try {
            return new MessageFormat( pattern, locale != null ? locale : Locale.getDefault() ).format( args );
        } catch( IllegalArgumentException e ) {
            // A malformed pattern gives back the raw text instead of an exception.
            return pattern;
        }
    }

    /**
     * Checks whether a key has a text.
     *
     * @param key the key
     * @return true, if the bundle of the default locale holds the key
     */
    public static boolean hasMessage( String key ) {
        ResourceBundle bundle = getBundle( Locale.getDefault() );
        return bundle != null && key != null && bundle.containsKey( key );
    }
}
