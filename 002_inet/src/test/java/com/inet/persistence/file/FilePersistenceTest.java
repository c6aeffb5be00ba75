/*
 * These tests check how FilePersistence keeps slash-separated keys as files below a folder and
 * reads them back. open() builds a new instance over the test's temp folder through the factory.
 * The first test instead writes through the process-wide Persistence.getInstance() and reads with
 * a second instance over the same root. Further tests cover path normalisation, pattern search,
 * refused keys, the name length limit, and moving and deleting.
 */
package com.inet.persistence.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.inet.TestSetup;
import com.inet.logging.LogManager;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;

/**
 * The file persistence keeps entries as files below its folder and reads them back.
 */
public class FilePersistenceTest
{
    @TempDir
    Path folder;

    private FilePersistence open()
    {
        // Each call makes a new instance over the same folder, so instances in one test see each
        // other's files.
        return new FilePersistenceFactory( null, "System", "Default", folder.toString(), LogManager.getConfigLogger() ).createInstance();
    }

    @Test
    void keepsAndReadsBackEntries() throws Exception
    {
        // The process-wide persistence stores below "persistence" in the folder that
        // TestSetup.init returns.
        Path root = TestSetup.init().resolve( "persistence" );
        Persistence persistence = Persistence.getInstance();
        persistence.resolve( "test/users/alice.json" ).setString( "{\"name\":\"Alice\"}" );
        persistence.resolve( "test/users/bob.bin" ).setBytes( new byte[] { 1, 2, 3 } );

        assertTrue( Files.isRegularFile( root.resolve( "test/users/alice.json" ) ) );
        // A separate instance finds the entries, which shows they live in the files, not in the
        // first instance's memory.
        FilePersistence again = new FilePersistenceFactory( null, "System", "Default", root.toString(), LogManager.getConfigLogger() ).createInstance();
        // The leading slash is optional: "/test/users/alice.json" and "test/users/alice.json" name
        // the same entry.
        assertEquals( "{\"name\":\"Alice\"}", again.resolve( "/test/users/alice.json" ).getString() );
        assertArrayEquals( new byte[] { 1, 2, 3 }, again.resolve( "test/users/bob.bin" ).getBytes() );
        // Children come back in name order, alice before bob, each as an absolute path.
        assertEquals( List.of( "/test/users/alice.json", "/test/users/bob.bin" ),
                      again.resolve( "test/users" ).getChildren().stream().map( PersistenceEntry::getPath ).collect( Collectors.toList() ) );
    }

    @Test
    void resolvesPathsAndFindsByPattern()
    {
        FilePersistence persistence = open();
        // ".." is resolved in the key: a/b/../c/data.txt becomes /a/c/data.txt.
        PersistenceEntry entry = persistence.resolve( "a/b/../c/data.txt" );
        assertEquals( "/a/c/data.txt", entry.getPath() );
        assertEquals( "data.txt", entry.getName() );
        assertEquals( "/a/c", entry.getParent().getPath() );
        // The root is the top, so its parent is null.
        assertNull( persistence.resolve( "/" ).getParent() );
        entry.setString( "x" );
        persistence.resolve( "a/d/other.csv" ).setString( "y" );
        // walk descends into subfolders but matches only data.txt, not other.csv.
        assertEquals( List.of( "/a/c/data.txt" ), persistence.resolve( "a" ).walk( "*.txt" ).map( PersistenceEntry::getPath ).collect( Collectors.toList() ) );
        assertEquals( 1, persistence.resolve( "a" ).searchCount( "data.t?t" ) );
        // "*" counts folders too: /a/c, /a/c/data.txt, /a/d and /a/d/other.csv make 4.
        assertEquals( 4, persistence.resolve( "a" ).searchCount( "*" ) );
    }

    @ParameterizedTest
    @ValueSource( strings = { "../outside", "a/../../outside", "a*b", "c:x", "a//b", "a\\..\\..\\b" } )
    void refusesKeysOutsideOrWithWildcards( String key )
    {
        // Refused: keys that climb above the root, a wildcard, a colon, an empty segment, and
        // backslashes used as separators around "..".
        assertThrows( IllegalArgumentException.class, () -> open().resolve( key ) );
    }

    @Test
    void writesEntriesWithShortNames()
    {
        FilePersistence persistence = open();
        persistence.resolve( "in/ab" ).setString( "x" );
        assertEquals( "x", persistence.resolve( "in/ab" ).getString() );
    }

    @Test
    void refusesOverlongNames()
    {
        // 101 characters are refused and 100 pass, so a name can be at most 100 characters long.
        assertThrows( IllegalArgumentException.class, () -> open().resolve( "a/" + "x".repeat( 101 ) ) );
        assertEquals( 100, open().resolve( "a/" + "x".repeat( 100 ) ).getName().length() );
    }

    @Test
    void movesAndDeletes()
    {
        FilePersistence persistence = open();
        PersistenceEntry entry = persistence.resolve( "in/a.txt" );
        entry.setString( "a" );
        persistence.resolve( "in/b.txt" ).setString( "b" );
        entry.moveTo( "/out/a.txt" );
        assertFalse( entry.exists() );
        assertEquals( "a", persistence.resolve( "out/a.txt" ).getString() );
        // Moving onto an existing entry throws IllegalArgumentException, while moving an entry
        // that does not exist throws IllegalStateException.
        assertThrows( IllegalArgumentException.class, () -> persistence.resolve( "in/b.txt" ).moveTo( "/out/a.txt" ) );
        assertThrows( IllegalStateException.class, () -> persistence.resolve( "in/none.txt" ).moveTo( "/out/none.txt" ) );
        // deleteTree removes the folder with its contents: a removed entry reads as null, and the
        // folder is gone from disk.
        persistence.resolve( "in" ).deleteTree();
        assertNull( persistence.resolve( "in/b.txt" ).getBytes() );
        assertFalse( Files.exists( folder.resolve( "in" ) ) );
    }
}
