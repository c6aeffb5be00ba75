package com.inet.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.designer.plugin.DesignerServerPlugin;
import com.inet.designer.sampledatabase.SampleDatabaseServerPlugin;
import com.inet.html.plugin.HtmlEngineServerPlugin;
import com.inet.http.PluginServlet;
import com.inet.logging.LogManager;
import com.inet.plugin.ServerPluginManager.PluginLoadFailCause;
import com.inet.plugin.ServerPluginManager.ServerPluginManagerState;
import com.inet.plugin.fs.FileResourceFile;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.plugins.ReportingServerPlugin;

/**
 * The plugin manager starts the plugins of the report server once per process: the ones handed over, the ones found in
 * the plugin folder, and refuses what breaks its rules. The manager is a singleton of the process: this is the only
 * test class that starts it.
 */
public class ServerPluginManagerTest
{
    private static ServerPluginManager manager;

    private static Path sampleFile;

    @BeforeAll
    static void startThePlugins() throws Exception
    {
        Path folder = Files.createDirectories( TestSetup.init().resolve( "server" ) );
        Path plugins = Files.createDirectories( folder.resolve( "plugins" ) );
        zip( plugins.resolve( "w4optional.zip" ), "plugin.properties", "id=w4optional\nentrypoint=w4.Missing\nflags=optional" );
        zip( plugins.resolve( "w4needs.zip" ), "plugin.properties", "id=w4needs\nentrypoint=w4.Missing\ndependencies=w4absent" );
        zip( plugins.resolve( "w4version.zip" ), "plugin.properties", "id=w4version\nentrypoint=w4.Missing\ndependencies=reporting,99" );
        Path sampleZip = folder.resolve( "sampledatabase.zip" );
        zip( sampleZip, "w4sample.sdb", "data", "sub/w4skip.sdb", "skip", "readme.txt", "skip" );

        manager = ServerPluginManager.getInstance();
        assertEquals( ServerPluginManagerState.PRE_INIT, manager.getState() );
        manager.setPluginDir( plugins.toString() );
        boolean designer = AbstractStructureProvider.IS_DESIGNER;
        // the report server's process, not the designer's
        AbstractStructureProvider.IS_DESIGNER = false;
        try
        {
            // the sample database as a plugin file, so that it finds its database
            ServerPluginDescription sample = ServerPluginDescription.create( new SampleDatabaseServerPlugin(), new FileResourceFile( sampleZip.toFile() ),
                                                                             null, null, LogManager.getConfigLogger() );
            manager.init( new ServerPluginDescription[] { ServerPluginDescription.create( new ReportingServerPlugin(), null ),
                ServerPluginDescription.create( new HtmlEngineServerPlugin(), null ),
                ServerPluginDescription.create( new DesignerServerPlugin(), null ), sample } );
        }
        finally
        {
            AbstractStructureProvider.IS_DESIGNER = designer;
        }
    }

    @AfterAll
    static void removeSampleFile() throws IOException
    {
        if( sampleFile != null )
        {
            Files.deleteIfExists( sampleFile );
        }
    }

    private static void zip( Path file, String... namesAndContents ) throws IOException
    {
        try( ZipOutputStream out = new ZipOutputStream( new FileOutputStream( file.toFile() ) ) )
        {
            for( int i = 0; i < namesAndContents.length; i += 2 )
            {
                out.putNextEntry( new ZipEntry( namesAndContents[i] ) );
                out.write( namesAndContents[i + 1].getBytes( StandardCharsets.UTF_8 ) );
            }
        }
    }

    @Test
    void startsThePluginsAndTakesWhatTheyRegister() throws Exception
    {
        assertEquals( ServerPluginManagerState.INIT, manager.getState() );
        assertTrue( manager.isInitFinish() );
        assertEquals( "reporting", manager.getCorePluginId() );
        assertEquals( Set.of( "inetcore", "reporting", "htmlengine", "designer", "sampledatabase" ), Set.of( manager.getLoadedPlugins() ) );

        Set<String> servlets = manager.get( PluginServlet.class ).stream().map( PluginServlet::getPathSpec ).collect( Collectors.toSet() );
        assertTrue( servlets.containsAll( Set.of( "/jnlp/designer", "/core", "/lib", "/api/adhoc" ) ), servlets.toString() );
        assertNotNull( manager.getSingleInstance( ApplicationDescription.class ) );

        // the sample database extracts its database from its plugin file and registers it as data source
        DataSourceConfiguration sample = null;
        for( int i = 0; i < 100 && sample == null; i++ )
        {
            Thread.sleep( 100 );
            sample = DataSourceConfigurationManager.getDataSource( SampleDatabaseServerPlugin.DATA_SOURCE_NAME );
        }
        assertNotNull( sample );
        assertEquals( "jdbc:smallsql", sample.getUrl() );
        Path databaseFolder = Path.of( sample.getProperty( "dbpath" ) );
        sampleFile = databaseFolder.resolve( "w4sample.sdb" );
        assertEquals( "data", Files.readString( sampleFile ) );
        assertFalse( Files.exists( databaseFolder.resolve( "w4skip.sdb" ) ) );
        assertFalse( Files.exists( databaseFolder.resolve( "readme.txt" ) ) );
    }

    @Test
    void leavesOutPluginsThatBreakTheRules()
    {
        Set<String> available = Set.of( manager.getAvailablePlugins() );
        assertTrue( available.containsAll( Set.of( "w4optional", "w4needs", "w4version" ) ), available.toString() );
        Map<String, Object> causes = Map.of( "w4optional", PluginLoadFailCause.DISABLED, "w4needs", PluginLoadFailCause.DEPENDENCY,
                                             "w4version", PluginLoadFailCause.VERSION );
        causes.forEach( ( id, cause ) -> {
            assertFalse( manager.isPluginLoaded( id ), id );
            assertEquals( cause, manager.getPluginLoadError( id ), id );
        } );
    }

    @Test
    void refusesRegistrationsAndASecondStartAfterInit()
    {
        assertThrows( IllegalStateException.class, () -> manager.register( ApplicationDescription.class, new InetApplicationDescription() ) );
        assertThrows( IllegalStateException.class, () -> manager.init( "reporting" ) );
        assertEquals( ServerPluginManagerState.INIT, manager.getState() );
    }
}
