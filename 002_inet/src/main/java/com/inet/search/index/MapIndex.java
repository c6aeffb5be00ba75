/*
 * Keeps, per tag, a sorted map from each token to the ids that carry it, ordered by compareTokens
 * with the NULL sentinel first. Adding and removing ids changes that map under the index's own
 * monitor, then calls tokenChanged to mark the listeners registered for that exact token or for a
 * matching ListenerTokenMatcher. Searches go through searchInto: matchingSets picks the id sets
 * for the operator, and their ids are fed to a SearchResultHolder until it returns false.
 * createIterator copies its whole result while holding the lock. The two listener maps are changed
 * only inside register.
 */
package com.inet.search.index;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchTag;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchCondition.SearchTermOperator;

/**
 * An index of a tag in memory: a sorted map from each token to the ids that have it. A null value is
 * stored as the token {@link TagIndex#NULL}, which sorts before all other tokens.
 *
 * @param <ID> the type of the ids
 */
@InternalApi
public class MapIndex<ID> extends TagIndex<ID>
{
    /**
     * Shared by the tokens map; every range view and lookup below follows this order, not the
     * tokens' own equals.
     */
    private static final Comparator<Object> TOKEN_ORDER = MapIndex::compareTokens;

    /**
     * The tokens and their ids; guarded by this index.
     */
    TreeMap<Object, IndexIdSet> tokens = new TreeMap<>( TOKEN_ORDER );

    /**
     * Keyed by exact token through ConcurrentHashMap equality; a null value is reported under the
     * NULL sentinel.
     */
    private final Map<Object, List<SearchResultListener<ID>>> tokenListeners = new ConcurrentHashMap<>();

    private final Map<ListenerTokenMatcher, List<SearchResultListener<ID>>> matcherListeners = new ConcurrentHashMap<>();

    /**
     * True until finishIndexing or setNotNew runs.
     */
    private boolean isNew = true;

    /**
     * Creates an empty index.
     *
     * @param searchTag the tag, null for an index of the display values of a map
     * @param idType the type of the ids
     */
    public MapIndex( @Nullable SearchTag searchTag, @Nonnull IdType<ID> idType )
    {
        super( searchTag );
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private static int compareTokens( Object token1, Object token2 )
    {
        // Identity first, so NULL against NULL gives 0 before the sentinel checks below.
        if( token1 == token2 )
        {
            return 0;
        }
        // NULL sorts before every real token, e.g. compare(NULL, "a") is -1.
        if( token1 == NULL )
        {
            return -1;
        }
        if( token2 == NULL )
        {
            return 1;
        }
        // Same class uses natural order, so Integer 2 sorts before 10; mixed classes compare as
        // text, so Integer 10 against "9" compares "10" with "9" and sorts first.
        if( token1.getClass() == token2.getClass() )
        {
            return ( (Comparable)token1 ).compareTo( token2 );
        }
        return token1.toString().compareTo( token2.toString() );
    }

    /**
     * Adds an id for a token.
     *
     * @param id the id
     * @param token the token
     */
    void add( ID id, Comparable<?> token )
    {
        // Goes through addToken so that an overriding addToken also runs here.
        addToken( id, token );
    }

    @Override
    protected boolean isNew()
    {
        return isNew;
    }

    /**
     * Marks the index as filled.
     */
    void setNotNew()
    {
        isNew = false;
    }

    @Override
    protected synchronized boolean addToken( ID id, @Nullable Comparable<?> token )
    {
        // A null token would reach compareTokens and fail on getClass, so it is stored as the NULL
        // sentinel.
        Object key = token == null ? NULL : token;
        // The set is created on a token's first id; a duplicate id gives false and triggers no
        // notification.
        boolean added = tokens.computeIfAbsent( key, k -> new IndexIdSet() ).add( id );
        if( added )
        {
            tokenChanged( key );
        }
        return added;
    }

    @Override
    protected synchronized boolean removeToken( ID id, @Nullable Comparable<?> token )
    {
        Object key = token == null ? NULL : token;
        IndexIdSet ids = tokens.get( key );
        // An unknown token or an id not in its set changes nothing and notifies nobody.
        if( ids == null || !ids.remove( id ) )
        {
            return false;
        }
        // An emptied set is dropped, so every token left in the map has at least one id.
        if( ids.size() == 0 )
        {
            tokens.remove( key );
        }
        tokenChanged( key );
        return true;
    }

    /**
     * Tells the listeners of a token that its ids changed.
     */
    private void tokenChanged( Object token )
    {
        List<SearchResultListener<ID>> listeners = tokenListeners.get( token );
        if( listeners != null )
        {
            listeners.forEach( SearchResultListener::markPossibleChanged );
        }
        // The sentinel and non-Comparable tokens are never offered to matchers.
        if( token != NULL && token instanceof Comparable )
        {
            for( Map.Entry<ListenerTokenMatcher, List<SearchResultListener<ID>>> entry : matcherListeners.entrySet() )
            {
                if( matches( entry.getKey(), (Comparable<?>)token ) )
                {
                    entry.getValue().forEach( SearchResultListener::markPossibleChanged );
                }
            }
        }
    }

    private static boolean matches( ListenerTokenMatcher matcher, Comparable<?> token )
    {
        try
        {
            return matcher.match( token );
        }
        catch( RuntimeException e )
        {
            // a token of another kind than the matcher, like a number for a text condition
            return false;
        }
    }

    @Override
    protected void search( Object tokenValue, SearchCondition condition, SearchResultHolder<ID> resultHolder, String stringtoken )
    {
        // Ids are labelled with the tag name, or with null for an index of display values; the
        // text form of the token is not used here.
        searchInto( tokenValue, condition, resultHolder, getSearchTag() == null ? null : getTag() );
    }

    /**
     * Collects the ids of the tokens that match a condition into a holder. For an index of the display
     * values of a map the ids are the keys of the map.
     *
     * @param token the searched value
     * @param condition the condition
     * @param holder the holder for the ids
     * @param tag the name of the tag that is searched
     * @param stringToken the searched value as text, may be null
     */
    void collectMatches( Object token, SearchCondition condition, SearchResultHolder<ID> holder, String tag, @Nullable String stringToken )
    {
        // A String is lowercased before the lookup, so it can only match tokens stored in lower
        // case; other values pass unchanged.
        Object value = token instanceof String ? ( (String)token ).toLowerCase() : token;
        holder.ensureContainers();
        searchInto( value, condition, holder, tag );
        holder.commit();
    }

    @SuppressWarnings( "unchecked" )
    private synchronized void searchInto( Object tokenValue, SearchCondition condition, SearchResultHolder<ID> holder, String field )
    {
        // A false from holder.add ends the whole search, not just the current token.
        for( IndexIdSet ids : matchingSets( tokenValue, condition.getOperator() ) )
        {
            for( Object id : ids )
            {
                if( !holder.add( (ID)id, false, field, null, condition ) )
                {
                    return;
                }
            }
        }
    }

    /**
     * Returns the id sets of the tokens that match the operator; the caller holds the lock.
     */
    @Nonnull
    private Collection<IndexIdSet> matchingSets( Object tokenValue, SearchTermOperator operator )
    {
        Object key = tokenValue == null ? NULL : tokenValue;
        NavigableMap<Object, IndexIdSet> values = tokens;
        switch( operator )
        {
            case Equals:
            {
                // Exact lookup under TOKEN_ORDER, so it finds a token of another class whose text
                // is equal.
                IndexIdSet ids = tokens.get( key );
                return ids == null ? Collections.emptyList() : Collections.singletonList( ids );
            }
            case Unequals:
            {
                List<IndexIdSet> result = new ArrayList<>();
                tokens.forEach( ( token, ids ) -> {
                    // Ids whose value was null are left out, so Unequals "a" over tokens NULL,
                    // "a", "b" returns only the ids of "b".
                    if( compareTokens( token, key ) != 0 && token != NULL )
                    {
                        result.add( ids );
                    }
                } );
                return result;
            }
            case StartsWith:
            {
                // The range runs from the prefix to prefix plus the highest char; for "ab" it
                // covers "ab" and "abz" but not "ac".
                String prefix = String.valueOf( tokenValue );
                return values.subMap( prefix, true, prefix + Character.MAX_VALUE, true ).values();
            }
            case Contains:
            {
                // A linear scan over the text of every token, case sensitive and skipping the
                // sentinel.
                String part = String.valueOf( tokenValue );
                List<IndexIdSet> result = new ArrayList<>();
                tokens.forEach( ( token, ids ) -> {
                    if( token != NULL && token.toString().contains( part ) )
                    {
                        result.add( ids );
                    }
                } );
                return result;
            }
            case GT:
                // The sentinel is the lowest key, so GT and GE never reach ids with a null value.
                return values.tailMap( key, false ).values();
            case GE:
                return values.tailMap( key, true ).values();
            case LT:
                // headMap would start with the sentinel; tailMap(NULL, false) cuts it off, so LT 5
                // over NULL, 3, 7 yields only the ids of 3.
                return values.headMap( key, false ).tailMap( NULL, false ).values();
            case LE:
                return values.headMap( key, true ).tailMap( NULL, false ).values();
            case BETWEEN:
            {
                // tokenValue must be a two-element array holding the low and high bound, both
                // inclusive; TreeMap.subMap throws IllegalArgumentException when the low bound
                // sorts above the high one.
                Object[] range = (Object[])tokenValue;
                return values.subMap( range[0], true, range[1], true ).values();
            }
            case NOT_BETWEEN:
            {
                Object[] range = (Object[])tokenValue;
                // Tokens below the low bound without the sentinel, then those above the high
                // bound; the views are copied into one list so both parts can be returned
                // together.
                List<IndexIdSet> result = new ArrayList<>( values.headMap( range[0], false ).tailMap( NULL, false ).values() );
                result.addAll( values.tailMap( range[1], false ).values() );
                return result;
            }
            default:
                // Any other operator fails instead of returning an empty result.
                throw new UnsupportedOperationException( operator + ":" + tokenValue );
        }
    }

    @SuppressWarnings( "unchecked" )
    @Override
    protected synchronized void getAllIds( SearchResultHolder<ID> resultHolder, SearchCondition searchCondition )
    {
        // Unlike the range operators, this also returns the ids whose value was null.
        String field = getSearchTag() == null ? null : getTag();
        for( IndexIdSet ids : tokens.values() )
        {
            for( Object id : ids )
            {
                if( !resultHolder.add( (ID)id, false, field, null, searchCondition ) )
                {
                    return;
                }
            }
        }
    }

    @Override
    protected void finishIndexing()
    {
        isNew = false;
    }

    @Override
    protected synchronized Object getMinToken()
    {
        // The first key may be the sentinel; higherKey then gives the smallest real token, or null
        // if only null values are indexed.
        Object first = tokens.isEmpty() ? null : tokens.firstKey();
        if( first == NULL )
        {
            first = tokens.higherKey( NULL );
        }
        return first;
    }

    @Override
    protected synchronized Object getMaxToken()
    {
        Object last = tokens.isEmpty() ? null : tokens.lastKey();
        // A last key equal to the sentinel means only null values are indexed.
        return last == NULL ? null : last;
    }

    /**
     * Iterates over a snapshot of the index. A text where value restricts the tokens to those that
     * start with it, another value to the tokens from it on in the direction of the iteration.
     */
    @SuppressWarnings( "unchecked" )
    @Override
    protected synchronized <T> Iterator<T> createIterator( boolean descending, @Nonnull IteratorType iteratorType, @Nullable Comparable<?> whereValue,
                                                           @Nonnull Predicate<ID> idFilter, @Nullable Function<Object, String> mapper )
    {
        // Starts after the sentinel, so ids with a null value are never iterated.
        NavigableMap<Object, IndexIdSet> values = tokens.tailMap( NULL, false );
        if( whereValue instanceof String )
        {
            String prefix = (String)whereValue;
            values = values.subMap( prefix, true, prefix + Character.MAX_VALUE, true );
        }
        else if( whereValue != null )
        {
            // Descending keeps tokens up to and including whereValue, ascending those from it on,
            // so both run away from the where value.
            values = descending ? values.headMap( whereValue, true ) : values.tailMap( whereValue, true );
        }
        if( descending )
        {
            // Reversed only after the range is cut, so the bounds above stay in ascending form.
            values = values.descendingMap();
        }
        // The result is collected completely while holding the lock; changes made after the call
        // do not show in the iterator.
        List<Object> result = new ArrayList<>();
        // For ID iteration an id that has several tokens appears once, at the first token reached
        // in iteration order.
        Set<Object> seenIds = new LinkedHashSet<>();
        for( Map.Entry<Object, IndexIdSet> entry : values.entrySet() )
        {
            // Only ids passing idFilter count; a token with none of them is skipped even when only
            // its value is wanted.
            Set<ID> ids = new LinkedHashSet<>();
            for( Object id : entry.getValue() )
            {
                if( idFilter.test( (ID)id ) )
                {
                    ids.add( (ID)id );
                }
            }
            if( ids.isEmpty() )
            {
                continue;
            }
            // The mapper changes only the reported token, never the order, which was fixed by the
            // raw tokens.
            Object token = mapper == null ? entry.getKey() : mapper.apply( entry.getKey() );
            switch( iteratorType )
            {
                case ID:
                    for( ID id : ids )
                    {
                        if( seenIds.add( id ) )
                        {
                            result.add( id );
                        }
                    }
                    break;
                case VALUES:
                    result.add( token );
                    break;
                default:
                    // Any other iterator type yields entries of token and its filtered ids, in a
                    // set that can't be changed.
                    result.add( new SimpleImmutableEntry<>( token, Collections.unmodifiableSet( ids ) ) );
            }
        }
        return (Iterator<T>)result.iterator();
    }

    @Override
    protected void handleTokenChangedListener( @Nonnull Comparable<?> searchTerm, @Nonnull SearchResultListener<ID> resultHolder, boolean addTokenListener )
    {
        register( tokenListeners, searchTerm, resultHolder, addTokenListener );
    }

    @Override
    protected void handleTokenChangedListener( @Nonnull ListenerTokenMatcher searchTerm, @Nonnull SearchResultListener<ID> resultHolder, boolean addTokenListener )
    {
        register( matcherListeners, searchTerm, resultHolder, addTokenListener );
    }

    private <K> void register( Map<K, List<SearchResultListener<ID>>> map, K key, SearchResultListener<ID> listener, boolean add )
    {
        // Locking the map makes adding a listener and removing an emptied list atomic with each
        // other, so a listener added between the isEmpty check and map.remove can't be lost.
        synchronized( map )
        {
            if( add )
            {
                // CopyOnWriteArrayList lets tokenChanged iterate the list while listeners are
                // added or removed.
                map.computeIfAbsent( key, k -> new CopyOnWriteArrayList<>() ).add( listener );
            }
            else
            {
                List<SearchResultListener<ID>> listeners = map.get( key );
                if( listeners != null )
                {
                    listeners.remove( listener );
                    if( listeners.isEmpty() )
                    {
                        // Emptied lists are removed so tokens and matchers without listeners are
                        // no longer checked in tokenChanged.
                        map.remove( key );
                    }
                }
            }
        }
    }
}
