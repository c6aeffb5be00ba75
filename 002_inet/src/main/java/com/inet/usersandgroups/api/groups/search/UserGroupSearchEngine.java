package com.inet.usersandgroups.api.groups.search;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.search.DisplayNameCustomizer;
import com.inet.search.ResultLineFactory;
import com.inet.search.SearchResult;
import com.inet.search.SearchResultEntry;
import com.inet.search.SearchTag;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.SearchID;
import com.inet.search.command.TextSearchCommandBuilder;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.index.SearchResultEntryAdjuster;
import com.inet.search.resultlinefactory.DefaultResultLineFactory;
import com.inet.search.veto.SearchIndexVeto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains the search engine and helper functions. This class is internal, but
 * provides a factory method for extensions.
 * 
 */
@InternalApi
public class UserGroupSearchEngine
{
    /**
     * Default priority of fields.
     */
    public static final int DEFAULT_FIELD_PRIORITY = 100;

    private IndexSearchEngine<GUID> searchEngine;

    private UserGroupSearchDataCache dataCache;

    @Nonnull
    private final ResultLineFactory resultLineFactory;

    @Nonnull
    private final DisplayNameCustomizer displayNameCustomizer;

    private SearchIndexVeto indexVeto;

    /**
     * @param useOriginalInRecoveryMode true, if the recovery mode for a search
     *            index should return the original index. false returns an empty
     *            search engine that only logs calls to an empty search engine
     */
    public UserGroupSearchEngine( boolean useOriginalInRecoveryMode )
    {
        // createSearchEngine is overridable and is called from the constructor, before the final
        // fields below are set.
        searchEngine = createSearchEngine( useOriginalInRecoveryMode );
        resultLineFactory = new DefaultResultLineFactory();
        displayNameCustomizer = new UserGroupDisplayNameCustomizer();
    }

    /**
     * Set for an extension a veto to react to some Status event in the search
     * index.
     * 
     * @param searchIndexVeto to check and react to status events
     */
    public void setSearchIndexVeto( @Nullable SearchIndexVeto searchIndexVeto )
    {
        this.indexVeto = searchIndexVeto;
    }

    /**
     * Creates the search engine that can be used to query the index.
     * 
     * @param useOriginalInRecoveryMode true, if the recovery mode for a search
     *            index should return the original index. false returns an empty
     *            search engine that only logs calls to an empty search engine
     * @return new created search engine
     */
    protected IndexSearchEngine<GUID> createSearchEngine( boolean useOriginalInRecoveryMode )
    {
        // The reindex key from createReindexKey is read during construction, so an override must
        // not depend on subclass fields set later.
        return new IndexSearchEngine<>( "usergroupsearch", createReindexKey(), useOriginalInRecoveryMode, GUID.class );
    }

    /**
     * Creates a key that is passed to the index search engine as reindex key.
     * 
     * @return if null no key is used
     */
    protected String createReindexKey()
    {
        return null;
    }

    /**
     * Initializes this search engine with details from the search data cache.
     * 
     * @param cache information about all user or groups that the search engine
     *            should contain
     * @throws IOException when something is not working
     */
    public void init( UserGroupSearchDataCache cache ) throws IOException
    {
        // The cache may be set only once; a second call fails even if the first one threw during
        // indexing, because dataCache is assigned before the index is filled.
        if( cache == null )
            throw new IllegalArgumentException( "search data cache must not be null" );

        if( dataCache != null )
            throw new IllegalStateException( "search data cache is already set" );

        try
        {
            dataCache = cache;

            // add search tags
            for( final SearchTag tag : cache.getSearchTags() )
                searchEngine.addTag( tag );

            // set primary tag
            searchEngine.setPrimaryTag( searchEngine.getTag( "groupname" ) );

            // The veto is told about start, finish or failure of the index load; without a veto
            // the load runs unobserved.
            if( this.indexVeto != null )
            {
                this.indexVeto.setStatusToStartingInitOfIndex( searchEngine );
            }
            // we provide the already loaded internal data
            searchEngine.setData( cache );
            if( this.indexVeto != null )
            {
                this.indexVeto.setStatusToFinishedInitOfIndex();
            }
        }
        catch( IOException e )
        {
            if( this.indexVeto != null )
            {
                this.indexVeto.setStatusToFailedInitOfIndex();
            }
            // The IOException is rethrown after the veto is notified, so callers still see the
            // failure.
            throw e;
        }
    }

    /**
     * @return the {@link com.inet.search.index.IndexSearchEngine index search
     *         engine}
     */
    public IndexSearchEngine<GUID> getSearchEngine()
    {
        return searchEngine;
    }

    /**
     * @param key key of a search tag
     * @return true, if the underlying index contains the tag with the passed
     *         key, false otherwise
     */
    public boolean hasTag( String key )
    {
        return searchEngine.getTag( key ) != null;
    }

    /**
     * Searches the index by including predefined search expressions.
     * 
     * @param searchPhrase entered by user
     * @param additionalExpressions add those search expressions to the basic
     *            search phrase expression
     * @param boostingExpressions List of additional expressions for boosting
     * @param maxResults max number of results
     * @param searchID search ID of the search or null if no search context
     * @return search result, never null
     */
    @Nonnull
    public SearchResult<GUID> search( @Nonnull String searchPhrase, @Nonnull List<SearchExpression> additionalExpressions, @Nonnull List<SearchExpression> boostingExpressions, int maxResults,
                                      @Nullable SearchID searchID )
    {
        // A non-positive limit is rejected before any index work is done, so the cache lookup
        // below always receives a positive count.
        if( maxResults <= 0 )
            throw new IllegalArgumentException( "max number of search result entries must be greater than zero" );

        SearchCommand command = new TextSearchCommandBuilder( searchEngine, searchPhrase ).build();
        command.setID( searchID );

        // keep the expression from the search phrase and join the additionalExpressions into the command
        AndSearchExpression expression = new AndSearchExpression();
        // The phrase expression is copied into a separate AND expression before the additional
        // expressions are appended, so the adjuster below highlights only what the user typed and
        // not the predefined filters.
        expression.addAll( command.getSearchExpression() );

        command.getSearchExpression().addAll( additionalExpressions );

        for( SearchExpression boostingExpression : boostingExpressions )
            command.addBoostingExpression( boostingExpression );

        // search within the index
        SearchResult<GUID> resultFromIndex = searchEngine.search( command );
        List<SearchResultEntry<GUID>> resultEntryList = resultFromIndex.getEntries();
        List<GUID> resultEntryGUIDList = resultEntryList.stream().map( SearchResultEntry::getId ).collect( Collectors.toList() );

        // complete info of the result entries with information from the index cache (not from the index)
        Map<GUID, Map<String, Object>> cacheResult = dataCache.getCacheEntries( resultEntryGUIDList, maxResults );
        SearchResultEntryAdjuster<GUID> entryAdjuster = new SearchResultEntryAdjuster<GUID>( resultLineFactory, displayNameCustomizer, searchEngine, expression );

        List<SearchResultEntry<GUID>> resultEntryListForUser = new ArrayList<>();
        for( final SearchResultEntry<GUID> entry : resultEntryList )
        {
            Map<String, Object> cacheEntry = cacheResult.get( entry.getId() );
            if( cacheEntry != null )
            {
                entryAdjuster.processEntry( entry, cacheEntry );
                resultEntryListForUser.add( entry );
            }
        }
        // Sorting happens after adjustment because processEntry may change the values the entries
        // are ordered by.
        Collections.sort( resultEntryListForUser );

        // a user entry was found in the index but not in the cache
        boolean partialResult = resultFromIndex.isPartialResult() || resultEntryList.size() > resultEntryListForUser.size();

        return new SearchResult<>( resultEntryListForUser, partialResult );
    }

}
