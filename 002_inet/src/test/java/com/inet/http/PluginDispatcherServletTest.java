package com.inet.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;

import javax.xml.transform.stream.StreamResult;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultRequestFactory;
import com.inet.adhoc.io.DefaultResponse;

/**
 * The web.xml of the program in a servlet container: the root servlet starts the plugins of the plugins folder in the
 * server process and hands the requests to the servlets of the designer plugin; the ad hoc servlet answers after the
 * login with the master password of the configuration that the container hands over.
 */
public class PluginDispatcherServletTest
{
    @TempDir
    Path folder;

    private int  port;

    /**
     * Runs the web application of the program in Jetty, as a server process of its own.
     *
     * @param args the port and the URL of the configuration file
     * @throws Exception if the server does not start
     */
    public static void main( String[] args ) throws Exception
    {
        // one thread for the requests, so that a request runs on the thread of the one before
        QueuedThreadPool threads = new QueuedThreadPool( 3, 1 );
        // One acceptor and one selector take two of the three threads. With no reserved threads,
        // only one thread is left for requests.
        threads.setReservedThreads( 0 );
        Server server = new Server( threads );
        ServerConnector connector = new ServerConnector( server, 1, 1 );
        connector.setPort( Integer.parseInt( args[0] ) );
        server.addConnector( connector );
        // This path is relative, so the server process must run in the working folder of the test,
        // which it inherits.
        WebAppContext context = new WebAppContext( "002_inet/src/main/webapp", "/" );
        context.setInitParameter( "clearreports.configfile", args[1] );
        server.setHandler( context );
        server.start();
        server.join();
    }

    @Test
    void designerServletsAnswerInTheContainer() throws Exception
    {
        Properties config = new Properties();
        config.setProperty( "authentication.settings", "[{'provider':'master'}]" );
        config.setProperty( "master.password", "secret" );
        Path configFile = folder.resolve( "server.properties" );
        try( OutputStream out = Files.newOutputStream( configFile ) )
        {
            config.store( out, null );
        }
        // A free port is found by binding port 0 and closing the socket again, and the server
        // binds it afterwards.
        try( ServerSocket socket = new ServerSocket( 0 ) )
        {
            port = socket.getLocalPort();
        }
        // The system preferences are kept in .systemPrefs under the given root, which is created
        // before the start.
        Files.createDirectories( folder.resolve( "systemprefs/.systemPrefs" ) );
        // The home, preferences, app data and temp paths all point into the temp folder, so the
        // server reads and writes nothing outside it. Its output goes to server.log, which
        // waitForServer reports when the start times out.
        Process server = new ProcessBuilder( System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java",
                                             "-Djava.awt.headless=true", "-DDEBUG_LOCAL_CLASSPATH=true", "-Duser.home=" + folder,
                                             "-Djava.util.prefs.userRoot=" + folder.resolve( "userprefs" ),
                                             "-Djava.util.prefs.systemRoot=" + folder.resolve( "systemprefs" ),
                                             "-DAppDataPath=" + folder.resolve( "appdata" ),
                                             "-Djava.io.tmpdir=" + Files.createDirectories( folder.resolve( "tmp" ) ), "-cp",
                                             System.getProperty( "java.class.path" ), getClass().getName(), String.valueOf( port ),
                                             configFile.toUri().toString() ).redirectErrorStream( true )
                                                                           .redirectOutput( folder.resolve( "server.log" ).toFile() ).start();
        try
        {
            // the library packages of the designer's JNLP launcher name the designer plugins that the server loaded
            String packages = new String( waitForServer( "/jnlp/designer?getlibpackages" ).getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
            // The plugins are listed separated by semicolons, which is the form PluginDownloader
            // splits.
            assertTrue( packages.contains( "<entry key=\"plugins\">designer;facturx;help;htmlengine;reporting;sampledatabase</entry>" ), packages );
            // the JNLP file and the plugin files stay refused without a licence, as forbidden, with the reason
            HttpURLConnection refused = open( "/jnlp/designer", null );
            assertEquals( 403, refused.getResponseCode() );
            String page = new String( refused.getErrorStream().readAllBytes(), StandardCharsets.UTF_8 );
            assertTrue( page.contains( "This feature requires a plus licence." ), page );
            assertEquals( 403, open( "/jnlp/designer/plugins/designer", null ).getResponseCode() );
            // the remote designer module's page links the JNLP file with the page's parameters, and shows its picture
            String designerPage = new String( open( "/remotedesigner/?instance=sales", "Master:secret" ).getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
            assertTrue( designerPage.contains( "<a href=\"../jnlp/designer?instance=sales" ) && designerPage.contains( "src=\"remoteDesignerDownload.png\"" ), designerPage );
            assertEquals( 200, open( "/remotedesigner/remoteDesignerDownload.png", null ).getResponseCode() );

            // Without credentials, the login is refused.
            assertEquals( 401, adhocInit( null ).getResponseCode() );
            HttpURLConnection init = adhocInit( "Master:secret" );
            assertEquals( 200, init.getResponseCode() );
            DefaultResponse response = new DefaultResponse();
            try( InputStream in = init.getInputStream() )
            {
                response.load( XmlUtil.getDocumentBuilderFactory().newDocumentBuilder().parse( in ).getDocumentElement() );
            }
            assertTrue( response.isOk(), response.getProperties().toString() );
            // the login of a request is not handed on to the next request on the same thread
            for( int i = 0; i < 5; i++ )
            {
                assertEquals( 401, adhocInit( null ).getResponseCode() );
            }
            // A wrong password is refused as well.
            assertEquals( 401, adhocInit( "Master:wrong" ).getResponseCode() );
        }
        finally
        {
            // server.join never returns, so the process is killed. waitFor makes sure it has ended
            // before the temp folder is removed.
            server.destroyForcibly().waitFor();
        }
    }

    /** Sends the init request of the ad hoc client, with the basic authentication if credentials are given. */
    private HttpURLConnection adhocInit( String credentials ) throws Exception
    {
        AdHocRequest request = new DefaultRequestFactory().createInitRequest( Locale.ENGLISH );
        Document document = XmlUtil.newDocument();
        document.appendChild( request.toXml( document, Locale.ENGLISH ) );
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        XmlUtil.writeDocument( document, new StreamResult( xml ) );
        HttpURLConnection connection = open( "/api/adhoc", credentials );
        // With output enabled, HttpURLConnection sends a POST carrying the XML body.
        connection.setDoOutput( true );
        connection.setRequestProperty( "Content-Type", "text/xml" );
        try( OutputStream out = connection.getOutputStream() )
        {
            out.write( xml.toByteArray() );
        }
        return connection;
    }

    private HttpURLConnection open( String path, String credentials ) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL( "http://localhost:" + port + path ).openConnection();
        // A server that never answers fails the test after a minute instead of hanging it.
        connection.setReadTimeout( 60000 );
        if( credentials != null )
        {
            connection.setRequestProperty( "Authorization", "Basic " + Base64.getEncoder().encodeToString( credentials.getBytes( StandardCharsets.UTF_8 ) ) );
        }
        return connection;
    }

    /** Waits up to one minute for the first answer of the server. */
    private HttpURLConnection waitForServer( String path ) throws Exception
    {
        // 600 tries of 100 ms make about one minute.
        for( int i = 0;; i++ )
        {
            try
            {
                HttpURLConnection connection = open( path, null );
                // A failed assertion is not an IOException, so an answer other than 200 fails at
                // once instead of being retried.
                assertEquals( 200, connection.getResponseCode() );
                return connection;
            }
            catch( IOException e )
            {
                // While the server is still starting, the connection is refused and the loop tries
                // again. On timeout, the server log becomes the error message.
                if( i == 600 )
                {
                    throw new IllegalStateException( Files.readString( folder.resolve( "server.log" ) ), e );
                }
                Thread.sleep( 100 );
            }
        }
    }
}
