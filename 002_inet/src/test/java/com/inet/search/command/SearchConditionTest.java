/*
 * Checks that a search condition written as a generic phrase reads back unchanged in another
 * locale. writeAndRead writes the phrase under one client locale, then parses it under another
 * with buildWithGenericLocale. The engine has a single Double tag "price" as its primary tag and
 * an empty data cache. Writing and reading each run inside a try-with-resources locale scope.
 */
package com.inet.search.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.inet.http.servlet.ClientLocale;
import com.inet.lib.util.Scope;
import com.inet.search.AbstractSearchDataCache;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.command.SearchCondition.SearchTermOperator;
import com.inet.search.index.IndexSearchEngine;

/**
 * A search condition written as phrase.
 */
public class SearchConditionTest
{
    /** Writes the condition as generic phrase in the first locale and reads it back in the second one. */
    private static List<SearchExpression> writeAndRead( IndexSearchEngine<String> engine, SearchCondition condition, Locale writer, Locale reader )
    {
        StringBuilder phrase = new StringBuilder();
        // The scope sets the client locale only for this block and restores it on close.
        try (Scope scope = ClientLocale.scope( writer ))
        {
            condition.toPhrase( phrase, engine, true );
        }
        try (Scope scope = ClientLocale.scope( reader ))
        {
            // Returns the expressions parsed from the phrase. The test compares them with the
            // original condition.
            return new TextSearchCommandBuilder( engine, phrase.toString() ).buildWithGenericLocale().getSearchExpression();
        }
    }

    @Test
    void genericPhraseOfANumberReadsBackInAnyLocale() throws Exception
    {
        IndexSearchEngine<String> engine = new IndexSearchEngine<>();
        SearchTag price = new SearchTag( "price", SearchDataType.Double, false, 1 );
        engine.addTag( price );
        engine.setPrimaryTag( price );
        // An empty data cache: no ids are listed, and no entry is returned for any id.
        engine.setData( new AbstractSearchDataCache<String>()
        {
            @Override
            public Map<String, Object> getCacheEntry( String id )
            {
                return null;
            }

            @Override
            public Iterator<String> iterator()
            {
                return Collections.emptyIterator();
            }
        } );
        // 1234.5 is written as 1,234.5 in US form and 1.234,5 in German form. A phrase that
        // depended on the locale would be misread in the other one.
        SearchCondition condition = new SearchCondition( "price", SearchTermOperator.GT, 1234.5 );

        // Both directions are checked, German to US and US to German.
        assertEquals( List.of( condition ), writeAndRead( engine, condition, Locale.GERMANY, Locale.US ) );
        assertEquals( List.of( condition ), writeAndRead( engine, condition, Locale.US, Locale.GERMANY ) );
    }
}
