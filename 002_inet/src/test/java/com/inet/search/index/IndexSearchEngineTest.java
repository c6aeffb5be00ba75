/*
 * Tests the search index engine on a small cache of two entries, each with an email and an age.
 * The setup fills the cache directly and only then hands it to an engine that already has its
 * tags. Later changes go through Data.set, which notifies the engine's listeners, so searches can
 * check that the index follows them. Separate tests rebuild an engine persisted to a folder and
 * check when it reuses the stored index and when it indexes again.
 */
package com.inet.search.index;

import static com.inet.search.command.SearchCondition.SearchTermOperator.Equals;
import static com.inet.search.command.SearchCondition.SearchTermOperator.GE;
import static com.inet.search.command.SearchCondition.SearchTermOperator.GT;
import static com.inet.search.command.SearchCondition.SearchTermOperator.LE;
import static com.inet.search.command.SearchCondition.SearchTermOperator.StartsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.TestSetup;
import com.inet.search.AbstractSearchDataCache;
import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.command.OrSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.tokenizers.EmailAddressTokenizer;

/**
 * The in-memory search index: what is indexed is found, by tag, operator and combination, and follows later changes.
 */
public class IndexSearchEngineTest
{
    /** Data of the index, changed through the listeners like the program's caches do. */
    static class Data extends AbstractSearchDataCache<String>
    {
        /**
         * Values placed here directly reach no listener, so they only show up in the index if they
         * are there before setData.
         */
        final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();

        @Override
        public Map<String, Object> getCacheEntry( String id )
        {
            return entries.get( id );
        }

        @Override
        public Iterator<String> iterator()
        {
            return entries.keySet().iterator();
        }

        /**
         * Map.put returns the previous value, which decides whether listeners get entryAdded (no
         * previous value) or entryChanged (with the old and new values).
         */
        void set( String id, Map<String, Object> value )
        {
            Map<String, Object> old = entries.put( id, value );
            for( SearchDataCacheChangeListener<String> listener : getListeners() )
            {
                if( old == null )
                {
                    listener.entryAdded( id, value );
                }
                else
                {
                    listener.entryChanged( id, old, value );
                }
            }
        }
    }

    private final SearchTag mail = new SearchTag( "email", new EmailAddressTokenizer(), 1 );

    /**
     * The Integer type lets the comparison operators order the ages as numbers.
     */
    private final SearchTag age = new SearchTag( "age", SearchDataType.Integer, false, 1 );

    private final Data data = new Data();

    private IndexSearchEngine<String> engine;

    @BeforeEach
    void index() throws Exception
    {
        TestSetup.init();
        data.entries.put( "a", Map.of( "email", "alice@example.com", "age", 30 ) );
        data.entries.put( "b", Map.of( "email", "bob@example.org", "age", 40 ) );
        engine = new IndexSearchEngine<>();
        engine.addTag( mail );
        engine.addTag( age );
        engine.setPrimaryTag( mail );
        // The data is handed over after all the tags have been added; a second call is refused, as
        // the last test shows.
        engine.setData( data );
    }

    private Set<String> find( SearchCommand command )
    {
        return engine.simpleSearch( command );
    }

    @Test
    void findsWhatWasIndexed()
    {
        assertEquals( Set.of( "a" ), find( new SearchCommand( "email", Equals, "alice@example.com" ) ) );
        // The term example matches both addresses, so the tokenizer splits an address into parts
        // that can be searched one by one.
        assertEquals( Set.of( "a", "b" ), find( new SearchCommand( "email", Equals, "example" ) ) );
        assertEquals( 2, engine.getIndexCountOfIDs() );
    }

    @Test
    void indexWithoutFolderWritesNoFiles()
    {
        // an engine without a name keeps its index in memory, not in the working folder
        assertFalse( new File( "email", "tokens.ser" ).exists() );
        assertFalse( new File( "age", "tokens.ser" ).exists() );
    }

    @Test
    void comparesNumbersAndPrefixes()
    {
        assertEquals( Set.of( "b" ), find( new SearchCommand( "age", GT, 35 ) ) );
        // The string "30" is still compared with the integer ages, and LE includes the equal value
        // 30.
        assertEquals( Set.of( "a" ), find( new SearchCommand( "age", LE, "30" ) ) );
        assertEquals( Set.of( "b" ), find( new SearchCommand( "email", StartsWith, "bo" ) ) );
        // search returns ranked entries rather than a set; with one match the ranking holds just
        // a.
        List<String> ranked = engine.search( new SearchCommand( "email", StartsWith, "ali" ) ).getEntries().stream()
                        .map( entry -> entry.getId() ).collect( Collectors.toList() );
        assertEquals( List.of( "a" ), ranked );
    }

    @Test
    void andNarrowsAndOrWidens()
    {
        // Two conditions passed to the command must both hold: example matches a and b, and age 40
        // or more leaves only b.
        assertEquals( Set.of( "b" ), find( new SearchCommand( new SearchCondition( "email", Equals, "example" ), new SearchCondition( "age", GE, 40 ) ) ) );
        // alice is 30, so no entry meets both conditions.
        assertEquals( Set.of(), find( new SearchCommand( new SearchCondition( "email", Equals, "alice" ), new SearchCondition( "age", GE, 40 ) ) ) );
        OrSearchExpression or = new OrSearchExpression();
        or.add( new SearchCondition( "email", Equals, "alice" ) );
        or.add( new SearchCondition( "age", Equals, 40 ) );
        // The or joins alice (entry a) with age 40 (entry b), so both are found.
        assertEquals( Set.of( "a", "b" ), find( new SearchCommand( or ) ) );
    }

    @Test
    void freeTextSearchesOnlyTagsIncludedInTextSearch()
    {
        // A null tag means free text, which searches no tag until mail is included in text search.
        assertEquals( Set.of(), find( new SearchCommand( null, Equals, "bob" ) ) );
        mail.setIncludeInTextSearch( true );
        assertEquals( Set.of( "b" ), find( new SearchCommand( null, Equals, "bob" ) ) );
        // A term made only of a space is refused.
        assertThrows( IllegalArgumentException.class, () -> find( new SearchCommand( null, Equals, " " ) ) );
    }

    @Test
    void followsChangesAfterIndexing()
    {
        // Changing a replaces its old tokens, so alice is no longer found, and d is added as a new
        // entry.
        data.set( "a", Map.of( "email", "carol@example.net", "age", 50 ) );
        data.set( "d", Map.of( "email", "dave@example.com", "age", 20 ) );
        assertEquals( Set.of(), find( new SearchCommand( "email", Equals, "alice" ) ) );
        assertEquals( Set.of( "a" ), find( new SearchCommand( "email", Equals, "carol" ) ) );
        assertEquals( Set.of( "d" ), find( new SearchCommand( "age", LE, 20 ) ) );
    }

    @Test
    void keepsAnEntryWhoseValueChangesOnlyInCase() throws Exception
    {
        Data names = new Data();
        names.entries.put( "a", Map.of( "name", "Alice" ) );
        IndexSearchEngine<String> byName = new IndexSearchEngine<>();
        // The tokenizer returns the raw value as its only token, so the change from Alice to alice
        // differs only in case.
        SearchTag name = new SearchTag( "name", ( value, type ) -> value == null ? Set.of() : Set.of( value.toString() ), 1 );
        byName.addTag( name );
        byName.setPrimaryTag( name );
        byName.setData( names );
        names.set( "a", Map.of( "name", "alice" ) );
        assertEquals( Set.of( "a" ), byName.simpleSearch( new SearchCommand( "name", Equals, "alice" ) ) );
    }

    /**
     * Builds an engine persisted in the given folder under the given key, with the same tags as
     * the setup. The tags must be added before setData.
     */
    private IndexSearchEngine<String> openOnDisk( Path folder, String reindexKey, Data content ) throws Exception
    {
        IndexSearchEngine<String> onDisk = new IndexSearchEngine<>( new FileSearchIndexPersistence<>( folder.toFile() ), reindexKey, String.class );
        SearchTag email = new SearchTag( "email", new EmailAddressTokenizer(), 1 );
        onDisk.addTag( email );
        onDisk.addTag( new SearchTag( "age", SearchDataType.Integer, false, 1 ) );
        onDisk.setPrimaryTag( email );
        onDisk.setData( content );
        return onDisk;
    }

    @Test
    void keepsTheIndexOnDiskUntilTheKeyChanges( @TempDir Path folder ) throws Exception
    {
        // This first engine stores the index of the two setup entries in the folder.
        openOnDisk( folder, "k1", data );

        // With the same key and an empty cache, results can only come from the stored index.
        IndexSearchEngine<String> reopened = openOnDisk( folder, "k1", new Data() );
        assertEquals( Set.of( "a" ), reopened.simpleSearch( new SearchCommand( "email", Equals, "alice" ) ) );
        assertEquals( Set.of( "b" ), reopened.simpleSearch( new SearchCommand( "age", GT, 35 ) ) );

        Data other = new Data();
        other.entries.put( "z", Map.of( "email", "zed@example.com", "age", 1 ) );
        // A new key makes the engine index the new data again. The search is polled every 50 ms
        // for at most 100 tries, about 5 seconds, until zed is found.
        IndexSearchEngine<String> reindexed = openOnDisk( folder, "k2", other );
        for( int i = 0; i < 100 && reindexed.simpleSearch( new SearchCommand( "email", Equals, "zed" ) ).isEmpty(); i++ )
        {
            Thread.sleep( 50 );
        }
        assertEquals( Set.of( "z" ), reindexed.simpleSearch( new SearchCommand( "email", Equals, "zed" ) ) );
        // After indexing again, the entries of the old index are gone.
        assertEquals( Set.of(), reindexed.simpleSearch( new SearchCommand( "email", Equals, "alice" ) ) );
    }

    @Test
    void limitsResultsAndRefusesSecondData()
    {
        SearchCommand command = new SearchCommand( "email", Equals, "example" );
        // Two entries match example, and the limit cuts the result down to one.
        command.setResultLimit( 1 );
        assertEquals( 1, find( command ).size() );
        assertThrows( IllegalStateException.class, () -> engine.setData( data ) );
    }
}
