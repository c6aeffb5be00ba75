/*
 * Stand-in for the report engine's translations of a report: per locale the translated texts of
 * the report's labels, the name of a resource bundle and whether whole paragraphs are translated.
 */
package com.inet.report.translation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The translations of a report: per locale a map of label to translated text.
 */
public class Translations
{
    private final Map<Locale, Properties> translations = new LinkedHashMap<>();

    private String resourceBundleName = "";

    private boolean useParagraph;

    /**
     * Returns the locales for which the report has translations.
     * @return the locales
     */
    public List<Locale> getAvailableLocales()
    {
        return new ArrayList<>( translations.keySet() );
    }

    /**
     * Returns the translations for a locale.
     * @param locale the locale
     * @return the translated texts by label, or null if the report has none for the locale
     */
    public Properties getTranslation( Locale locale )
    {
        return translations.get( locale );
    }

    /**
     * Sets the translations for a locale.
     * @param locale the locale
     * @param translation the translated texts by label, null to remove the locale
     */
    public void setTranslation( Locale locale, Properties translation )
    {
        if( translation == null )
        {
            translations.remove( locale );
        }
        else
        {
            translations.put( locale, translation );
        }
    }

    /**
     * Returns the name of a resource bundle with further translations.
     * @return the name, empty if none
     */
    public String getResourceBundleName()
    {
        return resourceBundleName;
    }

    /**
     * Sets the name of a resource bundle with further translations.
     * @param resourceBundleName the name
     */
    public void setResourceBundleName( String resourceBundleName )
    {
        this.resourceBundleName = resourceBundleName == null ? "" : resourceBundleName;
    }

    /**
     * Whether whole paragraphs are the labels that are translated, instead of single text parts.
     * @return true for paragraphs
     */
    public boolean isUseParagraph()
    {
        return useParagraph;
    }

    /**
     * Sets whether whole paragraphs are the labels that are translated.
     * @param useParagraph true for paragraphs
     */
    public void setUseParagraph( boolean useParagraph )
    {
        this.useParagraph = useParagraph;
    }
}
