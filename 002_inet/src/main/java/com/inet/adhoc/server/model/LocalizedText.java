package com.inet.adhoc.server.model;

import com.inet.report.translation.Translations;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * A map with translations for all languages.
 */
public class LocalizedText implements Serializable
{
    public static final Pattern REPORT_PATTERN = Pattern.compile( "Report(\\d+)", Pattern.CASE_INSENSITIVE );

    /**
     * An empty locale serves as the key for the fallback value.
     */
    public static final Locale DEFAULT_LOCALE = new Locale( "" );

    private Map<Locale, String> localizedValues;

    /**
     * Create a new instance.
     * 
     * @param defaultValue the default value.
     * @param translations the translations.
     */
    public LocalizedText( String defaultValue, Translations translations )
    {
        localizedValues = buildValues( defaultValue, translations, null );
    }

    /**
     * Create a new instance.
     * 
     * @param defaultValue the default value.
     * @param translations the translations.
     * @param pattern the pattern of default values that are not stored as fallback.
     */
    public LocalizedText( String defaultValue, Translations translations, Pattern pattern )
    {
        localizedValues = buildValues( defaultValue, translations, pattern );
    }

    /**
     * Build the map of the translated values for all available locales.
     * 
     * @param translations the translations.
     * @param defaultValue the default value.
     * @return the map with the values.
     */
    private Map<Locale, String> buildValues( String defaultValue, Translations translations, Pattern pattern )
    {
        Map<Locale, String> localizedValues = new HashMap<Locale, String>();

        // The translations argument must not be null, because it is read before any other check.
        List<Locale> availableLocales = translations.getAvailableLocales();
        // A null or empty default, or a null locale list, leaves the map null, and translate then
        // returns its argument unchanged.
        if( availableLocales == null || defaultValue == null
            || ( defaultValue != null && defaultValue.length() == 0 ) )
        {
            return null;
        }
        // a default value that matches the pattern is not stored as fallback
        if( pattern == null || !pattern.matcher( defaultValue ).matches() )
        {
            localizedValues.put( DEFAULT_LOCALE, defaultValue );
        }
        for( Locale loc : availableLocales )
        {
            Properties resource = translations.getTranslation( loc );
            String translatedValue = resource.getProperty( defaultValue );
            if( translatedValue != null )
            {
                localizedValues.put( loc, translatedValue );
            }
        }
        // An empty map is turned into null so that translate takes its pass-through path.
        return localizedValues.size() > 0 ? localizedValues : null;
    }

    /**
     * get the matching translation for a locale.
     * 
     * @param locale the language locale.
     * @param defaultValue the default value.
     * @return the translation for the language.
     */

    public String translate( Locale locale, String defaultValue )
    {
        if( localizedValues == null )
        {
            return defaultValue;
        }
        if( locale != null )
        {
            // Matching uses only the language. With de_DE and de_AT both present, the one returned
            // depends on hash order.
            String lang = locale.getLanguage().toLowerCase();
            for( Entry<Locale, String> localizedValue : localizedValues.entrySet() )
            {
                if( lang.equals( localizedValue.getKey().getLanguage() ) )
                {
                    return localizedValue.getValue();
                }
            }
        }
        return localizedValues.containsKey( DEFAULT_LOCALE ) ? localizedValues.get( DEFAULT_LOCALE ) : defaultValue;
    }

}
