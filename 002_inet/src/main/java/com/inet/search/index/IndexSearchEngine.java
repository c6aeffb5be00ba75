package com.inet.search.index;

import com.inet.annotations.InternalApi;
import com.inet.classloader.I18nMessages;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.json.Json;
import com.inet.lib.util.Scope;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.notification.Notification;
import com.inet.notification.NotificationManager;
import com.inet.persistence.Persistence;
import com.inet.persistence.SearchIndexPersistence;
import com.inet.search.AbstractIndexSearchEngine;
import com.inet.search.SearchDataCache;
import com.inet.search.SearchDataType;
import com.inet.search.SearchResult;
import com.inet.search.SearchTag;
import com.inet.search.SuggestedValue;
import com.inet.search.SuggestedValuesFilter;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.ConditionTokenMatcher;
import com.inet.search.command.OrSearchExpression;
import com.inet.search.command.PhraseSearchExpression;
import com.inet.search.command.PrefilteredSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchCondition.SearchTermOperator;
import com.inet.search.command.SearchExpression;
import com.inet.search.command.SearchID;
import com.inet.search.command.SubtractSearchExpression;
import com.inet.search.command.TokenMatcher;
import com.inet.shared.utils.WeakValueMap;
import com.inet.thread.SameThreadExecutorService;
import com.inet.thread.ServerLock;
import com.inet.thread.ThreadUtils;

import java.io.IOException;
import java.io.PrintStream;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of AbstractIndexSearchEngine that uses an index
 * 
 * @param <ID> the type of the unique ID of the datasets
 */
@InternalApi
public class IndexSearchEngine<ID> extends AbstractIndexSearchEngine implements SearchTagProvider
{

    /**
     * Marker set that is returned by {@link #simpleSearch(SearchCommand)} when the seach should be canceled.
     */
    public static final Set CANCEL_RESULT = Collections.unmodifiableSet(Collections.EMPTY_SET);

    /**
     * The i18n ressources
     */
    public static final I18nMessages MSG =
        new I18nMessages("com.inet.search.i18n.LanguageResources", IndexSearchEngine.class);

    /**
     * Maximum length of a normalized search value.
     */
    static final int MAX_TOKEN_SIZE = 100;

    /**
     * The logger instance
     */
    public static final Logger LOGGER = LogManager.getLogger("IndexSearchEngine");

    private final IndexLock lock;

    private Map<SearchTag, TagIndex<ID>> tagIndexes = new LinkedHashMap<SearchTag, TagIndex<ID>>();

    private Map<String, SearchTag> tagsByName = new LinkedHashMap<String, SearchTag>();

    private Set<SearchTag> tags;

    private List<TokenMatcher<ID>> tokenMatchers;

    private final IndexChangeNotifier<ID> changeListener;

    private SearchDataCache<ID> dataCache;

    private final SearchIndexPersistence<ID> persistence;

    private final String reindexKey;

    @Nonnull
    private final IdType<ID> idType;

    private final boolean reindex;

    private int runningIndexCount = -1;

    private long runningStartTime = -1;

    private IndexSearchEngine<ID> reindexEngine;

    private final WeakValueMap<SearchID, SearchResultHolder<ID>> resultCache = new WeakValueMap<>();

    private Thread reindexThread;

    private ServerLock reindexLock;

    private int threadCount;

    private Notification reindexNotification;

    private SearchTag primaryTag;

    /**
     * a generic search engine without persistence
     */
    public IndexSearchEngine()
    {
        this(null, null, false, (Class<ID>)Object.class);
    }

    /**
     * Create a searchengine without using a custom store. The value of 'key' should change if elements should
     * be re-indexed.
     * 
     * @param name the name of the engine or null if a memory storage should be used
     * @param reindexKey the reindex key is used if the key has changed while restart of the server
     * @param useRecoveryBlockStore true if the recovery enabled persistence should be used
     * @param idType ID.class fpr a set-based index or Series.class for a series index on the ID set
     */
    public IndexSearchEngine( @Nullable String name, @Nullable String reindexKey, boolean useRecoveryBlockStore,
                              @Nonnull Class<ID> idType )
    {
        this( name, reindexKey, useRecoveryBlockStore, idType, true );
    }

    /**
     * Create a searchengine without using a custom store. The value of 'key' should change if elements should
     * be re-indexed.
     * 
     * @param name the name of the engine or null if a memory storage should be used
     * @param reindexKey the reindex key is used if the key has changed while restart of the server
     * @param useRecoveryBlockStore true if the recovery enabled persistence should be used
     * @param idType ID.class fpr a set-based index or Series.class for a series index on the ID set
     * @param blocking if blocking is set to false then indexing is asynchronous. Note: while indexing the index is not
     *            complete and search won't find all elements. If set to true the search is blocked if an indexing is in
     *            progressed.
     */
    public IndexSearchEngine( @Nullable String name, @Nullable String reindexKey, boolean useRecoveryBlockStore,
                              @Nonnull Class<ID> idType, boolean blocking )
    {
        this( name, reindexKey, useRecoveryBlockStore, new IdType<ID>( idType ), blocking );
    }

    /**
     * Constructor of the search engine, that uses the default persistence mechanism.
     * 
     * @param name the unique name of the engine or null if a memory storage should be used
     * @param reindexKey the reindex key is used if the key has changed after restart of the server
     * @param useRecoveryBlockStore If true, the recovery enabled persistence is used. If false, the default
     *            persistence is used.
     * @param idType the type of the IDs retrurned by this index
     * @param blocking defines the index thread model
     */
    public IndexSearchEngine( @Nullable String name, @Nullable String reindexKey, boolean useRecoveryBlockStore,
                              @Nonnull IdType<ID> idType, boolean blocking )
    {
        this( createPersistence( name, useRecoveryBlockStore ), reindexKey, idType, blocking, false );
    }

    /**
     * Creates a blocking search engine that uses the given {@link FileSearchIndexPersistence}.
     * 
     * @param persistence the peristence to use
     * @param reindexKey the reindex key is used if the key has changed
     * @param idType the id type
     */
    public IndexSearchEngine( @Nonnull FileSearchIndexPersistence<ID> persistence, @Nullable String reindexKey,
                              @Nonnull Class<ID> idType )
    {
        this( persistence, reindexKey, new IdType<ID>( idType ), true, false );
    }

    private IndexSearchEngine( @Nonnull SearchIndexPersistence<ID> persistence, @Nullable String reindexKey,
                               @Nonnull IdType<ID> idType, boolean blocking, boolean reindex )
    {
        super();
        this.lock = new IndexLock( blocking );
        this.changeListener = new IndexChangeNotifier<>( tagIndexes, lock, persistence );
        this.persistence = persistence;
        persistence.setEngine( this );
        this.reindexKey = reindexKey;
        this.idType = idType;
        this.reindex = reindex;
        LOGGER.debug( "Index " + getIndexName() + " created" );
    }

    @Nonnull
    private static <ID> SearchIndexPersistence<ID> createPersistence( @Nullable String name,
                                                                      boolean useRecoveryBlockStore )
    {
        if( name == null )
        {
            return new FileSearchIndexPersistence<>( null );
        }

        Persistence persistence =
            useRecoveryBlockStore ? Persistence.getRecoveryEnabledInstance() : Persistence.getInstance();
        return persistence.getSearchIndexPersistence( name );
    }

    private void checkIndexAttributes( @Nonnull List<TagIndex<ID>> listToIndex )
    {
        // Compares the stored key and tag names with the current ones to decide between a full
        // reindex, indexing only the new tags, or just saving the attributes; a null map means the
        // persistence keeps no attributes and nothing is checked.
        Map<String, String> map = persistence.loadIndexAttributes();
        if( map == null )
        {
            return;
        }
        try
        {
            boolean save = false;
            boolean reindexNeeded = false;
            // An empty map with a reindex key means attributes were never stored; an existing
            // non-API tag then forces a reindex because its content can be stale.
            if( map.size() == 0 )
            {
                save = true;
                if( reindexKey != null )
                {
                    for( TagIndex<ID> index : tagIndexes.values() )
                    {
                        // api tags do not trigger a reindex
                        if( !index.isNew() && index.getDataType() != SearchDataType.Api )
                        {
                            LOGGER.info( "Reindex " + getIndexName() + " because attributes was not loaded" );
                            reindexNeeded = true;
                            break;
                        }
                    }
                }
            }
            else if( !Objects.equals( reindexKey, map.get( "key" ) ) ) //$NON-NLS-1$
            {
                LOGGER.info( "Reindex " + getIndexName() + " because key has changed from " + map.get( "key" ) + " to " //$NON-NLS-1$
                    + reindexKey ); //$NON-NLS-1$ ///$NON-NLS-1$
                reindexNeeded = true;
                save = true;
            }
            Set<String> newSet = tagIndexes.values().stream().map( tagIndex -> tagIndex.getTag() ).collect( Collectors.toSet() );
            String value = map.get( "tags" );
            if( value == null )
            {
                save = true;
            }
            else
            {
                try
                {
                    Set<String> oldSet = new Json().fromJson( value, HashSet.class );
                    if( !Objects.equals( newSet, oldSet ) )
                    {
                        // Only removed tags: nothing needs indexing, just the stored tag set is
                        // rewritten.
                        if( oldSet.containsAll( newSet ) )
                        {
                            // if SearchTag objects are removed then this is only written to file
                            save = true;
                        }
                        else
                        {
                            Set<String> newOnly = new HashSet<>( newSet );
                            newOnly.removeAll( oldSet );
                            // If every tag queued for indexing is new, the whole index is rebuilt
                            // instead, and the queue is cleared so setData does not index those
                            // tags twice.
                            if( newOnly.containsAll( listToIndex.stream().map( tagIndex -> tagIndex.getTag() )
                                .collect( Collectors.toSet() ) ) )
                            {
                                LOGGER.info( "Reindex " + getIndexName() + " because new tags in index: " + newOnly );
                                reindexNeeded = true;
                                listToIndex.clear();
                            }
                            else
                            {
                                // index also the tags that are new in the stored attributes
                                for( TagIndex tagIndex : tagIndexes.values() )
                                {
                                    if( newOnly.contains( tagIndex.getTag() ) )
                                    {
                                        if( !listToIndex.contains( tagIndex ) )
                                        {
                                            listToIndex.add( tagIndex );
                                        }
                                    }
                                }
                            }
                            save = true;
                        }
                    }
                }
                catch( Throwable ex )
                {
                    // the stored tags could not be read, save the current tags
                    save = true;
                }
            }
            // The reindex engine itself must not mark for reindex, otherwise the copied store
            // would trigger another reindex on the next start.
            if( !reindex && reindexNeeded )
            {
                // a reindex engine does not mark itself for reindexing
                persistence.markForReindex();
            }
            if( save )
            {
                map.put( "key", reindexKey );
                map.put( "tags", new Json().toJson( newSet ) ); //$NON-NLS-1$ //$NON-NLS-2$
                persistence.saveIndexAttributes( map );
            }
        }
        catch( IOException e )
        {
            LOGGER.error( e );
        }
    }

    /**
     * Add a search tag to the search index. The search data is provided later via {@link #setData}.
     * 
     * @param searchTag The search tag to add.
     * @throws IOException If the persistence could not be loaded
     * @throws IllegalStateException If {@link #setData} has already been called
     */
    public void addTag( SearchTag searchTag ) throws IOException, IllegalStateException
    {
        if( dataCache != null )
        {
            throw new IllegalStateException( "SearchDataCache already set." );
        }
        TagIndex<ID> ti = createTagIndex( searchTag, persistence );
        tagIndexes.put( searchTag, ti );
        tagsByName.put( searchTag.getTag(), searchTag );
    }

    /**
     * Add a custom token matcher to the search engine
     * 
     * @param matcher the new token matcher
     */
    public void addTokenMatcher( @Nonnull TokenMatcher<ID> matcher )
    {
        if( tokenMatchers == null )
        {
            tokenMatchers = new ArrayList<>();
        }
        tokenMatchers.add( matcher );
    }

    /**
     * @return An unmodifiable list to all token matcher attached to this engine or null if no matcher is attached
     */
    @Nullable
    public List<TokenMatcher<ID>> getTokenMatcher()
    {
        return tokenMatchers == null ? null : Collections.unmodifiableList( tokenMatchers );
    }

    /**
     * Returns SearchTag with the given name if the tag exists.
     *
     * @param name of the SearchTag
     * @return a found tag or null in case the tag is not found
     */
    @Override
    @Nullable
    public SearchTag getTag( @Nonnull String name )
    {
        return this.tagsByName.get( name );
    }

    /**
     * Defines a primary tag. It is used to find all elements for a search with an empty phrase and to count all IDs.
     * 
     * @param searchTag the primary tag
     * @throws IllegalArgumentException if the tag was not added to this index earlier
     */
    public void setPrimaryTag( @Nonnull SearchTag searchTag )
    {
        if( !tagIndexes.containsKey( searchTag ) )
        {
            throw new IllegalArgumentException();
        }
        primaryTag = searchTag;
    }

    @Nullable
    TagIndex<ID> getTagIndex( SearchTag tag )
    {
        return tagIndexes.get( tag );
    }

    /**
     * @return the tags of this engine
     * @throws IllegalStateException if no data cache was set
     */
    @Override
    @Nonnull
    public Set<SearchTag> getTags()
    {
        if( tags == null )
        {
            throw new IllegalStateException( "SearchDataCache was not set." );
        }
        return tags;
    }

    @Nonnull
    public List<SuggestedValue> getSuggestedValues( @Nullable String searchText, int maxValues,
                                                    @Nullable final Set<SearchTag> suggestedTags )
    {
        return getSuggestedValues( searchText, new SuggestedValuesFilter<ID>()
        {

            @Override
            public int getMaxValues()
            {
                return maxValues;
            }

            @Override
            public Collection<SearchTag> getSearchTags()
            {
                return suggestedTags;
            }

            @Override
            public Collection<TokenMatcher<ID>> getTokenMatchers()
            {
                return IndexSearchEngine.this.tokenMatchers;
            }
        } );
    }

    /**
     * Returns a list of {@link SuggestedValue}s expandend from the given searchText and limited by the given values as
     * specified in the given {@link SuggestedValuesFilter}.
     *
     * @param searchText the search text to be expanded
     * @param filter the filter to be used when generating the resulting list of {@link SuggestedValue}s
     * @return the suggested values
     * @see SuggestedValuesFilter
     * @see #getSuggestedValues(String, int, Set)
     */
    @Nonnull
    public List<SuggestedValue> getSuggestedValues( @Nullable String searchText, SuggestedValuesFilter<ID> filter )
    {
        if( filter == null )
        {
            filter = new SuggestedValuesFilter<ID>();
        }
        return new SuggestedValuesProvider<ID>( this, filter ).provide( searchText );
    }

    private String getIndexName()
    {
        String name = persistence.getName();
        if( name != null )
        {
            return name;
        }
        if( dataCache != null )
        {
            return dataCache.getClass().getName();
        }
        return "";
    }

    @Nonnull
    public IdType<ID> getIdType()
    {
        return idType;
    }

    /**
     * Called on a running search engine if the tags have change. The search engine will remove and add tag Index and
     * provide an background indexer.
     * 
     * @param toRemove SearchTags to remove
     * @param toAdd SearchTags to add
     * @throws IOException if the persistence could not handle the tags
     */
    public void changeTagsAndReindex( List<SearchTag> toRemove, List<SearchTag> toAdd ) throws IOException
    {
        LOGGER.info( "Change tags of index " + getIndexName() );
        this.lock.beginWrite();
        try
        {
            for( SearchTag searchTag : toRemove )
            {
                tagIndexes.remove( searchTag );
                String tagName = searchTag.getTag();
                tagsByName.remove( tagName );
                persistence.deleteTag( tagName );
            }
            List<TagIndex<ID>> listToIndex = new ArrayList<>();
            for( SearchTag searchTag : toAdd )
            {
                TagIndex<ID> tagIndex = createTagIndex( searchTag, persistence );
                tagIndexes.put( searchTag, tagIndex );
                tagsByName.put( searchTag.getTag(), searchTag );
                listToIndex.add( tagIndex );
            }
            tags = Collections.unmodifiableSet( new LinkedHashSet<>( tagIndexes.keySet() ) );
            if( this.dataCache != null && listToIndex.size() > 0 )
            {
                TagIndex<ID>[] indexed = listToIndex.toArray( new TagIndex[listToIndex.size()] );
                Runnable run = () -> {
                    // Synchronizing on the change listener serializes tag-change indexing runs of
                    // this engine so two never write the same indexes at once.
                    synchronized( changeListener )
                    {
                        // synchronized to avoid we have two paralle indexes
                        ServerLock lock2 = acquireReindexLock( false );
                        this.lock.beginIndexing();
                        try
                        {
                            indexAllData( dataCache, threadCount, indexed );
                        }
                        finally
                        {
                            this.lock.endIndexing();
                            releaseReindexLock( lock2 );
                        }
                    }
                };
                Thread thread = this.reindexThread = new Thread( run, "Indexing Main " + getIndexName() ); //$NON-NLS-1$
                thread.setDaemon( true );
                thread.start();
            }
        }
        finally
        {
            this.lock.endWrite();
        }
    }

    /**
     * Defines <code>dataCache</code> as the {@link SearchDataCache} of this search engine and starts the indexing. The
     * returned values of all tags of the search engine need to stay constant from this point on in order to keep the
     * index value.
     * 
     * @param dataCache The new data cache.
     * @throws IOException if indexes coudn't be created
     * @throws IllegalStateException if already an data cache is set
     */
    public void setData( SearchDataCache<ID> dataCache ) throws IOException, IllegalStateException
    {
        setData( dataCache, 0 ); // use main thread
    }

    /**
     * Defines <code>dataCache</code> as the {@link SearchDataCache} of this search engine and starts the indexing. The
     * returned values of all tags of the search engine need to stay constant from this point on in order to keep the
     * index value.
     * 
     * @param dataCache The new data cache.
     * @param threadCount the number of threads to use for indexing, 0 or less means indexing in the calling thread
     * @throws IOException if indexes coudn't be created
     * @throws IllegalStateException if already an data cache is set
     */
    public void setData( SearchDataCache<ID> dataCache, int threadCount ) throws IOException, IllegalStateException
    {
        // Only tags whose index is new are indexed here; existing persisted tags keep their data
        // unless checkIndexAttributes asks for a reindex.
        this.threadCount = threadCount;
        List<TagIndex<ID>> listToIndex = new ArrayList<>( tagIndexes.values() );
        Iterator<TagIndex<ID>> it = listToIndex.iterator();
        while( it.hasNext() )
        {
            if( !it.next().isNew() )
            {
                it.remove();
            }
        }
        checkIndexAttributes( listToIndex );
        TagIndex<ID>[] indexed = listToIndex.toArray( new TagIndex[listToIndex.size()] );
        boolean indexData = true;
        // The indexing section is held across the whole setup so searches in blocking mode wait
        // until the index is complete.
        lock.beginIndexing();

        try
        {
            this.lock.beginWrite();
            try
            {
                if( this.dataCache != null )
                {
                    throw new IllegalStateException( "SearchDataCache already set." ); //$NON-NLS-1$
                }
                this.dataCache = dataCache;
                tags = Collections.unmodifiableSet( new LinkedHashSet<>( tagIndexes.keySet() ) );

                // In non-blocking mode a pending reindex replaces the normal indexing pass, and
                // the new tags are filled by that reindex.
                if( !lock.isBlocking() && persistence.needReindex() )
                {
                    LOGGER.info( "Reindex async " + getIndexName()
                        + " because index was mark for reindexing. Can be in a previous server run." );
                    reIndexAsync();
                    indexData = false;
                }
                if( indexed.length == 0 )
                {
                    indexData = false;
                }
                else if( !SearchIndexPersistence.isReindex( getIndexName() ) )
                {
                    LOGGER.info( "Reindex " + getIndexName() + " because new tags "
                        + listToIndex.stream().map( tagIndex -> tagIndex.getTag() ).collect( Collectors.toList() ) );
                }
            }
            finally
            {
                this.lock.endWrite();
            }

            if( indexData )
            {
                if( this.lock.isBlocking() )
                {
                    indexAllData( dataCache, threadCount, indexed );
                }
                else
                {
                    Runnable run = () -> {
                        ServerLock lock2 = acquireReindexLock( false );
                        try
                        {
                            indexAllData( dataCache, threadCount, indexed );
                        }
                        finally
                        {
                            releaseReindexLock( lock2 );
                        }
                    };
                    Thread thread = this.reindexThread = new Thread( run, "Indexing Main " + getIndexName() ); //$NON-NLS-1$
                    thread.setDaemon( true );
                    thread.start();
                }
            }
            else
            {
                // With nothing to index the live change listener is registered directly;
                // indexAllData registers it itself otherwise.
                this.lock.beginWrite();
                try
                {
                    dataCache.addChangeListener( this.changeListener );
                }
                finally
                {
                    this.lock.endWrite();
                }
            }
        }
        finally
        {
            lock.endIndexing();
        }
        if( indexData )
        {
            persistence.saveOutstanding();
        }
        // In blocking mode a reindex mark is handled only after the initial indexing has finished
        // and the locks are released.
        if( lock.isBlocking() && persistence.needReindex() )
        {
            // the index was marked for reindexing while indexing in blocking mode: reindex asynchronously
            LOGGER.info( "Reindex async " + getIndexName()
                + " because index was mark for reindexing. Can be in a previous server run." );
            reIndexAsync();
            indexData = false;
        }
    }

    @SuppressWarnings("all")
    private void indexAllData( SearchDataCache<ID> dataCache, int threadCount, TagIndex<ID>[] listToIndex )
    {
        String indexName = getIndexName();
        LOGGER.info( "Start Indexing: " + indexName ); //$NON-NLS-1$
        IndexChangeBuffer<ID> bufferedListener = null;
        // In blocking mode changes during indexing are buffered and replayed after the full pass,
        // so they are applied on top of the finished index rather than mixed into it.
        if( lock.isBlocking() )
        {
            bufferedListener = new IndexChangeBuffer<>();
            dataCache.addChangeListener( bufferedListener );
        }
        else
        {
            dataCache.addChangeListener( changeListener );
        }
        runningIndexCount = 0;
        runningStartTime = System.currentTimeMillis();
        ExecutorService threadPool = threadCount <= 0 ? new SameThreadExecutorService()
            : Executors.newFixedThreadPool( threadCount, r -> {
                Thread listeningThread = new Thread( r, "Indexing " + indexName ); //$NON-NLS-1$
                listeningThread.setDaemon( true );
                return listeningThread;
            } );

        try
        {
            ArrayDeque<Future<IndexedEntry<ID>>> values = new ArrayDeque<>();

            for( Iterator<ID> idIterator = dataCache.iterator(); idIterator.hasNext(); )
            {
                ID id = idIterator.next();
                runningIndexCount++;
                final ID finalId = id;
                Future<IndexedEntry<ID>> futureValues = threadPool.submit( () -> {
                    IndexedEntry<ID> indexedEntry = new IndexedEntry<>();
                    indexedEntry.id = finalId;
                    Object o[] = null;
                    Map<String, Object> cacheEntry = dataCache.getCacheEntry( finalId );
                    if( cacheEntry != null )
                    {
                        int resultSize = listToIndex.length;
                        // Each entry holds pairs laid out as [index, value]: for 3 tags the array
                        // has 6 slots, index i/2 maps slot i to its tag index.
                        o = indexedEntry.values = new Object[resultSize * 2];
                        for( int i = 0; i < o.length; i += 2 )
                        {
                            TagIndex<ID> index = listToIndex[i / 2];
                            SearchTag tag = index.getSearchTag();

                            if( tag.getDataType() != SearchDataType.Api )
                            {
                                String key = tag.getTag();
                                Object value;
                                try
                                {
                                    value = cacheEntry.get( key );
                                }
                                catch( Throwable e )
                                {
                                    LOGGER.error( "Unexpected excption when indexing id '" + finalId + "' for tag '"
                                        + key + "' of index '" + indexName + "'" );
                                    LOGGER.error( e );
                                    // A failing tag leaves its slot pair null; the other tags of
                                    // the same id are still indexed.
                                    continue;
                                }
                                if( value != null || cacheEntry.containsKey( key ) )
                                {
                                    // A tag whose value is missing and whose key is absent leaves
                                    // both slots null, so drainIndexingFutures skips that pair
                                    // instead of indexing a null.
                                    o[i] = index; // the function checks for null to skip empty entries
                                    o[i + 1] = value;
                                }
                            }
                        }
                    }
                    return indexedEntry;
                } );
                values.add( futureValues );
                // Keeps at most threadCount * 2 futures pending so memory stays bounded; with
                // threadCount 0 every entry is applied right after it is submitted.
                drainIndexingFutures( values, threadCount * 2 );

                // In non-blocking mode live changes go straight to the change listener and are
                // flushed every 1000 ids so they become visible while indexing runs.
                if( !lock.isBlocking() && runningIndexCount % 1000 == 0 )
                {
                    this.changeListener.flushChanges();
                }
            }
            // Drain size 0 applies every remaining future before the tag indexes are finished.
            drainIndexingFutures( values, 0 );

            for( int i = 0; i < listToIndex.length; i++ )
            {
                listToIndex[i].finishIndexing();
            }
        }
        finally
        {
            threadPool.shutdown();
            // During a reindex the counters stay set, because the reindex engine's progress is
            // reported through getRunningIndexCount.
            if( !SearchIndexPersistence.isReindex( indexName ) )
            {
                runningIndexCount = -1;
                runningStartTime = 0;
            }
            if( lock.isBlocking() )
            {
                // The listener swap and the replay of buffered changes happen under the write lock
                // so no change is lost or seen twice between removing the buffer and adding the
                // real listener.
                this.lock.beginWrite();
                try
                {
                    dataCache.addChangeListener( this.changeListener );
                    dataCache.removeChangeListener( bufferedListener );
                    bufferedListener.flushTo( this.changeListener );
                }
                finally
                {
                    this.lock.endWrite();
                }
            }
        }
        LOGGER.info( "Indexing of " + getIndexName() + " finish" );
    }

    private void drainIndexingFutures( ArrayDeque<Future<IndexedEntry<ID>>> values, int drainSize )
    {
        while( values.size() > 0 )
        {
            Future<IndexedEntry<ID>> futureValues;
            // The oldest future is preferred; if it is not done and the queue is over the limit,
            // any finished one is taken, else the call blocks on the oldest.
            if( !values.peek().isDone() )
            {
                // Below the limit the loop stops instead of waiting, so the producer can keep
                // submitting.
                if( values.size() <= drainSize )
                {
                    break;
                }
                else
                {
                    futureValues = null;
                    Iterator<Future<IndexedEntry<ID>>> it = values.iterator();
                    while( it.hasNext() )
                    {
                        Future<IndexedEntry<ID>> frot = it.next();
                        if( frot.isDone() )
                        {
                            futureValues = frot;
                            it.remove();
                            break;
                        }
                    }
                    if( futureValues == null )
                    {
                        futureValues = values.poll();
                    }
                }
            }
            else
            {
                futureValues = values.poll();
            }
            ID id = null;
            try
            {
                IndexedEntry<ID> indexedEntry = futureValues.get();
                id = indexedEntry.id;
                Object[] o = indexedEntry.values;
                if( o == null )
                {
                    continue;
                }
                // apply the values to the tag indexes under the index lock
                lock.beginResultApply();
                try
                {
                    for( int i = 0; i < o.length; )
                    {
                        TagIndex<ID> index = (TagIndex<ID>)o[i++];
                        Object value = o[i++];

                        if( index == null )
                        {
                            continue;
                        }
                        index.addValue( id, value );
                    }
                }
                finally
                {
                    lock.endResultApply();
                }
            }
            catch( Throwable e )
            {
                LOGGER.error( "Unexpected excption when indexing id '" + id + "' of index '" + getIndexName() + "'" );
                LOGGER.error( e );
            }
        }
    }

    void handleReindexError( @Nullable Throwable t )
    {
        if( SearchIndexPersistence.isReindex( getIndexName() ) )
        {
            if( reindexNotification == null )
            {
                String message = MSG.getMsg( "ReindexOnReindex", getIndexName() );
                if( t != null )
                {
                    message += "\n" + StringFunctions.getUserFriendlyErrorMessage( t );
                }
                reindexNotification = new Notification( "Error", message );
                reindexNotification.setCritical( true );
                reindexNotification.setTargetUrl( "diagnostics/logging" );
                NotificationManager.getInstance().sendNotificationToAllAdministrators( reindexNotification );
            }
            throw new IllegalStateException( "Reindex on reindex" );
        }
    }

    /**
     * Start a asynchron reindex process in the baclground. If an asynchron reindex process is running
     * the new request is skipped.
     * 
     * @return true if a new reindex process was started, false if a reindex is already running
     */
    public boolean reIndexAsync()
    {
        // getTags throws if no data cache was set yet
        getTags();
        synchronized( lock )
        {
            if( !isReindexRunning() )
            {
                LOGGER.info( "Reindex " + getIndexName() + " triggered from " + ThreadUtils.getCallerName( 1 ) );
                Thread thread = this.reindexThread = new Thread( "Reindex " + getIndexName() )
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            runReindex( false );
                        }
                        catch( Throwable e )
                        {
                            LOGGER.error( e );
                        }
                    }
                };
                thread.setDaemon( true );
                thread.start();
                return true;
            }
            return false;
        }
    }

    /**
     * @return the number of indexed elements if a search engine is in indexing mode.
     *         During indexing search results are invalid
     * 
     * @see #isReindexRunning()
     */
    public int getRunningIndexCount()
    {
        IndexSearchEngine<ID> engine = this.reindexEngine;
        return engine != null ? engine.runningIndexCount : runningIndexCount;
    }

    /**
     * @return time in millis when an indexer was started
     */
    public long getRunningStartTime()
    {
        IndexSearchEngine<ID> engine = this.reindexEngine;
        return engine != null ? engine.runningStartTime : runningStartTime;
    }

    /**
     * @return true if a reindex runs in a background thread.
     * 
     * @see #getRunningIndexCount()
     */
    public boolean isReindexRunning()
    {
        // A local lock or thread means a reindex of this engine is running; otherwise, except with
        // file persistence, a failed tryLock shows a reindex holds the server lock elsewhere.
        if( ( this.reindexLock != null ) | ( this.reindexThread != null ) )
        {
            return true;
        }

        if( Persistence.isFilePersistence() )
        {
            return this.reindexLock != null;
        }

        ServerLock lock = Persistence.getInstance().tryLock( "reindex-" + getIndexName() );
        try
        {
            // The probe lock is closed at once; it only tests whether the server lock is free.
            return lock == null;
        }
        finally
        {
            if( lock != null )
            {
                lock.close();
            }
        }
    }

    /**
     * Creates a status in order to display it in the index status infopanel.
     * 
     * @param count the index count to use in the status
     * @return a unmodifiable IndexerStatus
     */
    public IndexerStatus getIndexerStatus( long count )
    {
        return new IndexerStatus( getIndexName(), isReindexRunning(), getRunningIndexCount(), count,
            getRunningStartTime() );
    }

    /**
     * Rebuilds the index in a new storage and replaces the current one with it. If another reindex is already
     * running, waits until it is finished.
     * 
     * @throws IOException if no new store could be created
     */
    public void reIndex() throws IOException
    {
        runReindex( true );
    }

    @SuppressWarnings("all")
    void runReindex( boolean wait ) throws IOException
    {
        String name = this.getIndexName();
        // A null lock means another reindex holds the server lock, in this or another process.
        ServerLock lock = acquireReindexLock( wait );
        if( lock == null )
        {
            Thread t = this.reindexThread;
            // When waiting, the local reindex thread is joined; for a lock held elsewhere the
            // server lock is polled once per second until it is free.
            if( wait )
            {
                LOGGER.debug( "Waiting on Reindex: " + name ); //$NON-NLS-1$
                try
                {
                    if( t != null )
                    {
                        t.join();
                    }
                    else
                    {
                        while( true )
                        {
                            Thread.sleep( 1000 );

                            ServerLock retryLock = Persistence.getInstance().tryLock( "reindex-" + name );
                            if( retryLock != null )
                            {
                                retryLock.close();
                                return;
                            }
                        }
                    }
                }
                catch( InterruptedException e )
                {
                    LOGGER.debug( e );
                }
            }
            else
            {
                // A background reindex thread that lost the lock race clears itself so
                // isReindexRunning does not stay true.
                if( t == Thread.currentThread() )
                {
                    this.reindexThread = null;
                }
            }
            return;
        }
        LOGGER.debug( "Reindex: " + name ); //$NON-NLS-1$
        Set<SearchTag> tags = getTags();
        SearchIndexPersistence<ID> newPersistence = null;

        try
        {
            changeListener.startReindexing();
            // Throws if this engine is itself a reindex target, so a reindex never starts another
            // reindex.
            handleReindexError( null );
            newPersistence = persistence.copy();

            // The new engine is blocking and marked as reindex engine; its progress is exposed via
            // reindexEngine while it runs.
            IndexSearchEngine<ID> searchEngine =
                reindexEngine = new IndexSearchEngine<ID>( newPersistence, reindexKey, idType, true, true );
            for( SearchTag searchTag : tags )
            {
                searchEngine.addTag( searchTag );
            }
            searchEngine.setData( dataCache, threadCount );
            newPersistence.saveOutstanding();
            // Both write locks are held while the stores are swapped, the new engine's lock first,
            // so neither engine is read half-replaced.
            searchEngine.lock.beginWrite();
            try
            {
                this.lock.beginWrite();
                try
                {
                    searchEngine.dataCache.removeChangeListener( searchEngine.changeListener );
                    persistence.replaceWith( newPersistence, searchEngine.tagIndexes );
                    tagIndexes.clear();
                    tagIndexes.putAll( searchEngine.tagIndexes );
                }
                finally
                {
                    this.lock.endWrite();
                }
            }
            finally
            {
                searchEngine.lock.endWrite();
            }

            // Listeners are registered again because the tag indexes they were attached to were
            // replaced.
            for( SearchResultListener<ID> listener : changeListener.getListeners() )
            {
                registerListener( listener, true );
            }
        }
        catch( Throwable e )
        {
            // A failed reindex deletes the partly built copy; the current index stays in use.
            if( newPersistence != null )
            {
                newPersistence.delete();
            }
            throw e;
        }
        finally
        {
            releaseReindexLock( lock );
            reindexEngine = null;
            // Resets the cached id count so getIndexCountOfIDs counts the new index again.
            changeListener.setIndexCount( -1, null );
        }

        LOGGER.debug( "Reindex finish: " + name ); //$NON-NLS-1$
    }

    private ServerLock acquireReindexLock( boolean wait )
    {
        // Synchronizing on the index lock object makes the check and set of reindexLock atomic
        // with releaseReindexLock and reIndexAsync.
        synchronized( this.lock )
        {
            if( this.reindexLock == null )
            {
                this.reindexLock = Persistence.getInstance().tryLock( "reindex-" + getIndexName() );
                if( this.reindexLock != null )
                {
                    this.runningIndexCount = 0;
                    // Only a background run records itself as the reindex thread; a waiting caller
                    // is not joined by others.
                    if( !wait )
                    {
                        this.reindexThread = Thread.currentThread();
                    }
                }
                return this.reindexLock;
            }
            return null;
        }
    }

    private void releaseReindexLock( @Nullable ServerLock lock )
    {
        if( lock != null )
        {
            synchronized( this.lock )
            {
                lock.close();
                this.reindexLock = null;
                this.reindexThread = null;
                this.runningIndexCount = -1;
            }
        }
        // Pending changes are flushed even when no lock was held.
        changeListener.flushChanges();
    }

    @Nonnull
    private Set<Entry<SearchTag, TagIndex<ID>>> getEntriesForCommand( @Nonnull SearchCommand command )
    {
        Set<Entry<SearchTag, TagIndex<ID>>> entries = tagIndexes.entrySet();
        Set<SearchTag> commandTags = command.getTags();
        if( commandTags != null && !Objects.equals( getTags(), commandTags ) )
        {
            entries = entries.stream().filter( entry -> commandTags.contains( entry.getKey() ) ).collect( Collectors.toSet() );
        }
        return entries;
    }

    @Nullable
    private List<TokenMatcher<ID>> getTokenMatchersFor( @Nonnull SearchCommand command )
    {
        // token matchers of the command replace the token matchers of the engine
        List<TokenMatcher<ID>> commandTokenMatchers = command.getTokenMatcher();
        return commandTokenMatchers == null ? tokenMatchers : commandTokenMatchers;
    }

    @SuppressWarnings("all")
    @Nonnull
    public Set<ID> simpleSearch( @Nonnull SearchCommand command )
    {
        SearchExpression exp = command.getSearchExpression();
        SearchResultHolder holder = idType.getNodeType() == 'S' ? new SearchResultHolderSeries()
            : new SearchResultHolderSet<ID>();
        if( !prepareHolder( command, holder ) )
        {
            return new HashSet<ID>();
        }

        Set<Entry<SearchTag, TagIndex<ID>>> entries = getEntriesForCommand( command );
        List<TokenMatcher<ID>> commandTokenMatchers = getTokenMatchersFor( command );

        lock.beginRead();
        try( Scope scope = ClientLocale.scope( command.getLocale() ) )
        {
            applyExpression( holder, exp, entries, commandTokenMatchers );

            List<Predicate<ID>> filters = command.getFilters();
            if( filters != null )
            {
                for( Predicate<ID> filter : filters )
                {
                    holder.filter( filter );
                }
            }
            holder.finish();
        }
        finally
        {
            lock.endRead();
        }
        // A limit of 0 means the search was cancelled meanwhile, so the shared marker set is
        // returned.
        if( holder.getResultLimit() == 0 )
        {
            return CANCEL_RESULT;
        }
        return (Set<ID>)holder.getResults();
    }

    @Nonnull
    public SearchResult<ID> search( SearchCommand command )
    {
        SearchExpression exp = command.getSearchExpression();
        Map<String, Integer> prio = command.getPriorities();
        List<Predicate<ID>> filters = command.getFilters();
        @SuppressWarnings("all")
        ScoredResultHolder<ID> holder = new ScoredResultHolder<ID>( this );
        if( !prepareHolder( command, holder ) )
        {
            return new SearchResult<ID>( new ArrayList<ResultEntry<ID>>(), true );
        }

        Set<Entry<SearchTag, TagIndex<ID>>> entries = getEntriesForCommand( command );
        List<TokenMatcher<ID>> commandTokenMatchers = getTokenMatchersFor( command );

        List<ResultEntry<ID>> result = new ArrayList<ResultEntry<ID>>();
        lock.beginRead();
        try( Scope scope = ClientLocale.scope( command.getLocale() ) )
        {

            applyExpression( holder, exp, entries, commandTokenMatchers );
            holder.finish();

            // Boosting is skipped for unsorted results, since no ranking is applied to them.
            if( !holder.isUnsorted() )
            {
                applyBoostingExpressions( holder, command.getVisibleBoostingExpressions(), entries,
                                          commandTokenMatchers );
                // Separates visible boosts from the others so only the first group can be shown.
                holder.markVisibleBoosting();

                applyBoostingExpressions( holder, command.getBoostingExpressions(), entries, commandTokenMatchers );
            }
        }
        finally
        {
            lock.endRead();
        }

        Collection<ResultEntry<ID>> searchResultEntries = holder.getScoredEntries();
        loop: for( ResultEntry<ID> resultEntry : searchResultEntries )
        {
            if( filters != null )
            {
                for( Predicate<ID> filter : filters )
                {
                    if( !filter.test( resultEntry.getId() ) )
                    {
                        continue loop;
                    }
                }
            }
            result.add( resultEntry );
            resultEntry.setScore( maxIntValue( resultEntry.getMatchedFields(), prio ) );
            // Stops adding entries once the holder reports the limit as exhausted or the search as
            // cancelled.
            if( holder.getResultLimit() == 0 )
            {
                break;
            }
        }
        Collections.sort( result );
        return new SearchResult<>( result, holder.hasMoreResults() );
    }

    private boolean prepareHolder( SearchCommand command, SearchResultHolder<ID> holder )
    {
        holder.setResultLimit( command.getResultLimit() );
        SearchID searchID = command.getID();
        // A new search with the same SearchID cancels the older one by setting its limit to 0; a
        // request older than the cached one is dropped.
        if( searchID != null )
        {
            Entry<SearchID, SearchResultHolder<ID>> entry = resultCache.getEntry( searchID );
            if( entry != null )
            {
                SearchID oldId = entry.getKey();
                if( oldId.getTimestamp() > searchID.getTimestamp() )
                {
                    // this searchID is too old
                    return false;
                }
                entry.getValue().setResultLimit( 0 ); // cancel this old search
            }
            resultCache.put( searchID, holder );
        }
        return true;
    }

    /**
     * Cancels a search with the specified ID.
     * 
     * @param id the ID
     */
    public void cancel( @Nonnull SearchID id )
    {
        Entry<SearchID, SearchResultHolder<ID>> entry = resultCache.getEntry( id );
        if( entry != null )
        {
            entry.getValue().setResultLimit( 0 ); // cancel this search
        }
    }

    private void applyBoostingExpressions( ScoredResultHolder<ID> holder,
                                           @Nullable List<SearchExpression> expressions,
                                           @Nonnull Set<Entry<SearchTag, TagIndex<ID>>> listToUse,
                                           @Nullable List<TokenMatcher<ID>> commandTokenMatchers )
    {
        if( expressions != null )
        {
            for( SearchExpression boost : expressions )
            {
                holder.ensureContainers();
                applyExpression( holder, boost, listToUse, commandTokenMatchers );
                holder.commit();
                holder.finishBoosting();
            }
        }
    }

    /**
     * Filter the given {@link TagIndex} from the given {@link SearchResultHolder} using the given {@link SearchExpression}.
     *
     * @param holder the result holder
     * @param expression the expression to be used to filter the holder
     * @param listToUse set of {@link TagIndex}es to be used
     * @param commandTokenMatchers list of token matchers to be used
     */
    private void applyExpression( SearchResultHolder<ID> holder, SearchExpression expression,
                                  Set<Entry<SearchTag, TagIndex<ID>>> listToUse,
                                  @Nullable List<TokenMatcher<ID>> commandTokenMatchers )
    {
        // the holder tracks the nesting depth of the expressions
        holder.adjustDepth( true );
        SearchExpression.Type type = expression.getType();
        switch( type )
        {
            case Condition:
                applyCondition( holder, (SearchCondition)expression, listToUse, commandTokenMatchers );
                break;
            case And:
                applyAndExpression( holder, (AndSearchExpression)expression, listToUse, commandTokenMatchers );
                break;
            case Or:
                applyOrExpression( holder, (OrSearchExpression)expression, listToUse, commandTokenMatchers );
                break;
            case Pre:
                applyPrefilteredExpression( holder, (PrefilteredSearchExpression)expression );
                break;
            case Phrase:
                applyPhraseExpression( holder, (PhraseSearchExpression)expression, listToUse, commandTokenMatchers );
                break;
            case Subtract:
                applySubtractExpression( holder, (SubtractSearchExpression)expression, listToUse, commandTokenMatchers );
                break;
            default:
                break;
        }
        holder.adjustDepth( false );
    }

    /**
     * Filter a {@link AndSearchExpression} from the given {@link SearchResultHolder}.
     *
     * @param holder the result holder
     * @param expression the (And) search expression to be applied
     * @param listToUse set of {@link TagIndex}es to be used
     * @param commandTokenMatchers list of token matchers to be used
     */
    private void applyAndExpression( SearchResultHolder<ID> holder, @Nonnull AndSearchExpression expression,
                                     @Nonnull Set<Entry<SearchTag, TagIndex<ID>>> listToUse,
                                     @Nullable List<TokenMatcher<ID>> commandTokenMatchers )
    {
        // optimize the order of the sub expressions
        AndSearchExpression optimizedExpression = SearchExpressionOptimizer.optimize( expression );
        // all but the last get applied without inversion
        final int size = optimizedExpression.size();
        for( int i = 0; i < size; i++ )
        {
            SearchExpression expr = optimizedExpression.get( i );
            // Only the last sub-expression is applied inverted; the earlier ones narrow the result
            // first.
            holder.setInverted( i == size - 1 );
            holder.ensureContainers();
            applyExpression( holder, expr, listToUse, commandTokenMatchers );
            holder.commit();
            // An unsorted holder stops the remaining conditions.
            if( holder.isUnsorted() )
            {
                // early exit
                break;
            }
        }
        holder.setInverted( false );
    }

    /**
     * Filter the given {@link TagIndex} from the given {@link SearchResultHolder} using the given {@link OrSearchExpression}.
     *
     * @param holder the result holder
     * @param expression the (Or) search expression to be applied
     * @param listToUse set of {@link TagIndex}es to be used
     * @param commandTokenMatchers list of token matchers to be used
     */
    private void applyOrExpression( SearchResultHolder<ID> holder, OrSearchExpression expression,
                                    @Nonnull Set<Entry<SearchTag, TagIndex<ID>>> listToUse,
                                    @Nullable List<TokenMatcher<ID>> commandTokenMatchers )
    {
        for( SearchExpression expresssionToSearch : expression )
        {
            SearchExpression.Type type = expresssionToSearch.getType();
            switch( type )
            {
                case Condition:
                    // conditions are applied on the existing holder
                    applyExpression( holder, expresssionToSearch, listToUse, commandTokenMatchers );
                    break;
                case Or:
                case Pre:
                    // or + pre can also continue on the existing container and dont have to create
                    // a new one
                    applyExpression( holder, expresssionToSearch, listToUse, commandTokenMatchers );
                    break;
                // Other sub-expressions run on a copy and are merged in, so their narrowing does
                // not limit the other alternatives.
                default:
                    @SuppressWarnings("all")
                    SearchResultHolder holderCopy = holder.copy();
                    applyExpression( holderCopy, expresssionToSearch, listToUse, commandTokenMatchers );
                    holder.mergeFrom( holderCopy );
                    break;
            }
        }
    }

    @SuppressWarnings("all")
    private <CONTAINER> void applySubtractExpression( SearchResultHolder<ID> holder,
                                                      SubtractSearchExpression expression,
                                                      @Nonnull Set<Entry<SearchTag, TagIndex<ID>>> listToUse,
                                                      @Nullable List<TokenMatcher<ID>> commandTokenMatchers )
    {
        // execute the right operand and then exclude the container
        SearchResultHolder holderCopy = holder.copy();
        holderCopy.ensureContainers();
        applyExpression( holderCopy, expression.getRight(), listToUse, commandTokenMatchers );
        holderCopy.commit();
        holder.excludeFrom( holderCopy );
    }

    /**
     * Filter the given {@link SearchResultHolder} using the given {@link PrefilteredSearchExpression}.
     *
     * @param holder the result holder
     * @param expression the search expression to be applied
     */
    private void applyPrefilteredExpression( SearchResultHolder<ID> holder, PrefilteredSearchExpression expression )
    {
        holder.addAll( (Collection<ID>)expression.getIDs() );
    }

    @SuppressWarnings({ "unchecked" })
    private <CONTAINER> void applyPhraseExpression( SearchResultHolder<ID> holder,
                                                    PhraseSearchExpression expression,
                                                    @Nonnull Set<Entry<SearchTag, TagIndex<ID>>> listToUse,
                                                    @Nullable List<TokenMatcher<ID>> commandTokenMatchers )
    {
        String preTagName = expression.getLeftOperand();
        // Without a tag name the phrase is searched in every suggested tag and the results are
        // merged.
        if( preTagName == null )
        {
            holder.ensureContainers();
            for( Entry<SearchTag, TagIndex<ID>> entry : listToUse )
            {
                SearchTag tag = entry.getKey();
                if( tag.isSuggestedTag() )
                {
                    SearchResultHolder<ID> holderCopy = holder.copy();
                    applyPhraseToTag( holderCopy, expression, tag, listToUse, commandTokenMatchers );
                    holder.mergeFrom( holderCopy );
                }
            }
            holder.commit();
            return;
        }

        SearchTag tag = tagsByName.get( preTagName );
        if( tag != null )
        {
            applyPhraseToTag( holder, expression, tag, listToUse, commandTokenMatchers );
        }
    }

    @SuppressWarnings({ "cast", "unchecked" })
    private <CONTAINER> void applyPhraseToTag( SearchResultHolder<ID> holder, PhraseSearchExpression expression,
                                               @Nonnull SearchTag tag, @Nonnull Set<Entry<SearchTag, TagIndex<ID>>> listToUse,
                                               @Nullable List<TokenMatcher<ID>> commandTokenMatchers )
    {
        String pre = expression.getPhrase();
        // An empty phrase matches items with no value in the tag: first all ids via the primary
        // tag if the holder is still initial, then those with any value are subtracted.
        if( pre.isEmpty() )
        {
            if( holder.initial && primaryTag != null )
            {
                // use the primary tag to find all elements
                holder.ensureContainers();
                SearchCondition allCondition =
                    new SearchCondition( primaryTag.getTag(), SearchTermOperator.StartsWith, "" );
                applyCondition( holder, allCondition, listToUse, commandTokenMatchers );
                holder.commit();
            }
            SearchCondition search = new SearchCondition( tag.getTag(), SearchTermOperator.StartsWith, "" );
            applySubtractExpression( holder, new SubtractSearchExpression( search ), listToUse, commandTokenMatchers );
            return;
        }
        holder.ensureContainers();
        switch( tag.getDataType() )
        {
            case StringMap:
            case IntegerMap:
            case String:
            case ID:
            {
                TagIndex<ID> index = tagIndexes.get( tag );

                SearchResultHolder<ID> holderCopy = holder.copy();
                Collection<String> tokens = expression.getTokens();
                // Each token is searched separately on a copy, then the whole phrase is searched
                // as one token.
                for( String token : tokens )
                {
                    holderCopy.ensureContainers();
                    SearchCondition term = new SearchCondition( tag.getTag(), SearchTermOperator.Equals, token, true );
                    index.searchToken( token, term, holderCopy );
                    holderCopy.commit();
                }
                holder.mergeFrom( holderCopy );

                // search for the phrase
                SearchCondition term = new SearchCondition( tag.getTag(), SearchTermOperator.Equals, pre, true );
                index.searchToken( pre, term, holder );
                holder.commit();

                if( holder.isUnsorted() )
                {
                    return;
                }

                // normalize the phrase
                String phrase = PhraseSearchExpression.normalize( pre );

                // With a single token equal to the phrase the token search is already exact and no
                // filtering is needed.
                if( tokens.size() == 1 && phrase.equalsIgnoreCase( tokens.iterator().next() ) )
                {
                    // the search was only for the phrase/token - nothing to do
                    return;
                }

                try
                {
                    // the read lock is released while filtering with the data cache
                    lock.endRead();
                    // After 20000 ms every remaining id is kept unchecked, so a slow filter yields
                    // more hits instead of running on.
                    long endTime = System.currentTimeMillis() + 20000;// 20sec
                    holder.filter( id -> {
                        // A cancelled search drops every remaining id.
                        if( holder.getResultLimit() == 0 )
                        {
                            return false;
                        }
                        if( System.currentTimeMillis() > endTime )
                        {
                            return true;
                        }

                        Map<String, Object> map = dataCache.getCacheEntry( id );
                        if( map == null )
                        {
                            return false;
                        }
                        Object value = map.get( tag.getTag() );
                        return tag.isPhraseContainsIn( phrase, value );
                    } );
                }
                finally
                {
                    lock.beginRead();
                }
            }
                break;
            case Api:
                SearchCondition search = new SearchCondition( tag.getTag(), SearchTermOperator.Equals, pre, true );
                @SuppressWarnings("all")
                ApiSearchTag apiTag = (ApiSearchTag)tag;
                apiTag.search( search, holder, pre );
                holder.commit();
                break;
            default:
                // there has been no search
                holder.commit();
                break;
        }
    }

    /**
     * Filter the given {@link TagIndex} from the given {@link SearchResultHolder} using the given {@link SearchCondition}.
     *
     * @param holder the result holder
     * @param term the search condition to be used to filter the holder
     */
    private void applyCondition( SearchResultHolder<ID> holder, SearchCondition term,
                                 @Nonnull Set<Entry<SearchTag, TagIndex<ID>>> listToUse,
                                 @Nullable List<TokenMatcher<ID>> commandTokenMatchers )
    {
        dispatchCondition( new IndexVisitor<ID>()
        {

            @Override
            void visitIndex( @Nonnull TagIndex<ID> index )
            {
                index.getAllIds( holder, term );
            }

            @Override
            void visitToken( @Nonnull TagIndex<ID> index, @Nonnull Object token, SearchCondition term )
            {
                index.searchToken( token, term, holder );
            }

        }, term, listToUse, commandTokenMatchers );
    }

    /**
     * Filter the given {@link TagIndex} using the given {@link IndexVisitor} from the given {@link SearchCondition}.
     *
     * @param visitor the {@link IndexVisitor} to be used
     * @param term the search condition to be used to filter the holder
     * @param listToUse set of {@link TagIndex}es to be used
     * @param commandTokenMatchers list of token matchers to be used
     */
    private void dispatchCondition( IndexVisitor<ID> visitor, SearchCondition term,
                                    @Nonnull Set<Entry<SearchTag, TagIndex<ID>>> listToUse,
                                    @Nullable List<TokenMatcher<ID>> commandTokenMatchers )
    {
        String left = term.getLeftOperand();
        Object optimizedValue;
        Object right = term.getRightOperand();
        SearchTermOperator operator = term.getOperator();
        switch( operator )
        {
            case BETWEEN:
            case NOT_BETWEEN:
            {
                // BETWEEN operands are a two-element array; if either bound is not a string the
                // normalized value is null and the original operand is used.
                Object[] oo = (Object[])right;
                String s1 = normalizeValue( oo[0] );
                String s2 = normalizeValue( oo[1] );
                optimizedValue = (s1 == null || s2 == null) ? null : new Object[]{ s1, s2 };
                break;
            }
            default:
                optimizedValue = normalizeValue( right );
                break;
        }
        if( left == null )
        {
            // A free search needs a non-empty string value; an empty or non-string value is
            // rejected.
            if( "".equals( optimizedValue ) || optimizedValue == null )
            {
                throw new IllegalArgumentException( "Empty left and right operand in search condition" );
            }
            for( Entry<SearchTag, TagIndex<ID>> entry : listToUse )
            {
                SearchTag tag = entry.getKey();
                if( tag.isSuggestedTag() )
                {
                    Object newValue = resolveOperand( tag, term, operator, optimizedValue );
                    TagIndex<ID> index = entry.getValue();
                    visitor.visitToken( index, newValue, term );
                }
            }
            if( commandTokenMatchers != null )
            {
                for( TokenMatcher<ID> matcher : commandTokenMatchers )
                {
                    if( matcher.isSuggestedTag() && matcher.getType() == TokenMatcher.Type.Condition )
                    {
                        ConditionTokenMatcher ctm = (ConditionTokenMatcher)matcher;
                        if( ctm.isUsedForFreeSearch() )
                        {
                            SearchExpression expr =
                                ctm.createSearchExpression( (String)right, false, false );
                            if( expr instanceof SearchCondition )
                            {
                                dispatchCondition( visitor, (SearchCondition)expr, listToUse, commandTokenMatchers );
                            }
                        }
                    }
                }
            }
        }
        else
        {
            SearchTag tag = tagsByName.get( left );
            if( tag != null )
            {
                TagIndex<ID> index = tagIndexes.get( tag );
                Object newValue = resolveOperand( tag, term, operator, optimizedValue );
                // An empty starts-with on a named tag visits all ids of the index instead of one
                // token.
                if( operator == SearchTermOperator.StartsWith && ( "".equals( newValue ) || newValue == null ) )
                {
                    // an empty starts-with matches all values of the tag
                    visitor.visitIndex( index );
                }
                else
                {
                    visitor.visitToken( index, newValue, term );
                }
            }
            // else: the search does not exist (free search without text for example)
        }
    }

    /*
     * Normalizes a string operand:
     * 1. trim leading and trailing whitespaces
     * 2. convert to lower case
     * 3. limit the length
     * Returns null for values that are not strings.
     */
    private static String normalizeValue( Object obj )
    {
        // Exact class check: only plain strings are normalized, other types stay null.
        if( obj != null && obj.getClass() == String.class )
        {
            String s = ( (String)obj ).trim().toLowerCase();
            // Tokens longer than 100 characters are cut to 100, matching the maximum token size in
            // the index.
            if( s.length() > MAX_TOKEN_SIZE )
            {
                s = s.substring( 0, MAX_TOKEN_SIZE );
            }
            return s;
        }
        return null;
    }

    /**
     * Changes the value of an operand only if it is used for the regarding operator.
     *
     * @param tag the search tag in which the operand should be seached
     * @param term the search expression
     * @param operator the operator
     * @param token the value of the token
     * @return the new token value if the operand should be used or the old right operand from the search expression
     */
    private static Object resolveOperand( @Nonnull SearchTag tag, SearchCondition term,
                                          SearchTermOperator operator, @Nullable Object token )
    {
        // Non-string operands keep their original value.
        if( token == null )
        {
            return term.getRightOperand();
        }
        switch( tag.getDataType() )
        {
            case ID:
                // id-tags must match entries exactly
                return term.getRightOperand();
            case StringMap:
                if( operator == SearchTermOperator.Equals )
                {
                    // For StringMap equals only text expressions use the normalized token; other
                    // conditions match the raw map key.
                    if( term.isFromTextExpression() )
                    {
                        return token;
                    }
                    return term.getRightOperand();
                }
                break;
            default:
                break;
        }
        return token;
    }

    /**
     * Returns the highest priority of the given fields.
     *
     * @param fields the matched fields
     * @param priorities the priorities of the fields
     * @return the highest priority or Integer.MIN_VALUE if no field has a priority
     */
    private int maxIntValue( Set<String> fields, Map<String, Integer> priorities )
    {
        // No prioritized field leaves the score at Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        for( String field : fields )
        {
            Integer priority = priorities.get( field );
            if( priority != null )
            {
                max = Math.max( max, priority.intValue() );
            }
        }
        return max;
    }

    @Nullable
    @SuppressWarnings({ "cast", "unchecked" })
    public <T> T getMinToken( @Nonnull SearchTag tag )
    {
        TagIndex<ID> index = tagIndexes.get( tag );
        return (T)index.getMinToken();
    }

    @Nullable
    @SuppressWarnings({ "cast", "unchecked" })
    public <T> T getMaxToken( @Nonnull SearchTag tag )
    {
        TagIndex<ID> index = tagIndexes.get( tag );
        return (T)index.getMaxToken();
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public <T> Iterator<T> createValuesIterator( @Nonnull SearchTag tag, @Nullable Comparable<T> startValue,
                                                 @Nonnull Predicate<ID> filter )
    {
        TagIndex<ID> index = tagIndexes.get( tag );
        return (Iterator<T>)index.createIterator( true, TagIndex.IteratorType.VALUES, startValue, filter, null );
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public <T> Iterator<T> createValuesIterator( @Nonnull SearchTag tag, boolean ascending )
    {
        TagIndex<ID> index = tagIndexes.get( tag );
        return (Iterator<T>)index.createIterator( ascending, TagIndex.IteratorType.VALUES, null, id -> true, null );
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public <T> Iterator<T> createValuesIterator( @Nonnull SearchTag tag, boolean ascending,
                                                 @Nullable Comparable<T> startValue, @Nonnull Predicate<ID> filter )
    {
        TagIndex<ID> index = tagIndexes.get( tag );
        return (Iterator<T>)index.createIterator( ascending, TagIndex.IteratorType.VALUES, startValue, filter, null );
    }

    @Nonnull
    public Iterator<ID> createIdsIterator( @Nonnull SearchTag tag, boolean ascending )
    {
        return createIdsIterator( tag, ascending, id -> true );
    }

    @Nonnull
    public Iterator<ID> createIdsIterator( @Nonnull SearchTag tag, boolean ascending, Predicate<ID> filter )
    {
        TagIndex<ID> index = tagIndexes.get( tag );
        return index.createIterator( ascending, TagIndex.IteratorType.ID, null, filter, null );
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public <T> Iterator<Entry<T, Set<ID>>> createEntryIterator( @Nonnull SearchTag tag, boolean ascending )
    {
        TagIndex<ID> index = tagIndexes.get( tag );
        return index.<Entry<T, Set<ID>>>createIterator( ascending, TagIndex.IteratorType.ENTRY, null,
                                                                  id -> true, null );
    }

    @Nonnull
    public <T> Iterator<Entry<T, Set<ID>>> createEntryIterator( @Nonnull SearchTag tag,
                                                                @Nullable Comparable<T> startValue )
    {
        return createEntryIterator( tag, startValue, id -> true );
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public <T> Iterator<Entry<T, Set<ID>>> createEntryIterator( @Nonnull SearchTag tag,
                                                                @Nullable Comparable<T> startValue,
                                                                @Nonnull Predicate<ID> filter )
    {
        TagIndex<ID> index = tagIndexes.get( tag );
        return index.<Entry<T, Set<ID>>>createIterator( true, TagIndex.IteratorType.ENTRY, startValue,
                                                                  filter, null );
    }

    @Nonnull
    public <T> Iterator<Entry<T, Set<ID>>> createEntryIterator( @Nonnull SearchTag tag, boolean ascending,
                                                                @Nullable Comparable<T> startValue,
                                                                @Nonnull Predicate<ID> filter )
    {
        TagIndex<ID> index = tagIndexes.get( tag );
        return index.<Entry<T, Set<ID>>>createIterator( ascending, TagIndex.IteratorType.ENTRY, startValue,
                                                                  filter, null );
    }

    public int getIndexCountOfValues( @Nonnull SearchTag tag )
    {
        return countEntries( tag, true );
    }

    public int getIndexCountOfIDs( @Nonnull SearchTag tag )
    {
        return countEntries( tag, false );
    }

    /**
     * Returns the count of all ids. All IDs must be indexd by the primary search tag to get a valid result.
     * 
     * @return the count of all index entries, a negative value if the count is not known while a reindex is running
     * @throws IllegalStateException if no primary tag was set
     */
    public int getIndexCountOfIDs()
    {
        SearchTag primaryTag2 = primaryTag;
        if( primaryTag2 == null )
        {
            throw new IllegalStateException( "No primary searchtag set" );
        }
        // The count is cached in the change listener; it is recounted only when unknown and no
        // reindex is running, else a negative value is returned.
        int count = changeListener.getIndexCount();
        if( count < 0 && !isReindexRunning() )
        {
            lock.beginRead();
            try
            {
                count = countEntries( primaryTag2, false );
                changeListener.setIndexCount( count, primaryTag2 );
            }
            finally
            {
                lock.endRead();
            }
        }
        return count;
    }

    private int countEntries( @Nonnull SearchTag tag, boolean entryCountAsOne )
    {
        TagIndex<ID> index = tagIndexes.get( tag );
        int count = 0;
        @SuppressWarnings({ "all", "unchecked" })
        Iterator<Object> it = index.createIterator( true, entryCountAsOne ? TagIndex.IteratorType.VALUES
            : TagIndex.IteratorType.ID, null, o -> true, null );
        while( it.hasNext() )
        {
            it.next();
            count++;
        }
        return count;
    }

    public <T> Iterator<String> createDisplayValuesIterator( @Nonnull SearchTag tag, Comparable<T> startValue )
    {
        return createDisplayValuesIterator( tag, startValue, id -> true );
    }

    public <T> Iterator<String> createDisplayValuesIterator( @Nonnull SearchTag tag, Comparable<T> startValue,
                                                             @Nonnull Predicate<ID> filter )
    {
        Function<Object, String> afterConverter = null;
        TagIndex<ID> index = tagIndexes.get( tag );
        switch( index.getDataType() )
        {
            case IntegerMap:
            case StringMap:
            {
                // Map-typed tags are matched on display text, case-insensitively, and returned
                // sorted by the client locale.
                String searchValue = startValue == null ? null : ( (String)startValue ).toLowerCase();
                Map<Object, String> searchMap = new HashMap<>();
                Map<?, String> mapValues = tag.getMapData();
                for( Entry<?, String> entry : mapValues.entrySet() )
                {
                    String displayValue = entry.getValue();
                    if( displayValue == null )
                    {
                        continue;
                    }
                    String searchName = displayValue.toLowerCase();
                    if( searchValue == null || searchName.contains( searchValue ) )
                    {
                        searchMap.put( entry.getKey(), entry.getValue() );
                    }
                }
                List<String> append = new ArrayList<>();
                @SuppressWarnings("all")
                Iterator<Object> iterator = index.createIterator( true, TagIndex.IteratorType.VALUES, null, filter, null );

                while( iterator.hasNext() )
                {
                    Object key = iterator.next();
                    String value = searchMap.get( key );
                    if( value != null )
                    {
                        append.add( value );
                    }
                    else if( tag.showAlsoNonMapValues() && !mapValues.containsKey( key ) && key != null )
                    {
                        String objString = key.toString();
                        if( !objString.isEmpty() )
                        {
                            if( searchValue == null || objString.contains( searchValue ) )
                            {
                                append.add( key.toString() );
                            }
                        }
                    }
                }
                append.sort( Collator.getInstance( ClientLocale.getThreadLocale() ) );
                return append.iterator();
            }
            case Integer:
                try
                {
                    if( startValue != null && startValue.getClass() == String.class )
                    {
                        if( StringFunctions.isEmpty( (String)startValue ) )
                        {
                            startValue = null;
                        }
                        else
                        {
                            startValue = (Comparable<T>)Integer.valueOf( (String)startValue );
                        }
                    }
                }
                catch( NumberFormatException e )
                {
                    // An unparsable start value yields an empty result instead of an error.
                    return Collections.emptyIterator();
                }
                break;

            // Date falls through to Long, so a string start value is parsed as a long and results
            // are formatted as short dates.
            case Date:
            {
                DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.SHORT, ClientLocale.getThreadLocale() );
                afterConverter = value -> dateFormat.format( value );
            }
            case Long:
                try
                {
                    if( startValue != null && startValue.getClass() == String.class )
                    {
                        if( StringFunctions.isEmpty( (String)startValue ) )
                        {
                            startValue = null;
                        }
                        else
                        {
                            startValue = (Comparable<T>)Long.valueOf( (String)startValue );
                        }
                    }
                }
                catch( NumberFormatException e )
                {
                    return Collections.emptyIterator();
                }
                break;

            case Double:
            {
                try
                {
                    if( startValue != null && startValue.getClass() == String.class )
                    {
                        if( StringFunctions.isEmpty( (String)startValue ) )
                        {
                            startValue = null;
                        }
                        else
                        {
                            Number number = NumberFormat.getInstance( ClientLocale.getThreadLocale() )
                                .parse( (String)startValue );
                            startValue = (Comparable<T>)( (Double)number.doubleValue() );
                        }
                    }
                }
                catch( NumberFormatException | ParseException e )
                {
                    return Collections.emptyIterator();
                }
                NumberFormat numberFormat = NumberFormat.getInstance( ClientLocale.getThreadLocale() );
                if( numberFormat instanceof DecimalFormat )
                {
                    ( (DecimalFormat)numberFormat ).setMaximumFractionDigits( Integer.MAX_VALUE );
                }
                afterConverter = value -> numberFormat.format( value );
                break;
            }

            default:
                break;
        }

        if( afterConverter == null )
        {
            afterConverter = (Function<Object, String>)Object::toString;
        }

        return index.createIterator( true, TagIndex.IteratorType.VALUES, startValue, filter, afterConverter );
    }

    /**
     * Adds an initialized {@link SearchResultListener} to this engine.
     * 
     * @param resultListener The new listener.
     */
    public void addSearchResultListener( @Nonnull SearchResultListener<ID> resultListener )
    {
        resultListener.setSearchEngine( this );
        // The listener is attached to the tag indexes before it joins the change notifier.
        registerListener( resultListener, true );
        this.changeListener.addListener( resultListener );
    }

    /**
     * Removes a {@link SearchResultListener} from this engine.
     * 
     * @param resultListener The listener to remove from listening.
     */
    public void removeSearchResultListener( @Nonnull SearchResultListener<ID> resultListener )
    {
        registerListener( resultListener, false );
        this.changeListener.removeListener( resultListener );
        resultListener.setSearchEngine( null );
    }

    /**
     * @param resultListener The listener
     * @param add Register if true. Unregister if false
     */
    private void registerListener( @Nonnull final SearchResultListener<ID> resultListener, boolean add )
    {
        SearchCommand command = resultListener.getCommand();
        Set<Entry<SearchTag, TagIndex<ID>>> entries = getEntriesForCommand( command );
        List<TokenMatcher<ID>> commandTokenMatchers = getTokenMatchersFor( command );
        registerExpressionListener( resultListener, add, command.getSearchExpression(), entries, commandTokenMatchers );
        List<SearchExpression> boostingExpressions = command.getBoostingExpressions();
        if( boostingExpressions != null )
        {
            registerExpressionListener( resultListener, add, boostingExpressions, entries, commandTokenMatchers );
        }
    }

    private void registerExpressionListener( @Nonnull final SearchResultListener<ID> resultListener, boolean add,
                                             List<SearchExpression> expressionList,
                                             @Nonnull Set<Entry<SearchTag, TagIndex<ID>>> listToUse,
                                             @Nullable List<TokenMatcher<ID>> commandTokenMatchers )
    {
        for( SearchExpression expression : expressionList )
        {
            SearchExpression.Type type = expression.getType();
            switch( type )
            {
                case Condition:
                    dispatchCondition( new IndexVisitor<ID>()
                    {

                        @Override
                        void visitIndex( @Nonnull TagIndex<ID> index )
                        {
                            index.updateListener( resultListener, add );
                        }

                        @Override
                        void visitToken( @Nonnull TagIndex<ID> index, @Nonnull Object value, SearchCondition condition )
                        {
                            index.handleTokenChangedListener( value, condition, resultListener, add );
                        }
                    }, (SearchCondition)expression, listToUse, commandTokenMatchers );
                    break;
                case And:
                case Or:
                    registerExpressionListener( resultListener, add, (ArrayList<SearchExpression>)expression, listToUse,
                                                commandTokenMatchers );
                    break;
                // Phrase listeners are attached per token as equals conditions on the phrase's
                // tag.
                case Phrase:
                    PhraseSearchExpression pre = (PhraseSearchExpression)expression;
                    List<SearchExpression> preConditionList = new ArrayList<>();
                    for( String token : pre.getTokens() )
                    {
                        preConditionList.add( new SearchCondition( pre.getLeftOperand(),
                                                                   SearchTermOperator.Equals, token ) );
                    }
                    registerExpressionListener( resultListener, add, preConditionList, listToUse, commandTokenMatchers );
                    break;
                // For a subtraction only the right operand is listened to.
                case Subtract:
                    SubtractSearchExpression subtract = (SubtractSearchExpression)expression;
                    List<SearchExpression> preSubtractList = Collections.singletonList( subtract.getRight() );
                    registerExpressionListener( resultListener, add, preSubtractList, listToUse, commandTokenMatchers );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dump the index to the {@link PrintStream}, the exception of the dump is allowed to be thrown. <br>
     * WARNING: the whole index structure is printed, so the dump is very big.
     * 
     * @param out {@link PrintStream} to print the result of the dump of this IndexSearchEngine
     * @throws IOException if the input could not be read
     */
    public void dumpTo( PrintStream out ) throws IOException
    {
        for( TagIndex<ID> index : tagIndexes.values() )
        {
            out.println( index.getTag() );
            index.dumpTo( out );
        }
    }

    /**
     * Callback used by dispatchCondition: visitIndex for a whole tag index, visitToken for one
     * resolved token.
     */
    static abstract class IndexVisitor<ID>
    {
        abstract void visitIndex( @Nonnull TagIndex<ID> index );

        abstract void visitToken( @Nonnull TagIndex<ID> index, @Nonnull Object value, SearchCondition condition );
    }

    /**
     * Result of one indexing task: the id and its [index, value] pairs, or null values when the
     * data cache had no entry.
     */
    private static class IndexedEntry<ID>
    {
        private ID id;

        private Object[] values;
    }

}
