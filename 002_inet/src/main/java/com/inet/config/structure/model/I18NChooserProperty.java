package com.inet.config.structure.model;

import com.inet.classloader.I18nMessages;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.util.StringFunctions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * LanguageChooser property for selecting a language
 */
public class I18NChooserProperty extends SelectConfigProperty
{
    /**
     * The key used to indicate the default language.
     */
    public static final String DEFAULT_LANGUAGE_KEY = "default";

    /**
     * The definition for the default language.
     */
    public static final String DEFAULT_LANGUAGE = "en";

    private static I18nMessages messages = new I18nMessages( "com.inet.config.structure.core.i18n.ConfigStructure",
                                                             I18NChooserProperty.class );

    /**
     * @param sortid position in category
     * @param name internal name
     * @param label visible text
     */
    public I18NChooserProperty( int sortid,
                                String name,
                                String label)
    {
        // Options are built once at construction, using the thread's client locale at that moment
        // for the display names.
        super( sortid, name, LANGUAGE_CHOOSER, label, "", "", getSelectOption() );
    }

    /**
     * Lists the languages of all available locales, the default language is listed under the default key.
     * 
     * @return the language options
     */
    public static List<LocalizedKey> getSelectOption()
    {
        // Many locales share one language, for example several "en" locales; the set keeps one
        // entry each only if LocalizedKey defines equality by its content. The returned order is
        // not defined.
        Set<LocalizedKey> set = new HashSet<>();
        for( Locale locale : Locale.getAvailableLocales() )
        {
            String language = locale.getLanguage();
            if( !StringFunctions.isEmpty( language ) )
            {
                String displayLanguage = locale.getDisplayLanguage( ClientLocale.getThreadLocale() );
                // English is listed under the key "default" with a message-wrapped display name,
                // so no entry with key "en" is produced.
                if( DEFAULT_LANGUAGE.equalsIgnoreCase( language ) )
                {
                    displayLanguage = messages.getMsg( "i18nchooser.language.default", displayLanguage );
                    language = DEFAULT_LANGUAGE_KEY;
                }
                set.add( new LocalizedKey( language, displayLanguage ) );
            }
        }
        return new ArrayList<>( set );
    }

    /**
     * Find the display name for the language key.
     * 
     * @param languageKey the language key
     * @return display name or null
     */
    public static String getDisplayLanguage( String languageKey )
    {
        for( Locale locale : Locale.getAvailableLocales() )
        {
            String language = locale.getLanguage();
            if( !StringFunctions.isEmpty( language ) )
            {
                String displayLanguage = locale.getDisplayLanguage( ClientLocale.getThreadLocale() );
                // "en" maps to the default key only when "default" is being looked up, so
                // getDisplayLanguage("en") still finds English by its plain code.
                if( DEFAULT_LANGUAGE.equalsIgnoreCase( language ) && languageKey.equalsIgnoreCase( DEFAULT_LANGUAGE_KEY ) )
                {
                    displayLanguage = messages.getMsg( "i18nchooser.language.default", displayLanguage );
                    language = DEFAULT_LANGUAGE_KEY;
                }
                if( language.equalsIgnoreCase( languageKey ) )
                {
                    return displayLanguage;
                }
            }
        }
        // Unknown keys return null; a null languageKey throws NullPointerException.
        return null;
    }
}
