/*
 * Starts the report designer desktop application and also lets a host program embed it. main first
 * tries to hand a --new or --open request to a designer that is already running, by sending it
 * over a loopback socket. If that fails, it starts its own socket listener, sets the look and
 * feel, applies -D and designer: arguments, and then builds a Startup. The constructor shows a
 * splash window, loads and installs configuration properties through setProperties, checks the
 * engine version, shows the Designer window and starts two background initializer threads. The
 * embedded entry points use the same constructor and then work through the shared
 * Designer.instance and DesignerContext.
 */
package com.inet.designer;

import com.inet.adhoc.client.AHClient;
import com.inet.annotations.PublicApi;
import com.inet.authentication.LoginProcessor;
import com.inet.cache.HardDiskStoreMap;
import com.inet.classloader.LoaderUtils;
import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.designer.actions.ActionDesignPartListener;
import com.inet.designer.dialog.BeanRegistry;
import com.inet.designer.dialog.DialogCache;
import com.inet.designer.dialog.DialogResources;
import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.dialog.LookAndFeelSettings;
import com.inet.designer.editor.properties.PropertyDialogs;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.osx.LegacyMacIntegration;
import com.inet.designer.osx.MacIntegration;
import com.inet.designer.osx.OpenReportTask;
import com.inet.designer.permissions.DesignerLoginProcessor;
import com.inet.designer.remote.CredentialsPrompt;
import com.inet.designer.remote.RemoteConnections;
import com.inet.designer.util.DesignerConfig;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.html.InetHtmlDocument;
import com.inet.html.parser.converter.AttributeValue;
import com.inet.html.parser.converter.LengthUnit;
import com.inet.lib.core.OS;
import com.inet.lib.ico.WindowIcon;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.plugin.PluginFilter;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.filechooser.model.Repository;
import com.inet.shared.utils.Version;
import com.inet.viewer.JErrorDialog;
import com.inet.viewer.SwingReportViewer;
import com.inet.viewer.SwingViewerContext;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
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
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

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
import javax.swing.UIManager;

/**
 * Startup class for designer (run-method).
 */
@PublicApi
public final class Startup {

    static {
        // With dynamic layout on, containers are laid out again continuously while a window is
        // being resized, not only once the resize ends.
        Toolkit.getDefaultToolkit().setDynamicLayout(true);
    }

    /**
     * When true, the main window is packed to its preferred size before it is centered; otherwise
     * it is only validated at the size it already has.
     */
    private boolean packOnStartup = false;

    private Startup( String[] args ) {
        // A null property set means the constructor takes its properties from a --ccproperties
        // file or from the stored configuration.
        this( args, null );
    }

    private Startup( String[] args, Properties ccProperties ) {
        this( args, ccProperties, false );
    }

    /**
     * Runs the whole startup on the calling thread in a fixed order: plugin filter, splash,
     * properties, version check, main window, then background initializers. The splash is disposed
     * in the finally block, so it also disappears when a step throws. A version failure ends the
     * process through System.exit instead.
     */
    private Startup( String[] args, Properties ccProperties, boolean embedded ) {
        ServerPluginManager.getInstance().setPluginFilter( new PluginFilter() {
            @Override
            public boolean accept( ServerPluginDescription plugin ) {
                // Only the plugin with id "reporting" and plugins whose flags contain "designer"
                // are accepted; every other plugin is rejected.
                if( plugin.getId().equals( "reporting" ) || plugin.getFlags().contains( "designer" ) ) {
                    return true;
                }
                //Filter out all plugins that we do not want to offer the user
                return false;
            }
        } );

        SplashPanel szene = new SplashPanel();
        Window screen;

        // On Linux the splash is an undecorated JFrame that carries a title and an icon; on other
        // systems it is a plain JWindow. Both hold the same SplashPanel.
        if( OS.isLinux() ) {
            JFrame frameScreen = new JFrame(LanguageMessages.getMessage("inet_Designer"));
            screen = frameScreen;
            frameScreen.setUndecorated( true );
            frameScreen.getRootPane().setWindowDecorationStyle( JRootPane.NONE );
            frameScreen.setIconImage( ((ImageIcon)DesignerIcons.loadIcon("cc_64.png")).getImage() );
            frameScreen.getContentPane().add( szene );
        } else {
            JWindow windowScreen = new JWindow();
            screen = windowScreen;
            windowScreen.getContentPane().add( szene );
        }
        screen.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        // pack sizes the splash to the SplashPanel's preferred size, which is the image size.
        // centerWindow then reads that size, so packing has to come first.
        screen.pack();
        centerWindow( screen );
        screen.setVisible( true );

        try {
            // Calling DriverManager makes it load the JDBC drivers it can discover now, during
            // startup, rather than at the first database access.
            DriverManager.getDrivers();

            // The flag is matched case-insensitively as --ccproperties followed by a path. A file
            // that exists replaces any properties passed in. If loading fails, a message is shown
            // and the new, possibly partly filled, Properties object is still kept, so the
            // configuration fallback below is skipped.
            String ccPropString = getArgValue( args, "ccproperties" );
            File ccPropFile = ccPropString != null ? new File( ccPropString ) : null;
            if( ccPropFile != null && ccPropFile.exists() ) {
                ccProperties = new Properties();
                try {
                    ccProperties.load( new FileInputStream( ccPropFile ) );
                    addDesignerLibraries( ccProperties );
                } catch( Exception e ) {
                    JOptionPane.showMessageDialog( screen,
                            LanguageMessages.format("Startup.Cannot_load_ccProps", ccPropString) );
                }
            }

            // Reached when no properties were passed and no existing --ccproperties file was
            // given. The stored configuration is made current before setProperties reads it as the
            // default to copy from.
            if( ccProperties == null ) {
                // check existing configuration
                Configuration config = DesignerUtils.getOrCreateConfiguration();
                ConfigurationManager.getInstance().setCurrent( config );
                ccProperties = config.getProperties();
                addDesignerLibraries( ccProperties );
            }
            setProperties( ccProperties );

            try {
                // Requires engine 20.10 or newer. For example, 20.4 fails because major is 20 and
                // minor 4 is below 10, while 21.0 passes. If the engine classes are absent, a
                // NoClassDefFoundError is raised and caught below. An engine too old to have these
                // version methods raises NoSuchMethodError instead. Each failure shows a message
                // and exits with status 1.
                if( Engine.getMajorVersion() < 20 || (Engine.getMajorVersion() == 20 && Engine.getMinorVersion() < 10) ) {
                    JOptionPane.showMessageDialog( screen, LanguageMessages.format("Startup.Wrong_CC_version", Engine.getVersion(), "20.10") );
                    System.exit( 1 );
                }
                // log header
                DesignerLog.info( "i-net Designer Version " + DesignerUtils.getVersionString() );
                DesignerLog.info( "i-net Clear Reports version: " + Engine.getVersion() );
            } catch( NoClassDefFoundError e ) {
                DesignerLog.printStackTrace( e );
                JOptionPane.showMessageDialog( screen, LanguageMessages.getMessage("Copy_ClearReports.jar") );
                System.exit( 1 );
            } catch( NoSuchMethodError e ) {
                JOptionPane.showMessageDialog( screen, LanguageMessages.format("Startup.Old_CC_version", "20.10") );
                System.exit( 1 );
            }

            // Only the arguments that main left in place reach the Designer here; -D settings and
            // designer: URIs that were applied have already been removed.
            Designer designer = new Designer( args );
            // Embedded use skips maximizing and the application icon, so the host keeps control of
            // the window.
            if( !embedded ) {
                // maximize the designer window
                if( DesignerConfig.getBoolean( "prefs", "maximizeAtStartup", true ) ) {
                    // OR-ing in MAXIMIZED_BOTH keeps any other state bits already set. The
                    // preference defaults to true when it has never been stored.
                    designer.setExtendedState( designer.getExtendedState() | Frame.MAXIMIZED_BOTH ); // maximize in both directions
                }
                WindowIcon.setApplicationIcon( designer, DesignerContext.getImageUrl( "cc.ico" ) );
            }

            // Java 9 and later use the MacIntegration handlers, and older runtimes use
            // LegacyMacIntegration. A missing class is printed and then ignored so that startup
            // continues.
            if( OS.isMac() ) {
                try {
                    if( Version.getJavaVersion().getMajor() >= 9 ) {
                        MacIntegration.registerHandlers( designer );
                    } else {
                        LegacyMacIntegration.registerHandlers( designer );
                    }
                } catch( NoClassDefFoundError noClassDefFoundError ) {
                    noClassDefFoundError.printStackTrace( System.err );
                }
            }

            if( packOnStartup ) {
                designer.pack();
            } else {
                designer.validate();
            }
            centerWindow( designer );
            designer.setVisible( true );

            //Select the first report window in the MDI setting
            if(designer.getReportFrames().length > 0) {
                // If any report frames were opened from the arguments, the first one is brought to
                // the front unless it is already selected.
                final JInternalFrame designFrame = designer.getReportFrames()[0];

                if(!designFrame.isSelected()) {
                    designFrame.moveToFront();
                }
            }

            ActionDesignPartListener.register();

            // Runs last, once the window is visible, so the background work does not hold back the
            // first display.
            startInitializers();
        } finally {
            screen.dispose();
        }
    }

    /**
     * Returns the argument that follows the first "--" + param flag, for example {"--Open",
     * "a.rpt"} with "open" gives "a.rpt". Only the flag is lowercased, so param must be passed in
     * lowercase. A flag in the last position has no value; the search then goes on and returns
     * null when nothing else matches.
     */
    private static final String getArgValue( String[] args, String param ) {
        if( args == null ) {
            return null;
        }
        for( int i = 0; i < args.length; i++ ) {
            String str = args[i].toLowerCase();
            if( str.equals( "--" + param ) ) {
                if( (i + 1) < args.length ) {
                    return args[i + 1];
                }
            }
        }
        return null;
    }

    /**
     * Set the given properties and init logging/cache
     *
     * @param clearReportsProperties The properties to set
     */
    public static void setProperties(Properties clearReportsProperties) {
        // Installs the properties as a fresh temporary configuration, made current, derived from
        // the current configuration. The properties object is changed in place first: system
        // permissions are turned off, the compatibility level gets a minimum and the template
        // repository may be appended.
        AbstractStructureProvider.IS_DESIGNER = true;

        // No system permissions for Designer!
        clearReportsProperties.setProperty(ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "false");

        // Defaults to 20 when the key is missing, because parseInt(null) throws
        // NumberFormatException, and also when the value is not a number. A missing key therefore
        // stays unset, while an explicit "5" is replaced by "8".
        int compatibilityLevel = 20;
        try {
            compatibilityLevel = Integer.parseInt(clearReportsProperties.getProperty(ConfigKey.COMPATIBILITY_LEVEL.getKey()));
        } catch(NumberFormatException e) {
            // ignore
        }

        if(compatibilityLevel < 8) {
            clearReportsProperties.setProperty(ConfigKey.COMPATIBILITY_LEVEL.getKey(), "8"); // Minimal Level for Designer
        }

        applyTemplateRepository( clearReportsProperties );

        ConfigurationManager manager = ConfigurationManager.getInstance();
        Configuration defaultConfig = manager.getCurrent();
        // Any leftover "<temp copy>" in scope 4 is deleted and created again, so the copy holds
        // exactly these properties and nothing from an earlier call.
        Configuration copyConfig = manager.get( 4, "<temp copy>" ); // get old temp copy first
        if( copyConfig != null ) {
            manager.delete( copyConfig );
        }
        copyConfig = manager.create( 4, "<temp copy>" );
        copyConfig.putAll( clearReportsProperties );
        // If the current configuration is only the temporary default, a "<custom default>"
        // configuration is created from the same properties and stored. That configuration then
        // becomes the origin the copy records.
        if( defaultConfig.getName().equals( "<temporary default>" ) ) {
            defaultConfig = manager.create( 4, "<custom default>" );
            defaultConfig.putAll( clearReportsProperties );
            manager.put( 4, "<custom default>", defaultConfig );
        }
        // The copy remembers the name and scope of the configuration it was made from.
        copyConfig.put( "originalConfigName", defaultConfig.getName() );
        copyConfig.put( "originalConfigScope", "" + defaultConfig.getScope() );
        // The row source cache stays on only if the configuration enables it and this is not a
        // remote instance. For example, an enabled cache in a remote designer is written as
        // "false".
        boolean cacheEnabled = Boolean.parseBoolean( copyConfig.get( ConfigKey.ROWSOURCE_CACHE_ENABLED.getKey(), //
                ConfigKey.ROWSOURCE_CACHE_ENABLED.getDefault() ) );
        copyConfig.put( ConfigKey.ROWSOURCE_CACHE_ENABLED.getKey(), //
                "" + (!DesignerContext.isRemoteInstance() & cacheEnabled) ); // rowcache is not used in RemoteDesigner
        // Logging is initialised again after the copy becomes current, so it picks up the settings
        // of the new configuration.
        manager.setCurrent( copyConfig );

        DesignerLog.init(); // reinit logging
    }

    /**
     * Acts only when the repository location flag is exactly "true" and the file location flag is
     * exactly "false"; any other combination leaves the properties untouched. In that case the URL
     * of the "templates" folder inside the application directory is appended to the repository
     * value. If that URL cannot be built, an empty string is appended and the value stays the
     * same.
     */
    private static void applyTemplateRepository( Properties clearReportsProperties ) {
        String configServer = clearReportsProperties.getProperty( ConfigKey.REPOLOCATION_ENABLED.getKey(),
                ConfigKey.REPOLOCATION_ENABLED.getDefault() );
        String configFile = clearReportsProperties.getProperty( ConfigKey.FILELOCATION_ENABLED.getKey(),
                ConfigKey.FILELOCATION_ENABLED.getDefault() );
        if( !configServer.equals( "true" ) || !configFile.equals( "false" ) ) {
            return;
        }
        String repositories = clearReportsProperties.getProperty( ConfigKey.REPOSITORY.getKey(), ConfigKey.REPOSITORY.getDefault() );
        File templateFolder = new File( DesignerContext.dataModel.getApplicationDirectory(), "templates" );
        String jarPath = "";
        try {
            jarPath = templateFolder.toURI().toURL().toString();
        } catch( MalformedURLException e ) {
            DesignerLog.debug( e );
        }
        clearReportsProperties.setProperty( ConfigKey.REPOSITORY.getKey(), repositories + jarPath );
    }

    /**
     * Add the designer libraries (and templates) that are in jars or directories.
     *
     * @param ccProperties the properties for CC that are changed.
     */
    private void addDesignerLibraries( Properties ccProperties ) {
        // The value is a list in which each URL is preceded by a comma, as built by
        // getDesignerLibraries.
        ccProperties.put( "designerLibraries", "" + getDesignerLibraries() );
    }

    private String getDesignerLibraries() {
        // An anonymous ArrayList whose add drops URLs that are already present, using equals, so
        // the first occurrence keeps its position. Class locations come first and stored locations
        // after them.
        ArrayList addedLocations = new ArrayList() {
            public boolean addUnique( URL url ) {
                if( super.contains( url ) ) {
                    return false;
                }
                return super.add( url );
            }

            @Override
            public boolean add( Object o ) {
                return addUnique( (URL) o );
            }
        };
        for( DesignerUtils.UrlSource source : DesignerUtils.getClassLocations() ) {
            addedLocations.add( source.getUrl() );
        }
        for( DesignerUtils.UrlSource source : DesignerUtils.getStoredClassLocations() ) {
            addedLocations.add( source.getUrl() );
        }

        // Each entry is preceded by a comma. Two URLs u1 and u2 give ",u1,u2", and an empty list
        // gives "".
        StringBuffer libraries = new StringBuffer();
        for( int i = 0; i < addedLocations.size(); i++ ) {
            libraries.append(',');
            libraries.append(addedLocations.get(i));
        }
        return libraries.toString();
    }

    /**
     * Starts the background initializations that are needed after the designer is started. Sets the
     * {@link Authenticator} needed by the remote repository browser. Inits properties in
     * {@link PropertyDialogs}.
     */
    private void startInitializers() {
        // The first initializer installs the default Authenticator for the whole JVM and then runs
        // the remaining UI and remote initialisations in order. It runs at priority 3, below the
        // normal 5, as a daemon, so it never keeps the JVM alive.
        Thread initializer1 = new Thread( new Runnable() {
            @Override
            public void run() {
                Authenticator.setDefault( new Authenticator() {
                    // A single prompt shared by all requests that match no saved repository. It is
                    // created on first use with the prompt text and URL of that first request.
                    private CredentialsPrompt promptCredentials = null;

                    /**
                     * Stores the credential prompts for the repositories.
                     */
                    private HashMap<Repository, CredentialsPrompt> credentialsCache = new HashMap<>();

                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        URL requestingURL = getRequestingURL();
                        Repository matchingCollection = null;
                        if( requestingURL != null && (matchingCollection = findMatchingCollection( requestingURL )) != null ) {
                            // Request was for a saved remote collection. Use/prompt for credentials associated with
                            // the collection, so the user can reuse them later.
                            return requestCredentials( matchingCollection );
                        } else {
                            // Request was for a URL not associated with a collection. Prompt the user for new
                            // credentials.
                            return promptForCredentials();
                        }
                    }

                    private Repository findMatchingCollection( URL url ) {
                        List<Repository> rootCollections = RemoteConnections.listRepositories( false );
                        // URLs are compared case insensitive.
                        String urlString = url.toString().toLowerCase();
                        for( Repository rootCollection : rootCollections ) {
                            String rootCollectionURLString = rootCollection.getRepositoryLocation().toLowerCase();
                            // Eliminate common postfix /repository.
                            if( rootCollectionURLString.endsWith( "/repository" ) ) {
                                rootCollectionURLString = rootCollectionURLString.substring( 0,
                                        rootCollectionURLString.length() - "/repository".length() );
                            }
                            if( urlString.startsWith( rootCollectionURLString ) ) {
                                return rootCollection;
                            }
                        }
                        // None of the collections matched.
                        return null;
                    }

                    // Synchronized, so concurrent authentication requests for repositories show
                    // their dialogs one after another and the cache is updated consistently. The
                    // dialog always runs on the event dispatch thread: through invokeAndWait from
                    // other threads and directly when already on it. An interrupt simply reads
                    // whatever the prompt currently holds.
                    private synchronized PasswordAuthentication requestCredentials( Repository collection ) {
                        CredentialsPrompt current = credentialsCache.get( collection );
                        if( current == null ) {
                            current = new CredentialsPrompt( collection );
                            credentialsCache.put( collection, current );
                        }
                        final CredentialsPrompt current2 = current;

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                current2.showDialog();
                            }
                        };
                        if( !SwingUtilities.isEventDispatchThread() ) {
                            try {
                                SwingUtilities.invokeAndWait( runnable );
                            } catch( InterruptedException e ) {
                                // Just use default values.
                            } catch( InvocationTargetException e ) {
                                e.printStackTrace();
                            }
                        } else {
                            runnable.run();
                        }
                        PasswordAuthentication promptCredentialsResult = current2.getPasswordAuthentication();
                        // If the user chose to save the password, the credentials are stored on
                        // the repository and the session credentials are cleared. Otherwise the
                        // stored user and password are cleared and the values are kept only as
                        // session credentials. Either way the repository is reset afterwards.
                        if( promptCredentialsResult != null ) {
                            if( current2.isSavePassword() ) {
                                // Store permanently.
                                collection.setUser( promptCredentialsResult.getUserName() );
                                collection.setPassword( new String( promptCredentialsResult.getPassword() ) );
                                collection.clearCredentials();
                            } else {
                                // Store for this session.
                                collection.setUser( null );
                                collection.setPassword( null );
                                collection.storeCredentials( promptCredentialsResult.getUserName(),
                                        new String( promptCredentialsResult.getPassword() ) );
                            }
                            collection.reset();
                        }
                        return promptCredentialsResult;
                    }

                    // Same event dispatch thread handling as requestCredentials, but not
                    // synchronized, and it always goes through the one shared prompt.
                    private PasswordAuthentication promptForCredentials() {
                        if( promptCredentials == null ) {
                            promptCredentials = new CredentialsPrompt( getRequestingPrompt(), getRequestingURL() );
                        }
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                promptCredentials.showDialog();
                            }
                        };
                        if( !SwingUtilities.isEventDispatchThread() ) {
                            try {
                                SwingUtilities.invokeAndWait( runnable );
                            } catch( InterruptedException e ) {
                                // Just use default values.
                            } catch( InvocationTargetException e ) {
                                e.printStackTrace();
                            }
                        } else {
                            runnable.run();
                        }
                        return promptCredentials.getPasswordAuthentication();
                    }
                } );

                // Runs after the Authenticator is installed, so any authenticated network request
                // made by the following initialisations already goes through it.
                initHtmlDefaults();

                AHClient.startCookieHandler();
                RemoteConnections.startPreloader();

                PropertyDialogs.init();
                DialogSettings.init();

                DialogResources.init();
                DialogCache.init();

                DesignerIcons.init();

                BasicDesignerDataModel.init();
            }
        }, "initializer 1" );
        initializer1.setPriority( 3 );
        initializer1.setDaemon( true );
        initializer1.start();
        // The second initializer creates an empty engine, sets the login processor, saves the
        // engine to memory and loads it back, then builds a report view for it in a viewer that is
        // never shown. This runs the save, load and render path once in the background. Viewer
        // errors and any throwable are only logged. Bean registration sits outside the try, so it
        // runs even when that part fails.
        Thread initializer2 = new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    Engine engine = RDC.createEmptyEngine( "java" );
                    initLoginProcessor();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    RDC.saveEngine( bytes, engine );
                    engine = RDC.loadEngine( null, new ByteArrayInputStream( bytes.toByteArray() ), null, null );
                    DesignerRenderData data = new DesignerRenderData( engine, "", null );
                    SwingReportViewer viewer = new SwingReportViewer();
                    // The viewer context overrides showError so that errors from this hidden
                    // viewer are logged and never shown to the user.
                    viewer.setViewerContext( new SwingViewerContext( viewer ) {
                        @Override
                        public void showError( Throwable ex, Object source ) {
                            DesignerLog.error( ex );
                        }
                    } );
                    viewer.createReportView( data );
                } catch( Throwable ex ) {
                    DesignerLog.error( ex );
                }
                registerOptionalBeans();
            }
        }, "initializer 2" );
        initializer2.setPriority( 3 );
        initializer2.setDaemon( true );
        initializer2.start();
    }

    /**
     * A bean is registered only when its class file can be found as a resource. For example,
     * "com.inet.report.beans.SVG" is looked up as "com/inet/report/beans/SVG.class". The class
     * itself is not loaded here.
     */
    private static void registerOptionalBeans() {
        /*
         * Register the optional beans to the element list. This only works if the beans are in the
         * classloader.
         */
        String[] beans = new String[] { "jbarcodebean.JBarcodeBean", "com.inet.beans.pdf417.Pdf417", //$NON-NLS-1$
                "com.inet.beans.gauge.Gauge", "com.inet.report.beans.DiagonalLine", "com.inet.report.beans.ProgressBar", //$NON-NLS-1$
                "com.inet.report.beans.SimpleCalendar", "net.sourceforge.jeuclid.swing.JMathComponent", "com.inet.report.beans.SVG", //$NON-NLS-1$
                "com.inet.beans.zxing.ZxingBarCodes" };

        String beanName;
        for( int i = 0; i < beans.length; i++ ) {
            beanName = beans[i];
            if( LoaderUtils.getResource( beanName.replace( '.', '/' ) + ".class", Startup.class ) != null ) {
                BeanRegistry.registerBean( beanName );
            }
        }
    }

    private void initHtmlDefaults() {
        try {
            // Throwables from these steps are logged and not passed on, so a failed HTML setup
            // does not stop the initializer thread before its later steps.
            AttributeValue value = AttributeValue.INHERIT; // loads the AttributeValue class
            LengthUnit.setSystemDPI( 96.0f ); // must be called before creation of InetHtmlDocument!!!
            new InetHtmlDocument(); // Init of static members and singletons
        } catch( Throwable ex ) {
            DesignerLog.error( ex );
        }
    }

    private static void initStoreMap() {
        // The instance is created only for the side effects of its construction and then
        // discarded.
        new HardDiskStoreMap();
    }

    /**
     * Runs the designer
     *
     * @param args the arguments allowed are:
     *            <ul>
     *            <li>"designer:" or "designers:" - loads the report with the given URI</li>
     *            <li>"-D&lt;name&gt;=&lt;value&gt;" - sets a system property</li>
     *            </ul>
     */
    public static void main( String[] args ) {
        // Set at the very start, before any sorting can run, because the JDK reads this property
        // once when it first needs the merge sort choice.
        AccessController.doPrivileged( new PrivilegedAction<String>() {
            @Override
            public String run() {
                System.setProperty( "java.util.Arrays.useLegacyMergeSort", "true" );

                return null;
            }
        } );

        // A successful hand-over to a running designer ends this process with status 0. In every
        // other case, including when no running designer is recorded, this process becomes the
        // listening instance.
        if( forwardToRunningInstance( args ) ) {
            System.exit( 0 );
        } else {
            startInstanceListener();
        }
        initStoreMap();

        // Tooltips use the default label font with the style forced to plain.
        UIManager.put( "ToolTip.font", new JLabel().getFont().deriveFont( Font.PLAIN ) );

        if( OS.isMac() ) {
            try {
                if( Version.getJavaVersion().getMajor() >= 9 ) {
                    MacIntegration.init();
                } else {
                    LegacyMacIntegration.init();
                }
            } catch( NoClassDefFoundError noClassDefFoundError ) {
                noClassDefFoundError.printStackTrace( System.err );
            }
        }
        // set the L&f for Designer (in an invokeLater)
        javax.swing.SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the event dispatch thread before any designer frame exists, so the
                    // decoration settings and look and feel apply to every frame and dialog.
                    // Without a configured class, the system look and feel is used. Any failure is
                    // printed, shown in a dialog and logged, and startup then continues.
                    String lookAndFeelClassName = LookAndFeelSettings.getLookAndFeelClassName();
                    JFrame.setDefaultLookAndFeelDecorated( true );
                    JDialog.setDefaultLookAndFeelDecorated( true );
                    if( lookAndFeelClassName != null ) {
                        UIManager.setLookAndFeel( lookAndFeelClassName );
                    } else {
                        UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
                    }
                    // set delay for the tooltip manager
                    ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
                    // 99999999 ms is about 27.8 hours, so in practice a tooltip stays until the
                    // mouse leaves the component.
                    toolTipManager.setDismissDelay( 99999999 );
                } catch( Throwable ex ) {
                    ex.printStackTrace( System.err );
                    JOptionPane.showMessageDialog( null, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE );
                    DesignerLog.error( ex );
                }
            }
        } );

        // Remove system properties from structure arguments.
        List<String> argIS = new ArrayList<String>();
        // The arguments are copied into a modifiable list so that handled entries can be removed
        // while iterating.
        argIS.addAll( Arrays.asList( args ) );
        for( Iterator<String> iter = argIS.iterator(); iter.hasNext(); ) {
            String item = iter.next();
            // A property needs a non-empty name and a non-empty value. "-Dfoo=bar" sets foo to bar
            // and is removed, while "-D=bar" and "-Dfoo=" stay in the list and reach the Designer.
            // A SecurityException also leaves the argument in place.
            if( item.startsWith( "-D" ) ) {
                String property = item.substring( 2 );
                int index = property.indexOf( '=' );
                if( index > 0 && property.length() > index + 1 ) {
                    String name = property.substring( 0, index );
                    String value = property.substring( index + 1 );
                    if( name.length() > 0 && value.length() > 0 ) {
                        try {
                            System.setProperty( name, value );
                            iter.remove();
                        } catch( SecurityException e ) {
                            // Ignore.
                        }
                    }
                }
            } else if( item.startsWith( "designer:" ) || item.startsWith( "designers:" ) ) {
                // designer: and designers: URIs are queued on the event dispatch thread. Because
                // invokeLater runs tasks in order, they open only after the look and feel task
                // above. An invalid URI is logged and left in the argument list.
                try {
                    javax.swing.SwingUtilities.invokeLater( new OpenReportTask( new URI( item ) ) );
                    iter.remove();
                } catch( URISyntaxException e ) {
                    LogManager.getApplicationLogger().error( e );
                }
            }
        }

        // Outside debug mode, a thread dump left by an earlier run is reported first, and then the
        // deadlock detector is started with 40000L.
        if( !DesignerUtils.debugMode ) {
            // Our own deadlock detector
            handleThreadDumps();
            DeadlockDetector.getInstance().start( 40000L );
        }

        // The constructor runs on the main thread, not the event dispatch thread, and shows the
        // splash and the main window itself.
        new Startup( argIS.toArray( new String[argIS.size()] ) ); // create & show the application window
    }

    // ==================================================================================
    // Forwarding
    // ==================================================================================

    // To avoid multiple designers, url arguments are sent to a running designer.
    // The port of the running designer is stored in the configuration.
    // ==================================================================================

    /**
     * Sends --new or --open arguments (one of them is requiered!) to a running designer to open a file.
     *
     * @param args arguments given to the startup
     * @return <code>true</code> if we forwarded to another running instance.
     */
    private static boolean forwardToRunningInstance( String[] args ) {
        // --new takes precedence over --open, and a missing or blank value means nothing is
        // forwarded. The port comes from the "socket_port" entry that a listening designer stored,
        // and -1 means none is recorded. The request is one line: '0' for new or '1' for open,
        // followed by the path. For example, "--open r.rpt" sends "1r.rpt". Only the reply "ok"
        // counts as success; a connect timeout of 5000 ms or any other exception yields false.
        if( args == null || args.length == 0 ) {
            return false;
        }
        String arg = null;
        boolean isNew = true;
        arg = getArgValue( args, "new" );
        if( arg == null ) {
            isNew = false;
            arg = getArgValue( args, "open" );
        }

        if( arg == null || (arg = arg.trim()).isEmpty() ) {
            return false; // no new or open report -> not a forwarding situation
        }

        boolean success = false;
        LogManager.getApplicationLogger().debug( "Checking for another open designer: " + Arrays.toString( args ) );
        int port = DesignerConfig.getInt( "startup", "socket_port", -1 );
        if( port != -1 ) {
            LogManager.getApplicationLogger().debug( "Found another open designer on port: " + port );
            try( Socket socket = new Socket(); ) {
                socket.connect( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 5000 );
                try( PrintWriter out = new PrintWriter( socket.getOutputStream(), true ); ) {
                    try( BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream() ) ); ) {
                        char prefix = isNew ? '0' : '1';
                        out.println( prefix + arg );
                        String reply = in.readLine();
                        success = "ok".equals( reply );
                    }
                }
            } catch( Exception e ) {
                // ignore
            }
        }
        return success;
    }

    /**
     * Start listener for call to other designer instances.
     */
    private static void startInstanceListener() {
        // Tries ports from base - 1 down to base - 20, that is 17220 to 17201, bound to the
        // loopback address only. The first one that binds is stored as "socket_port", and a
        // shutdown hook removes it again. If all 20 fail, the last IOException is logged at debug
        // level and the thread ends without listening.
        Thread thread = new Thread( "Designer Listener" ) {

            private ServerSocket listenSocket = null;

            @Override
            public void run() {
                int base = 17221;
                int i = 0;
                Exception ex = null;
                while( ++i <= 20 ) {
                    try {
                        listenSocket = new ServerSocket( base - i, 50, InetAddress.getLoopbackAddress() );
                        DesignerConfig.putInt( "startup", "socket_port", listenSocket.getLocalPort() );
                        Runtime.getRuntime().addShutdownHook( new Thread() {
                            @Override
                            public void run() {
                                DesignerConfig.remove( "startup", "socket_port" );
                            }
                        } );
                        break;
                    } catch( IOException rx ) {
                        ex = rx;
                    }
                }
                if( listenSocket == null ) {
                    if( ex == null ) {
                        ex = new Exception( "Could not start listener for other instances" );
                    }
                    LogManager.getApplicationLogger().debug( ex );
                    return;
                }
                while( true ) {
                    try( Socket socket = listenSocket.accept(); ) {
                        try( PrintWriter out = new PrintWriter( socket.getOutputStream(), true ); ) {
                            try( BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream() ) ); ) {
                                // receive request
                                String fileName = in.readLine().trim();
                                boolean createNew = fileName.charAt( 0 ) == '0';
                                fileName = fileName.substring( 1 );
                                out.println( "ok" );
                                // Try to give focus to a designer main window.
                                JFrame frame = Designer.instance;
                                // Restores a minimized main window and brings it to the front, so
                                // the forwarded report appears where the user can see it.
                                if( frame != null ) {
                                    if( frame.getState() == Frame.ICONIFIED ) {
                                        frame.setState( Frame.NORMAL );
                                    }
                                    frame.toFront();
                                }

                                URI reportURI = null;
                                try {
                                    //in case of Windows convert windows path into valid URI
                                    reportURI = new URI( fileName.replaceAll( "\\\\", "/" ) );
                                } catch( URISyntaxException rx ) {
                                    LogManager.getApplicationLogger()
                                            .debug( "Report URI given to socket listener was not correct: " + fileName );
                                }

                                //Urls and Remote Repository can be used without validation, but Filesystem must be resolved
                                if( reportURI == null || !reportURI.isAbsolute() || reportURI.getScheme().length() == 1 ) {
                                    reportURI = new File( fileName ).toURI();
                                }

                                // For a new report, an empty report with the default page layout
                                // is saved to the target file first, so the open that follows
                                // finds it.
                                if( createNew ) {
                                    Engine engine = DesignerContext.createEmptyReport();
                                    EmbeddedUtils.setDefaultPageLayout( engine );
                                    File newFile = new File( reportURI );
                                    RDC.saveEngine( newFile, engine );
                                }

                                // The open is queued on the event dispatch thread. IOException and
                                // ReportException end only this connection, and the loop then
                                // waits for the next one.
                                javax.swing.SwingUtilities.invokeLater( new OpenReportTask( reportURI ) );
                            }
                        }
                    } catch( IOException | ReportException e ) {
                        // ignore and close this socket
                    }
                }
            }
        };
        thread.setPriority( Thread.MIN_PRIORITY );
        thread.start();
    }

    /**
     * Runs only when the detector reports a dump directory that exists and is writable. The first
     * file named thread_dump_*.txt that listFiles returns is read as UTF-8 and shown in an error
     * dialog together with a localized message. Afterwards every matching dump is moved out of the
     * way so it is not reported again.
     */
    static void handleThreadDumps() {
        final String dumpDir = DeadlockDetector.getInstance().getDumpDir();
        if( dumpDir == null ) {
            return;
        }

        final File dirFile = new File( dumpDir );
        if( !dirFile.exists() || !dirFile.canWrite() ) {
            return;
        }

        final File[] dumps = dirFile.listFiles( new FilenameFilter() {
            @Override
            public boolean accept( File dir, String name ) {
                return name.startsWith( "thread_dump_" ) && name.endsWith( ".txt" );
            }
        } );
        if( dumps.length > 0 ) {
            String threadDump = "";
            FileInputStream fis = null;
            try {
                fis = new FileInputStream( dumps[0] );
                threadDump = new String( IOFunctions.readBytes( fis ), "UTF8" );
            } catch( Exception e1 ) {
                DesignerLog.error( e1 );
            } finally {
                if( fis != null ) {
                    try {
                        fis.close();
                    } catch( IOException e2 ) {
                        DesignerLog.error( e2 );
                    }
                }
            }
            JErrorDialog.showError( null, new IllegalStateException( LanguageMessages.getMessage("Startup.ErrorLastTime") + "\n" + threadDump ) );
            /*
             * clean up old dump files...
             */
            // 1) create new subdir clearReports
            File oldDir = new File( dirFile.getPath() + File.separator + "clearReports" );
            // If the subdirectory cannot be created, each dump is renamed to "_" plus its name, or
            // deleted if that fails, or marked for deletion on exit as a last step.
            if( !oldDir.exists() && !oldDir.mkdir() ) {
                for( final File element : dumps ) {
                    if( !element.renameTo( new File( "_" + element.getName() ) ) ) {
                        if( !element.delete() ) {
                            DesignerLog.debug( "could not rename or delete " + element.getName() + "!" );
                            element.deleteOnExit();
                        } else {
                            DesignerLog.debug( "deleted " + element.getName() + "!" );
                        }
                    } else {
                        DesignerLog.debug( "renamed " + element.getName() + "!" );
                    }
                }
            } else {
                // Each dump is moved into the subdirectory. If that fails, the same rename, delete
                // and delete-on-exit steps apply as above.
                for( final File element : dumps ) {
                    if( !element.renameTo( new File( oldDir, element.getName() ) ) ) {
                        // unable to move -> then rename or delete
                        if( !element.renameTo( new File( "_" + element.getName() ) ) ) {
                            if( !element.delete() ) {
                                DesignerLog.debug( "could not rename or delete " + element.getName() + "!" );
                                element.deleteOnExit();
                            } else {
                                DesignerLog.debug( "deleted " + element.getName() + "!" );
                            }
                        } else {
                            DesignerLog.debug( "renamed to " + element.getName() + "!" );
                        }
                    } else {
                        DesignerLog.debug( "moved " + element.getName() + " to " + oldDir + " subdir!" );
                    }
                }
            }
        }
    }

    /**
     * centers a Window
     */
    private void centerWindow( Window window ) {
        // The screen size comes from the default device's display mode and, without one, from the
        // toolkit. The window size is clamped to the screen only for the position calculation;
        // getSize returns a copy, so the window itself is not resized. For example, a 600x400
        // window with center (960,540) is placed at (660,340). A window 1200 high on a 1080 screen
        // gets y = 540 - 540 = 0.
        GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        DisplayMode displayMode = gEnv.getDefaultScreenDevice().getDisplayMode();
        Dimension screenSize = null;
        if( displayMode != null ) {
            screenSize = new Dimension( displayMode.getWidth(), displayMode.getHeight() );
        } else {
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        }

        Dimension windowSize = window.getSize();

        if( windowSize.height > screenSize.height ) {
            windowSize.height = screenSize.height;
        }

        if( windowSize.width > screenSize.width ) {
            windowSize.width = screenSize.width;
        }

        Point center = gEnv.getCenterPoint();
        window.setLocation( center.x - windowSize.width / 2, center.y - windowSize.height / 2 );
    }

    /**
     * Shows the splash image. The constructor waits on a MediaTracker until the image is fully
     * loaded, so its width and height are known when the splash window is packed. A missing image
     * is logged.
     */
    class SplashPanel extends Component {

        private Image image;

        public SplashPanel() {
            try {
                String imageName = "image/Startbild.jpg";
                final URL imageURL = getClass().getResource( imageName );
                if( imageURL == null ) {
                    throw new Exception( "Image not found:" + imageName );
                }
                image = Toolkit.getDefaultToolkit().createImage( imageURL );
                MediaTracker tracker = new MediaTracker( this );
                tracker.addImage( image, 0 );
                tracker.waitForID( 0 );
            } catch( Exception ex ) {
                DesignerLog.error( ex );
                DesignerLog.printStackTrace( ex );
            }
        }

        @Override
        public void paint( Graphics g ) {
            g.drawImage( image, 0, 0, this );
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension( image.getWidth( this ), image.getHeight( this ) );
        }
    }

    //-------------------------------------------------------------------------------------------------
    //The following static methods are for embedded use of the designer
    //-------------------------------------------------------------------------------------------------

    /**
     * Start the embedded designer. A prior started designer is not initialized again with these
     * properties.
     *
     * @param clearReportsProperties the clearReports specific properties
     */
    public static final void startEmbedded( Properties clearReportsProperties ) {
        // Same as the two-argument form with no arguments.
        startEmbedded( clearReportsProperties, new String[0] );
    }

    /**
     * Start the embedded designer. A prior started designer is not initialized again with these
     * properties.
     *
     * @param clearReportsProperties the clearReports specific properties
     * @param args the java arguments passed by the main method
     * @see Startup#main(String[])
     */
    public static final void startEmbedded( Properties clearReportsProperties, String[] args ) {
        // Only the first call does anything; later calls, with any properties, leave the running
        // designer unchanged. The constructor runs on the calling thread with the embedded flag
        // set, and a --ccproperties argument still overrides the properties passed in.
        if( Designer.instance == null ) {
            //Log
            DesignerLog.info( "Designer Version " + DesignerUtils.getVersionString() );

            //Start
            new Startup( args, clearReportsProperties, true );
            Designer.instance.embedded = true;
            DesignerContext.enabled = clearReportsProperties == null; // only set enabled, if no properties are set
        }
    }

    /**
     * Opens a report from the given file. This only works if the method
     * {@link #startEmbedded(Properties)} is called first.
     *
     * @param reportFile the file that should be opened
     */
    public static final void openReport( File reportFile ) {
        // The report is opened through DesignerContext in the existing designer window, and the
        // call throws IllegalStateException if no designer has been started.
        if( Designer.instance == null ) {
            throw new IllegalStateException( "startEmbedded must be called first" );
        }
        DesignerContext.openReportInBackground( Designer.instance, reportFile );
    }

    /**
     * Adds a DesignerListener
     *
     * @param l The DesignerListener to add
     */
    public static final void addDesignerListener( DesignerListener l ) {
        Designer.addDesignerListener( l );
    }

    /**
     * Removes a DesignerListener
     *
     * @param l The DesignerListener to remove
     */
    public static final void removeDesignerListener( DesignerListener l ) {
        Designer.removeDesignerListener( l );
    }

    /**
     * Set the {@link DesignerDataModel}.
     *
     * @param model the model
     */
    public static final void setModel( DesignerDataModel model ) {
        // Replaces the shared data model that the rest of the designer reads from DesignerContext,
        // for example for the application directory used by applyTemplateRepository.
        DesignerContext.dataModel = model;
    }

    /**
     * Return the {@link DesignerDataModel}.
     *
     * @return the model
     */
    public static final DesignerDataModel getModel() {
        return DesignerContext.dataModel;
    }

    /**
     * Builds a login processor from the user and password stored in DesignerConfig and installs it
     * for all threads. It is called from the second initializer right after the empty engine is
     * created.
     */
    private static void initLoginProcessor() {
        String user = DesignerConfig.getUser();
        String password = DesignerConfig.getPassword();
        // set login processor
        DesignerLoginProcessor currentLoginProcessor = new DesignerLoginProcessor( user, password );
        LoginProcessor.setCurrentForAllThreads( currentLoginProcessor );
    }
}
