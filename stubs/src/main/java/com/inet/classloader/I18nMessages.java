// Stand-in for the server platform's translation access: reads the keys of a message bundle that
// lies beside a class, in the default locale or a given one, and fills in the arguments.
package com.inet.classloader;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the translations of one message bundle.
 */
public class I18nMessages
{
    private final String   bundleName;

    private final Class<?> caller;

    /**
     * Creates the access to a bundle.
     *
     * @param bundleName the base name of the bundle
     * @param caller a class whose class loader finds the bundle
     */
    public I18nMessages( String bundleName, Class<?> caller )
    {
        this.bundleName = bundleName;
        this.caller = caller;
    }

    /**
     * Returns the translation of a key in the default locale.
     *
     * @param key the key
     * @param args the arguments for the placeholders {0}, {1}, ...
     * @return the text, or the key itself if the bundle does not hold it
     */
    public String getMsg( String key, Object... args )
    {
        return getMsg( Locale.getDefault(), key, args );
    }

    /**
     * Returns the translation of a key in the given locale.
     *
     * @param locale the locale
     * @param key the key
     * @param args the arguments for the placeholders {0}, {1}, ...
     * @return the text, or the key itself if the bundle does not hold it
     */
    public String getMsg( Locale locale, String key, Object... args )
    {
        String text;
        try
        {
            text = LoaderUtils.getBundle( bundleName, locale, caller ).getString( key );
        }
        catch( MissingResourceException e )
        {
            return key;
        }
        return args == null || args.length == 0 ? text : new MessageFormat( text, locale ).format( args );
    }
}
