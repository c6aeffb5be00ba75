/*
 * Boots the designer: main sets JVM properties, hands a --new or --open report to an already
 * running instance over a loopback socket, prepares caches, look and feel and the command line,
 * then constructs Startup. The constructor shows a splash window, loads and normalizes the
 * reporting configuration through setProperties, checks the core library version, builds the
 * DesignerFrame and shows it on the event thread, then starts two background initializer threads.
 * startEmbedded runs the same constructor for a host application. openReport and the listener
 * thread then act on DesignerFrame.instance.
 */
package com.inet.designer;

import com.inet.annotations.PublicApi;
import com.inet.authentication.LoginProcessor;
import com.inet.cache.HardDiskStoreMap;
import com.inet.classloader.LoaderUtils;
import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.designer.actions.ContextMenuKeyListener;
import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.dialog.JavaBeanDialog;
import com.inet.designer.i18n.Messages;
import com.inet.designer.osx.MacSupport;
import com.inet.designer.osx.OpenUriTask;
import com.inet.designer.permissions.DesignerLoginCredentials;
import com.inet.designer.plugin.DesignerServerPlugin;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.util.DesignerUtils;
import com.inet.error.ErrorCode;
import com.inet.html.parser.converter.AttributeValue;
import com.inet.html.parser.converter.LengthUnit;
import com.inet.lib.core.OS;
import com.inet.lib.ico.WindowIcon;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.plugins.ReportingServerPlugin;
import com.inet.shared.utils.Version;
import com.inet.swing.image.ImageUtils;
import com.inet.swing.image.RetinaImageIcon;
import com.inet.viewer.JErrorDialog;
import com.inet.viewer.SwingReportViewer;
import com.inet.viewer.SwingViewerContext;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.annotation.SuppressFBWarnings;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Central class of this package.
 * <p>
 * All initialization of the Designer is done here.
 * </p>
 */
@PublicApi
public final class Startup
{

    /**
     * enable dynamic layout
     */
    static {
        // Asks the AWT toolkit to lay out window contents continuously while a window is being
        // resized; as a static initializer it runs once, before any Startup window is built.
        Toolkit.getDefaultToolkit().setDynamicLayout( true );
    }

    /**
     * Chooses between pack and validate when the main frame is first shown; with false the frame
     * keeps the size it already has, maximized or not, and is only validated.
     */
    private boolean packWindow = false;

    /**
     * Delegates with no caller properties, so the main constructor falls back to --ccproperties or
     * the default configuration.
     */
    private Startup( String[] args )
    {
        this( args, null );
    }

    /**
     * Delegates as a standalone, non-embedded start.
     */
    private Startup( String[] args, Properties ccProperties )
    {
        this( args, ccProperties, false );
    }

    /**
     * Runs the whole interactive startup on the calling thread while the splash window is visible;
     * any return or exception out of the try block still disposes the splash in the finally block.
     * From main it receives the arguments left after -D and designer: entries were removed.
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    private Startup( String[] args, Properties ccProperties, final boolean isEmbedded )
    {
        // first create a splash screen window
        final SplashPanel splash = new SplashPanel();
        final Window win;
        // On Linux the splash is an undecorated JFrame carrying the application icon; other
        // systems use a plain JWindow.
        if( OS.isLinux() )
        {
            JFrame frame = new JFrame( Messages.getMsg( "inet_Designer" ) );
            win = frame;
            frame.setUndecorated( true );
            frame.getRootPane().setWindowDecorationStyle( JRootPane.NONE );
            frame.setIconImage( ( (ImageIcon)DesignerIcons.getIcon( "cc_64.png" ) ).getImage() );
            frame.getContentPane().add( splash );
        }
        else
        {
            JWindow jwin = new JWindow();
            win = jwin;
            jwin.getContentPane().add( splash );
        }
        // The splash gets a wait cursor, is packed to the image's preferred size, centered and
        // shown before any slow work starts.
        win.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        win.pack();
        centerWindow( win );
        win.setVisible( true );

        try
        {
            // touching DriverManager here enforces it to load all Drivers at an early stage
            DriverManager.getDrivers();
            // A --ccproperties argument names a properties file that replaces any properties
            // handed to the constructor; a name whose file does not exist is ignored. Example:
            // --ccproperties /tmp/cc.properties loads that file and then adds the
            // designerLibraries entry.
            String propName = getArgument( args, "ccproperties" );
            if( propName != null )
            {
                File propFile = new File( propName );
                if( propFile.exists() )
                {
                    ccProperties = new Properties();
                    try
                    {
                        ccProperties.load( new FileInputStream( propFile ) );
                        addDesignerLibraries( ccProperties );
                    }
                    catch( Exception e )
                    {
                        // A failed load only shows a message; startup goes on.
                        JOptionPane.showMessageDialog( win, Messages.getMsg( "Startup.Cannot_load_ccProps", propName ) );
                    }
                }
            }
            // Without a file or caller properties, the default configuration becomes current and
            // its properties are used; properties passed in by a caller get no designerLibraries
            // entry.
            if( ccProperties == null )
            {
                Configuration config = DesignerUtils.getDefaultConfiguration();
                ConfigurationManager.getInstance().setCurrent( config );
                ccProperties = config.getProperties();
                addDesignerLibraries( ccProperties );
            }
            // From here on the current configuration is the temporary copy built by setProperties.
            setProperties( ccProperties );

            try
            {
                Version core = new Version( "26.10.216" );
                DesignerLog.logInfo( "i-net Designer Version " + DesignerUtils.getVersion() );
                DesignerLog.logInfo( "i-net Clear Reports version: " + Engine.getVersion() );
                DesignerLog.logInfo( "i-net Core Version " + core );

                // Startup stops with exit code 1 when the core version is below 26.10: 26.9.x
                // fails the minor check and 25.x the major check, while 26.10.x and 27.x pass.
                if( core.getMajor() < 26 || core.getMajor() == 26 && core.getMinor() < 10 )
                {
                    JOptionPane.showMessageDialog( win,
                                                   Messages.getMsg( "Startup.Wrong_CC_version", core, "26.10" ) );
                    System.exit( 1 );
                }
            }
            catch( NoClassDefFoundError ex )
            {
                // A NoClassDefFoundError from the lines above means the engine classes cannot be
                // loaded; the user gets a message asking to copy the library jar and the process
                // exits.
                DesignerLog.logWarn( ex );
                JOptionPane.showMessageDialog( win,
                                               Messages.getMsg( "Copy_ClearReports.jar" ) );
                System.exit( 1 );
            }
            catch( NoSuchMethodError ex )
            {
                // A NoSuchMethodError means the engine classes load but lack methods used above,
                // so they are treated as too old.
                JOptionPane.showMessageDialog( win, Messages.getMsg( "Startup.Old_CC_version", "26.10" ) );
                System.exit( 1 );
            }

            // Runs before the frame is created, so anything the frame builds already sees the DPI
            // set there.
            initSystemDpi();

            final DesignerFrame df;
            df = new DesignerFrame();

            // Embedded starts initialize the server plugin manager with the designer and reporting
            // plugins unless its state is already INIT; a failure there is only logged. Standalone
            // starts instead maximize the frame when the maximizeAtStartup preference is true,
            // which is its default, and set the window icon.
            if( isEmbedded )
            {
                ServerPluginManager manager = ServerPluginManager.getInstance();
                if( manager.getState() != ServerPluginManager.ServerPluginManagerState.INIT )
                {
                    try
                    {
                        ServerPluginDescription designerInstance =
                            ServerPluginDescription.create( new DesignerServerPlugin(), null );
                        ServerPluginDescription reportingInstance =
                            ServerPluginDescription.create( new ReportingServerPlugin(), null );
                        manager.init(
                                      new ServerPluginDescription[]
                                      { designerInstance, reportingInstance } );
                    }
                    catch( Throwable e )
                    {
                        DesignerLog.logError( e );
                    }
                }
            }
            else
            {
                if( DesignerPrefs.getUserBoolean( "prefs", "maximizeAtStartup", true ) )
                {
                    df.setExtendedState( df.getExtendedState() | Frame.MAXIMIZED_BOTH );
                }
                WindowIcon.setApplicationIcon( df, DesignerApp.getImageUrl( "cc.ico" ) );
            }

            // Arguments reach the frame after it is created and configured but before it becomes
            // visible.
            df.handleArguments( args );

            // Mac window tweaks are optional; a missing support class prints a stack trace and
            // startup continues.
            if( OS.isMac() )
            {
                try
                {
                    MacSupport.applyWindowTweaks( df );
                }
                catch( NoClassDefFoundError err )
                {
                    err.printStackTrace( System.err );
                }
            }

            // The frame is laid out and shown on the event thread: the welcome page sets its HTML text there while it
            // holds its document, and a layout on this thread would hold the component tree and wait for the document.
            Runnable show = () -> {
                if( packWindow )
                {
                    df.pack();
                }
                else
                {
                    df.validate();
                }

                centerWindow( df );
                df.setVisible( true );

                // If handling the arguments opened internal frames, the first one is moved to the
                // front when it is not already selected.
                if( df.getOpenFrames().length > 0 )
                {
                    JInternalFrame iframe = df.getOpenFrames()[0];
                    if( !iframe.isSelected() )
                    {
                        iframe.moveToFront();
                    }
                }
            };
            try
            {
                // Runs the show step directly when startup is itself on the event thread, since
                // invokeAndWait must not be called from that thread; otherwise blocks until the
                // event thread has run it.
                if( SwingUtilities.isEventDispatchThread() )
                {
                    show.run();
                }
                else
                {
                    SwingUtilities.invokeAndWait( show );
                }
            }
            catch( InterruptedException | InvocationTargetException e )
            {
                // The cause of an InvocationTargetException is rethrown unwrapped, so the caller
                // sees the original error from the show step.
                throw ErrorCode.throwAny( e instanceof InvocationTargetException ? e.getCause() : e );
            }

            // Installed only after the frame is visible; the background threads start last.
            ContextMenuKeyListener.install();
            startBackgroundInit();
        }
        finally
        {
            // the splash screen is no longer needed, so we have to dispose all resources of this window
            win.dispose();
        }
    }


    /**
     * Returns the element after the first --name argument, compared ignoring case, that has a
     * following element; null when args is null or no such pair exists. Example: {"--Open",
     * "a.rpt"} with name "open" gives "a.rpt", and the value keeps its case.
     */
    private static final String getArgument( final String[] args, final String name )
    {
        if( args == null )
        {
            return null;
        }
        for( int i = 0; i < args.length; i++ )
        {
            String lower = args[i].toLowerCase();
            if( lower.equals( "--" + name ) && i + 1 < args.length )
            {
                return args[i + 1];
            }
        }
        return null;
    }

    /**
     * Configures the Designer with the given properties.
     *
     * @param clearReportsProperties the properties
     */
    public static void setProperties( Properties clearReportsProperties )
    {
        // The caller's Properties object is changed in place: permission and repository flags are
        // forced to false, the compatibility level is raised to at least 8 and the repository
        // location may be extended, before everything is copied into a temporary configuration
        // that becomes current.
        AbstractStructureProvider.IS_DESIGNER = true;

        // disable the server side permission system
        clearReportsProperties.setProperty( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "false" );

        // disable the server side repository system
        clearReportsProperties.setProperty( ConfigKey.REPOSITORY_ENABLED.getKey(), "false" );

        // enforce a minimum compatibility level
        int intitalSetting = 26;
        // A missing key makes getProperty return null and Integer.parseInt then throws
        // NumberFormatException, so the default 26 stays and nothing is written. Example: "5" is
        // raised to "8", while "12" or a missing value is left alone.
        try
        {
            intitalSetting =
                Integer.parseInt( clearReportsProperties.getProperty( ConfigKey.COMPATIBILITY_LEVEL.getKey() ) );
        }
        catch( NumberFormatException ex )
        {
            // keep the default of 26 if parsing failed
        }
        if( intitalSetting < 8 )
        {
            clearReportsProperties.setProperty( ConfigKey.COMPATIBILITY_LEVEL.getKey(), "8" );
        }

        adjustRepositoryLocation( clearReportsProperties );

        // copy the properties into a temporary configuration
        ConfigurationManager mng = ConfigurationManager.getInstance();
        // The current configuration is kept as original and a configuration named <temp copy>
        // receives the properties. When the current one is not that copy, any existing copy is
        // deleted and a fresh one created; when setProperties runs again with the copy already
        // current, that copy is reused and overwritten key by key.
        Configuration original = mng.getCurrent();
        Configuration modified = mng.get( 4, "<temp copy>" );
        if( !original.equals( modified ) )
        {
            if( modified != null )
            {
                mng.delete( modified );
            }
            modified = mng.create( 4, "<temp copy>" );
        }
        modified.putAll( clearReportsProperties );

        // A current configuration named <temporary default> is replaced as original by a newly
        // created <custom default> holding the same properties and stored with put.
        if( original.getName().equals( "<temporary default>" ) )
        {
            original = mng.create( 4, "<custom default>" );
            original.putAll( clearReportsProperties );
            mng.put( 4, "<custom default>", original );
        }
        // Name and scope of the original are recorded in the copy, the scope as a decimal string.
        modified.put( "originalConfigName", original.getName() );
        modified.put( "originalConfigScope", "" + original.getScope() );

        // the row source cache is deactivated if the caches may be shared
        boolean rowsetCacheValue =
            Boolean.parseBoolean( modified.get( ConfigKey.ROWSOURCE_CACHE_ENABLED.getKey(),
                                                ConfigKey.ROWSOURCE_CACHE_ENABLED.getDefault() ) );
        // Example: with the cache flag true, a remote instance stores "false" and a local one
        // "true"; with the flag false the stored value is "false" either way.
        modified.put( ConfigKey.ROWSOURCE_CACHE_ENABLED.getKey(), "" + ( !DesignerApp.isRemoteInstance() & rowsetCacheValue ) );

        // The copy is made current first, so DesignerLog.init runs with it as the current
        // configuration.
        mng.setCurrent( modified );
        DesignerLog.init();

    }

    /**
     * If the repository location is enabled and the file location is disabled, the URL of the 'templates' directory in the
     * application directory is appended to the repository entry.
     *
     * @param properties the properties to adjust
     */
    private static void adjustRepositoryLocation( Properties properties )
    {
        // Both flags fall back to their key defaults when absent; the comparisons are exact, so
        // "True" does not match.
        String repoEnabled =
            properties.getProperty( ConfigKey.REPOLOCATION_ENABLED.getKey(), ConfigKey.REPOLOCATION_ENABLED.getDefault() );
        String locationEnabled =
            properties.getProperty( ConfigKey.FILELOCATION_ENABLED.getKey(), ConfigKey.FILELOCATION_ENABLED.getDefault() );
        if( repoEnabled.equals( "true" ) && locationEnabled.equals( "false" ) )
        {
            String repoPath = properties.getProperty( ConfigKey.REPOSITORY.getKey(), ConfigKey.REPOSITORY.getDefault() );
            File defaultFolder = new File( DesignerApp.dataModel.getApplicationDirectory(), "templates" );

            // If the folder URL cannot be built the empty string is appended, leaving the
            // repository value unchanged; the URL is concatenated to the existing value without
            // any separator.
            String defaultStr = "";
            try
            {
                defaultStr = defaultFolder.toURI().toURL().toString();
            }
            catch( MalformedURLException e )
            {
                DesignerLog.logDebug( e );
            }
            properties.setProperty( ConfigKey.REPOSITORY.getKey(), repoPath + defaultStr );
        }
    }

    /**
     * Stores the comma-joined class entry URLs under designerLibraries; the value begins with a
     * comma, for example ",file:/a.jar,file:/b.jar", and is empty when there are no entries.
     */
    private void addDesignerLibraries( Properties ccProperties )
    {
        // load general libraries
        ccProperties.put( "designerLibraries", "" + getDesignerLibraries() );
    }

    private String getDesignerLibraries()
    {
        // a list that ignores duplicate URLs
        ArrayList urls = new ArrayList()
        {
            public boolean addIfAbsent( URL e )
            {
                return super.contains( e ) ? false : super.add( e );
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean add( Object obj )
            {
                return addIfAbsent( (URL)obj );
            }
        };
        DesignerUtils.ClassEntry[] ces = DesignerUtils.getClassEntries();
        for( DesignerUtils.ClassEntry entry : ces )
        {
            urls.add( entry.getUrl() );
        }

        // The quiet lookup's entries come after the regular ones, and the output keeps first-seen
        // order.
        ces = DesignerUtils.getClassEntriesQuietly();
        for( DesignerUtils.ClassEntry entry : ces )
        {
            urls.add( entry.getUrl() );
        }

        // Each URL is preceded by a comma, so entries a and b give ",a,b".
        StringBuffer result = new StringBuffer();
        for( int i = 0; i < urls.size(); i++ )
        {
            result.append( ',' );
            result.append( urls.get( i ) );
        }
        return result.toString();
    }

    /**
     * Use extra threads for the initialize process because it may block a couple of seconds.
     */
    private void startBackgroundInit()
    {
        // Both threads are daemon threads at priority 3, so they do not keep the JVM alive and run
        // below normal priority. The first runs StartupClosure2 with this instance.
        Thread initialiser = new Thread( new StartupClosure2( this ), "initializer 1" );
        initialiser.setPriority( 3 );
        initialiser.setDaemon( true );
        initialiser.start();

        /*
         * Create RDC engine in another thread.
         */
        Thread initialiser2 = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Builds an empty engine, installs the permission login, saves the engine to
                    // memory and loads it back, then creates a report view for it in a viewer
                    // whose context only logs errors instead of showing them. None of these
                    // objects is stored afterwards.
                    Engine engine = RDC.createEmptyEngine( "java" );
                    initPermissions();
                    ByteArrayOutputStream r = new ByteArrayOutputStream();
                    RDC.saveEngine( r, engine );
                    Engine engine2 = RDC.loadEngine( null, new ByteArrayInputStream( r.toByteArray() ), null, null );
                    DesignerRenderData designerRenderData = new DesignerRenderData( engine2, "", null );

                    SwingReportViewer swingReportViewer = new SwingReportViewer();
                    swingReportViewer.setViewerContext( new SwingViewerContext( swingReportViewer )
                    {
                        @Override
                        public void showError( Throwable t, Object peer )
                        {
                            DesignerLog.logError( t );
                        }
                    } );
                    swingReportViewer.createReportView( designerRenderData );

                }
                catch( Throwable e )
                {
                    DesignerLog.logError( e );
                }
                // Sits after the try block, so optional beans are registered even when the engine
                // work above failed.
                loadOptionalBeans();
            }
        }, "initializer 2" );
        initialiser2.setPriority( 3 );
        initialiser2.setDaemon( true );
        initialiser2.start();
    }

    /**
     * Registers the optional bean classes that are available on the classpath.
     */
    private static void loadOptionalBeans()
    {
        String[] ids =
            new String[]
            { "jbarcodebean.JBarcodeBean", "com.inet.beans.pdf417.Pdf417", "com.inet.beans.gauge.Gauge", "com.inet.report.beans.DiagonalLine",
                "com.inet.report.beans.ProgressBar", "com.inet.report.beans.SimpleCalendar",
                "net.sourceforge.jeuclid.swing.JMathComponent", "com.inet.report.beans.SVG",
                "com.inet.beans.zxing.ZxingBarCodes" };

        // only classes which are available are registered
        for( String id : ids )
        {
            // Each id is a fully qualified class name turned into a class file path, for example
            // com.inet.report.beans.SVG into com/inet/report/beans/SVG.class; the id is saved as a
            // bean preference only when that resource is found relative to Startup.
            URL url = LoaderUtils.getResource( id.replace( '.', '/' ) + ".class", Startup.class );
            if( url != null )
            {
                JavaBeanDialog.savePreference( id );
            }
        }
    }

    private void initSystemDpi()
    {
        // Any Throwable, including linkage errors from the HTML classes, is logged, so DPI setup
        // never stops startup.
        try
        {
            // first enforce the static initialization of AttributeValue
            AttributeValue inherit = AttributeValue.INHERIT;
            LengthUnit.setSystemDPI( 96.0f );
        }
        catch( Throwable e )
        {
            DesignerLog.logError( e );
        }
    }

    /**
     * Init the hard disk cache.
     */
    private static void initHardDiskCache()
    {
        // Constructing the store map is the whole initialization; the instance is not kept.
        new HardDiskStoreMap();
    }

    /**
     * Starts the Designer application.
     *
     * @param args arguments passed to the application
     */
    public static void main( final String[] args )
    {
        // Sets the legacy merge sort flag in a privileged block before anything else, because
        // Arrays reads it when its sorting code is first initialized.
        AccessController.doPrivileged( (PrivilegedAction<String>)() -> {
            System.setProperty( "java.util.Arrays.useLegacyMergeSort", "true" );
            return null;
        } );
        // When a running instance accepted the --new or --open report, this process exits with 0
        // without opening a window; otherwise it starts its own listener so later launches can
        // forward to it.
        if( forwardToRunningInstance( args ) )
        {
            System.exit( 0 );
        }
        else
        {
            startInstanceListener();
        }

        initHardDiskCache();

        // The tooltip font becomes a plain variant of the default label font.
        UIManager.put( "ToolTip.font", new JLabel().getFont().deriveFont( Font.PLAIN ) );

        if( OS.isMac() )
        {
            MacSupport.init();
        }


        // Look and feel setup is queued on the event thread; because events run in order, it runs
        // before the constructor's invokeAndWait show step.
        SwingUtilities.invokeLater( new Runnable()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void run()
            {
                try
                {
                    String lookAndFeel = DialogSettings.getSavedLookAndFeelClassName();
                    JFrame.setDefaultLookAndFeelDecorated( true );
                    JDialog.setDefaultLookAndFeelDecorated( true );
                    // A saved look and feel class name wins, otherwise the system look and feel is
                    // used; frame and dialog decorations are switched to the look and feel before
                    // it is set.
                    if( lookAndFeel != null )
                    {
                        UIManager.setLookAndFeel( lookAndFeel );
                    }
                    else
                    {
                        UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
                    }

                    // Font sizes are adjusted only for the Windows and Windows Classic look and
                    // feels.
                    switch( UIManager.getLookAndFeel().getName() )
                    {
                        case "Windows":
                        case "Windows Classic":
                            updateDefaultFontForWindows();
                            break;
                        default:
                            break;
                    }

                    // keep tooltips visible for a long time
                    ToolTipManager.sharedInstance().setDismissDelay( 99999999 );

                }
                catch( final Throwable th )
                {
                    // Any failure is printed, shown in an error dialog without a parent and
                    // logged; the designer then starts with whatever look and feel is active.
                    th.printStackTrace( System.err );
                    JOptionPane.showMessageDialog( null, th.toString(), "Error", JOptionPane.ERROR_MESSAGE );
                    DesignerLog.logError( th );
                }
            }

            /**
             * Sets all fonts that have the same size as the label font to 11 point, unless the label font is "Dialog".
             */
            private void updateDefaultFontForWindows()
            {
                UIDefaults defaults = UIManager.getLookAndFeelDefaults();
                Font labelFont = defaults.getFont( "Label.font" );
                // Example: with a 12 point label font not named Dialog, every defaults key ending
                // in font, ignoring case, whose font is also 12 point gets an 11 point
                // FontUIResource with the same name and style; other sizes stay. A label font
                // named Dialog leaves all fonts unchanged.
                if( labelFont != null && !"Dialog".equals( labelFont.getName() ) )
                {
                    float small = labelFont.getSize2D();

                    Set<Object> keys;
                    synchronized( defaults )
                    {
                        // The key set is copied under the defaults' lock, because the loop puts
                        // new values into the same table while walking the keys.
                        keys = new HashSet<>( defaults.keySet() );
                    }
                    for( Object key : keys )
                    {
                        if( key.toString().toLowerCase().endsWith( "font" ) )
                        {
                            Font font = defaults.getFont( key );
                            if( font.getSize2D() == small )
                            {
                                defaults.put( key, new FontUIResource( font.getName(), font.getStyle(), 11 ) );
                            }
                        }
                    }
                }
            }
        } );

        // Arguments go into a mutable list so consumed entries can be removed while iterating;
        // what remains is passed to the constructor.
        List<String> params = new ArrayList<String>();
        params.addAll( Arrays.asList( args ) );
        for( Iterator<String> it = params.iterator(); it.hasNext(); )
        {
            String param = it.next();
            // A -Dname=value argument becomes a system property and is dropped. Both parts must be
            // non-empty: -Dfoo=bar sets foo to bar, while -D=bar and -Dfoo= stay as ordinary
            // arguments, as does one refused by a security manager.
            if( param.startsWith( "-D" ) )
            {
                String propval = param.substring( 2 );
                int equalsAt = propval.indexOf( '=' );
                if( equalsAt > 0 && propval.length() > equalsAt + 1 )
                {
                    String propname = propval.substring( 0, equalsAt );
                    String value = propval.substring( equalsAt + 1 );
                    if( propname.length() > 0 && value.length() > 0 )
                    {
                        try
                        {
                            System.setProperty( propname, value );
                            it.remove();
                        }
                        catch( SecurityException ex )
                        {
                            // ignore, the argument stays in the list
                        }
                    }
                }
            }
            else if( param.startsWith( "designer:" ) || param.startsWith( "designers:" ) )
            {
                // An argument starting with designer: or designers: is queued as an OpenUriTask on
                // the event thread and removed; a malformed URI is logged and stays in the list.
                try
                {
                    SwingUtilities.invokeLater( new OpenUriTask( new URI( param ) ) );
                    it.remove();
                }
                catch( URISyntaxException e )
                {
                    LogManager.getApplicationLogger().error( e );
                }
            }
        }

        // Outside debug mode, dumps left by an earlier run are reported before the deadlock
        // detector is started.
        if( !DesignerUtils.DEBUG )
        {
            // report last threaddump
            reportLastThreadDump();

            // start the deadlock detector
            DeadlockDetector deadlockDetector = DeadlockDetector.getInstance();
            deadlockDetector.start( 40000L );
        }

        // The constructor runs on the main thread and returns once the frame is shown and the
        // background threads are started.
        new Startup( params.toArray( new String[params.size()] ) );
    }

    /**
     * Try to find an other open designer instance and forward the argument to it.
     *
     * @param args the arguments
     * @return true if there was already a running designer instance and the arguments were forwarded to that instance, false otherwise
     */
    @SuppressFBWarnings( value = "UNENCRYPTED_SOCKET", justification = "only loopback" )
    private static boolean forwardToRunningInstance( String[] args )
    {
        // Returns false, so this process starts normally, when there are no arguments, neither
        // --new nor --open has a non-blank value, no listener port is stored, or connecting or the
        // exchange fails. --new is checked first, so it wins when both are given.
        if( args == null || args.length == 0 )
        {
            return false;
        }
        // check if we try to open a report
        String report = getArgument( args, "new" );
        boolean useExisting = false;
        if( report == null )
        {
            report = getArgument( args, "open" );
            useExisting = true;
        }
        if( report == null )
        {
            return false;
        }

        // check if there is already an other designer
        report = report.trim();
        if( report.isEmpty() )
        {
            return false;
        }
        boolean forwarded = false;
        LogManager.getApplicationLogger().debug( "Checking for another open designer: " + Arrays.toString( args ) );
        // The port comes from the user preferences written by a running listener; -1 means none is
        // stored.
        int port = DesignerPrefs.getUserInt( "startup", "socket_port", -1 );
        if( port != -1 )
        {
            LogManager.getApplicationLogger().debug( "Found another open designer on port: " + port );
            try( Socket socket = new Socket() )
            {
                // Connects only to the loopback address and waits at most 5000 milliseconds for
                // the connection.
                socket.connect( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 5000 );

                // send argument
                try( PrintWriter out = new PrintWriter( socket.getOutputStream(), true );
                     BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream() ) ) )
                {
                    // Sends one line, a flag character followed by the trimmed report: '0' for
                    // --new, '1' for --open. Example: --open C:\r\a.rpt sends "1C:\r\a.rpt". Only
                    // a reply of exactly ok counts as forwarded.
                    out.println( ( useExisting ? '1' : '0' ) + report );
                    String result = in.readLine();
                    if( "ok".equals( result ) )
                    {
                        forwarded = true;
                    }
                }
                catch( Exception e )
                {
                    // no other designer or other designer not responding
                }
            }
            catch( Exception e )
            {
                // no other designer or other designer not responding
            }
        }

        return forwarded;
    }

    /**
     * Start a listener for other launches of the Designer to forward launch arguments to the current designer instance.
     */
    private static void startInstanceListener()
    {
        Thread listenerThread = new Thread( "Designer Listener" )
        {
            private ServerSocket serverSock = null;

            /**
             * {@inheritDoc}
             */
            @Override
            @SuppressFBWarnings( value =
                {"PATH_TRAVERSAL_IN", "UNENCRYPTED_SERVER_SOCKET"}, justification = "Only used on client side, only loopback" )
            public void run()
            {
                // Tries up to 20 ports counting down from 17220 to 17201, each bound to loopback
                // with a backlog of 50, and keeps the first that binds. That port is saved for
                // forwardToRunningInstance, and a shutdown hook removes the preference when the
                // JVM exits.
                int startPort = 17221;
                int i = 0;
                Exception e = null;
                while( ++i <= 20 )
                {
                    try
                    {
                        serverSock = new ServerSocket( startPort - i, 50, InetAddress.getLoopbackAddress() );
                        DesignerPrefs.putUserInt( "startup", "socket_port", serverSock.getLocalPort() );
                        Runtime.getRuntime().addShutdownHook( new Thread()
                        {
                            /**
                             * {@inheritDoc}
                             */
                            @Override
                            public void run()
                            {
                                DesignerPrefs.removeUserKey( "startup", "socket_port" );
                            }
                        } );
                        break;
                    }
                    catch( IOException ex )
                    {
                        e = ex;
                    }
                }

                // If no port could be bound, the last bind error is logged at debug level and the
                // thread ends, so this instance receives no forwarded launches.
                if( serverSock == null )
                {
                    if( e == null )
                    {
                        e = new Exception( "Could not start listener for other instances" );
                    }
                    LogManager.getApplicationLogger().debug( e );
                    return;
                }

                // wait for connections with other designer instances who want to open a designer:
                while( true )
                {
                    try( Socket socket = serverSock.accept();
                         PrintWriter out = new PrintWriter( socket.getOutputStream(), true );
                         BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream() ) ) )
                    {
                        // One request per connection: the line is trimmed, its first character is
                        // the flag and the rest is the report. ok is sent before the report is
                        // handled, so the sender exits even if opening fails later. Flag '0', sent
                        // for --new, sets useExisting, which allows a missing file to be created.
                        String report = in.readLine().trim();
                        boolean useExisting = report.charAt( 0 ) == '0';
                        report = report.substring( 1 );
                        out.println( "ok" );

                        // An iconified main frame is restored and the frame is brought to the
                        // front.
                        JFrame df = DesignerFrame.instance;
                        if( df != null )
                        {
                            if( df.getState() == Frame.ICONIFIED )
                            {
                                df.setState( Frame.NORMAL );
                            }
                            df.toFront();
                        }

                        URI uri = null;
                        try
                        {
                            // Backslashes become slashes so Windows paths can parse as URIs. A
                            // parse failure, a relative URI or a one-letter scheme falls back to a
                            // file path; example: C:\r\a.rpt becomes C:/r/a.rpt, whose scheme C
                            // has one letter, so new File("C:\r\a.rpt").toURI() is used instead.
                            uri = new URI( report.replaceAll( "\\\\", "/" ) );
                        }
                        catch( URISyntaxException ex )
                        {
                            LogManager.getApplicationLogger().debug( "Report URI given to socket listener was not correct: " + report );
                        }

                        if( uri == null || !uri.isAbsolute() || uri.getScheme().length() == 1 )
                        {
                            uri = ( new File( report ) ).toURI();
                        }

                        // For flag '0' a report file that does not exist yet is created as an
                        // empty engine with the default page layout before it is opened. new
                        // File(uri) throws IllegalArgumentException for a non-file URI, which the
                        // last catch logs.
                        if( useExisting && !new File( uri ).exists() )
                        {
                            Engine engine = DesignerApp.createEmptyEngine();
                            EmbeddedUtils.setDefaultPageLayout( engine );
                            RDC.saveEngine( new File( uri ), engine );
                        }

                        // The report is opened later on the event thread.
                        SwingUtilities.invokeLater( new OpenUriTask( uri ) );
                    }
                    catch( IOException ex )
                    {
                        // Exception because of a broken socket; ignore
                    }
                    catch( ReportException ex )
                    {
                        // Exception when saving the report; ignore
                    }
                    catch( IllegalArgumentException ex )
                    {
                        LogManager.getApplicationLogger().debug( ex );
                    }
                }
            }
        };
        // The listener runs at minimum priority; accept blocks between requests.
        listenerThread.setPriority( Thread.MIN_PRIORITY );
        listenerThread.start();
    }

    /**
     * If thread dump files ("thread_dump_*.txt") exist in the dump directory of the deadlock detector, the first one is shown to the user
     * and all of them are moved to the "clearReports" sub directory, renamed or deleted.
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    static void reportLastThreadDump()
    {
        // Returns without action when the detector has no dump directory or it is missing or not
        // writable.
        String tempPath = DeadlockDetector.getInstance().getDumpDirectory();

        if( tempPath == null )
        {
            return;
        }

        File tempDir = new File( tempPath );
        if( !tempDir.exists() || !tempDir.canWrite() )
        {
            return;
        }
        File[] threadDumps = tempDir.listFiles( new FilenameFilter()
        {
            @Override
            public boolean accept( File dir, String name )
            {
                // Only names starting with thread_dump_ and ending in .txt count; files renamed
                // with a leading underscore no longer match and are not reported again.
                return name.startsWith( "thread_dump_" ) && name.endsWith( ".txt" );
            }

        } );
        // Only the first listed dump is read and shown; File.listFiles promises no order, so which
        // file that is depends on the file system. A read error leaves the text empty, and the
        // dialog is still shown.
        if( threadDumps.length > 0 )
        {
            // Print file content on error dialog
            String stackTrace = "";
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream( threadDumps[0] );
                byte[] bytes = IOFunctions.readBytes( fis );
                stackTrace = new String( bytes, "UTF8" );
            }
            catch( Exception e1 )
            {
                DesignerLog.logError( e1 );
            }
            finally
            {
                if( fis != null )
                {
                    try
                    {
                        fis.close();
                    }
                    catch( IOException e )
                    {
                        DesignerLog.logError( e );
                    }
                }
            }

            JErrorDialog.showError( null, new IllegalStateException( Messages.getMsg( "Startup.ErrorLastTime" ) + "\n"
                                                          + stackTrace ) );

            // move all thread dump files to a sub directory so that they are not reported again
            File destinationDirectory = new File( tempDir.getPath() + File.separator + "clearReports" );
            // Each dump is first moved into the clearReports subfolder, then renamed in place with
            // a leading underscore, then deleted, and as a last resort marked for deletion on
            // exit; every outcome is logged at debug level.
            if( destinationDirectory.exists() || destinationDirectory.mkdir() )
            {
                for( File threadDump : threadDumps )
                {
                    File newLocation = new File( destinationDirectory, threadDump.getName() );
                    if( !threadDump.renameTo( newLocation ) )
                    {
                        if( !threadDump.renameTo( new File( tempDir, "_" + threadDump.getName() ) ) )
                        {
                            if( !threadDump.delete() )
                            {
                                DesignerLog.logDebug( "could not rename or delete " + threadDump.getName() + "!" );
                                threadDump.deleteOnExit();
                            }
                            else
                            {
                                // renaming failed but delete was successful
                                DesignerLog.logDebug( "deleted " + threadDump.getName() + "!" );
                            }
                        }
                        else
                        {
                            // moving failed but renaming with an underscore was possible
                            DesignerLog.logDebug( "renamed to " + threadDump.getName() + "!" );
                        }
                    }
                    else
                    {
                        DesignerLog.logDebug( "moved " + threadDump.getName() + " to " + destinationDirectory + " subdir!" );
                    }
                }
            }
            else
            {
                // without a sub directory we simply rename within the dump directory
                for( File threadDump : threadDumps )
                {
                    // Without the subfolder the same chain starts with the underscore rename.
                    if( !threadDump.renameTo( new File( tempDir, "_" + threadDump.getName() ) ) )
                    {
                        if( !threadDump.delete() )
                        {
                            DesignerLog.logDebug( "could not rename or delete " + threadDump.getName() + "!" );
                            threadDump.deleteOnExit();
                        }
                        else
                        {
                            DesignerLog.logDebug( "deleted " + threadDump.getName() + "!" );
                        }
                    }
                    else
                    {
                        DesignerLog.logDebug( "renamed " + threadDump.getName() + "!" );
                    }
                }

            }
        }
    }

    /**
     * Centers a window on the center point of the local graphics environment. Its size is limited to the size of the default screen.
     *
     * @param window the window which should be centered
     */
    private void centerWindow( Window window )
    {
        // The screen size comes from the default device's display mode when one is available,
        // otherwise from the toolkit.
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        DisplayMode mode = env.getDefaultScreenDevice().getDisplayMode();
        GraphicsDevice gd = null;

        Dimension screen;
        if( mode != null )
        {
            screen = new Dimension( mode.getWidth(), mode.getHeight() );
        }
        else
        {
            screen = Toolkit.getDefaultToolkit().getScreenSize();
        }
        // The clamped size only feeds the location; the window keeps its own size. Example: a 3000
        // pixel wide window on a 1920 pixel screen is treated as 1920 wide, so its left edge lands
        // 960 pixels left of the center point.
        Dimension size = window.getSize();
        if( size.height > screen.height )
        {
            size.height = screen.height;
        }
        if( size.width > screen.width )
        {
            size.width = screen.width;
        }
        // The center point comes from the local graphics environment as a whole, not from the
        // default screen's display mode used for clamping.
        java.awt.Point centerPoint = env.getCenterPoint();
        window.setLocation( centerPoint.x - size.width / 2, centerPoint.y - size.height / 2 );
    }

    //********************************************************************************************
    // private classes
    //********************************************************************************************

    class SplashPanel extends java.awt.Component
    {
        /**
         * Loaded once in the constructor; paint and getPreferredSize read it.
         */
        private RetinaImageIcon splashImage;

        /**
         * Loads the splash image and blocks on a MediaTracker until it has loaded, so its size is
         * known when the splash window is packed. A missing image or load error is only logged.
         */
        public SplashPanel()
        {
            try
            {
                splashImage = ImageUtils.getImageIcon( "image/Startbild.jpg", Startup.class );
                if( splashImage == null )
                {
                    throw new Exception( "Image not found: image/Startbild.jpg" );
                }

                MediaTracker mediaTracker = new MediaTracker( this );
                mediaTracker.addImage( splashImage.getImage(), 0 );
                mediaTracker.waitForID( 0 );
            }
            catch( Exception ex )
            {
                // Start screen is not important, therefore can drop it
                DesignerLog.logError( ex );
                DesignerLog.logWarn( ex );
            }
        }

        @Override
        public void paint( Graphics g )
        {
            // The icon hands the image to draw to the callback, which paints it at the origin.
            splashImage.paintIcon( g, ( img, componentInx ) -> {
                g.drawImage( img, 0, 0, this );
            } );
        }

        @Override
        public Dimension getPreferredSize()
        {
            // The splash window is packed to this size.
            return splashImage.getPreferredSize();
        }
    }

    /**
     * Launch the Designer as embedded app within an existing application.
     *
     * @param clearReportsProperties the properties for the configuration. If null, the default configuration is taken.
     * @see Configuration
     */
    public static final void startEmbedded( Properties clearReportsProperties )
    {
        // Same as the two-argument form with an empty argument array.
        startEmbedded( clearReportsProperties, new String[0] );
    }

    /**
     * Launch the Designer as embedded app within an existing application. Does nothing if the Designer is already started.
     *
     * @param clearReportsProperties the properties to initialize Clear Reports with. If null, the default configuration is taken.
     * @param args Arguments for the Designer startup.
     */
    public static final void startEmbedded( Properties clearReportsProperties, String[] args )
    {
        // Runs only while no DesignerFrame exists, so a second call does nothing. After the
        // embedded constructor returns, the frame's closing flag is set and DesignerApp.enabled
        // becomes true only when no properties were passed.
        if( DesignerFrame.instance == null )
        {
            DesignerLog.logInfo( "Designer Version " + DesignerUtils.getVersion() );

            new Startup( args, clearReportsProperties, true );
            DesignerFrame.instance.closing = true;
            DesignerApp.enabled = clearReportsProperties == null;
        }
    }

    /**
     * Opens a report file in the Designer.
     *
     * @param reportFile the file
     */
    public static final void openReport( File reportFile )
    {
        // Needs the frame that startup creates; the file is opened in the background through
        // DesignerApp.
        if( DesignerFrame.instance != null )
        {
            DesignerApp.openReportInBackground( DesignerFrame.instance, reportFile );
        }
        else
        {
            throw new IllegalStateException( "startEmbedded must be called first" );
        }
    }


    /**
     * Add a listener for designer events.
     *
     * @param l the listener
     */
    public static final void addDesignerListener( DesignerListener l )
    {
        DesignerFrame.addDesignerListener( l );
    }

    /**
     * Remove a listener for designer events.
     *
     * @param l the listener
     */
    public static final void removeDesignerListener( DesignerListener l )
    {
        DesignerFrame.removeDesignerListener( l );
    }

    /**
     * Use an alternative DesignerDataModel. See that documentation for details.
     *
     * @param model the alternative model
     * @see DesignerDataModel
     */
    public static final void setModel( DesignerDataModel model )
    {
        // adjustRepositoryLocation reads the application directory from this model during startup,
        // so a custom model has to be set before startEmbedded to take part in it.
        DesignerApp.dataModel = model;
    }

    /**
     * Get the DesignerDataModel.
     *
     * @return model the model
     * @see DesignerDataModel
     */
    public static final DesignerDataModel getModel()
    {
        return DesignerApp.dataModel;
    }

    /**
     * Sets up the login of the Clear Reports permission system for all threads.
     */
    private static void initPermissions()
    {
        // Builds credentials from the stored web user name and roles and installs them for all
        // threads; the second initializer thread calls this before loading its engine.
        String userName = DesignerPrefs.getWebUserName();
        String roles = DesignerPrefs.getWebUserRoles();
        LoginProcessor.setCurrentForAllThreads( new DesignerLoginCredentials( userName, roles ) );
    }
}
