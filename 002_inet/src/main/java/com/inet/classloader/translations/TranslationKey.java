package com.inet.classloader.translations;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Identifies the translation of one key of a resource bundle of a plugin into one language.
 */
public class TranslationKey extends BundleKey
{
    /** the key in the bundle */
    @Nonnull
    public final String key;

    /**
     * @param pluginId the id of the plugin
     * @param bundleName the name of the bundle
     * @param language the language, empty for the root bundle
     * @param key the key in the bundle
     */
    public TranslationKey( @Nonnull String pluginId, @Nonnull String bundleName, @Nonnull String language, @Nonnull String key )
    {
        super( pluginId, bundleName, language );
        this.key = key;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return Objects.hash( super.hashCode(), key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        // super.equals has already checked that both objects have the same class, so the cast can
        // not fail.
        return super.equals( obj ) && key.equals( ((TranslationKey)obj).key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // An empty language leaves two bars in a row, for example "p|b||key".
        return pluginId + '|' + bundleName + '|' + language + '|' + key;
    }
}
