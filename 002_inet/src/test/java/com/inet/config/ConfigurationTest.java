/*
 * Checks ConfigurationManager and Configuration. Before each test a listener records every change
 * event into events and the current configuration is saved. After each test the listener is
 * removed, the saved configuration is made current again and the user configuration "test" is
 * deleted. The tests cover events and lookup by path, export and import, ConfigValue following the
 * current configuration and temporary overrides, and how ConfigKey converts text to its type.
 */
package com.inet.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.logging.LogLevelsDefaults;

/**
 * The configurations keep their properties, in the backing store and in memory, and tell the listeners and the
 * {@link ConfigValue}s about changes.
 */
public class ConfigurationTest
{
    /**
     * Looked up in start() so every test uses the same instance.
     */
    private ConfigurationManager manager;

    /**
     * The configuration that was current before the test, restored in stop().
     */
    private Configuration current;

    /**
     * Receives every change event the listener gets, in order.
     */
    private final List<ConfigurationChangeEvent> events = new ArrayList<>();

    /**
     * Stored in a field so the same instance can be removed again in stop().
     */
    private final ConfigurationChangeListener listener = events::add;

    @BeforeEach
    void start()
    {
        TestSetup.init();
        manager = ConfigurationManager.getInstance();
        current = manager.getCurrent();
        manager.addConfigurationChangeListener( listener );
    }

    @AfterEach
    void stop()
    {
        manager.removeConfigurationChangeListener( listener );
        manager.setCurrent( current );
        // Deletes the user configuration even if the test failed before deleting it.
        manager.delete( ConfigurationManager.SCOPE_USER, "test" );
    }

    @Test
    void keepsPropertiesAndTellsListeners() throws IOException
    {
        Configuration config = manager.create( ConfigurationManager.SCOPE_USER, "test" );
        config.put( "a", "1" );
        config.put( ConfigKey.LOG_MAXSIZE, "7" );

        // Each put fires one event; the second is a modification event that lists only the key it
        // changed.
        assertEquals( 2, events.size() );
        ConfigurationModificationEvent event = (ConfigurationModificationEvent)events.get( 1 );
        assertEquals( List.of( "log.maxsize" ), event.getChangedKeys() );
        assertEquals( ConfigurationManager.SCOPE_USER, event.getChangedConfigurationScope() );
        assertEquals( "test", event.getChangedConfigurationName() );
        // The configuration was never made current, so its events say so.
        assertFalse( event.isCurrentConfiguration() );
        // The path form scope/name finds the same instance that create returned.
        assertSame( config, manager.get( "User/test" ) );

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        manager.exportToStream( ConfigurationManager.SCOPE_USER, "test", out );
        // Copies the exported properties into a new temporary configuration, which must then hold
        // both values.
        manager.importFromStream( ConfigurationManager.SCOPE_TEMPORARY, "testcopy", new ByteArrayInputStream( out.toByteArray() ) );
        Configuration copy = manager.get( ConfigurationManager.SCOPE_TEMPORARY, "testcopy" );
        assertEquals( "1", copy.get( "a" ) );
        assertEquals( "7", copy.get( ConfigKey.LOG_MAXSIZE ) );

        manager.delete( config );
        assertNull( manager.get( ConfigurationManager.SCOPE_USER, "test" ) );
        // Once the configuration is deleted, exporting it fails with an IOException.
        assertThrows( IOException.class, () -> manager.exportToStream( ConfigurationManager.SCOPE_USER, "test", new ByteArrayOutputStream() ) );
    }

    @Test
    void valuesFollowTheCurrentConfiguration()
    {
        // The value reads from whatever configuration is current, so it follows setCurrent and
        // later puts with no new ConfigValue.
        ConfigValue<Integer> maxSize = new ConfigValue<>( ConfigKey.LOG_MAXSIZE );
        Configuration config = manager.create( ConfigurationManager.SCOPE_TEMPORARY, "testcurrent" );
        config.put( ConfigKey.LOG_MAXSIZE, "5" );
        manager.setCurrent( config );
        assertEquals( 5, maxSize.get() );
        config.put( ConfigKey.LOG_MAXSIZE, "6" );
        assertEquals( 6, maxSize.get() );

        Properties temporary = new Properties();
        temporary.setProperty( "log.maxsize", "3" );
        // The override takes the name of the current configuration, yet the stored testcurrent
        // keeps 6, so the override lives beside it.
        Configuration over = manager.setTemporaryProperties( temporary );
        assertEquals( 3, maxSize.get() );
        assertEquals( "testcurrent", over.getName() );
        assertEquals( "6", manager.get( ConfigurationManager.SCOPE_TEMPORARY, "testcurrent" ).get( "log.maxsize" ) );
        // The override ends with a TYPE_CHANGED event.
        assertEquals( ConfigurationChangeEvent.TYPE_CHANGED, events.get( events.size() - 1 ).getType() );
    }

    @Test
    void convertsValuesToTheTypeOfTheKey()
    {
        // "12.7" gives 12, dropping the fraction, while text that is not a number gives 100.
        assertEquals( Integer.valueOf( 12 ), ConfigKey.LOG_MAXSIZE.convert( "12.7" ) );
        assertEquals( Integer.valueOf( 100 ), ConfigKey.LOG_MAXSIZE.convert( "many" ) );
        // An empty log file stays empty, but an empty date format becomes "M/d H:mm:ss".
        assertEquals( "", ConfigKey.LOG_FILE.convert( "" ) );
        assertEquals( "M/d H:mm:ss", ConfigKey.LOG_DATEFORMAT.convert( "" ) );
        assertEquals( Boolean.FALSE, ConfigKey.LOG_ENGINE.convert( "false" ) );
        // The levels are read from a JSON map; the name given gets its level 4, and an unlisted
        // name gets 1.
        LogLevelsDefaults levels = ConfigKey.LOG_LEVELS.convert( "{\"Reporting\":4}" );
        assertEquals( 4, levels.get( "Reporting" ) );
        assertEquals( 1, levels.get( "Unknown" ) );
        // A path without a scope part is refused.
        assertThrows( IllegalArgumentException.class, () -> manager.get( "test" ) );
    }
}
