package com.inet;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

/**
 * Points the settings that the platform reads once per process (persistence folder, Java preferences, the current
 * configuration) at one temporary folder, before any test touches them. The folder is deleted when the tests end.
 */
public final class TestSetup
{
    /**
     * Set once under the lock of init and shared by every test of the process.
     */
    private static Path folder;

    private TestSetup()
    {
    }

    /**
     * Sets the process wide settings if not done yet.
     *
     * @return the temporary folder of the process
     */
    public static synchronized Path init()
    {
        // Only the first call creates the folder. Later calls return the same one, so all tests
        // share it.
        if( folder == null )
        {
            try
            {
                folder = Files.createTempDirectory( "tests" );
            }
            catch( IOException e )
            {
                throw new UncheckedIOException( e );
            }
            // These are set before the platform first reads them, since it reads them only once
            // per process.
            System.setProperty( "AppDataPath", folder.resolve( "persistence" ).toString() );
            System.setProperty( "java.util.prefs.userRoot", folder.resolve( "userprefs" ).toString() );
            System.setProperty( "java.util.prefs.systemRoot", folder.resolve( "systemprefs" ).toString() );
            // without this folder the JDK falls back to the system preferences of its installation
            folder.resolve( "systemprefs/.systemPrefs" ).toFile().mkdirs();
            System.setProperty( "clearreports.config", "Temporary/Default" );
            Path root = folder;
            // The root is copied to a local for the hook, which deletes the whole tree.
            Runtime.getRuntime().addShutdownHook( new Thread( () -> delete( root ) ) );
            // the platform's own shutdown hooks may create the persistence folder again; these go after all hooks
            root.toFile().deleteOnExit();
            // deleteOnExit removes only empty folders, in reverse order of registration, so
            // persistence goes before root.
            root.resolve( "persistence" ).toFile().deleteOnExit();
        }
        return folder;
    }

    private static void delete( Path root )
    {
        // The flush runs only if the folder exists, so that flushing does not create it again.
        if( Files.isDirectory( root.resolve( "userprefs" ) ) )
        {
            try
            {
                // write what is pending now, so that the preferences write nothing after the folder is gone
                Preferences.userRoot().flush();
            }
            catch( BackingStoreException | RuntimeException e )
            {
                // the folder is deleted anyway
            }
        }
        // Errors are ignored; whatever cannot be deleted stays.
        try( Stream<Path> files = Files.walk( root ) )
        {
            // Reverse order deletes children before their folders, since File.delete fails on a
            // non-empty folder.
            files.sorted( Comparator.reverseOrder() ).forEach( p -> p.toFile().delete() );
        }
        catch( IOException | UncheckedIOException e )
        {
            // best effort at the end of the process
        }
    }
}
