// A short example that plays the host of the report designer's Eclipse plug-in: it runs the Eclipse workbench of
// release 4.11 (the Eclipse platform jars from Maven Central) with the plug-in; it is no Eclipse IDE. It starts the
// OSGi framework and installs as bundles the Eclipse jars of the class path, the libraries that Eclipse takes from its
// own repository (as bundles made here of the Maven jars: a manifest with their name and packages), the plug-in's
// folder eclipse/plugins/com.inet.designer.plugin.eclipse (plugin.xml and manifest) with the rest of the class path
// as its classes and libraries, and its own bundle (plugin.xml beside this class: an application and a
// perspective). The workbench runs with the workspace of -data (else ~/workspace) in a window with File, Edit and
// Window menus. Eclipse 4.11 no longer starts plug-ins of this kind (a plug-in class that takes a plug-in
// descriptor): the example creates and starts it, as Eclipse 3 did. The report file given on the command line is
// linked into the project "Reports" of the workspace and opened in the plug-in's editor; File > New > Report makes
// a new report there, Save As saves into the workspace.
package org.eclipse.workbench.example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.w3c.dom.Element;

/**
 * The application of the example: the workbench with its advisor.
 */
public class ExampleWorkbench extends WorkbenchAdvisor implements IApplication
{
    /** The id of the plug-in. */
    static final String              PLUGIN      = "com.inet.designer.plugin.eclipse";

    /** The libraries on the class path that bundles of Eclipse require, by the names of Eclipse's own repository. */
    static final Map<String, String> ORBIT       = Map.of( "sac-", "org.w3c.css.sac", "batik-css-", "org.apache.batik.css",
                                                           "commons-jxpath-", "org.apache.commons.jxpath", "icu4j-", "com.ibm.icu", "javax.inject-", "javax.inject",
                                                           "javax.annotation-api-", "javax.annotation", "xz-", "org.tukaani.xz" );

    /** The bundles that start with the framework, in this order. */
    static final List<String>        STARTED     = List.of( "org.eclipse.equinox.common", "org.eclipse.core.runtime", "org.apache.felix.scr", "org.eclipse.equinox.event" );

    /** The id of the perspective of the example. */
    static final String              PERSPECTIVE = "org.eclipse.workbench.example.perspective";

    private String[]                 args;

    /**
     * Starts the OSGi framework with the bundles, and runs the application of the example.
     *
     * @param args -data and the workspace folder, optional; the report file to open, optional
     * @throws Exception if the framework or the workbench can not be started
     */
    public static void main( String[] args ) throws Exception
    {
        Map<String, String> properties = new HashMap<>();
        // the bundles see the classes of Java, and each its own and those of the bundles that it requires
        properties.put( "osgi.parentClassloader", "ext" );
        properties.put( "org.osgi.framework.bootdelegation", "*" );
        properties.put( "osgi.configuration.area", "@user.home/.eclipse/report-designer-example" );
        properties.put( "osgi.clean", "true" );
        properties.put( "osgi.compatibility.eagerStart.LazyActivation", "false" );
        properties.put( "osgi.instance.area.default", "@user.home/workspace" );
        properties.put( "eclipse.application", "org.eclipse.workbench.example.workbench" );
        properties.put( "eclipse.consoleLog", "true" );
        // the process ends when its start fails: the framework's thread does not keep it running
        properties.put( "osgi.framework.activeThreadType", "daemon" );
        EclipseStarter.setInitialProperties( properties );
        BundleContext system = EclipseStarter.startup( args, null );
        String framework = new File( EclipseStarter.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
        List<String> pluginClassPath = new ArrayList<>();
        for( String entry : System.getProperty( "java.class.path" ).split( File.pathSeparator ) )
        {
            File file = new File( entry );
            String name = file.getName().substring( 0, file.getName().lastIndexOf( '-' ) + 1 );
            if( !file.isFile() || file.getPath().equals( framework ) )
            {
                pluginClassPath.add( "external:" + file.getAbsolutePath() );
                continue;
            }
            try( JarFile jar = new JarFile( file ) )
            {
                String symbolicName = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue( "Bundle-SymbolicName" );
                if( ORBIT.containsKey( name ) )
                {
                    // the bundle of Eclipse's own repository with this library: its name, and its packages in the
                    // version of the jar
                    String version = file.getName().substring( name.length(), file.getName().length() - 4 );
                    Set<String> packages = new TreeSet<>();
                    jar.stream().filter( e -> e.getName().endsWith( ".class" ) && e.getName().contains( "/" ) )
                       .forEach( e -> packages.add( e.getName().substring( 0, e.getName().lastIndexOf( '/' ) ).replace( '/', '.' ) + ";version=" + version ) );
                    install( system, Map.of( "Bundle-SymbolicName", ORBIT.get( name ), "Bundle-Version", version, "Bundle-ClassPath", "external:" + file,
                                             "Export-Package", String.join( ",", packages ), "DynamicImport-Package", "*" ), null );
                }
                else if( symbolicName != null && ( symbolicName.startsWith( "org.eclipse." ) || symbolicName.startsWith( "org.apache.felix." ) ) )
                {
                    system.installBundle( file.toURI().toString() );
                }
                else
                {
                    // the plug-in's classes and libraries
                    pluginClassPath.add( "external:" + file.getAbsolutePath() );
                }
            }
        }
        system.installBundle( "reference:" + ExampleWorkbench.class.getResource( "/eclipse/plugins/" + PLUGIN + "/" ) );
        install( system, Map.of( "Bundle-SymbolicName", PLUGIN + ".classes", "Fragment-Host", PLUGIN, "Bundle-ClassPath", String.join( ",", pluginClassPath ) ), null );
        install( system, Map.of( "Bundle-SymbolicName", "org.eclipse.workbench.example;singleton:=true", "Bundle-ClassPath",
                                 "external:" + new File( ExampleWorkbench.class.getProtectionDomain().getCodeSource().getLocation().toURI() ),
                                 "Require-Bundle", "org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.ui,org.eclipse.ui.ide" ),
                 ExampleWorkbench.class.getResource( "plugin.xml" ) );
        // as in Eclipse, some bundles start now, the others when their classes are first used
        Map<String, Bundle> bundles = new HashMap<>();
        for( Bundle bundle : system.getBundles() )
        {
            if( bundle.getHeaders().get( "Fragment-Host" ) == null && bundle.getState() != Bundle.ACTIVE )
            {
                bundles.put( bundle.getSymbolicName(), bundle );
                bundle.start( Bundle.START_ACTIVATION_POLICY );
            }
        }
        for( String name : STARTED )
        {
            bundles.get( name ).start();
        }
        EclipseStarter.run( null );
        EclipseStarter.shutdown();
        System.exit( 0 );
    }

    /**
     * Installs a bundle of a manifest and a plugin.xml, made here.
     *
     * @param system the context of the framework
     * @param headers the headers of the manifest
     * @param pluginXml the plugin.xml, or null
     * @throws Exception if it can not be installed
     */
    static void install( BundleContext system, Map<String, String> headers, URL pluginXml ) throws Exception
    {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue( "Manifest-Version", "1.0" );
        manifest.getMainAttributes().putValue( "Bundle-ManifestVersion", "2" );
        headers.forEach( manifest.getMainAttributes()::putValue );
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try( JarOutputStream jar = new JarOutputStream( bytes, manifest ) )
        {
            if( pluginXml != null )
            {
                jar.putNextEntry( new JarEntry( "plugin.xml" ) );
                try( InputStream stream = pluginXml.openStream() )
                {
                    stream.transferTo( jar );
                }
            }
        }
        system.installBundle( headers.get( "Bundle-SymbolicName" ), new ByteArrayInputStream( bytes.toByteArray() ) );
    }

    @Override
    public Object start( IApplicationContext context ) throws Exception
    {
        args = (String[])context.getArguments().get( IApplicationContext.APPLICATION_ARGS );
        return PlatformUI.createAndRunWorkbench( new Display(), this );
    }

    @Override
    public void stop()
    {
        PlatformUI.getWorkbench().close();
    }

    @Override
    public String getInitialWindowPerspectiveId()
    {
        return PERSPECTIVE;
    }

    @Override
    public void initialize( IWorkbenchConfigurer configurer )
    {
        configurer.setSaveAndRestore( false );
    }

    /**
     * Creates the plug-in class that the plug-in's plugin.xml names and starts it, as Eclipse 3 did, then opens the
     * report file of the command line.
     */
    @Override
    public void postStartup()
    {
        try
        {
            Bundle bundle = Platform.getBundle( PLUGIN );
            Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( bundle.getEntry( "plugin.xml" ).openStream() ).getDocumentElement();
            // the runtime of release 4.11 keeps no plug-in descriptors: the constructor takes none
            ( (Plugin)bundle.loadClass( plugin.getAttribute( "class" ) ).getConstructor( IPluginDescriptor.class ).newInstance( (IPluginDescriptor)null ) )
                .start( bundle.getBundleContext() );
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( "Reports" );
            if( !project.exists() )
            {
                project.create( null );
            }
            project.open( null );
            if( args.length > 0 )
            {
                File report = new File( args[0] ).getAbsoluteFile();
                IFile file = project.getFile( report.getName() );
                if( !file.exists() )
                {
                    file.createLink( new Path( report.getPath() ), IResource.NONE, null );
                }
                IDE.openEditor( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file );
            }
        }
        catch( Exception e )
        {
            throw new IllegalStateException( e );
        }
    }

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor( IWorkbenchWindowConfigurer configurer )
    {
        return new WorkbenchWindowAdvisor( configurer )
        {
            @Override
            public void preWindowOpen()
            {
                configurer.setTitle( "Eclipse example workbench" );
                configurer.setInitialSize( new org.eclipse.swt.graphics.Point( 1350, 850 ) );
                configurer.setShowCoolBar( true );
                configurer.setShowStatusLine( true );
            }

            @Override
            public ActionBarAdvisor createActionBarAdvisor( IActionBarConfigurer bars )
            {
                return new ActionBarAdvisor( bars )
                {
                    @Override
                    protected void fillMenuBar( IMenuManager menuBar )
                    {
                        IWorkbenchWindow window = bars.getWindowConfigurer().getWindow();
                        MenuManager file = new MenuManager( "&File", "file" );
                        MenuManager newMenu = new MenuManager( "&New", "new" );
                        newMenu.add( ContributionItemFactory.NEW_WIZARD_SHORTLIST.create( window ) );
                        file.add( newMenu );
                        file.add( ActionFactory.SAVE.create( window ) );
                        file.add( ActionFactory.SAVE_AS.create( window ) );
                        file.add( ActionFactory.QUIT.create( window ) );
                        MenuManager edit = new MenuManager( "&Edit", "edit" );
                        edit.add( ActionFactory.DELETE.create( window ) );
                        MenuManager showView = new MenuManager( "Show &View" );
                        showView.add( ContributionItemFactory.VIEWS_SHORTLIST.create( window ) );
                        MenuManager windowMenu = new MenuManager( "&Window", "window" );
                        windowMenu.add( showView );
                        menuBar.add( file );
                        menuBar.add( edit );
                        menuBar.add( windowMenu );
                    }
                };
            }
        };
    }

    /**
     * The perspective of the example: the editor area, with the new wizards and views of the plug-in in the menus.
     */
    public static class Perspective implements IPerspectiveFactory
    {
        @Override
        public void createInitialLayout( IPageLayout layout )
        {
            for( IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor( "org.eclipse.ui.newWizards" ) )
            {
                if( element.getContributor().getName().equals( PLUGIN ) )
                {
                    layout.addNewWizardShortcut( element.getAttribute( "id" ) );
                }
            }
            for( IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor( "org.eclipse.ui.views" ) )
            {
                if( element.getContributor().getName().equals( PLUGIN ) )
                {
                    layout.addShowViewShortcut( element.getAttribute( "id" ) );
                }
            }
        }
    }
}
