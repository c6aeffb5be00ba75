package com.inet.classloader.translations;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Identifies the translation of a resource bundle of a plugin into one language.
 */
public class BundleKey
{
    /** the id of the plugin */
    @Nonnull
    public final String pluginId;

    /** the name of the bundle, for example "com.inet.example.i18n.Labels" */
    @Nonnull
    public final String bundleName;

    /** the language, for example "de" or "de_DE", empty for the root bundle */
    @Nonnull
    public final String language;

    /**
     * @param pluginId the id of the plugin
     * @param bundleName the name of the bundle
     * @param language the language, empty for the root bundle
     */
    public BundleKey( @Nonnull String pluginId, @Nonnull String bundleName, @Nonnull String language )
    {
        this.pluginId = pluginId;
        this.bundleName = bundleName;
        this.language = language;
    }

    /**
     * @return the resource path of the properties file of this translation
     */
    @Nonnull
    public String getResourceFilename()
    {
        // "com.inet.example.i18n.Labels" with "de" gives
        // "com/inet/example/i18n/Labels_de.properties". With an empty language it gives
        // "com/inet/example/i18n/Labels.properties".
        return bundleName.replace( '.', '/' ) + (language.isEmpty() ? "" : "_" + language) + ".properties";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return Objects.hash( pluginId, bundleName, language );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        // Comparing classes instead of using instanceof keeps a BundleKey from equaling a
        // TranslationKey with the same three fields. This keeps equals symmetric.
        if( obj == null || obj.getClass() != getClass() )
        {
            return false;
        }
        BundleKey other = (BundleKey)obj;
        return pluginId.equals( other.pluginId ) && bundleName.equals( other.bundleName ) && language.equals( other.language );
    }
}
