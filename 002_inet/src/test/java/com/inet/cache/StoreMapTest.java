/*
 * Checks the two cache maps. HardDiskStoreMap writes values to files under an inetcache folder,
 * reads them back and removes them. MemoryStoreMap keeps values in memory only and drops them
 * after a timeout. Each test redirects java.io.tmpdir to a JUnit temp folder before the maps are
 * created and restores it afterwards, so the files land where cacheFiles() counts them.
 */
package com.inet.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.TestSetup;

/**
 * The maps of the cache: values kept in memory, and values written to the hard disk and read back.
 */
public class StoreMapTest
{
    /**
     * JUnit makes a new empty folder for each test and deletes it afterwards.
     */
    @TempDir
    Path folder;

    /**
     * The previous java.io.tmpdir value, put back after each test.
     */
    private String tmpdir;

    @BeforeEach
    void pointTempFolderAtTestFolder()
    {
        TestSetup.init();
        tmpdir = System.getProperty( "java.io.tmpdir" );
        // Must run before any map is created, because the file count in cacheFiles() looks under
        // this folder.
        System.setProperty( "java.io.tmpdir", folder.toString() );
    }

    @AfterEach
    void restoreTempFolder()
    {
        // Without this, later tests would keep using a temp folder that JUnit has deleted.
        System.setProperty( "java.io.tmpdir", tmpdir );
    }

    private String[] cacheFiles()
    {
        String[] names = new File( folder.toFile(), "inetcache" ).list();
        // File.list returns null when inetcache does not exist yet, which counts as no files.
        return names == null ? new String[0] : names;
    }

    @Test
    void hardDiskMapWritesValuesOutAndReadsThemBack() throws Exception
    {
        HardDiskStoreMap<String, ArrayList<String>> map = new HardDiskStoreMap<>();
        map.put( "k1", new ArrayList<>( List.of( "v1", "v2" ) ) );
        map.put( "k2", new ArrayList<>( List.of( "x" ) ) );
        // swapAll returns a positive number once values were written out, and leaves one file per
        // value.
        assertTrue( map.swapAll() > 0 );
        assertEquals( 2, cacheFiles().length );
        // After swapping, k1 is only on disk: getIfInMemeory gives null while get reads it back
        // from its file.
        assertNull( map.getIfInMemeory( "k1" ) );
        assertTrue( map.getSwapSize( "k1" ) > 0 );
        assertEquals( List.of( "v1", "v2" ), map.get( "k1" ) );
        map.remove( "k2" );
        // Removing k2 deletes its file and its entry.
        assertEquals( 1, cacheFiles().length );
        assertEquals( 1, map.size() );
        map.close();
        // After close, the map refuses new values.
        assertThrows( IllegalStateException.class, () -> map.put( "k3", new ArrayList<>() ) );
    }

    @Test
    void memoryMapKeepsValuesAndDropsThemAfterTimeout() throws Exception
    {
        MemoryStoreMap<String, String> map = new MemoryStoreMap<>();
        map.put( "a", "1" );
        // A memory map writes nothing out, so swapAll returns 0 and no cache file appears.
        assertEquals( 0, map.swapAll() );
        assertEquals( "1", map.getIfInMemeory( "a" ) );
        map.put( "a", "2" );
        assertEquals( "2", map.get( "a" ) );
        assertEquals( 0, cacheFiles().length );

        MemoryStoreMap<String, String> timed = new MemoryStoreMap<>( 1, false );
        timed.put( "a", "1" );
        assertEquals( "1", timed.get( "a" ) );
        // Polls at most 100 times at 100 ms, about ten seconds, until the timed entry is gone.
        for( int i = 0; i < 100 && timed.size() > 0; i++ )
        {
            Thread.sleep( 100 );
        }
        assertNull( timed.get( "a" ) );
        assertEquals( 0, timed.size() );
    }
}
