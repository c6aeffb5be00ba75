/*
 * Builds and serves a full-text search index over the translation keys of loaded plugins, so
 * labels can be found by text, plugin, bundle, language or key. One MemoryStoreMap holds the index
 * itself and every derived value: bundle properties, per-bundle language sets, and per-locale
 * plugin and language display maps. getInstance builds the index lazily; TranslationDataCache
 * enumerates every key/language pair and loads each label on demand. clearInstance, removeKeys and
 * invalidateLanguages drop cached values so the next access rebuilds them.
 */
package com.inet.classloader.translations;

import static com.inet.classloader.translations.ResourceManager.log;

import com.inet.cache.MemoryStoreMap;
import com.inet.classloader.LoaderUtils;
import com.inet.error.ErrorCode;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.util.LocaleUtils;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.search.AbstractSearchDataCache;
import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.SuggestedValue;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.TextSearchCommandBuilder;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.tokenizers.TextSearchTokenizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;

/**
 * Key based index.
 *
 */
public class TranslationSearchIndex {

    /**
     * These five names serve both as search tag names and as the keys of the maps built by
     * buildEntry, so the two must stay identical.
     */
    private static final String LABEL = "label";

    private static final String PLUGIN = "plugin";

    private static final String BUNDLE = "bundle";

    private static final String LANGUAGE = "language";

    private static final String KEY = "key";

    /**
     * One shared cache for values of different types, told apart only by key: the Class object for
     * the index, "plugin|bundle|language" for Properties, and "Languages|…", "PluginMap|…",
     * "LanguageMap|…" prefixes for the rest.
     */
    private static final MemoryStoreMap<Object, Object> cache = new MemoryStoreMap<>( 15 * 60, true );

    private final IndexSearchEngine<TranslationKey> searchEngine;

    @Nonnull
    private final TranslationDataCache dataCache;

    public static TranslationSearchIndex getInstance() {
        // Double-checked lookup: the unsynchronized read serves the common case, and the second
        // read under the class lock keeps two threads from both building an index.
        TranslationSearchIndex index = (TranslationSearchIndex)cache.get( TranslationSearchIndex.class );
        if( index == null ) {
            synchronized( TranslationSearchIndex.class ) {
                index = (TranslationSearchIndex)cache.get( TranslationSearchIndex.class );
                if( index == null ) {
                    cache.put( TranslationSearchIndex.class, index = new TranslationSearchIndex() );
                }
            }
        }
        return index;
    }

    private TranslationSearchIndex() {
        log.debug( "Create Label Index" );
        // Creating the engine and loading data happen in the constructor, so the first getInstance
        // call pays for reading every loaded bundle.
        searchEngine = new IndexSearchEngine<>( null, null, false, TranslationKey.class, false );
        dataCache = new TranslationDataCache();
        try {
            // LABEL and KEY get weights 100 and 50; PluginSearchTag and LanguageSearchTag supply
            // their own settings through their constructors.
            searchEngine.addTag( new SearchTag( LABEL, new LabelSearchTag(), 100, ( () -> LABEL ) ) );
            searchEngine.addTag( new PluginSearchTag() );
            searchEngine.addTag( new SearchTag( BUNDLE, 0, ( () -> BUNDLE ) ) );
            searchEngine.addTag( new LanguageSearchTag() );
            searchEngine.addTag( new SearchTag( KEY, 50, ( () -> KEY ) ) );
            // The engine pulls its data through dataCache's iterator and getCacheEntry.
            searchEngine.setData( dataCache, 4 );
            log.debug( "Label Index finish" );
        } catch( IOException e ) {
            // The checked IOException is rethrown through ErrorCode, so getInstance declares no
            // checked exception.
            ErrorCode.throwAny( e );
        }
    }

    /**
     * Find suggested Values for tag elements.
     *
     * @param phrase the search phrase to proposed.
     * @return suggested Values or empty list, never null
     */
    @Nonnull
    public List<SuggestedValue> getSuggestedTags( String phrase ) {
        return searchEngine.getSuggestedValues( phrase, null );
    }

    /**
     * Search in the index.
     *
     * @param searchPhrase phrase to search
     * @return results
     */
    @Nonnull
    public Set<TranslationKey> search( String searchPhrase ) {
        SearchCommand command = new TextSearchCommandBuilder( searchEngine, searchPhrase ).build();
        return searchEngine.simpleSearch( command );
    }

    @Nonnull
    TranslationDataCache getDataCache() {
        return dataCache;
    }

    static void clearInstance() {
        // The next getInstance call then builds a fresh index from the current bundles.
        cache.remove( TranslationSearchIndex.class );
    }

    /**
     * Removes the cached Properties of each key's bundle and language, so loadEntry rereads the
     * file. Several keys from one bundle just repeat the same removal.
     */
    static void removeKeys( @Nonnull Map<TranslationKey, String> map ) {
        for( TranslationKey key : map.keySet() ) {
            cache.remove( bundleCacheKey( key ) );
        }
    }

    static void invalidateLanguages( String pluginId, String storageKey ) {
        String surveyCacheKey = languagesCacheKey( pluginId, storageKey );
        cache.remove( surveyCacheKey );
    }

    @Nonnull
    private static String languagesCacheKey( String pluginId, String storageKey ) {
        return "Languages|" + pluginId + "|" + storageKey;
    }

    /**
     * Get the available languages of the given bundle for the given plugin.
     *
     * @param pluginId the plugin id
     * @param storageKey the bundle name
     * @return all available languages for the given plugin
     */
    @Nonnull
    @SuppressFBWarnings( value = "URLCONNECTION_SSRF_FD", justification = "Required language resources are read from the given plugin only. It is checked, that the plugin is actually available" )
    static Set<String> getAvailableLanguages( String pluginId, String storageKey ) {
        String surveyCacheKey = languagesCacheKey( pluginId, storageKey );
        // The lookup is unsynchronized, so two threads that miss at once both scan the archives
        // and the later put wins.
        Set<String> result = (Set<String>)cache.get( surveyCacheKey );
        if( result == null ) {
            result = new HashSet<>();
            // Turns a bundle name into a path prefix inside the archive, e.g. "a.b.msg" becomes
            // "a/b/msg".
            String resourcePrefix = storageKey.replace( ".", "/" );

            ServerPlugin plugin = null;
            ServerPluginDescription description = ServerPluginManager.getInstance().getPluginDescription( pluginId );
            if( description != null ) {
                plugin = description.getServerPlugin();
            }
            if( plugin != null ) {
                Class<?> clazz = plugin.getClass();
                // Opens the code source location of the plugin class as a stream and reads it as a
                // zip archive. A failure is logged and the scan continues with the resource zip.
                try (InputStream in = clazz.getProtectionDomain().getCodeSource().getLocation().openStream()) {
                    collectLanguages( result, in, resourcePrefix );
                } catch( Exception e ) {
                    log.debug( "AvaialableLanguage for: " + pluginId );
                    log.error( e );
                }

                // Languages from the plugin's resource zip are added to the same set, so the
                // result is the union of both archives.
                File resourceZip = ResourceTools.getResourceZip( pluginId );
                if( resourceZip.isFile() ) {
                    try (InputStream in = new FileInputStream( resourceZip )) {
                        collectLanguages( result, in, resourcePrefix );
                    } catch( Exception e ) {
                        log.error( e );
                    }
                }
            } else {
                log.warn( "Ignore not loaded plugin: " + pluginId + " with bundle " + storageKey );
            }
            // The set is cached even when empty or when a read failed, so it is not retried until
            // invalidateLanguages or cache expiry removes it.
            cache.put( surveyCacheKey, result );
        }
        return result;
    }

    private static void collectLanguages( Set<String> result, InputStream in, String resourcePrefix ) throws IOException {
        // The ZipInputStream is not closed here; the caller's try-with-resources closes the
        // underlying stream.
        ZipInputStream inStream = new ZipInputStream( in );
        ZipEntry entry;
        while( ( entry = inStream.getNextEntry() ) != null ) {
            String name = entry.getName();
            // The match is a plain prefix and suffix test on entry names;
            // ResourceTools.extractLocale derives the language from each matching name.
            if( name.startsWith( resourcePrefix ) && name.endsWith( ".properties" ) ) {
                String locale = ResourceTools.extractLocale( name );
                result.add( locale );
            }
        }
    }

    /**
     * Cache key for a key based entry.
     *
     * @param key the cached object
     * @return the key
     */
    static String bundleCacheKey( BundleKey key ) {
        // With pluginId "p", bundleName "b" and language "de", the key is "p|b|de", so all
        // TranslationKeys of one bundle file share one cached Properties.
        return key.pluginId + "|" + key.bundleName + "|" + key.language;
    }

    static class TranslationDataCache extends AbstractSearchDataCache {

        /**
         * Loads the whole properties file for the key's bundle and language once, then answers
         * every key of that file from the cache.
         */
        public Map<String, Object> loadEntry( TranslationKey key ) {
            String bundKey = bundleCacheKey( key );
            Properties properties = (Properties)cache.get( bundKey );
            if( properties == null ) {
                properties = new Properties();
                ServerPluginManager pluginManager = ServerPluginManager.getInstance();
                // Any failure, including a null description or a missing resource, is logged and
                // leaves an empty Properties, which is cached, so the label becomes null.
                try (InputStream in = pluginManager.getPluginDescription( key.pluginId ).getClassLoader().getResource( key.getResourceFilename() ).openStream()) {
                    properties.load( in );
                } catch( Exception e ) {
                    log.error( e );
                }
                cache.put( bundKey, properties );
            }
            return buildEntry( key, properties.get( key.key ) );
        }

        /**
         * Builds a fresh map per call, so listeners and the engine never share one map instance.
         */
        private Map<String, Object> buildEntry( TranslationKey key, Object label ) {
            Map<String, Object> values = new HashMap<>();
            values.put( LABEL, label );
            values.put( PLUGIN, key.pluginId );
            values.put( BUNDLE, key.bundleName );
            values.put( LANGUAGE, key.language );
            values.put( KEY, key.key );
            return values;
        }

        @Override
        public Iterator<TranslationKey> iterator() {
            // Builds the full key list eagerly: key names come from the root-locale bundle and are
            // crossed with every available language, so 3 keys and 2 languages give 6
            // TranslationKeys.
            List<TranslationKey> keys = new ArrayList<>();
            Locale locale = Locale.ROOT;
            ServerPluginManager pluginManager = ServerPluginManager.getInstance();
            for( Map.Entry<String, Set<String>> entry : LoaderUtils.getLoadedBundles().entrySet() ) {
                String pluginID = entry.getKey();
                ServerPluginDescription pluginDescription = pluginManager.getPluginDescription( pluginID );
                // The description lookup can return null for a bundle recorded for a plugin that
                // is no longer loaded.
                if( pluginDescription == null ) {
                    // plugin is not available, skip it.
                    log.warn( "Ignore not loaded plugin: " + pluginID + " with bundles " + entry );
                    continue;
                }
                ClassLoader classLoader = pluginDescription.getClassLoader();
                for( String bundle : entry.getValue() ) {
                    try {
                        ResourceBundle resourceBundle = LoaderUtils.getBundle( bundle, locale, classLoader );
                        Set<String> languages = getAvailableLanguages( pluginID, bundle );
                        Enumeration<String> keysEnumeration = resourceBundle.getKeys();
                        while( keysEnumeration.hasMoreElements() ) {
                            String key = keysEnumeration.nextElement();
                            // create a different entry for each translation
                            for( String languageId : languages ) {
                                keys.add( new TranslationKey( pluginID, bundle, languageId, key ) );
                            }
                        }
                    } catch( MissingResourceException e ) {
                        log.error( e );
                    }
                }
            }
            return keys.iterator();
        }

        /**
         * Notify the listeners that the label of the given key was added, removed or changed.
         *
         * @param key the changed key
         * @param oldLabel the previous label
         * @param newLabel the new label
         */
        void fireChange( TranslationKey key, String oldLabel, String newLabel ) {
            Map<String, Object> oldValues = buildEntry( key, oldLabel );
            Map<String, Object> newValues = buildEntry( key, newLabel );
            for( SearchDataCacheChangeListener listener : getListeners() ) {
                // An empty old label counts as an addition and an empty new label as a removal.
                // When both are empty the first test wins and entryAdded is sent.
                if( StringFunctions.isEmpty( oldLabel ) ) {
                    listener.entryAdded( key, newValues );
                } else if( StringFunctions.isEmpty( newLabel ) ) {
                    listener.entryRemoved( key, oldValues );
                } else {
                    listener.entryChanged( key, oldValues, newValues );
                }
            }
        }

        @Override
        public Map getCacheEntry( Object key ) {
            // The cast fails with ClassCastException for any key that is not a TranslationKey.
            return loadEntry( (TranslationKey)key );
        }
    }

    private static class PluginSearchTag extends SearchTag {

        public PluginSearchTag() {
            super( PLUGIN, SearchDataType.StringMap, false, TextSearchTokenizer.DEFAULT, 0, () -> PLUGIN, true );
        }

        @Override
        public Map<? extends Comparable<?>, String> getMapData() {
            // The map is cached per client locale, because display names depend on the locale of
            // the current thread.
            Locale locale = ClientLocale.getThreadLocale();
            String cacheKey = "PluginMap|" + locale;
            @SuppressWarnings("unchecked")
            Map<Comparable<?>, String> values = (Map<Comparable<?>, String>)cache.get( cacheKey );
            if( values == null ) {
                values = new HashMap<>();
                for( String pluginId : ServerPluginManager.getInstance().getLoadedPlugins() ) {
                    ServerPluginDescription pluginDescription = ServerPluginManager.getInstance().getPluginDescription( pluginId );
                    // Only plugins with a description are listed; the map goes from plugin id to
                    // display name.
                    if( pluginDescription != null ) {
                        values.put( pluginId, pluginDescription.getDisplayName( "id", locale ) );
                    }
                }
                cache.put( cacheKey, values );
            }
            return values;
        }
    }

    private static class LanguageSearchTag extends SearchTag {

        public LanguageSearchTag() {
            super( LANGUAGE, SearchDataType.StringMap, false, TextSearchTokenizer.DEFAULT, 0, () -> LANGUAGE, true );
        }

        @Override
        public Map<? extends Comparable<?>, String> getMapData() {
            Locale locale = ClientLocale.getThreadLocale();
            String cacheKey = "LanguageMap|" + locale;
            @SuppressWarnings("unchecked")
            Map<Comparable<?>, String> values = (Map<Comparable<?>, String>)cache.get( cacheKey );
            if( values == null ) {
                values = new HashMap<>();
                // Collects languages across all loaded bundles of all plugins, so the map lists
                // every language any bundle offers.
                for( Map.Entry<String, Set<String>> entry : LoaderUtils.getLoadedBundles().entrySet() ) {
                    String pluginID = entry.getKey();
                    for( String bundle : entry.getValue() ) {
                        Set<String> languages = getAvailableLanguages( pluginID, bundle );
                        for( String languageId : languages ) {
                            // A language appears in many bundles, so only its first occurrence is
                            // turned into a display name.
                            if( !values.containsKey( languageId ) ) {
                                Locale languageLocale = LocaleUtils.valueOf( languageId );
                                values.put( languageId, languageLocale.getDisplayName( locale ) );
                            }
                        }
                    }
                }
                cache.put( cacheKey, values );
            }
            return values;
        }
    }

}
