package com.inet.usersandgroups.api.user.search;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.logging.LogManager;
import com.inet.search.DisplayNameCustomizer;
import com.inet.search.ResultLineFactory;
import com.inet.search.SearchResult;
import com.inet.search.SearchResultEntry;
import com.inet.search.SearchTag;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.SearchID;
import com.inet.search.command.TextSearchCommandBuilder;
import com.inet.search.command.TokenMatcher;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.index.SearchResultEntryAdjuster;
import com.inet.search.resultlinefactory.DefaultResultLineFactory;
import com.inet.search.veto.SearchIndexVeto;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.persistence.UserPersistence;
import com.inet.usersandgroups.user.search.SearchTagActive;
import com.inet.usersandgroups.user.search.SearchTagLoginSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Offers functionality to find user accounts e.g. by text searches and search for specific attributes.
 */
@InternalApi
public class UserSearchEngine
{

    private IndexSearchEngine<GUID> searchEngine;

    private UserPersistence persistence;

    private UserSearchDataCache cache;

    private final ResultLineFactory resultLineFactory;

    private final DisplayNameCustomizer displayNameCustomizer;

    private SearchIndexVeto searchIndexVeto;

    /**
     * Constructor which uses the default result line factory, default display name customizer and an empty list of
     * token matchers.
     * 
     * @param useOriginalInRecoveryMode specifies whether the original index directory is used when the application is
     *            running in recovery mode
     */
    public UserSearchEngine( boolean useOriginalInRecoveryMode )
    {
        this( Collections.emptyList(), useOriginalInRecoveryMode );
    }

    /**
     * Constructor which uses the default result line factory, default display name customizer but a custom list of
     * token matchers.
     * 
     * @param tokenMatchers list of token matchers to use by the search engine
     * @param useOriginalInRecoveryMode specifies whether the original index directory is used when the application is
     *            running in recovery mode
     */
    public UserSearchEngine( List<TokenMatcher> tokenMatchers, boolean useOriginalInRecoveryMode )
    {
        // These field keys are the ones the customizer uses to build a display name.
        this( new DefaultResultLineFactory(),
              new UserDisplayNameCustomizer( "firstname",
                                             "lastname",
                                             "email",
                                             "loginid",
                                             "loginsettings",
                                             "useraccountid" ),
              tokenMatchers, useOriginalInRecoveryMode );
    }

    /**
     * Constructor
     * 
     * @param resultLineFactory used to create the descriptions and attribute views of the search result entries
     * @param displayNameCustomizer used to create the display names for the search result entries
     * @param tokenMatchers list of token matchers to use by the search engine
     * @param useOriginalInRecoveryMode specifies whether the original index directory is used when the application is
     *            running in recovery mode
     */
    public UserSearchEngine( ResultLineFactory resultLineFactory, DisplayNameCustomizer displayNameCustomizer,
                             List<TokenMatcher> tokenMatchers, boolean useOriginalInRecoveryMode )
    {
        if( resultLineFactory == null )
        {
            throw new IllegalArgumentException( "result line factory must not be null" );
        }
        if( displayNameCustomizer == null )
        {
            throw new IllegalArgumentException( "display name customizer must not be null" );
        }
        if( tokenMatchers == null )
        {
            throw new IllegalArgumentException( "map of token matchers must not be null" );
        }

        searchEngine = createSearchEngine( useOriginalInRecoveryMode );
        this.resultLineFactory = resultLineFactory;
        this.displayNameCustomizer = displayNameCustomizer;
        // Token matchers are added only after the index engine exists, and they are added in list
        // order.
        for( TokenMatcher matcher : tokenMatchers )
        {
            searchEngine.addTokenMatcher( matcher );
        }
    }

    /**
     * Sets the veto that is notified about the status of the initial build/update of the search index.
     * 
     * @param searchIndexVeto the search index veto, or null to remove an already set veto.
     */
    public void setSearchIndexVeto( @Nullable SearchIndexVeto searchIndexVeto )
    {
        this.searchIndexVeto = searchIndexVeto;
    }

    /**
     * Creates an index search engine for the search task.
     * 
     * @param useOriginalInRecoveryMode specifies whether the original index directory is used when the application is
     *            running in recovery mode
     * @return the created index search engine
     */
    protected IndexSearchEngine<GUID> createSearchEngine( boolean useOriginalInRecoveryMode )
    {
        // The reindex key from createReindexKey is passed to the index, so subclasses can override
        // that method to supply a different key.
        return new IndexSearchEngine<>( "usersearch", createReindexKey(), useOriginalInRecoveryMode, GUID.class );
    }

    /**
     * Creates a reindex key.
     * 
     * @return the key, e.g. a string that contains a version
     */
    protected String createReindexKey()
    {
        return "v3";
    }

    /**
     * Initialize the engine. A failed build/update of the index is retried every 30 seconds until it succeeds.
     * 
     * @param persistence Persistence for storing the user accounts.
     * @param cache Cache with search tags and user account data.
     * @throws IOException if the initialization of the index fails.
     */
    public void init( UserPersistence persistence, UserSearchDataCache cache ) throws IOException
    {
        if( cache == null )
        {
            throw new IllegalArgumentException( "search data cache must not be null" );
        }
        // init may succeed only once per instance. A second call fails even if the first one
        // stopped with an exception after the cache was set.
        if( this.cache != null )
        {
            throw new IllegalStateException( "search data cache is already set" );
        }
        try
        {
            this.persistence = persistence;
            this.cache = cache;

            for( SearchTag tag : this.cache.getTags() )
            {
                searchEngine.addTag( tag );
            }
            // This must run after the tags are added, because getTag only finds tags that are
            // already registered.
            searchEngine.setPrimaryTag( searchEngine.getTag( "useraccountid" ) );
            if( searchIndexVeto != null )
            {
                this.searchIndexVeto.setStatusToStartingInitOfIndex( searchEngine );
            }
            // This loop retries until indexing succeeds and blocks the calling thread until then.
            // The first attempt loads data from the cache. Every later attempt calls reIndex
            // instead.
            boolean done = false;
            boolean failed = false;
            while( !done )
            {
                try
                {
                    if( failed )
                    {
                        searchEngine.reIndex();
                    }
                    else
                    {
                        searchEngine.setData( cache, 4 );
                    }
                    done = true;
                }
                catch( Throwable t )
                {
                    // Every Throwable is caught here, Errors included, so a failure inside this
                    // loop never leaves init.
                    failed = true;
                    LogManager.getApplicationLogger().fatal( t );
                    try
                    {
                        // Waits 1000 * 30 = 30,000 ms, which is 30 seconds, between attempts.
                        Thread.sleep( 1000 * 30 );
                    }
                    catch( InterruptedException e )
                    {
                        // nothing to do
                    }
                }
            }
            if( searchIndexVeto != null )
            {
                this.searchIndexVeto.setStatusToFinishedInitOfIndex();
            }
        }
        catch( IOException ex )
        {
            if( searchIndexVeto != null )
            {
                this.searchIndexVeto.setStatusToFailedInitOfIndex();
            }
            throw ex;
        }
    }

    /**
     * Gives access to the index search engine used here.
     * 
     * @return the search engine used here
     */
    public IndexSearchEngine<GUID> getSearchEngine()
    {
        return searchEngine;
    }

    /**
     * Checks, whether there's an index tag of the given id.
     * 
     * @param searchTagId search tag identifier
     * @return {@code true} - if tag is indexed, {@code false} otherwise
     */
    public boolean hasTag( String searchTagId )
    {
        return searchEngine.getTag( searchTagId ) != null;
    }

    /**
     * Perform a search for a certain search phrase. Filter the search results by using additional expressions and
     * optionally adjust the result order by using additional boosting expressions.
     * 
     * @param searchPhrase the phrase to use for the full text search
     * @param expressions additional expressions to let the search engine filter the search
     * @param boostingExpressions optional list of expressions to boost certain result entries
     * @param maxEntries maximum number of returned entries
     * @param searchID the client's search id, or null
     * @return a list with all matching search result entries
     */
    public SearchResult<GUID> search( @Nonnull String searchPhrase,
                                            @Nonnull List<SearchExpression> expressions,
                                            @Nonnull List<SearchExpression> boostingExpressions, int maxEntries,
                                            @Nullable SearchID searchID )
    {
        // maxEntries must be at least 1.
        if( maxEntries <= 0 )
        {
            throw new IllegalArgumentException( "max number of search result entries must be greater than zero" );
        }

        SearchCommand textSearchCommand = new TextSearchCommandBuilder( searchEngine, searchPhrase ).build();
        textSearchCommand.setID( searchID );

        // The text-only expressions are copied before the extra filters are appended. The adjuster
        // therefore works on the text terms alone. Swapping these two steps would hand it the
        // filter expressions as well.
        AndSearchExpression searchExpression = new AndSearchExpression();
        searchExpression.addAll( textSearchCommand.getSearchExpression() );
        textSearchCommand.getSearchExpression().addAll( expressions );

        for( SearchExpression boostingExpression : boostingExpressions )
        {
            textSearchCommand.addBoostingExpression( boostingExpression );
        }

        SearchResult<GUID> entries = searchEngine.search( textSearchCommand );

        List<SearchResultEntry<GUID>> resultList = entries.getEntries();
        List<GUID> userAccountIds =
            resultList.stream().map( SearchResultEntry::getId ).collect( Collectors.toList() );
        // At most maxEntries accounts are loaded. Hits without a loaded account are dropped below.
        // Duplicate ids returned by load would make toMap throw IllegalStateException.
        Map<GUID, UserAccount> userAccountsById =
            persistence.load( userAccountIds, maxEntries ).stream()
                       .collect( Collectors.toMap( UserAccount::getID, Function.identity() ) );

        SearchResultEntryAdjuster<GUID> adjuster =
            new SearchResultEntryAdjuster<>( resultLineFactory, displayNameCustomizer, searchEngine, searchExpression );
        List<SearchResultEntry<GUID>> resultEntries = new ArrayList<>();
        for( SearchResultEntry<GUID> resultEntry : resultList )
        {
            UserAccount userAccount = userAccountsById.get( resultEntry.getId() );
            if( userAccount != null )
            {
                // The entry is adjusted with a map that leaves out auth group names read from
                // persistence.
                adjuster.processEntry( resultEntry, cache.toMap( userAccount, false ) );
                resultEntries.add( resultEntry );
            }
        }
        // Entries are re-sorted after adjustment, using their natural order.
        Collections.sort( resultEntries );

        // The result counts as partial when the engine says so or when hits were dropped. For
        // example, 5 hits with maxEntries 3 keep at most 3 entries, so the result is partial.
        boolean isPartialResult = entries.isPartialResult() || resultList.size() > resultEntries.size();
        return new SearchResult<>( resultEntries, isPartialResult );
    }

    /**
     * Find a certain active user account by its login settings.
     * 
     * @param source the user's login source
     * @param loginId the user's login id
     * @return the search result for the login settings
     */
    public SearchResult<GUID> findActiveUserAccount( String source, String loginId )
    {
        // Invalid input throws before any search is run.
        LoginSettings.throwIfInvalidLoginSource( source );
        LoginSettings.throwIfInvalidLoginID( loginId );

        SearchCondition activeCondition =
                                        new SearchCondition( "active",
                                                             SearchCondition.SearchTermOperator.Equals,
                                                             SearchTagActive.valueAsString( true ) );
        SearchCondition loginSettingsCondition =
                                               new SearchCondition( "loginsettings",
                                                                    SearchCondition.SearchTermOperator.Equals,
                                                                    SearchTagLoginSettings.settingsAsToken( source,
                                                                                                            loginId ) );

        // Both conditions must match, so an inactive account with the same login settings is not
        // returned.
        AndSearchExpression expression = new AndSearchExpression();
        expression.add( loginSettingsCondition );
        expression.add( activeCondition );

        SearchCommand command = new SearchCommand( expression );

        return searchEngine.search( command );
    }

    /**
     * Find users that are members of an auth group.
     *
     * @param authGroupName the name of the group
     * @return the ids of the user accounts that are members of the group
     */
    public Set<GUID> findAuthGroupMembers( @Nonnull String authGroupName )
    {
        // The group name has to match exactly under Equals.
        SearchCommand command =
            new SearchCommand( "authgroupname", SearchCondition.SearchTermOperator.Equals,
                               authGroupName );
        return searchEngine.simpleSearch( command );
    }

}
