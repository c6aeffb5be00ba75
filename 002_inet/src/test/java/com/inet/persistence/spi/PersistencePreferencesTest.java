/*
 * Checks PersistencePreferences backed by a file persistence in a temporary folder. Fresh
 * PersistencePreferences instances are created on the same persistence to see what was actually
 * stored, rather than what one node keeps in memory. One test checks that removing a node and
 * flushing it keeps the node gone. The other checks that sync both stores unflushed values and
 * reads values stored by another instance.
 */
package com.inet.persistence.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.logging.LogManager;
import com.inet.persistence.Persistence;
import com.inet.persistence.file.FilePersistenceFactory;

/**
 * Preferences kept in the entries of a persistence.
 */
public class PersistencePreferencesTest
{
    @TempDir
    Path folder;

    private Persistence open()
    {
        // Each call builds a new persistence on the same temporary folder.
        return new FilePersistenceFactory( null, "System", "Default", folder.toString(), LogManager.getConfigLogger() ).createInstance();
    }

    @Test
    void flushAfterRemoveNodeKeepsTheNodeRemoved() throws Exception
    {
        Persistence persistence = open();
        Preferences node = new PersistencePreferences( persistence, true ).node( "app" );
        node.put( "color", "red" );
        node.flush();

        node.removeNode();
        node.flush();

        // A new instance reads from the persistence, so this checks the stored state after the
        // removal.
        assertFalse( new PersistencePreferences( persistence, true ).nodeExists( "app" ) );
    }

    @Test
    void syncStoresUnflushedValuesAndReadsStoredOnes() throws Exception
    {
        Persistence persistence = open();
        Preferences node = new PersistencePreferences( persistence, true ).node( "app" );
        node.put( "color", "red" );
        node.sync();

        assertEquals( "red", node.get( "color", null ) );
        // A fresh instance sees "red", so sync has written the value that was never flushed.
        assertEquals( "red", new PersistencePreferences( persistence, true ).node( "app" ).get( "color", null ) );

        // Another instance on the same persistence stores "blue". The sync below must read that
        // stored value into the first node.
        Preferences other = new PersistencePreferences( persistence, true ).node( "app" );
        other.put( "color", "blue" );
        other.flush();
        node.sync();

        assertEquals( "blue", node.get( "color", null ) );
    }
}
