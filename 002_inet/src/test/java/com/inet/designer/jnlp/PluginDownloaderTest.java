/*
 * Checks that the plugin downloader fetches each plugin in a semicolon-separated list from a
 * server URL and stores it in a client folder as name.zip, where it replaces the zip files of an
 * earlier start. The setup builds a server folder with two plugin files and one file beside the
 * plugins folder. It also builds a client folder that holds an old zip and a text file. Each test
 * starts the downloads first and then awaits them.
 */
package com.inet.designer.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launcher downloads the plugins that the server names into the plugin folder of the designer, in place of the
 * ones of an earlier start.
 */
public class PluginDownloaderTest
{
    @TempDir
    Path folder;

    private Path pluginDir;

    private URL server;

    @BeforeEach
    void serverWithPlugins() throws IOException
    {
        // The server is a file URL, so the downloads need no network; "outside" lies one level
        // above the plugins folder and can be reached only through "../".
        Path plugins = Files.createDirectories( folder.resolve( "server/plugins" ) );
        Files.writeString( plugins.resolve( "designer" ), "designer zip" );
        Files.writeString( plugins.resolve( "sampledatabase" ), "sample zip" );
        Files.writeString( folder.resolve( "server/outside" ), "outside" );
        server = plugins.toUri().toURL();
        pluginDir = Files.createDirectories( folder.resolve( "client" ) );
        // old.zip stands for a plugin of an earlier start and must go; notes.txt is not a zip and
        // must stay.
        Files.writeString( pluginDir.resolve( "old.zip" ), "old" );
        Files.writeString( pluginDir.resolve( "notes.txt" ), "kept" );
    }

    @Test
    void downloadsThePluginsAndDropsOldOnes() throws Exception
    {
        PluginDownloader downloader = new PluginDownloader( pluginDir.toFile(), server, "designer;sampledatabase" );
        downloader.startDownloads();
        downloader.awaitDownloads();

        assertEquals( "designer zip", Files.readString( pluginDir.resolve( "designer.zip" ) ) );
        assertEquals( "sample zip", Files.readString( pluginDir.resolve( "sampledatabase.zip" ) ) );
        assertFalse( Files.exists( pluginDir.resolve( "old.zip" ) ) );
        assertTrue( Files.exists( pluginDir.resolve( "notes.txt" ) ) );
    }

    @Test
    void failsOnMissingPluginsAndNamesOutsideTheFolder() throws Exception
    {
        PluginDownloader downloader = new PluginDownloader( pluginDir.toFile(), server, "designer;missing;../outside" );
        downloader.startDownloads();
        // "missing" has no file on the server and "../outside" points above the plugins folder, so
        // the await throws, yet designer.zip is still written and nothing lands next to the client
        // folder.
        assertThrows( IOException.class, downloader::awaitDownloads );

        assertTrue( Files.exists( pluginDir.resolve( "designer.zip" ) ) );
        assertFalse( Files.exists( pluginDir.resolve( "missing.zip" ) ) );
        assertFalse( Files.exists( folder.resolve( "outside.zip" ) ) );
    }
}
