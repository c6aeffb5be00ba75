package com.inet.lib.i18n;

import com.inet.cache.MemoryStoreMap;
import com.inet.http.servlet.ClientLocale;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * An internal cache for maps of {@link DisplayableKey} keys to their display names.
 */
public class DisplayableMapCache
{

    /**
     * Entries are keyed by the argument tuple (modCount, key, locale), so a changed modification
     * counter or a different thread locale yields a new map rather than reusing a stale one.
     */
    private static final MemoryStoreMap<ArgumentsKey, Map> cache = new MemoryStoreMap<ArgumentsKey, Map>( 60, true );

    /**
     * Get the cached map of the keys to their display names for the current thread locale.
     *
     * @param values used DisplayableKeys
     * @param key a key that is part of the cache key
     * @param modCount a modification counter that is part of the cache key
     * @return the map of keys to display names
     */
    @Nonnull
    public static <K extends Comparable<K>> Map<K, String> getMap( DisplayableKey<K>[] values, Object key, int modCount )
    {
        // An empty input never touches the cache and returns the shared immutable empty map.
        if( values.length == 0 )
        {
            return Collections.emptyMap();
        }
        // Argument order here must match the order used by the collection overload if both are
        // meant to share cache entries for the same key.
        return buildMap( values, modCount, key, ClientLocale.getThreadLocale() );
    }

    @Nonnull
    private static Map buildMap( DisplayableKey[] displayableValues, @Nonnull Object... arguments )
    {
        // The varargs array becomes the cache key; equality is element-wise, so two calls with
        // equal modCount, key and locale hit the same entry.
        ArgumentsKey args = new ArgumentsKey( arguments );
        Map map = cache.get( args );
        // Two threads missing at the same time both build the map and the last put wins; the maps
        // are built from the same values, so either result serves.
        if( map == null )
        {
            map = new HashMap();
            for( DisplayableKey value : displayableValues )
            {
                // Duplicate keys among the values keep only the display name of the last one.
                map.put( value.getKey(), value.getDisplayName() );
            }
            cache.put( args, map );
        }
        // The cached map is returned directly, so a caller that modifies it changes what later
        // callers receive.
        return map;
    }

    /**
     * Get the cached map of the keys to their display names for the current thread locale.
     *
     * @param values used DisplayableKeys
     * @param key a key that is part of the cache key
     * @param modCount a modification counter that is part of the cache key
     * @return the map of keys to display names
     */
    @Nonnull
    public static <K extends Comparable<K>> Map getMap( Collection<? extends DisplayableKey<K>> values, Object key, int modCount )
    {
        // Same empty shortcut as the array overload; the cache is not consulted.
        if( values.size() == 0 )
        {
            return Collections.emptyMap();
        }
        return buildMapFromCollection( values, modCount, key, ClientLocale.getThreadLocale() );
    }

    @Nonnull
    private static <K extends Comparable<K>> Map buildMapFromCollection( Collection<? extends DisplayableKey<K>> displayableValues, @Nonnull Object... arguments )
    {
        ArgumentsKey args = new ArgumentsKey( arguments );
        Map map = cache.get( args );
        if( map == null )
        {
            map = new HashMap();
            for( DisplayableKey value : displayableValues )
            {
                map.put( value.getKey(), value.getDisplayName() );
            }
            cache.put( args, map );
        }
        return map;
    }

    static class ArgumentsKey
    {

        private final Object[] arguments;

        private final int hash;

        /**
         * Create a new arguments wrapper for hash code and equals.
         *
         * @param arguments the arguments used for the key
         */
        ArgumentsKey( @Nonnull Object[] arguments )
        {
            this.arguments = arguments;
            // The hash is computed once because the key is immutable once stored; the arguments
            // array must not be changed afterwards.
            this.hash = Arrays.hashCode( arguments );
        }

        @Override
        public int hashCode()
        {
            return hash;
        }

        @Override
        public boolean equals( Object o )
        {
            // The cast assumes only ArgumentsKey instances are compared, which holds for keys of
            // this cache.
            return Arrays.equals( arguments, ((ArgumentsKey)o).arguments );
        }

    }
}
