/*
 * Seeds a temporary folder with one file each in an installation, application data, a cache folder
 * and a preferences tree, then runs UninstallerLauncher there through JavaProcess. With -full the
 * installation must end up empty and the other three locations gone; with -quiet every seeded file
 * must stay.
 */
package com.inet.plugin.uninstall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.JavaProcess;

/**
 * The uninstaller runs the uninstall tasks of the plugins; a full uninstall also removes the installation folder, the
 * application data, the cache and the default configuration.
 */
public class UninstallerLauncherTest
{
    @TempDir
    Path folder;

    private Path install;

    /**
     * Seeded files in a fixed order; index 3 is the preferences file, which the full uninstall
     * test reads by that index.
     */
    private List<Path> files;

    @BeforeEach
    void installation() throws Exception
    {
        install = folder.resolve( "install" );
        Path config = folder.resolve( "systemprefs/.systemPrefs/com/inet/report/config/cc/Default/prefs.xml" );
        files = List.of( install.resolve( "lib/server.jar" ), folder.resolve( "appdata/users/alice.json" ), folder.resolve( "tmp/inetcache/cache1.ser" ),
                         config );
        for( Path file : files )
        {
            Files.createDirectories( file.getParent() );
            Files.writeString( file, "x" );
        }
        // Overwrites the placeholder written by the loop with a preferences XML map of one entry,
        // giving the file the form of a stored preferences node.
        Files.writeString( config, "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
                                   + "<!DOCTYPE map SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">\n"
                                   + "<map MAP_XML_VERSION=\"1.0\">\n  <entry key=\"entry\" value=\"1\"/>\n</map>\n" );
    }

    @Test
    void fullUninstallRemovesInstallationDataAndConfiguration() throws Exception
    {
        JavaProcess uninstaller = JavaProcess.run( folder, install, UninstallerLauncher.class, "inetcore", "-full" );
        assertEquals( 0, uninstaller.exitCode, uninstaller.err );
        // Files.list throws if install is gone, so this also checks that the folder itself
        // survives with nothing left in it.
        try( Stream<Path> left = Files.list( install ) )
        {
            assertEquals( List.of(), left.toList() );
        }
        assertFalse( Files.exists( folder.resolve( "appdata" ) ) );
        assertFalse( Files.exists( folder.resolve( "tmp/inetcache" ) ) );
        // Only the Default node folder that held the preferences file is checked, not the folders
        // above it.
        assertFalse( Files.exists( files.get( 3 ).getParent() ) );
    }

    @Test
    void keepsEverythingWithoutFull() throws Exception
    {
        JavaProcess uninstaller = JavaProcess.run( folder, install, UninstallerLauncher.class, "inetcore", "-quiet" );
        assertEquals( 0, uninstaller.exitCode, uninstaller.err );
        for( Path file : files )
        {
            assertTrue( Files.exists( file ), file.toString() );
        }
    }
}
