package com.inet.designer.i18n;

import java.util.ResourceBundle;

/**
 * This class is to translate tags into real text, like defined in a secondary resource bundle.
 */
public class LabelTranslator {

    /**
     * A separate bundle from Messages, loaded once at class initialization.
     */
    private static final java.util.ResourceBundle bundle = java.util.ResourceBundle
        .getBundle( "com.inet.designer.i18n.label.i18n.Labels" );

    /**
     * This method returns an localized String which is associated with the given Key. If the Key is not available
     * in the ResourceBundle, the Key is returned. E.g. the Key 'Ok' is returned as "$Ok$".
     * 
     * @param key Key that need to be translated.
     * @return A translated String for the key.
     */
    public static String getLabel( String key ) {
        try {
            // Unlike Messages.getMessage, the text is not run through MessageFormat, so doubled
            // quotes stay as they are.
            return bundle.getString( key );
        } catch( Throwable ex ) {
            return '$' + key + '$';
        }
    }

}
