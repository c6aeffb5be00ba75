package com.inet.classloader.translations;

import com.inet.plugin.ServerPluginManager;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Helpers for the files of the translations.
 */
class ResourceTools
{
    /**
     * Get the zip file with the additional translations of a plugin in the translation directory.
     *
     * @param pluginId the id of the plugin
     * @return the file, which may not exist
     */
    @Nonnull
    static File getResourceZip( @Nonnull String pluginId )
    {
        return new File( ServerPluginManager.getInstance().getTranslationsDir().getAbsolutePath(), pluginId + ".zip" );
    }

    /**
     * Get the language of the properties file of a bundle, for example "de_DE" for "a/b/Labels_de_DE.properties".
     *
     * @param entryName the path of the properties file
     * @return the language, empty for the root bundle
     */
    @Nonnull
    static String extractLocale( @Nonnull String entryName )
    {
        // Without a '/', lastIndexOf gives -1 and the whole name is used.
        String name = entryName.substring( entryName.lastIndexOf( '/' ) + 1 );
        if( name.endsWith( ".properties" ) )
        {
            name = name.substring( 0, name.length() - ".properties".length() );
        }
        // Everything after the first underscore is the language: "Labels_de_DE" gives "de_DE", and
        // "Labels" gives "".
        int idx = name.indexOf( '_' );
        return idx < 0 ? "" : name.substring( idx + 1 );
    }
}
