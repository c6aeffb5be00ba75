package com.inet.search.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.SuggestedValue;
import com.inet.search.SuggestedValue.SuggestedValueType;
import com.inet.search.SuggestedValuesFilter;
import com.inet.search.command.TokenMatcher;

/**
 * Finds the suggestions for a text that a user types into a search: the tags whose names start
 * with the text and the values of the tags that start with it.
 *
 * @param <ID> the type of the ids
 */
class SuggestedValuesProvider<ID>
{
    @Nonnull
    private final IndexSearchEngine<ID> engine;

    @Nonnull
    private final SuggestedValuesFilter<ID> filter;

    /**
     * Creates the provider.
     *
     * @param engine the engine with the index
     * @param filter restricts the tags, the ids and the count
     */
    SuggestedValuesProvider( @Nonnull IndexSearchEngine<ID> engine, @Nonnull SuggestedValuesFilter<ID> filter )
    {
        this.engine = engine;
        this.filter = filter;
    }

    /**
     * Finds the suggestions.
     *
     * @param searchText the typed text, may be null
     * @return the suggestions, sorted, at most as many as the filter allows
     */
    @Nonnull
    List<SuggestedValue> provide( @Nullable String searchText )
    {
        // Null becomes empty text. With empty text every suggested tag matches by name, and the
        // value search below is skipped.
        String text = searchText == null ? "" : searchText.trim().toLowerCase( Locale.ROOT );
        int max = filter.getMaxValues();
        Collection<SearchTag> tags = filter.getSearchTags();
        // Without tags in the filter, all tags of the engine are offered.
        if( tags == null )
        {
            tags = engine.getTags();
        }
        // The set drops suggestions that are equal as SuggestedValue objects and keeps the order
        // they were found in.
        Set<SuggestedValue> result = new LinkedHashSet<>();
        // Tag names are added without checking max. If they already reach max, no values are added
        // below; the final cut still applies.
        for( SearchTag tag : tags )
        {
            if( tag.isSuggestedTag() && startsWith( tag, text ) )
            {
                result.add( new SuggestedValue( tag.getDisplayName(), tag.getTag(), SuggestedValueType.FIELD, tag.getDataType(), tag.getTag() ) );
            }
        }
        Collection<TokenMatcher<ID>> matchers = filter.getTokenMatchers();
        if( matchers != null )
        {
            for( TokenMatcher<ID> matcher : matchers )
            {
                if( matcher.isSuggestedTag() && startsWith( matcher.getDisplayName(), matcher.getTag(), text ) )
                {
                    result.add( new SuggestedValue( matcher.getDisplayName(), matcher.getTag(), SuggestedValueType.FIELD, matcher.getDataType(),
                                                    matcher.getTag() ) );
                }
            }
        }
        if( !text.isEmpty() )
        {
            for( SearchTag tag : tags )
            {
                // Api tags never give value suggestions.
                if( !tag.isSuggestedTag() || tag.getDataType() == SearchDataType.Api )
                {
                    continue;
                }
                Iterator<String> values = engine.createDisplayValuesIterator( tag, text, filter.getCondition() );
                // Each iterator stops as soon as the whole result reaches max, so tags earlier in
                // the order fill first.
                while( values.hasNext() && result.size() < max )
                {
                    result.add( new SuggestedValue( values.next(), SuggestedValueType.FIELDVALUE, tag.getDataType(), tag.getTag() ) );
                }
            }
            if( matchers != null )
            {
                for( TokenMatcher<ID> matcher : matchers )
                {
                    Iterator<String> values = matcher.createDisplayValuesIterator( text, filter.getCondition() );
                    while( values.hasNext() && result.size() < max )
                    {
                        result.add( new SuggestedValue( values.next(), SuggestedValueType.FIELDVALUE, matcher.getDataType(), matcher.getTag() ) );
                    }
                }
            }
        }
        List<SuggestedValue> list = new ArrayList<>( result );
        Collections.sort( list );
        // The cut happens after sorting, so the first max suggestions in sort order are kept. The
        // copy keeps the result from being a view of the longer list.
        return list.size() > max ? new ArrayList<>( list.subList( 0, max ) ) : list;
    }

    private static boolean startsWith( SearchTag tag, String text )
    {
        return startsWith( tag.getDisplayName(), tag.getTag(), text );
    }

    private static boolean startsWith( String displayName, String key, String text )
    {
        // Case is ignored through the root locale. The text was lowered the same way in provide().
        return displayName.toLowerCase( Locale.ROOT ).startsWith( text ) || key.toLowerCase( Locale.ROOT ).startsWith( text );
    }
}
