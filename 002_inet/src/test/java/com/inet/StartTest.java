package com.inet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server starts from the command line with its core plugin in a process of its own, which the starting process
 * waits for; without the web server, which is not part of this program, the server stops after its start.
 */
public class StartTest
{
    /**
     * A fresh folder for each test, used as both home and working folder of the server process.
     */
    @TempDir
    Path folder;

    @Test
    void startsTheCorePluginInAServerProcess() throws Exception
    {
        JavaProcess start = JavaProcess.run( folder, folder, Start.class, "inetcore" );

        // On failure the message holds all output of the process.
        assertEquals( 0, start.exitCode, start.out + start.err );
        String events = Files.readString( folder.resolve( "appdata/eventlog/system.csv" ) );
        // (?s) lets .* span lines, and "ServerStarted" must come before "ServerStopped".
        assertTrue( events.matches( "(?s).*\"ServerStarted\".*\"ServerStopped\".*" ), events );
        // the core plugin set up the predefined user groups in the application data
        try( Stream<Path> groups = Files.list( folder.resolve( "appdata/usersandgroups/groups" ) ) )
        {
            assertTrue( groups.findAny().isPresent() );
        }
    }

    @Test
    void startsTheReportingPluginOfThePluginsFolderForAnUnknownCorePlugin() throws Exception
    {
        JavaProcess start = JavaProcess.run( folder, folder, Start.class, "nosuchplugin" );

        assertEquals( 0, start.exitCode, start.out + start.err );
        // The event log is read after the process has ended, so it is complete.
        String events = Files.readString( folder.resolve( "appdata/eventlog/system.csv" ) );
        // the version of the reporting plugin, not the one of the core plugin inetcore
        assertTrue( events.matches( "(?s).*\"ServerStarted\".*,\"26\\.10\"\\R.*" ), events );
    }
}
