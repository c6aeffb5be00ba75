// A short example that plays the Eclipse workbench for the report designer's Eclipse plug-in; it is no Eclipse. It
// starts the Eclipse platform runtime (the OSGi framework and the runtime bundles of the class path), installs the
// plug-in's folder as a bundle, creates the plug-in class that its plugin.xml names and starts it, as Eclipse did,
// opens the report file given on the command line in the plug-in's editor inside an SWT window with the tool bar
// and the menus of the editor's contributor, and offers the plug-in's new wizards and views in its menus. Site,
// page, window, workbench, action bars and editor input are proxies that answer what the plug-in calls. Save As
// and the new-report wizard open dialogs of the Eclipse IDE that need Eclipse's own workbench: here they fail with
// its message.
package org.eclipse.workbench.example;

import java.io.File;
import java.lang.reflect.InvocationHandler;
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
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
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
    static final String           PLUGIN_FOLDER = "/eclipse/plugins/com.inet.designer.plugin.eclipse/";

    /** The bundles of the Eclipse platform runtime, started from the jars of the class path. */
    static final String[]         RUNTIME       = { "org.eclipse.equinox.common", "org.eclipse.core.jobs", "org.eclipse.equinox.registry",
        "org.eclipse.equinox.preferences", "org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime" };

    private final Display         display       = new Display();

    private final Shell           shell         = new Shell( display );

    private final Document        pluginXml;

    private final XPath           xpath         = XPathFactory.newInstance().newXPath();

    private final MenuManager     menuBar       = new MenuManager();

    private final ToolBarManager  toolBar       = new ToolBarManager( SWT.FLAT );

    private final StatusLineManager statusLine  = new StatusLineManager();

    private final Map<String, IAction> globalActions = new HashMap<>();

    private final List<IPartListener2> partListeners = new ArrayList<>();

    private final Map<String, IViewPart> views  = new HashMap<>();

    private final IWorkbenchWindow window       = proxy( IWorkbenchWindow.class, ( p, m, a ) -> m.getName().equals( "getShell" ) ? shell : unsupported( m.getName() ) );

    private final IWorkbenchPage  page          = proxy( IWorkbenchPage.class, ( p, m, a ) -> answerPage( m.getName(), a ) );

    private Composite             editorArea;

    private Composite             viewArea;

    private IEditorPart           editor;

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
            for( String name : RUNTIME )
            {
                if( new File( entry ).getName().startsWith( name + '-' ) )
                {
                    runtime.add( system.installBundle( new File( entry ).toURI().toString() ) );
                }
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
        Plugin plugin = (Plugin)Class.forName( workbench.attribute( "/plugin/@class" ) ).getConstructor( IPluginDescriptor.class )
                                     .newInstance( (IPluginDescriptor)null );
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
     * Creates the window with the menus File, Window and Help, a tool bar, the editor area, the view area and a
     * status line.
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
        Element element = elements( "//extension[@point='org.eclipse.ui.editors']/editor[contains(concat(',', @extensions, ','), ',"
                                    + extension + ",')]" ).get( 0 );
        IEditorPart part = (IEditorPart)Class.forName( element.getAttribute( "class" ) ).getConstructor().newInstance();
        IPathEditorInput input = proxy( IPathEditorInput.class, ( p, m, a ) -> m.getName().equals( "getPath" ) ? new Path( file.getPath() )
                        : unsupported( m.getName() ) );
        part.init( proxy( IEditorSite.class, ( p, m, a ) -> answerSite( m.getName() ) ), input );
        EditorActionBarContributor contributor = (EditorActionBarContributor)Class.forName( element.getAttribute( "contributorClass" ) )
                                                                                 .getConstructor().newInstance();
        IActionBars bars = proxy( IActionBars.class, ( p, m, a ) -> answerActionBars( m.getName(), a ) );
        contributor.init( bars, page );
        bars.updateActionBars();
        part.createPartControl( editorArea );
        editorArea.layout();
        part.addPropertyListener( ( source, property ) -> shell.setText( ( part.isDirty() ? "*" : "" ) + part.getTitle() + " - Eclipse example workbench" ) );
        contributor.setActiveEditor( part );
        editor = part;
        IWorkbenchPartReference reference = proxy( IWorkbenchPartReference.class, ( p, m, a ) -> m.getName().equals( "getPart" ) ? part
                        : unsupported( m.getName() ) );
        for( IPartListener2 listener : new ArrayList<>( partListeners ) )
        {
            listener.partActivated( reference );
        }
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
        wizard.init( proxy( IWorkbench.class, ( p, m, a ) -> m.getName().equals( "getActiveWorkbenchWindow" ) ? window : unsupported( m.getName() ) ),
                     StructuredSelection.EMPTY );
        new WizardDialog( shell, wizard ).open();
    }

    /**
     * Runs the event loop until the window is closed; a dirty editor is saved first if the user wants it.
     */
    void run()
    {
        shell.addListener( SWT.Close, event -> {
            if( editor != null && editor.isSaveOnCloseNeeded() && question( "Save the changes of " + editor.getTitle() + "?" ) )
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
     * Answers the calls of the plug-in to the page: part listeners, the active editor and the views.
     *
     * @param method the name of the method
     * @param args the arguments
     * @return the answer
     * @throws Exception if a view can not be created
     */
    private Object answerPage( String method, Object[] args ) throws Exception
    {
        switch( method )
        {
            case "addPartListener":
                partListeners.add( (IPartListener2)args[0] );
                return null;
            case "removePartListener":
                partListeners.remove( args[0] );
                return null;
            case "getActiveEditor":
                return editor;
            case "getWorkbenchWindow":
                return window;
            case "findView":
                return views.get( (String)args[0] );
            case "showView":
                String id = (String)args[0];
                if( !views.containsKey( id ) )
                {
                    IViewPart view = (IViewPart)Class.forName( attribute( "//extension[@point='org.eclipse.ui.views']/view[@id='" + id + "']/@class" ) )
                                                     .getConstructor().newInstance();
                    view.init( proxy( IViewSite.class, ( p, m, a ) -> answerSite( m.getName() ) ) );
                    views.put( id, view );
                    view.createPartControl( viewArea );
                    viewArea.layout();
                }
                return views.get( id );
            default:
                return unsupported( method );
        }
    }

    /**
     * Answers the calls to the site of a part.
     *
     * @param method the name of the method
     * @return the page, the window or the shell
     */
    private Object answerSite( String method )
    {
        switch( method )
        {
            case "getPage":
                return page;
            case "getWorkbenchWindow":
                return window;
            case "getShell":
                return shell;
            default:
                return unsupported( method );
        }
    }

    /**
     * Answers the calls to the action bars of the editor: the menu bar, the tool bar, the status line of the window
     * and the handlers of the global actions.
     *
     * @param method the name of the method
     * @param args the arguments
     * @return the answer
     */
    private Object answerActionBars( String method, Object[] args )
    {
        switch( method )
        {
            case "getMenuManager":
                return menuBar;
            case "getToolBarManager":
                return toolBar;
            case "getStatusLineManager":
                return statusLine;
            case "setGlobalActionHandler":
                globalActions.put( (String)args[0], (IAction)args[1] );
                return null;
            case "getGlobalActionHandler":
                return globalActions.get( (String)args[0] );
            case "updateActionBars":
                menuBar.updateAll( true );
                toolBar.update( true );
                shell.layout();
                return null;
            default:
                return unsupported( method );
        }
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
                    MessageBox box = new MessageBox( shell, SWT.ICON_ERROR | SWT.OK );
                    box.setMessage( e.toString() );
                    box.open();
                }
            }
        };
    }

    /**
     * Asks the user a question.
     *
     * @param text the question
     * @return true for yes
     */
    private boolean question( String text )
    {
        MessageBox box = new MessageBox( shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO );
        box.setMessage( text );
        return box.open() == SWT.YES;
    }

    /**
     * Returns the elements of the plugin.xml that an XPath expression selects.
     *
     * @param expression the expression
     * @return the elements
     * @throws Exception if the expression is wrong
     */
    private List<Element> elements( String expression ) throws Exception
    {
        NodeList nodes = (NodeList)xpath.evaluate( expression, pluginXml, XPathConstants.NODESET );
        List<Element> list = new ArrayList<>();
        for( int i = 0; i < nodes.getLength(); i++ )
        {
            list.add( (Element)nodes.item( i ) );
        }
        return list;
    }

    /**
     * Returns the value of an attribute of the plugin.xml.
     *
     * @param expression the XPath expression of the attribute
     * @return the value
     * @throws Exception if the expression is wrong
     */
    String attribute( String expression ) throws Exception
    {
        return xpath.evaluate( expression, pluginXml );
    }

    /**
     * Creates an object of an Eclipse interface whose calls a handler answers; equals, hashCode and toString are
     * those of the object itself.
     *
     * @param type the interface
     * @param handler the handler
     * @param <T> the interface
     * @return the object
     */
    static <T> T proxy( Class<T> type, InvocationHandler handler )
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
                    return handler.invoke( p, m, a );
            }
        } ) );
    }

    /**
     * Refuses a call that the example does not answer.
     *
     * @param method the name of the method
     * @return never
     */
    static Object unsupported( String method )
    {
        throw new UnsupportedOperationException( method + " is not part of the example workbench" );
    }

    /**
     * A task of a menu entry.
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
