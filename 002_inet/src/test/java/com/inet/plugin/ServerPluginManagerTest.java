package com.inet.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.Servlet;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.inet.TestSetup;
import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.ReportEntry;
import com.inet.adhoc.base.model.ReportTypeMap;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.AdHocService;
import com.inet.adhoc.io.DefaultRequest;
import com.inet.adhoc.io.DefaultRequestFactory;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.RequestProcessor;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.database.DatabaseTableBuilder;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.designer.plugin.DesignerServerPlugin;
import com.inet.designer.sampledatabase.SampleDatabaseServerPlugin;
import com.inet.html.plugin.HtmlEngineServerPlugin;
import com.inet.id.GUID;
import com.inet.http.PluginServlet;
import com.inet.logging.LogManager;
import com.inet.plugin.ServerPluginManager.PluginLoadFailCause;
import com.inet.plugin.ServerPluginManager.ServerPluginManagerState;
import com.inet.plugin.fs.FileResourceFile;
import com.inet.plugin.help.HelpServerPlugin;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.BaseUtils;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.adhoc.AdHocServerPlugin;
import com.inet.report.adhoc.server.api.dataview.DataFilter;
import com.inet.report.adhoc.server.api.dataview.PredefinedTemplateDataViewDefaults;
import com.inet.report.adhoc.server.api.dataview.TemplateDataViewDefaults;
import com.inet.report.plugins.ReportingServerPlugin;
import com.inet.report.renderer.factur.FacturXServerPlugin;
import com.inet.search.SearchResultEntry;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.groups.MutableUserGroupData;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * The plugin manager starts the plugins of the report server once per process: the ones handed over, the ones found in
 * the plugin folder, and refuses what breaks its rules. The manager is a singleton of the process: this is the only
 * test class that starts it.
 */
public class ServerPluginManagerTest
{
    /**
     * Set once by startThePlugins and shared by every test here and by other test classes.
     */
    private static ServerPluginManager manager;

    /** The files of the sample database that its plugin file carries. */
    private static final Path SAMPLE_DATABASE = Path.of( "006_sampledatabase/src/main/plugins/sampledatabase" );

    /**
     * The folder the sample database was extracted into, taken from the data source's "dbpath".
     * Only sampleDatabase() sets it.
     */
    private static Path sampleFolder;

    /**
     * Starts the plugins once per process; the tests of the jobs that run on the help and Factur-X plugins call it
     * too.
     *
     * @throws Exception if the plugin files can not be made
     */
    @BeforeAll
    public static synchronized void startThePlugins() throws Exception
    {
        // Other test classes call this method too. The method is synchronized and checks for null,
        // so init runs at most once per process.
        if( manager != null )
        {
            return;
        }
        Path folder = Files.createDirectories( TestSetup.init().resolve( "server" ) );
        Path plugins = Files.createDirectories( folder.resolve( "plugins" ) );
        // Three plugin files that must not load: one flagged optional, one that depends on a
        // plugin that is absent, and one that requires version 99 of "reporting".
        zip( plugins.resolve( "optionalplugin.zip" ), "plugin.properties", "id=optionalplugin\nentrypoint=example.Missing\nflags=optional" );
        zip( plugins.resolve( "needsplugin.zip" ), "plugin.properties", "id=needsplugin\nentrypoint=example.Missing\ndependencies=absentplugin" );
        zip( plugins.resolve( "versionplugin.zip" ), "plugin.properties", "id=versionplugin\nentrypoint=example.Missing\ndependencies=reporting,99" );
        // the sample database's plugin file as the build makes it; it extracts its files into the temporary folder, here
        // the test's, so that they are new and no designer of the user loses them
        Path sampleZip = Path.of( "target/classes/plugins/sampledatabase.zip" );
        // Set for the rest of the process and never restored. It must happen before init, because
        // the sample plugin extracts its files while starting.
        System.setProperty( "java.io.tmpdir", folder.toString() );
        // the designer plugin file: its jars, which the classes on the class path stand for, and one report template,
        // the layout that the ad hoc client offers
        ByteArrayOutputStream template = new ByteArrayOutputStream();
        // An empty report saved as the only template. Its name "Letter" is what the ad hoc init
        // answer must list.
        RDC.saveEngine( template, RDC.createEmptyEngine() );
        Path designerZip = folder.resolve( "designer.zip" );
        // The arguments alternate between entry name and content. The jars are empty because the
        // classes on the class path stand for them.
        zip( designerZip, "designer.jar", "", "SBSTutorial.jar", "", "TableLayout.jar", "", "inetswingcore.jar", "", "CCGuiLib.jar", "",
             "templates/Letter.rpt", template.toString( StandardCharsets.UTF_8 ), "tutorials/intro.tut", "steps" );

        manager = ServerPluginManager.getInstance();
        // PRE_INIT shows that nothing in the process has started the manager yet. Once init has
        // run, the manager refuses a second start.
        assertEquals( ServerPluginManagerState.PRE_INIT, manager.getState() );
        // Must be set before init so that the three plugin files above are found.
        manager.setPluginDir( plugins.toString() );
        // Restored in finally, so the flag is reset even when init throws.
        boolean designer = AbstractStructureProvider.IS_DESIGNER;
        // the report server's process, not the designer's
        AbstractStructureProvider.IS_DESIGNER = false;
        try
        {
            // the sample database as a plugin file, so that it finds its database
            ServerPluginDescription sample = ServerPluginDescription.create( new SampleDatabaseServerPlugin(), new FileResourceFile( sampleZip.toFile() ),
                                                                             null, null, LogManager.getConfigLogger() );
            // The built-in plugins are handed over without a file. The designer and sample
            // database plugins get their files; the designer also gets the server folder.
            manager.init( new ServerPluginDescription[] { ServerPluginDescription.create( new ReportingServerPlugin(), null ),
                ServerPluginDescription.create( new HtmlEngineServerPlugin(), null ), ServerPluginDescription.create( new HelpServerPlugin(), null ),
                ServerPluginDescription.create( new FacturXServerPlugin(), null ), ServerPluginDescription.create( new AdHocServerPlugin(), null ),
                ServerPluginDescription.create( new DesignerServerPlugin(), new FileResourceFile( designerZip.toFile() ), folder.toFile(), null,
                                                LogManager.getConfigLogger() ), sample } );
        }
        finally
        {
            AbstractStructureProvider.IS_DESIGNER = designer;
        }
    }

    /**
     * Names and contents alternate. An odd count throws ArrayIndexOutOfBoundsException at the last
     * name.
     */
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
        // "inetcore" is expected as loaded even though it is not in the array given to init.
        assertEquals( Set.of( "inetcore", "reporting", "htmlengine", "help", "facturx", "adhoc", "designer", "sampledatabase" ), Set.of( manager.getLoadedPlugins() ) );

        Set<String> servlets = manager.get( PluginServlet.class ).stream().map( PluginServlet::getPathSpec ).collect( Collectors.toSet() );
        assertTrue( servlets.containsAll( Set.of( "/jnlp/designer", "/core", "/lib", "/api/adhoc" ) ), servlets.toString() );
        assertNotNull( manager.getSingleInstance( ApplicationDescription.class ) );
    }

    /** The data source that the sample database plugin registers once it has extracted its database. */
    private static DataSourceConfiguration sampleDatabase() throws InterruptedException
    {
        // The sample plugin registers its data source in the background. This polls up to 100 ×
        // 100 ms, about 10 seconds, and then fails.
        DataSourceConfiguration sample = null;
        for( int i = 0; i < 100 && sample == null; i++ )
        {
            Thread.sleep( 100 );
            sample = DataSourceConfigurationManager.getDataSource( SampleDatabaseServerPlugin.DATA_SOURCE_NAME );
        }
        assertNotNull( sample );
        // Side effect: sets sampleFolder for the checks of the extracted files.
        sampleFolder = Path.of( sample.getProperty( "dbpath" ) );
        return sample;
    }

    @Test
    void sampleDatabaseIsADataSourceOfItsExtractedFiles() throws Exception
    {
        DataSourceConfiguration sample = sampleDatabase();
        assertEquals( "jdbc:smallsql", sample.getUrl() );
        // The extracted file must match the source file as text.
        assertEquals( Files.readString( SAMPLE_DATABASE.resolve( "Customers.sdb" ) ), Files.readString( sampleFolder.resolve( "Customers.sdb" ) ) );
        // The plugin's own properties file must not be extracted with the database.
        assertFalse( Files.exists( sampleFolder.resolve( "plugin.properties" ) ) );

        // a report on it, saved and opened again, reads the customers through the driver that the configuration names
        Engine report = RDC.createEmptyEngine();
        // The table is created as "PUBLIC.Customers" but looked up again below by its plain name.
        report.getDatabaseTables().createDatasource( sample.getConfigurationName() ).createTableSource( "PUBLIC.Customers" );
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        RDC.saveEngine( saved, report );
        // Loading from the saved bytes checks that the report refers to the data source by its
        // configuration name.
        Engine opened = RDC.loadEngine( null, new ByteArrayInputStream( saved.toByteArray() ), "java", null );
        // the database wizard sees its table by schema and name
        TableSource2 customers = new DatabaseTableBuilder().createTableInfo( opened, opened.getDatabaseTables().getTablesource( "Customers" ) );
        // The catalog is expected to be null; only the schema and the name are set.
        assertEquals( Arrays.asList( null, "PUBLIC", "Customers" ), Arrays.asList( customers.getCatalog(), customers.getSchema(), customers.getName() ) );
        List<String> companies = new ArrayList<>();
        try( Connection connection = opened.getDatabaseTables().getDatasource( sample.getConfigurationName() ).getConnection();
                        ResultSet rows = connection.createStatement().executeQuery( "SELECT CompanyName FROM Customers ORDER BY CustomerID" ) )
        {
            while( rows.next() )
            {
                companies.add( rows.getString( 1 ) );
            }
        }
        // ORDER BY CustomerID fixes the order of the companies.
        assertEquals( List.of( "Alder Tools", "Brisk Bikes", "Cedar Books", "Dune Garden Supply", "Elm Office", "Fern Foods" ), companies );
    }

    @Test
    void sampleViewsAreRegisteredAndTheBowlingViewReadsItsColumnsFromTheSampleDatabase() throws Exception
    {
        sampleDatabase();
        // the sample database plugin registers its views once its data source is saved, as the ad hoc plugin is loaded
        Map<String, TemplateDataViewDefaults> views = Map.of();
        // The sleep sits in the update part, so it runs after each attempt. The loop stops at
        // three views or after 100 tries.
        for( int i = 0; i < 100 && views.size() < 3; i++, Thread.sleep( 100 ) )
        {
            views = DynamicExtensionManager.getInstance().get( TemplateDataViewDefaults.class ).stream()
                                           .collect( Collectors.toMap( TemplateDataViewDefaults::getExtensionName, v -> v ) );
        }
        assertEquals( Set.of( "Customer Purchase Overview", "Player Frame Performance", "Customer Purchase Frequency" ), views.keySet() );
        Engine engine = RDC.createEmptyEngine();
        // The data source is created under the name "sales". createDataView must point it at the
        // sample database's configuration.
        Datasource datasource = engine.getDatabaseTables().createDatasource( "sales" );
        DataFilter filter = new DataFilter( List.of( List.of( new DataFilter.DataFilterEntry( "bowlingResults.player", DataFilter.Operation.equals, "Alice", null ) ) ) );
        ((PredefinedTemplateDataViewDefaults)views.get( "Player Frame Performance" )).createDataView( engine, filter );
        assertEquals( SampleDatabaseServerPlugin.DATA_SOURCE_NAME, datasource.getDataSourceConfigurationName() );
        // The filter must become the record selection formula, with the value quoted.
        assertEquals( "({bowlingResults.player} = \"Alice\")", engine.getSF() );

        // the frame scores are formulas of the view, not columns that the database is asked for
        try( Connection connection = datasource.getConnection();
                        ResultSet rows = connection.createStatement().executeQuery( engine.getDefaultSqlOfAllStatements( true )[0] ) )
        {
            // The SQL generated for the view must run against the sample database and return at
            // least one row.
            assertTrue( rows.next() );
        }
    }

    @Test
    void designerPluginListsAndDeliversTheTutorialsOfItsFile() throws Exception
    {
        // orElseThrow fails the test if the designer plugin did not register the tutorials
        // servlet.
        PluginServlet tutorials = manager.get( PluginServlet.class ).stream().filter( s -> s.getPathSpec().equals( "/jnlp/designer/tutorials" ) )
                                         .findFirst().orElseThrow();
        // Without path info the servlet lists the tutorial names; with a path it delivers that
        // file's content.
        assertEquals( "tutorials/intro.tut", serve( tutorials, null ) );
        assertEquals( "steps", serve( tutorials, "/tutorials/intro.tut" ) );
    }

    /** Sends a GET request for the path below the servlet's path to the servlet and returns the body of its answer. */
    private static String serve( PluginServlet servlet, String pathInfo ) throws Exception
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Collects the body in memory. isReady always answers true and the listener is ignored, so
        // every write is taken at once.
        ServletOutputStream out = new ServletOutputStream()
        {
            @Override
            public void write( int b )
            {
                body.write( b );
            }

            @Override
            public boolean isReady()
            {
                return true;
            }

            @Override
            public void setWriteListener( WriteListener listener )
            {
            }
        };
        // every other request value is absent: no header, no parameter
        Object request = Proxy.newProxyInstance( HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                                                 ( proxy, method, args ) -> method.getName().equals( "getPathInfo" ) ? pathInfo
                                                                 : method.getName().equals( "getMethod" ) ? "GET" : absent( method.getReturnType() ) );
        Object response = Proxy.newProxyInstance( HttpServletResponse.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
                                                  ( proxy, method, args ) -> method.getName().equals( "getOutputStream" ) ? out : absent( method.getReturnType() ) );
        ((Servlet)servlet).service( (HttpServletRequest)request, (HttpServletResponse)response );
        return body.toString( StandardCharsets.UTF_8 );
    }

    /** The value of a request or response method that has nothing to tell: -1 for numbers, as for a missing header. */
    private static Object absent( Class<?> type )
    {
        // boolean gives false, long and int give -1, and everything else gives null. A method with
        // another primitive result would make the proxy throw.
        if( type == boolean.class )
        {
            return Boolean.FALSE;
        }
        return type == long.class ? (Object)Long.valueOf( -1 ) : type == int.class ? (Object)Integer.valueOf( -1 ) : null;
    }

    @Test
    void leavesOutPluginsThatBreakTheRules()
    {
        // Plugins that are refused still count as available; only their load state shows the
        // refusal.
        Set<String> available = Set.of( manager.getAvailablePlugins() );
        assertTrue( available.containsAll( Set.of( "optionalplugin", "needsplugin", "versionplugin" ) ), available.toString() );
        Map<String, Object> causes = Map.of( "optionalplugin", PluginLoadFailCause.DISABLED, "needsplugin", PluginLoadFailCause.DEPENDENCY,
                                             "versionplugin", PluginLoadFailCause.VERSION );
        causes.forEach( ( id, cause ) -> {
            assertFalse( manager.isPluginLoaded( id ), id );
            assertEquals( cause, manager.getPluginLoadError( id ), id );
        } );
    }

    @Test
    void refusesRegistrationsAndASecondStartAfterInit()
    {
        // After init, registering throws and a second init throws, and the state stays INIT.
        assertThrows( IllegalStateException.class, () -> manager.register( ApplicationDescription.class, new InetApplicationDescription() ) );
        assertThrows( IllegalStateException.class, () -> manager.init( "reporting" ) );
        assertEquals( ServerPluginManagerState.INIT, manager.getState() );
    }

    /** Writes a request or response to XML bytes and parses them, as the client and the ad hoc servlet do. */
    private static Element sendAsXml( XMLValue value ) throws Exception
    {
        // Sends the value through serialized bytes, so the server reads what a client would send
        // rather than the objects in memory.
        Document document = XmlUtil.newDocument();
        document.appendChild( value.toXml( document, Locale.ENGLISH ) );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlUtil.writeDocument( document, new StreamResult( out ) );
        return XmlUtil.getDocumentBuilderFactory().newDocumentBuilder().parse( new ByteArrayInputStream( out.toByteArray() ) ).getDocumentElement();
    }

    /** The ad hoc service that the designer plugin starts once the plugins are up. */
    private static AdHocService adhocService() throws InterruptedException
    {
        // The ad hoc service starts after the plugins are up. This polls up to 100 × 100 ms before
        // it fails.
        for( int i = 0; i < 100 && AdHocService.getInstance() == null; i++ )
        {
            Thread.sleep( 100 );
        }
        assertNotNull( AdHocService.getInstance() );
        return AdHocService.getInstance();
    }

    /** Sends a request of the client through XML to the processor of a server session and reads the answer back. */
    private static DefaultResponse process( RequestProcessor session, AdHocRequest request ) throws Exception
    {
        DefaultRequest received = new DefaultRequest();
        received.readXml( sendAsXml( request ) );
        Response answer = session.process( received, false );
        DefaultResponse read = new DefaultResponse();
        read.load( sendAsXml( answer ) );
        return read;
    }

    @Test
    void adhocInitRequestOfTheClientIsAnsweredByTheServer() throws Exception
    {
        // The processor is created with English, so the later locale check shows that GERMANY came
        // from the request.
        RequestProcessor session = adhocService().getProcessor( Locale.ENGLISH );
        AdHocRequest init = new DefaultRequestFactory().createInitRequest( Locale.GERMANY );
        // the designer's connector marks its requests so
        init.enableDesigner();

        DefaultResponse response = process( session, init );

        assertTrue( response.isOk() );
        // A request from the designer is offered only the report page.
        assertEquals( List.of( PageType.Report ), response.getAvailablePages() );
        assertEquals( new XMLString( BaseUtils.getVersion() ), response.getProperties().get( "KEY_SERVER_VERSION" ) );
        // the server takes the client's locale for the session
        assertEquals( Locale.GERMANY, session.getLocale() );
        // the report page offers the layout of the designer plugin's templates
        ReportTypeMap layouts = (ReportTypeMap)response.getPage().getPageData();
        // Report entries of every key are flattened into one list. Only the single template in
        // designer.zip is expected, named without ".rpt".
        List<String> names = layouts.getReportsByKey().values().stream().flatMap( List::stream ).map( ReportEntry::getName ).collect( Collectors.toList() );
        assertEquals( List.of( "Letter" ), names );
    }

    @Test
    void adhocSessionRefusesPageRequestsBeforeInit() throws Exception
    {
        RequestProcessor session = adhocService().getProcessor( Locale.ENGLISH );
        // A page request sent before any init request must be refused.
        AdHocRequest page = new DefaultRequestFactory().createPageRequest( PageType.Column, PageType.Report, null, false );
        ResponseException refused = assertThrows( ResponseException.class, () -> process( session, page ) );
        assertFalse( refused.getResponse().isOk() );
        // The error trace must carry the name of the server-side exception.
        assertTrue( refused.getProperty( "KEY_ERROR_TRACE" ).toString().contains( "AdHocException" ) );

        // a command without a result is answered in any state
        assertTrue( process( session, new DefaultRequest( ServerCommand.Ping, null, new HashMap<>() ) ).isOk() );
    }

    @Test
    void usersAndGroupsKeepAccountsAndMembers()
    {
        UserManager users = UserManager.getInstance();
        MutableUserData data = new MutableUserData();
        data.put( UsersAndGroups.FIELD_LASTNAME, "Wfivetester" );
        UserAccount account = users.createUserAccount( UserAccountType.Standard, data, new LoginSettings( "testsource", "testlogin", null ) );
        GUID id = account.getID();

        // found by its login, as the login processor looks it up, and by its name
        assertEquals( id, users.findActiveUserAccount( "testsource", "testlogin" ).getID() );
        // Searches by last name with at most 10 results. The new account must be the only match.
        List<GUID> found = users.search( "Wfivetester", List.of(), List.of(), 10, null ).getEntries().stream().map( SearchResultEntry::getId )
                                .collect( Collectors.toList() );
        assertEquals( List.of( id ), found );

        UserGroupManager groups = UserGroupManager.getInstance();
        // The group must be found again by its name and type, and list the user as its only
        // member.
        GUID group = groups.createGroup( "test group", UsersAndGroups.GROUPTYPE_STANDARD, new MutableUserGroupData() );
        groups.addUserToGroup( id, group );
        assertEquals( group, groups.getGroup( "test group", UsersAndGroups.GROUPTYPE_STANDARD ).getID() );
        assertEquals( Set.of( id ), groups.getGroup( group ).getMemberIDs() );
        assertTrue( groups.getGroupsForUser( id ).stream().anyMatch( g -> g.getID().equals( group ) ) );
    }
}
