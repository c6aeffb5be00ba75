package com.inet.usersandgroups.api.user;

import com.inet.error.ErrorCode;
import com.inet.id.GUID;
import com.inet.search.AbstractSearchDataCache;
import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchTag;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.index.IndexSearchEngine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps a prefix-search index of the auth group names that user accounts carry, shared as one
 * instance.
 */
public class AuthGroupManager
{

    /**
     * The single tag names are indexed under. The cache entries and the change notifications use
     * the same key.
     */
    private static final String KEY = "names";

    private static AuthGroupManager instance;

    /**
     * All field values that can be searched
     */
    private final IndexSearchEngine<String> searchEngine =
        new IndexSearchEngine<>( "authgroupname", null, true, String.class );

    private final AuthGroupNameDataCache dataCache;

    /**
     * Creates the full text search manager
     * 
     * @throws IOException
     */
    private AuthGroupManager() throws IOException
    {
        searchEngine.addTag( new SearchTag( KEY, 0 ) );
        dataCache = new AuthGroupNameDataCache();
        searchEngine.setData( dataCache );
    }

    /**
     * Get the instance of the full text search manager
     * 
     * @return the instance
     */
    public static AuthGroupManager getInstance()
    {
        // Created lazily on first use. An IOException from the constructor is handed to
        // ErrorCode.throwAny.
        if( instance == null )
        {
            synchronized( AuthGroupManager.class )
            {
                if( instance == null )
                {
                    try
                    {
                        instance = new AuthGroupManager();
                    }
                    catch( IOException e )
                    {
                        ErrorCode.throwAny( e );
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Create list of values for a specific search term in any tag.
     * 
     * @param searchTerm The search term.
     * @return List of values sorted case-insensitively.
     */
    @Nonnull
    public List<String> createDisplayValuesIterator( String searchTerm )
    {
        // Prefix match on names. The result set holds no duplicates and is sorted ignoring case,
        // e.g. "admin", "Beta", "cat".
        SearchCommand cmd = new SearchCommand( KEY, SearchCondition.SearchTermOperator.StartsWith, searchTerm );
        Set<String> set = searchEngine.simpleSearch( cmd );
        List<String> list = new ArrayList<>( set );
        Collections.sort( list, String.CASE_INSENSITIVE_ORDER );
        return list;
    }

    /**
     * Get the search engine that manages the field values.<br>
     * The result of searches depends on it.
     * 
     * @return the search engine
     */
    public IndexSearchEngine<String> getSearchEngine()
    {
        return searchEngine;
    }

    /**
     * Sync the {@link #searchEngine} with the <code>newNames</code>.
     * 
     * @param oldNames all auth group names till now
     * @param newNames all auth group names now
     */
    void updateAuthGroupNames( @Nonnull Set<String> oldNames, @Nonnull Set<String> newNames )
    {
        // Names are matched by their lower-case form. If a set holds two names differing only in
        // case, the one iterated last takes the slot.
        HashMap<String, String> oldMap = new HashMap<>();
        for( String oldName : oldNames )
        {
            oldMap.put( oldName.toLowerCase(), oldName );
        }

        HashMap<String, String> newMap = new HashMap<>();
        for( String newName : newNames )
        {
            newMap.put( newName.toLowerCase(), newName );
        }

        for( Map.Entry<String, String> entry : oldMap.entrySet() )
        {
            String key = entry.getKey();
            String oldName = entry.getValue();

            if( newMap.containsKey( key ) )
            {
                // Same lower-case key but the exact spelling is gone means only the case changed.
                // The entry is re-indexed under the new spelling.
                if( !newNames.contains( entry.getValue() ) )
                {
                    dataCache.notifyEntryRemoved( oldName );
                    dataCache.notifyEntryAdded( newMap.get( key ) );
                }
            }
            else if( !isAuthGroupNameUsed( oldName ) )
            {
                dataCache.notifyEntryRemoved( oldName );
            }
        }
        for( Map.Entry<String, String> entry : newMap.entrySet() )
        {
            String key = entry.getKey();
            String name = entry.getValue();

            if( !oldMap.containsKey( key ) )
            {
                // A new name is indexed only if the user search engine already finds an account
                // with it.
                if( isAuthGroupNameUsed( name ) )
                {
                    dataCache.notifyEntryAdded( name );
                }
            }
        }
    }

    /**
     * Updates the index of auth group names after the auth groups of a user account changed: names that no account
     * carries any more are removed, names that came up are added.
     *
     * @param oldNames the auth group names of the account before the change
     * @param newNames the auth group names of the account after the change
     */
    void updateAuthGroupCache( @Nonnull Set<String> oldNames, @Nonnull Set<String> newNames )
    {
        updateAuthGroupNames( oldNames, newNames );
    }

    /**
     * Clear the search data for authentication group names with the set of values that has been removed.
     * 
     * @param oldNames the set of name that has been removed
     */
    public void clearUserAuthGroupNames( @Nonnull Set<String> oldNames )
    {
        // With an empty new set, every old name is removed unless some account still uses it.
        updateAuthGroupNames( oldNames, Collections.emptySet() );
    }

    /**
     * Check if the value collection of fullTextSearch engine contains this single value.
     * 
     * @param name the value to test
     * @return true, if there is already a user with this value
     */
    private boolean isAuthGroupNameUsed( String name )
    {
        // Exact match on the user index's "authgroupname" tag; true if at least one account
        // matches.
        UserManager instance = UserManager.getRecoveryEnabledInstance();
        return !instance.getSearchEngine()
                        .search( new SearchCommand( "authgroupname",
                                                    SearchCondition.SearchTermOperator.Equals,
                                                    name ) )
                        .getEntries()
                        .isEmpty();
    }

    /**
     * DataCache for the IndexSearchEngine for the search for auth groups.
     *
     */
    private static class AuthGroupNameDataCache extends AbstractSearchDataCache
    {

        /**
         * Creates the cache entry for a single auth group name.
         * 
         * @param authlevel the auth group name
         * @return the cache entry
         */
        @Nullable
        public Map<String, Object> createCacheEntry( @Nonnull String authlevel )
        {
            return Collections.singletonMap( KEY, authlevel );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Iterator<String> iterator()
        {
            // Full rebuild from all accounts iterated under ROLES_KEY. The HashSet collapses names
            // shared by several accounts, and the order is unspecified.
            UserManager instance = UserManager.getRecoveryEnabledInstance();
            Iterator<GUID> it = instance.getIteratorOverUserAccountIDs( BaseUserManager.ROLES_KEY );
            Set<String> authlevelSet = new HashSet<>();
            while( it.hasNext() )
            {
                Set<String> names = instance.getAuthGroupsForUser( it.next() );
                authlevelSet.addAll( names );
            }
            return authlevelSet.iterator();
        }

        void notifyEntryAdded( String authlevel )
        {
            SearchDataCacheChangeListener[] listener = getListeners();
            for( SearchDataCacheChangeListener l : listener )
            {
                // Listeners get the same one-key map that createCacheEntry builds.
                l.entryAdded( authlevel, Collections.singletonMap( KEY, authlevel ) );
            }
        }

        void notifyEntryRemoved( String authlevel )
        {
            SearchDataCacheChangeListener[] listener = getListeners();
            for( SearchDataCacheChangeListener l : listener )
            {
                l.entryRemoved( authlevel, Collections.singletonMap( KEY, authlevel ) );
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nullable
        public Map getCacheEntry( @Nonnull Object authlevel )
        {
            // The key must be a String; any other type fails the cast.
            return createCacheEntry( (String)authlevel );
        }
    }

}
