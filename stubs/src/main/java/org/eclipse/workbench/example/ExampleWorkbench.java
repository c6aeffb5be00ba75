// A short example that plays the Eclipse workbench for the report designer's Eclipse plug-in; it is no Eclipse. It
// starts the Eclipse platform runtime (the OSGi framework and the runtime bundles of the class path), installs the
// plug-in's folder as a bundle, creates the plug-in class that its plugin.xml names and starts it as Eclipse did,
// opens the report file given on the command line in the plug-in's editor inside an SWT window with the tool bar
// and menus of the editor's contributor, and offers the plug-in's new wizards and views in its menus. Site, page,
// window, workbench, action bars and editor input are proxies that answer the calls of the plug-in. Save As and the
// new-report wizard open dialogs of the Eclipse IDE that need Eclipse's own workbench: here they show an error.
package org.eclipse.workbench.example;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The workbench window of the example with its one page.
 */
public class ExampleWorkbench
{
    /** The folder of the plug-in on the class path, as in an Eclipse installation. */
    static final String                PLUGIN_FOLDER = "/eclipse/plugins/com.inet.designer.plugin.eclipse/";

    /** The bundles of the Eclipse platform runtime, started from the jars of the class path. */
    static final List<String>          RUNTIME       = List.of( "org.eclipse.equinox.common", "org.eclipse.core.jobs", "org.eclipse.equinox.registry",
                                                                "org.eclipse.equinox.preferences", "org.eclipse.core.contenttype", "org.eclipse.equinox.app",
                                                                "org.eclipse.core.runtime" );

    private final Display              display       = new Display();

    private final Shell                shell         = new Shell( display );

    private final MenuManager          menuBar       = new MenuManager();

    private final ToolBarManager       toolBar       = new ToolBarManager( SWT.FLAT );

    private final StatusLineManager    statusLine    = new StatusLineManager();

    private final Map<String, IAction> globalActions = new HashMap<>();

    private final List<IPartListener2> partListeners = new ArrayList<>();

    private final Map<String, IViewPart> views       = new HashMap<>();

    private IEditorPart                editor;

    private final IWorkbenchWindow     window        = proxy( IWorkbenchWindow.class, Map.of( "getShell", a -> shell ) );

    private final IWorkbenchPage       page          = proxy( IWorkbenchPage.class, Map.of( "addPartListener", a -> partListeners.add( (IPartListener2)a[0] ),
                                                                                           "removePartListener", a -> partListeners.remove( a[0] ),
                                                                                           "getActiveEditor", a -> editor, "getWorkbenchWindow", a -> window,
                                                                                           "findView", a -> views.get( a[0] ), "showView", a -> showView( (String)a[0] ) ) );

    private final Map<String, Answer>  site          = Map.of( "getPage", a -> page, "getWorkbenchWindow", a -> window, "getShell", a -> shell );

    private final Document             pluginXml;

    private final Composite            editorArea;

    private final Composite            viewArea;

    /**
     * Starts the platform runtime and the plug-in, opens the window and the report file, and runs until the window is
     * closed.
     *
     * @param args the report file to open, optional
     * @throws Exception if the runtime or the plug-in can not be started or the file can not be opened
     */
    public static void main( String[] args ) throws Exception
    {
        Map<String, String> properties = new HashMap<>();
        // the bundles take their classes from the class path, where the plug-in's classes find them too
        properties.put( "osgi.parentClassloader", "app" );
        properties.put( "org.osgi.framework.bootdelegation", "*" );
        properties.put( "osgi.configuration.area", "@user.home/.eclipse/report-designer-example" );
        properties.put( "osgi.instance.area", "@none" );
        properties.put( "eclipse.consoleLog", "true" );
        EclipseStarter.setInitialProperties( properties );
        BundleContext system = EclipseStarter.startup( new String[0], null );
        List<Bundle> runtime = new ArrayList<>();
        for( String entry : System.getProperty( "java.class.path" ).split( File.pathSeparator ) )
        {
            String name = new File( entry ).getName();
            if( name.indexOf( '-' ) > 0 && RUNTIME.contains( name.substring( 0, name.indexOf( '-' ) ) ) )
            {
                runtime.add( system.installBundle( new File( entry ).toURI().toString() ) );
            }
        }
        for( Bundle bundle : runtime )
        {
            bundle.start();
        }
        Bundle bundle = system.installBundle( "reference:" + ExampleWorkbench.class.getResource( PLUGIN_FOLDER ) );
        bundle.start();
        ExampleWorkbench workbench = new ExampleWorkbench( bundle );
        // the runtime of release 4.11 keeps no plug-in descriptors: the constructor takes none
        Plugin plugin = (Plugin)Class.forName( workbench.elements( "/plugin" ).get( 0 ).getAttribute( "class" ) )
                                     .getConstructor( IPluginDescriptor.class ).newInstance( (IPluginDescriptor)null );
        plugin.start( bundle.getBundleContext() );
        if( args.length > 0 )
        {
            workbench.openEditor( new File( args[0] ).getAbsoluteFile() );
        }
        workbench.run();
        plugin.stop( bundle.getBundleContext() );
        EclipseStarter.shutdown();
        System.exit( 0 );
    }

    /**
     * Creates the window with its menus, a tool bar, the editor area, the view area and a status line.
     *
     * @param bundle the bundle of the plug-in
     * @throws Exception if the plugin.xml can not be read
     */
    ExampleWorkbench( Bundle bundle ) throws Exception
    {
        pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( bundle.getEntry( "plugin.xml" ).openStream() );
        shell.setText( "Eclipse example workbench" );
        shell.setLayout( new GridLayout() );
        MenuManager file = new MenuManager( "&File", "file" );
        MenuManager newMenu = new MenuManager( "&New" );
        MenuManager edit = new MenuManager( "&Edit", "edit" );
        MenuManager windowMenu = new MenuManager( "&Window", "window" );
        MenuManager showView = new MenuManager( "Show &View" );
        file.add( newMenu );
        file.add( action( "&Save", () -> editor.doSave( new NullProgressMonitor() ) ) );
        file.add( action( "Save &As...", () -> editor.doSaveAs() ) );
        file.add( action( "E&xit", () -> shell.close() ) );
        edit.add( action( "&Delete", () -> globalActions.get( "delete" ).run() ) );
        windowMenu.add( showView );
        for( Element wizard : elements( "//extension[@point='org.eclipse.ui.newWizards']/wizard" ) )
        {
            newMenu.add( action( wizard.getAttribute( "name" ), () -> openWizard( wizard.getAttribute( "class" ) ) ) );
        }
        for( Element view : elements( "//extension[@point='org.eclipse.ui.views']/view" ) )
        {
            showView.add( action( view.getAttribute( "name" ), () -> page.showView( view.getAttribute( "id" ) ) ) );
        }
        menuBar.add( file );
        menuBar.add( edit );
        menuBar.add( windowMenu );
        menuBar.add( new MenuManager( "&Help", "help" ) );
        shell.setMenuBar( menuBar.createMenuBar( (org.eclipse.swt.widgets.Decorations)shell ) );
        toolBar.createControl( shell ).setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false ) );
        SashForm sash = new SashForm( shell, SWT.HORIZONTAL );
        sash.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        editorArea = new Composite( sash, SWT.BORDER );
        editorArea.setLayout( new FillLayout() );
        viewArea = new Composite( sash, SWT.BORDER );
        viewArea.setLayout( new FillLayout() );
        sash.setWeights( new int[] { 3, 1 } );
        statusLine.createControl( shell ).setLayoutData( new GridData( SWT.FILL, SWT.BOTTOM, true, false ) );
    }

    /**
     * Opens a file in the editor that the plugin.xml gives for its extension, with the editor's contributor, and
     * activates it.
     *
     * @param file the file
     * @throws Exception if the editor can not be created
     */
    void openEditor( File file ) throws Exception
    {
        String extension = file.getName().substring( file.getName().lastIndexOf( '.' ) + 1 );
        String editors = "//extension[@point='org.eclipse.ui.editors']/editor";
        Element element = elements( editors + "[contains(concat(',', @extensions, ','), '," + extension + ",')]" ).get( 0 );
        IEditorPart part = (IEditorPart)Class.forName( element.getAttribute( "class" ) ).getConstructor().newInstance();
        part.init( proxy( IEditorSite.class, site ), proxy( IPathEditorInput.class, Map.of( "getPath", a -> new Path( file.getPath() ) ) ) );
        EditorActionBarContributor contributor = (EditorActionBarContributor)Class.forName( element.getAttribute( "contributorClass" ) )
                                                                                 .getConstructor().newInstance();
        contributor.init( proxy( IActionBars.class, Map.of( "getMenuManager", a -> menuBar, "getToolBarManager", a -> toolBar, "getStatusLineManager",
                                                            a -> statusLine, "setGlobalActionHandler", a -> globalActions.put( (String)a[0], (IAction)a[1] ) ) ),
                          page );
        menuBar.updateAll( true );
        toolBar.update( true );
        part.createPartControl( editorArea );
        part.addPropertyListener( ( source, property ) -> shell.setText( ( part.isDirty() ? "*" : "" ) + part.getTitle() + " - Eclipse example workbench" ) );
        contributor.setActiveEditor( part );
        editor = part;
        IWorkbenchPartReference reference = proxy( IWorkbenchPartReference.class, Map.of( "getPart", a -> part ) );
        for( IPartListener2 listener : new ArrayList<>( partListeners ) )
        {
            listener.partActivated( reference );
        }
    }

    /**
     * Shows a view of the plug-in in the view area, created the first time.
     *
     * @param id the id of the view
     * @return the view
     * @throws Exception if the view can not be created
     */
    IViewPart showView( String id ) throws Exception
    {
        if( !views.containsKey( id ) )
        {
            Element element = elements( "//extension[@point='org.eclipse.ui.views']/view[@id='" + id + "']" ).get( 0 );
            IViewPart view = (IViewPart)Class.forName( element.getAttribute( "class" ) ).getConstructor().newInstance();
            view.init( proxy( IViewSite.class, site ) );
            views.put( id, view );
            view.createPartControl( viewArea );
            viewArea.layout();
        }
        return views.get( id );
    }

    /**
     * Opens a new wizard of the plug-in in a wizard dialog, with the workbench and an empty selection.
     *
     * @param className the class of the wizard
     * @throws Exception if the wizard can not be created
     */
    void openWizard( String className ) throws Exception
    {
        INewWizard wizard = (INewWizard)Class.forName( className ).getConstructor().newInstance();
        wizard.init( proxy( IWorkbench.class, Map.of( "getActiveWorkbenchWindow", a -> window ) ), StructuredSelection.EMPTY );
        new WizardDialog( shell, wizard ).open();
    }

    /**
     * Runs the event loop until the window is closed; a changed report is saved first if the user wants it.
     */
    void run()
    {
        shell.addListener( SWT.Close, event -> {
            if( editor != null && editor.isSaveOnCloseNeeded() && MessageDialog.openQuestion( shell, "Save", "Save the changes of " + editor.getTitle() + "?" ) )
            {
                editor.doSave( new NullProgressMonitor() );
            }
        } );
        // the tool bar manager packs the window to the tool bar when it fills it, so the window is sized last
        shell.setSize( 1350, 850 );
        shell.open();
        while( !shell.isDisposed() )
        {
            if( !display.readAndDispatch() )
            {
                display.sleep();
            }
        }
        display.dispose();
    }

    /**
     * Creates a menu entry that runs a task and shows what fails in it.
     *
     * @param text the text of the entry
     * @param task the task
     * @return the entry
     */
    private Action action( String text, Task task )
    {
        return new Action( text )
        {
            @Override
            public void run()
            {
                try
                {
                    task.run();
                }
                catch( Exception | LinkageError e )
                {
                    MessageDialog.openError( shell, text.replace( "&", "" ), e.toString() );
                }
            }
        };
    }

    /**
     * Returns the elements of the plugin.xml that an XPath expression selects.
     *
     * @param expression the expression
     * @return the elements
     * @throws Exception if the expression is wrong
     */
    List<Element> elements( String expression ) throws Exception
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        NodeList nodes = (NodeList)xpath.evaluate( expression, pluginXml, XPathConstants.NODESET );
        List<Element> list = new ArrayList<>();
        for( int i = 0; i < nodes.getLength(); i++ )
        {
            list.add( (Element)nodes.item( i ) );
        }
        return list;
    }

    /**
     * Creates an object of an Eclipse interface that answers the calls named in a map and refuses all others; equals,
     * hashCode and toString are those of the object itself.
     *
     * @param type the interface
     * @param answers the answers by method name
     * @param <T> the interface
     * @return the object
     */
    static <T> T proxy( Class<T> type, Map<String, Answer> answers )
    {
        return type.cast( Proxy.newProxyInstance( type.getClassLoader(), new Class<?>[] { type }, ( p, m, a ) -> {
            switch( m.getName() )
            {
                case "equals":
                    return p == a[0];
                case "hashCode":
                    return System.identityHashCode( p );
                case "toString":
                    return type.getSimpleName() + " of the example workbench";
                default:
                    if( !answers.containsKey( m.getName() ) )
                    {
                        throw new UnsupportedOperationException( m.getName() + " is not part of the example workbench" );
                    }
                    return answers.get( m.getName() ).of( a );
            }
        } ) );
    }

    /**
     * The answer to a call.
     */
    interface Answer
    {
        /**
         * Answers a call.
         *
         * @param args the arguments of the call
         * @return the answer
         * @throws Exception if it fails
         */
        Object of( Object[] args ) throws Exception;
    }

    /**
     * The task of a menu entry.
     */
    interface Task
    {
        /**
         * Runs the task.
         *
         * @throws Exception if it fails
         */
        void run() throws Exception;
    }
}
