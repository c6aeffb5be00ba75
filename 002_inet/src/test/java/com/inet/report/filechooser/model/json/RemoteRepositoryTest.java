/*
 * Starts the server from PluginDispatcherServletTest in a separate JVM on a free port, with its
 * home, preferences and application data under the temporary folder, and talks to it through
 * RemoteRepository. After polling until the server answers a version query, it uploads a saved
 * report with a selection formula into the Drive folder, lists it, reads it back byte for byte and
 * loads it. It then checks that a wrong password raises IOException until stored credentials
 * replace it. The server process is killed in the finally block whatever the outcome.
 */
package com.inet.report.filechooser.model.json;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.http.PluginDispatcherServletTest;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.filechooser.model.FileEntry;

/**
 * The designer's connection to a report repository on the program's own server, in the servlet container: a report
 * saved through it is listed and read back; a wrong password is refused.
 */
public class RemoteRepositoryTest
{
    @TempDir
    Path folder;

    @Test
    void savesListsAndReadsAReportOnTheServer() throws Exception
    {
        // The master login provider with password secret is the login that the repositories below
        // use as Master.
        Path config = Files.writeString( folder.resolve( "server.properties" ),
                                         "authentication.settings=[{'provider':'master'}]\nmaster.password=secret\n" );
        int port;
        // Port 0 lets the system pick a free port; the socket is closed again so that the server
        // can bind it.
        try( ServerSocket socket = new ServerSocket( 0 ) )
        {
            port = socket.getLocalPort();
        }
        Files.createDirectories( folder.resolve( "systemprefs/.systemPrefs" ) );
        // Output and errors both go to server.log, which the polling helper puts into its
        // exception when the server never answers.
        Process server = new ProcessBuilder( System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java", "-Djava.awt.headless=true",
                                             "-DDEBUG_LOCAL_CLASSPATH=true", "-Duser.home=" + folder, "-Djava.util.prefs.userRoot=" + folder.resolve( "userprefs" ),
                                             "-Djava.util.prefs.systemRoot=" + folder.resolve( "systemprefs" ), "-DAppDataPath=" + folder.resolve( "appdata" ),
                                             "-cp", System.getProperty( "java.class.path" ), PluginDispatcherServletTest.class.getName(), String.valueOf( port ),
                                             config.toUri().toString() ).redirectErrorStream( true ).redirectOutput( folder.resolve( "server.log" ).toFile() ).start();
        try
        {
            URL url = new URL( "http://localhost:" + port + "/repository" );
            RemoteRepository repository = new RemoteRepository( new RemoteRoot( new ArrayList<>() ), url, "Master", "secret" );
            for( int i = 0; !isServerVersionAtLeast26( repository, i ); i++ )
            {
                Thread.sleep( 100 );
            }
            ByteArrayOutputStream report = new ByteArrayOutputStream();
            Engine engine = RDC.createEmptyEngine();
            // The selection formula is a marker checked after the round trip to show that the
            // loaded report is the one saved.
            engine.setSF( "{sales.field} > 2" );
            RDC.saveEngine( report, engine );

            RemoteFolder drive = new RemoteFolder( repository ).getFolder( "Drive" );
            drive.createFile( "sales.rpt", new ByteArrayInputStream( report.toByteArray() ) );
            List<FileEntry> files = drive.getReports();
            assertEquals( List.of( "sales.rpt" ), files.stream().map( FileEntry::getName ).collect( Collectors.toList() ) );
            try( InputStream in = files.get( 0 ).getInputStream() )
            {
                byte[] read = in.readAllBytes();
                assertArrayEquals( report.toByteArray(), read );
                // Equal bytes show that the upload was stored unchanged; loading them then shows
                // that they still form a readable report.
                assertEquals( "{sales.field} > 2", RDC.loadEngine( url, new ByteArrayInputStream( read ), null, null ).getSF() );
            }

            RemoteRepository wrongLogin = new RemoteRepository( new RemoteRoot( new ArrayList<>() ), url, "Master", "wrong" );
            assertThrows( IOException.class, () -> wrongLogin.isServerVersionAtLeast( 26 ) );
            // the credentials that the user enters and saves are used for the next login
            wrongLogin.storeCredentials( "Master", "secret" );
            assertTrue( wrongLogin.isServerVersionAtLeast( 26 ) );
        }
        finally
        {
            server.destroyForcibly().waitFor();
        }
    }

    /** Asks the server for its version, until it answers, for up to one minute. */
    private boolean isServerVersionAtLeast26( RemoteRepository repository, int attempt ) throws Exception
    {
        try
        {
            // An answer below version 26 fails here with an assertion error, which is not caught,
            // so only connection failures are retried.
            assertTrue( repository.isServerVersionAtLeast( 26 ) );
            return true;
        }
        catch( IOException e )
        {
            // Each failed attempt is followed by a 100 ms wait in the caller, so 600 attempts give
            // about one minute before the test fails with the server log.
            if( attempt == 600 )
            {
                throw new IllegalStateException( Files.readString( folder.resolve( "server.log" ) ), e );
            }
            return false;
        }
    }
}
