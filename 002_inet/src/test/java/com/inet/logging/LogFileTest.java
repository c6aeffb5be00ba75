/*
 * Each test points a temporary configuration at a log file in the test's temp folder, gives the
 * logger "LogFileTest" level 3, and makes that configuration current. After each test the
 * configuration that was current before is made current again. The logging starts in the
 * background and writes later, so await polls for a condition and then the assertions decide. The
 * tests check what a logger writes, how its level follows the configuration, and how a log grows
 * into an archive.
 */
package com.inet.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.TestSetup;
import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;

/**
 * A logger writes its messages to the log file of the current configuration, at its configured level.
 */
public class LogFileTest
{
    @TempDir
    Path folder;

    private ConfigurationManager manager;

    private Configuration previous;

    private Configuration config;

    private Path logFile;

    @BeforeEach
    void useLogFileInTempFolder()
    {
        TestSetup.init();
        manager = ConfigurationManager.getInstance();
        // Kept so that restore can make it current again, and later tests don't log into this temp
        // folder after JUnit deletes it.
        previous = manager.getCurrent();
        logFile = folder.resolve( "logs/server.log" );
        config = manager.create( ConfigurationManager.SCOPE_TEMPORARY, "logging" );
        config.put( ConfigKey.LOG_FILE, logFile.toString() );
        // Levels are a JSON map from logger name to number; 3 reads back as Logger.INFO in the
        // first test, 2 as Logger.WARN in the second.
        config.put( ConfigKey.LOG_LEVELS, "{\"LogFileTest\":3}" );
        manager.setCurrent( config );
    }

    @AfterEach
    void restore()
    {
        manager.setCurrent( previous );
    }

    private String log() throws Exception
    {
        // A missing file reads as "", so polling before the first write does not throw.
        return Files.isRegularFile( logFile ) ? new String( Files.readAllBytes( logFile ), StandardCharsets.UTF_8 ) : "";
    }

    private static void await( BooleanSupplier condition ) throws InterruptedException
    {
        // At most 100 tries of 50 ms, about 5 seconds. On timeout it returns without failing, and
        // the assertion that follows reports the problem.
        for( int i = 0; i < 100 && !condition.getAsBoolean(); i++ )
        {
            Thread.sleep( 50 );
        }
    }

    @Test
    void loggerWritesToItsLog() throws Exception
    {
        Logger logger = LogManager.getLogger( "LogFileTest" );
        // the logging reads its settings in the background when it starts
        await( () -> logger.getLogLevel() == Logger.INFO );
        assertEquals( Logger.INFO, logger.getLogLevel() );
        // DEBUG is below INFO, so this message must not appear in the file.
        logger.debug( "not written" );
        logger.info( "hello log" );
        // log() throws checked exceptions, which the lambda cannot pass on; a failed read counts
        // as not written yet.
        await( () -> {
            try
            {
                return log().contains( "hello log" );
            }
            catch( Exception e )
            {
                return false;
            }
        } );
        String text = log();
        assertTrue( text.startsWith( "\uFEFF" ), "a new log starts with a byte order mark" );
        assertTrue( text.contains( "[INFO] [LogFileTest] hello log" ), text );
        assertFalse( text.contains( "not written" ) );
    }

    @Test
    void levelsFollowTheConfiguration()
    {
        Logger logger = LogManager.getLogger( "LogFileTest" );
        // A change to the current configuration shows in the level on the next call, without
        // waiting.
        config.put( ConfigKey.LOG_LEVELS, "{\"LogFileTest\":2}" );
        assertEquals( Logger.WARN, logger.getLogLevel() );
        assertFalse( logger.isInfo() );
        // With the engine log switched off the level is NONE, so even errors are dropped; the next
        // line switches it back on.
        config.put( ConfigKey.LOG_ENGINE, "false" );
        assertEquals( Logger.NONE, logger.getLogLevel() );
        assertFalse( logger.isError() );
        config.put( ConfigKey.LOG_ENGINE, "true" );
    }

    @Test
    void archivesATooLargeLog() throws Exception
    {
        // One message of 1100 × 1024 = 1,126,400 characters passes a maximum size of 1, so a
        // single append is enough to archive.
        config.put( ConfigKey.LOG_MAXSIZE, "1" );
        LogFileArchiver archiver = new LogFileArchiver();
        archiver.append( new LoggingEvent( "LogFileTest", null, LogLevel.ERROR, "x".repeat( 1100 * 1024 ), null ) );
        File[] archives = archiver.listSortedArchives();
        assertEquals( 1, archives.length );
        // The first archive is numbered 1 and zipped, and the live log starts again below 1024
        // bytes.
        assertEquals( "server.log.1.zip", archives[0].getName() );
        assertTrue( Files.size( logFile ) < 1024 );
    }
}
