/*
 * Runs a local recovery or help-center web server for the product's configuration, and also offers
 * command-line import, export and listing of configurations. main loads the core plugin
 * description, asks that plugin for its RecoveryConfiguration instance, stores the description on
 * it and hands the arguments to mainLoop. mainLoop feeds each argument to consumeArgs, which fills
 * the port, plugins and clientIp fields and decides startGui. It then either exits or calls start.
 * start picks the active configuration, builds temporary properties through createProperties and
 * applyConfigurationProperties, and starts the server with an all-permitting login processor.
 * Finally it either shows the URL in a Swing window or prints connection instructions for a remote
 * client.
 */
package com.inet.config.recovery;

import com.inet.annotations.InternalApi;
import com.inet.authentication.LoginProcessor;
import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.lib.ico.WindowIcon;
import com.inet.lib.json.Json;
import com.inet.lib.util.NetworkFunctions;
import com.inet.lib.util.PreferencesUtils;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.persistence.Persistence;
import com.inet.plugin.CoreServerPlugin;
import com.inet.plugin.InetcoreServerPlugin;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.fs.ResourceFile;
import com.inet.usersandgroups.api.user.BinaryDataKey;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Manage the configuration via a simple server in the default web browser as the UI.
 */
@InternalApi
public class RecoveryConfiguration
{

    /**
     * Assigned by main right after the launcher instance is obtained and before mainLoop runs;
     * startServer passes it to the plugin manager's init and the non-GUI branch of mainLoop reads
     * its id.
     */
    private ServerPluginDescription pluginDescription;

    /**
     * Set only by -client.ip; when non-null, start takes the server-mode branch instead of opening
     * a window, and startServer passes the raw string on as the clientIP start property.
     */
    private String clientIp;

    /**
     * Raw text from -port; createProperties parses it with Integer.parseInt, so a non-numeric
     * value surfaces there as a NumberFormatException.
     */
    private String port;

    /**
     * Comma-separated plugin ids from -plugins; createProperties trims each one and activates
     * every non-empty id.
     */
    private String plugins;

    /**
     * Holds either a status message or the real address; the mouse listener and start distinguish
     * the two by checking for the "http" prefix, so a placeholder must never start with "http".
     */
    private String url;

    /**
     * Created in createGui, so it stays null in server mode and in help-only runs.
     */
    private JLabel urlLabel;

    /**
     * Created disabled in createGui and enabled by start only after url holds the server address.
     */
    private Action copyUrlAction;

    /**
     * mainLoop resets this to true and clears it as soon as any argument is given. Only -port,
     * -plugins, -browserhelp, -clearreports.preferredconfig and -client.ip set it back, so runs
     * with only import, export, list, help or -D arguments end in exit without a server.
     */
    private boolean startGui;

    /**
     * Codes returned by getOsType and compared in openBrowserFallback; LINUX doubles as the
     * default for any OS name that contains neither "Win" nor "Mac".
     */
    private static final int LINUX = 0;

    private static final int WINDOWS = 1;

    private static final int MAC = 2;

    /**
     * In help-center mode, createProperties activates a plugin zip only when its id is in this
     * list and marks every other zip found in the plugin directories as deactivated.
     */
    private static final List<String> helpCenterPlugins = Arrays.asList( new String[]{"inetcore", "webserver", "help",
                                                                                      "remotegui", "theme", "reporting"} );

    /**
     * starts the recovery configuration process (with GUI and/or cmd).
     * 
     * @param args if an argument is present, cmd is used, no args starts the GUI.
     * @throws Exception if something goes wrong
     */
    public static void main( String[] args ) throws Exception
    {
        try
        {
            // A first argument not beginning with a dash is passed on as the server directory
            // prefix; with no arguments or a leading option, null is passed.
            String serverDirPrefix = ( args.length == 0 || args[0].startsWith( "-" ) ) ? null : args[0];
            ServerPluginManager manager = ServerPluginManager.getInstance();
            ServerPluginDescription pluginDescription = manager.loadCoreServerPluginDescriptionForServerStart( serverDirPrefix );
            // When no description could be loaded for that prefix, one is built directly from the
            // inetcore plugin class and its class loader.
            if( pluginDescription == null )
            {
                pluginDescription = ServerPluginDescription.create( new InetcoreServerPlugin(),
                                                                    InetcoreServerPlugin.class.getClassLoader() );
            }
            manager.setCorePluginId( pluginDescription.getId() );
            CoreServerPlugin inetcoreServerPlugin = (CoreServerPlugin)pluginDescription.getServerPlugin();
            // The instance comes from the core plugin, so a plugin may return a subclass that
            // overrides consumeArgs, printHelp, getUrlPath, createProperties or exit.
            final RecoveryConfiguration recovery = inetcoreServerPlugin.getRecoveryLauncher();
            recovery.pluginDescription = pluginDescription;
            recovery.mainLoop( args );
        }
        catch( Throwable t )
        {
            // Any failure during startup stops the log spooler before the same throwable is
            // rethrown unchanged.
            LogManager.stopSpooler();
            throw t;
        }
    }

    /**
     * @param args the command line arguments
     * @throws Exception if something goes wrong
     */
    protected final void mainLoop( String[] args ) throws Exception
    {
        startGui = true;
        // Any argument at all switches to command-line handling first; options that need the
        // server turn startGui back on while being consumed.
        if( args.length > 0 )
        {
            startGui = false;
            for( int index = 0; index < args.length; )
            {
                // consumeArgs returns the index of the next unread argument. For
                // {"-port","9000","-Dx=1"} it returns 2, then 3, and the loop ends with startGui
                // true.
                int inc = consumeArgs( args, index );
                // An unchanged index means consumeArgs did not recognise the argument; the method
                // then returns without starting a server and without calling exit.
                if( index >= inc )
                {
                    System.out.println( "Invalid argument: " + args[index] + ", open the help with -help" );
                    return;
                }
                index = inc;
            }
        }
        if( startGui )
        {
            start();
        }
        else
        {
            try
            {
                // Runs only in the non-server path; any failure is ignored because exit follows
                // directly.
                ServerPluginManager.getInstance().setCorePluginId( pluginDescription.getId() );
            }
            catch( Throwable ignore )
            {
                // ignore
            }
            exit();
        }
    }

    /**
     * Exit the program.
     */
    protected void exit()
    {
        // Overridable so a subclass can change how the command-line path ends; the default ends
        // the JVM with status 0.
        System.exit( 0 );
    }

    /**
     * Consume a command line argument.
     * 
     * @param args all arguments
     * @param idx index of the argument to consume
     * @return the index of the next to consume
     * @throws Exception if something goes wrong
     */
    protected int consumeArgs( String[] args, int idx ) throws Exception
    {
        String argname;
        int next = idx;
        // The switch matches on a lower-cased copy, so "-ImportConfig" and "-importconfig" behave
        // alike; the -D branch reads the original argument so property names keep their case.
        argname = args[next++].toLowerCase();

        switch( argname )
        {

            default :
                // A -D argument does not change startGui, so a run with only -D arguments ends in
                // exit.
                if( args[next - 1].startsWith( "-D" ) )
                {
                    String propname = args[next - 1].substring( 2 );
                    // The split is at the first "=", so "-Da=b=c" sets a to "b=c", and "-Dflag"
                    // without "=" sets flag to the empty string.
                    int pos = propname.indexOf( "=" );
                    if( pos < 0 )
                    {
                        System.setProperty( propname, "" );
                    }
                    else
                    {
                        System.setProperty( propname.substring( 0, pos ), propname.substring( pos + 1 ) );
                    }
                }
                else
                {
                    // Returning the incoming index unchanged is the signal mainLoop treats as an
                    // invalid argument.
                    return idx;
                }
                break;
            case "-port" :
                // The value is taken only when another argument follows; a trailing "-port" leaves
                // port unchanged but still selects the server start.
                if( next < args.length )
                {
                    port = args[next++];
                }
                startGui = true;
                break;
            case "-plugins" :
                if( next < args.length )
                {
                    plugins = args[next++];
                }
                startGui = true;
                break;
            case "-browserhelp" :
                // help center mode
                ConfigurationManager.setHelpCenterMode( true );
                startGui = true;
                break;
            case "-h" :
            case "-help" :
            case "--help" :
            {
                // Without a console, the help is shown in a window: stdout and stderr are
                // redirected into the text area, and stdin is read from it, so the "Press ENTER"
                // prompt can still be answered.
                if( System.console() == null )
                {
                    JFrame frame = createFrame();

                    Container contentPane = frame.getContentPane();
                    JTextArea textArea = new JTextArea();
                    Font font = new Font( Font.MONOSPACED, Font.PLAIN, 12 );
                    textArea.setFont( font );
                    FontMetrics fontMetrics = textArea.getFontMetrics( font );
                    JScrollPane scrollPane = new JScrollPane( textArea );
                    scrollPane
                            .setPreferredSize( new Dimension( fontMetrics.stringWidth( " " ) * 100, fontMetrics.getHeight() * 30 ) );
                    contentPane.add( scrollPane, BorderLayout.CENTER );
                    frame.pack();
                    frame.setLocationRelativeTo( null );
                    frame.setVisible( true );

                    TextAreaOutputStream outputStream = new TextAreaOutputStream( textArea, 200 );
                    PrintStream printStream = new PrintStream( outputStream );
                    System.setOut( printStream );
                    System.setErr( printStream );

                    System.setIn( new TextAreaInputStream( textArea ) );
                }

                System.out.println( "" );
                System.out.println( "System Properties" );
                System.out.println( "-----------------" );
                System.out.println( "The following system properties are available to control the behavior of" );
                System.out.println( "the recovery manager:" );
                System.out.println( "" );
                System.out.println( "Parameter Name                   | Description                            " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-Dclearreports.config            | Location of the configuration to use   " );
                System.out.println( "                                 |                                        " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-Dclearreports.configfile        | Location of a config properties  " );
                System.out.println( "                                 | file that will be imported into        " );
                System.out.println( "                                 | temporary configuration                " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-DCC:xxxx=yyyy                   | Command line arguments to set property " );
                System.out.println( "                                 | values of the Server            " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-Ddebug                          | Enable/Disable the debug options       " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-Duser.country                   | Country of the used locale             " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-Duser.language                  | Language of the used locale            " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "" );
                System.out.println( "Press ENTER for the next section..." );
                // Blocks until one byte arrives on stdin, which is the text area in the windowed
                // case.
                System.in.read();

                System.out.println( "Command Line Parameters" );
                System.out.println( "-----------------------" );
                System.out.println( "With the following command line parameters you can use the Configuration  " );
                System.out.println( "Manager without GUI to import a configurations or Data Sources" );
                System.out.println( "" );
                System.out.println( "Parameter Name                   | Description                            " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-listconfigurations              | Lists the existing configurations      " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-importConfig <name> < file>      | Imports properties file if specified   " );
                System.out.println( "                                 | configuration does not exist" );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-forceImportConfig <name> < file> | Imports properties file and replace    " );
                System.out.println( "                                 | existing configuration                 " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-exportConfig <name> < file>      | Exports the specified configuration in " );
                System.out.println( "                                 | a properties files                     " );

                // Hook for subclasses to add rows for their own options inside the command-line
                // table.
                printHelp();
                System.out.println( "" );

                System.out.println( "" );
                System.out.println( "With the following command line parameter you can set the active          " );
                System.out.println( "configuration for the \"Recovery Manager\".           " );
                System.out.println( "" );
                System.out.println( "Parameter Name                   | Description                            " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-clearreports.preferredconfig    | Select the active configuration        " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-client.ip <ip-addresses>        | The IP addresses (IPv4 or IPv6) of the " );
                System.out.println( "                                 | client that will be able to connect to " );
                System.out.println( "                                 | the Recovery Manager.                  " );
                System.out.println( "                                 | When setting this parameter, the       " );
                System.out.println( "                                 | server is started in headless mode.    " );
                System.out.println( "                                 | The default value is 127.0.0.1,::1     " );
                System.out.println( "                                 | Use , or ; for multiple values.        " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-port <port>                     | The TCP IP port of the recovery server " );
                System.out.println( "--------------------------------------------------------------------------" );
                System.out.println( "-plugins <plugins>               | A comma separated list of extra plugins" );
                System.out.println( "                                 | that should be loaded.                 " );
                System.out.println( "" );
                System.out.println( "sample:" );
                System.out.println(
                                    "java -cp inetcore.jar com.inet.config.recovery.RecoveryConfiguration -clearreports.preferredconfig User/Default -client.ip <ip-address>" );

                // The help case leaves startGui as it was, so "-help" given alone ends in exit
                // once the text has been printed.
                break;
            }
            case "-clearreports.preferredconfig" :
                if( next < args.length )
                {
                    // Setting the recovery configuration here means start skips its own choice of
                    // a Default configuration.
                    ConfigurationManager.setRecoveryConfiguration( args[next++] );
                }
                startGui = true;
                break;
            case "-client.ip" :
                if( next < args.length )
                {
                    // Stored unparsed; the help text allows several addresses separated by "," or
                    // ";".
                    clientIp = args[next++];
                }
                startGui = true;
                break;
            case "-forceimportconfig" :
            case "-importconfig" :
            {
                String cmd = null;
                String filename = null;
                // Both values are taken only when two more arguments exist. Otherwise both stay
                // null, importConfiguration prints usage, and any leftover argument such as
                // "User/x" is parsed next as an option and rejected as invalid.
                if( args.length >= next + 2 )
                {
                    cmd = args[next++];
                    filename = args[next++];
                }
                // argname is already lower case, so the comparison ignores case to still match the
                // mixed-case literal.
                importConfiguration( cmd, filename, argname.equalsIgnoreCase( "-forceImportConfig" ) );
                break;
            }
            case "-listconfigurations" :
                listConfigurations();
                break;
            case "-exportconfig" :
            {
                String cmd = null;
                String filename = null;
                if( args.length >= next + 2 )
                {
                    cmd = args[next++];
                    filename = args[next++];
                }
                // Errors from the export, such as an output file that cannot be opened, are
                // printed as a message only, and argument parsing continues.
                try
                {
                    exportConfiguration( cmd, filename );
                }
                catch( Exception e )
                {
                    System.err.println( e.getMessage() );
                }
                break;
            }

        }
        return next;
    }

    /**
     * Override to write documentation about the additional command line options
     */
    protected void printHelp()
    {

    }

    /**
     * start the recovery configuration process
     * 
     * @throws Exception if something goes wrong
     */
    protected void start() throws Exception
    {
        // Recovery mode is switched on before any configuration lookup or selection below.
        ConfigurationManager.setRecoveryMode( true );
        PreferencesUtils.userRoot();
        // select the default configuration of the system (1) or user (2) scope

        if( ConfigurationManager.getRecoveryConfiguration() == null )
        {
            // The system Default is preferred when the system scope is writable; otherwise an
            // existing user Default is used; if neither exists, the writable scope is chosen.
            boolean useSystem = ConfigurationManager.isWriteable( ConfigurationManager.SCOPE_SYSTEM );
            int scope;
            if( useSystem
                && ConfigurationManager.getInstance().get( ConfigurationManager.SCOPE_SYSTEM, ConfigurationManager.NAME_DEFAULT ) != null )
            {
                scope = ConfigurationManager.SCOPE_SYSTEM;
            }
            else if( ConfigurationManager.getInstance().get( ConfigurationManager.SCOPE_USER, ConfigurationManager.NAME_DEFAULT ) != null )
            {
                scope = ConfigurationManager.SCOPE_USER;
            }
            else
            {
                // Reached when no Default exists in the scopes checked; for example, with a
                // non-writable system scope and no user Default, the user scope is chosen.
                scope = useSystem ? ConfigurationManager.SCOPE_SYSTEM : ConfigurationManager.SCOPE_USER;
            }
            // Stored as "<scope name>/<Default name>", the same scope/name form that import and
            // export accept.
            ConfigurationManager.setRecoveryConfiguration(
                                                           ConfigurationManager.getScopeName( scope ) + "/"
                                                               + ConfigurationManager.NAME_DEFAULT );
        }
        // clientIp alone decides the mode: no client address opens the local window, while a
        // client address starts a server meant for that remote client.
        if( clientIp == null )
        {
            // GUI mode
            url = "Starting configuration ...";
            try
            {
                try
                {
                    // Must run before the steps below, because they use urlLabel and
                    // copyUrlAction, which createGui creates.
                    createGui();
                }
                catch( HeadlessException e )
                {
                    System.out.println();
                    System.out.println( "You are using the " + getProductName() + " in an environment" );
                    System.out.println( "that does not support the graphical interface (headless)." );
                    System.out.println( "To start the recovery manager and use it from a system with a browser," );
                    System.out.println( "use the following command line parameter: -client.ip <ip-address>" );
                    System.out.println();
                    System.out.println( "Use the command line parameter '-help' for more information and options." );
                    // A display-less environment ends the process with status 1 after printing how
                    // to use server mode instead.
                    System.exit( 1 );
                }
                // A temporary log file is created only when there is no console.
                applyConfigurationProperties( System.console() == null );
                // In window mode the server is bound only to loopback addresses: IPv4 always, plus
                // IPv6 when any interface has an IPv6 address.
                startServer( getLocalAddresses() );
                url = "http://127.0.0.1:" + getUrlPort() + ( ConfigurationManager.isHelpCenterMode() ? "/help" : getUrlPath() );
                copyUrlAction.setEnabled( true );
                // Wrapped in html like the mouse listener's texts, so hovering toggles between
                // matching plain and underlined versions.
                urlLabel.setText( "<html>" + url + "</html>" );
                openBrowser( new URI( url ) );
            }
            catch( Throwable e )
            {
                e.printStackTrace( System.err );
                // Any failure after the window exists, including a missing webserver plugin, is
                // shown as a dialog over the URL label before the process exits with status 1.
                JOptionPane.showMessageDialog( urlLabel, StringFunctions.getUserFriendlyErrorMessage( e ), "Error",
                                               JOptionPane.ERROR_MESSAGE );
                System.exit( 1 );
            }
        }
        else
        {
            // server mode
            applyConfigurationProperties( true );
            startServer( (String)null );
            System.out.println();
            System.out.println( "Connect to the " + getProductName() + " using:" );
            // Suffix of port and path shared by the two printed URLs, one using the host name and
            // one using the address of NetworkFunctions.getLocalHost.
            String suffix =
                            ":" + getUrlPort() + ( ConfigurationManager.isHelpCenterMode() ? "/help" : getUrlPath() );
            final InetAddress localHost = NetworkFunctions.getLocalHost();
            System.out.println( "http://" + localHost.getHostName() + suffix + "  or  http://" + localHost.getHostAddress()
                + suffix );
            System.out.println( "from the client " + clientIp );
            System.out.println( "\nThe browser must use the IP address you specified as a parameter..\n" );
        }
    }

    /**
     * Fills the start properties, initialises the plugins, then installs a fixed login identity;
     * autodetectPort is always set to "true", while bindAddress and clientIP are set only when
     * given.
     */
    private void startServer( @Nullable String address ) throws Exception
    {
        ServerPluginManager serverPluginManager = ServerPluginManager.getInstance();
        Properties properties = serverPluginManager.getStartProperties();
        properties.setProperty( "autodetectPort", "true" );
        if( address != null )
        {
            properties.setProperty( "bindAddress", address );
        }
        if( clientIp != null )
        {
            properties.setProperty( "clientIP", clientIp );
        }
        serverPluginManager.init( pluginDescription );
        // Installed for all threads after init: every role check passes, the account type is
        // Administrator, and both login source and login id are the product name, so the web
        // interface runs as that identity without a login step.
        LoginProcessor.setCurrentForAllThreads( new LoginProcessor( null )
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public boolean isWebUserInRole( String role )
            {
                return true;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public UserAccountType getUserAccountType()
            {
                return UserAccountType.Administrator;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String getLoginSource()
            {
                return getProductName();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            @Nullable
            public String getLoginID()
            {
                return getProductName();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected UserAccount getOrCreateUserAccount( String loginID )
            {
                // When the account is fetched or created, an avatar image from a class resource is
                // stored for it; a missing resource skips the step.
                UserAccount user = super.getOrCreateUserAccount( loginID );
                String res = ConfigurationManager.isHelpCenterMode() ? "help.png" : "recovery.png";
                InputStream in = getClass().getResourceAsStream( res );
                if( in != null )
                {
                    UserManager.getInstance().storeBinaryData( user.getID(), new BinaryDataKey( "useravatar", false ), in, -1 );
                }
                return user;
            }
        } );
        // Checked after init; without the webserver plugin this throws, which in window mode leads
        // to the error dialog and exit status 1.
        if( !serverPluginManager.isPluginLoaded( "webserver" ) )
        {
            throw new Exception( "There is no webserver plugin. Please add webserver.zip to the plugins directory." );
        }
    }

    /**
     * @return the path of the webapp
     */
    protected String getUrlPath()
    {
        // Overridable web application path appended to the URL outside help-center mode; the
        // default is the root.
        return "/";
    }

    int getUrlPort() throws MalformedURLException
    {
        String url = ServerPluginManager.getInstance().getStartProperties().getProperty( "UrlString" );
        // new URL throws MalformedURLException when UrlString is missing or invalid, and getPort
        // returns -1 when the URL names no explicit port.
        return new URL( url ).getPort();
    }

    private void applyConfigurationProperties( boolean enableFileLogging ) throws Exception
    {
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        // Temporary properties are first reset to an empty set, before the new set is built and
        // before getCurrent is read in help-center mode.
        configurationManager.setTemporaryProperties( new Properties() );
        Properties properties = createProperties( enableFileLogging );
        if( ConfigurationManager.isHelpCenterMode() )
        {
            Configuration configurationModel = configurationManager.getCurrent();

            String preserveKeys = System.getProperty( "preserveConfigProperties", "" );
            // Keys from the preserveConfigProperties system property plus the license key and
            // three theme keys. With "-DpreserveConfigProperties= a,b", the list becomes "
            // a,b,<license key>,theme.themename,...".
            preserveKeys += "," //
                + String.join( ",", ConfigKey.LICENSEKEY.getKey(), //
                               "theme.themename", //
                               "theme.themecolors", //
                               "theme.themepermissions" //
                             );

            // Entries are trimmed; empty ones, such as the leading one left when the system
            // property is unset, are skipped.
            for( String pkString : preserveKeys.split( "," ) )
            {
                pkString = pkString.trim();
                if( pkString.length() == 0 )
                {
                    continue;
                }

                String propertyValue = configurationModel.get( pkString );
                // Only keys that have a value in the current configuration are copied, so absent
                // keys never override the recovery defaults.
                if( propertyValue == null )
                {
                    continue;
                }

                properties.put( pkString, propertyValue );
            }
        }

        // apply prepared properties to the configuration manager global configuration
        configurationManager.setTemporaryProperties( properties );
    }

    /**
     * Create a properties with the users confirmed values.
     * 
     * @param fileLogging true if file logging should be enabled
     * @return the properties
     * @throws Exception if something goes wrong
     */
    protected Properties createProperties( boolean fileLogging ) throws Exception
    {
        Properties properties = new Properties();
        // System permissions are always switched on in the recovery properties.
        properties.setProperty( ConfigKey.SYSTEMPERMISSION_ENABLED.getKey(), "true" );

        // the listener port is one below the given port
        if( port != null )
        {
            // For "-port 9000" the listener port becomes "8999".
            properties.setProperty( ConfigKey.LISTENER_PORT.getKey(),
                                    Integer.toString( Integer.parseInt( port ) - 1 ) );
        }

        // Raises the Reporting and Config log categories through a fixed JSON map.
        properties.setProperty( ConfigKey.LOG_LEVELS.getKey(), "{'Reporting':4,'Config':4}" );
        if( fileLogging )
        {
            try
            {
                // A new temporary file is created for every run and its path is printed; if
                // creation fails, the error is logged and the properties simply get no log file.
                File logFile = File.createTempFile( "recovery-configuration-", ".log" );
                System.out.println( "Logging to: " + logFile );
                properties.setProperty( ConfigKey.LOG_FILE.getKey(), logFile.toString() );
            }
            catch( IOException e )
            {
                LogManager.getConfigLogger().fatal( e );
            }
        }

        Map<String, Boolean> map = new HashMap<>();
        // Builds a map from plugin id to activation flag, derived from the zip files in each
        // plugin directory; a directory whose listing is null is skipped.
        for( ResourceFile dir : ServerPluginManager.getInstance().getPluginDirs() )
        {
            ResourceFile[] list = dir.listFiles();
            if( list == null )
            {
                continue;
            }

            for( ResourceFile file : list )
            {
                String name = file.getName();
                if( !name.endsWith( ".zip" ) )
                {
                    continue;
                }

                // The id is the zip name without ".zip": "authentication.ldap.zip" becomes
                // "authentication.ldap".
                String pluginId = name.substring( 0, name.length() - 4 );
                // Help-center mode records every zip, with true only for ids in the help-center
                // list; normal mode records only authentication plugins, and leaves other zips out
                // of the map.
                if( ConfigurationManager.isHelpCenterMode() )
                {
                    map.put( pluginId, helpCenterPlugins.contains( pluginId ) );
                }
                else if( name.startsWith( "authentication." ) )
                {
                    // always load auth plugins
                    map.put( pluginId, Boolean.TRUE );
                }
            }
        }
        // deactivate setup wizard
        map.put( "setupwizard", Boolean.FALSE );
        // deactivate notifications
        map.put( "notification", Boolean.FALSE );
        // Applied after the fixed entries, so ids from -plugins override everything before them;
        // "-plugins setupwizard" re-enables the setup wizard, for example.
        if( plugins != null )
        {
            String[] ids = plugins.split( "," );
            for( String id : ids )
            {
                id = id.trim();
                if( !id.isEmpty() )
                {
                    map.put( id, Boolean.TRUE );
                }
            }
        }
        Json json = new Json();
        // The whole map is written as one JSON object under the plugins-activated key.
        properties.setProperty( ConfigKey.PLUGINS_ACTIVATED.getKey(), json.toJson( map ) );
        return properties;
    }

    /**
     * @return the product name
     */
    private static String getProductName()
    {
        // Read at call time, so it follows any change of help-center mode made by -browserhelp
        // during argument parsing.
        return ConfigurationManager.isHelpCenterMode() ? "Help Center" : "Recovery Manager";
    }

    private JFrame createFrame()
    {
        JFrame frame = new JFrame( getProductName() );
        // Closing the window ends the whole JVM, including the running server.
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        WindowIcon.setApplicationIcon( frame, RecoveryConfiguration.class.getResource( "Config-Manager.ico" ) );
        return frame;
    }

    /**
     * creates the main window for the configuration GUI
     * 
     * @throws HeadlessException if the current environment does not support a GUI.
     */
    private void createGui() throws HeadlessException
    {
        // set the system look and feel in case not done already
        try
        {
            // Switches to the platform look and feel; any failure keeps the default one.
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        }
        catch( Exception e )
        {
            // ignore, use the basic look and feel
        }
        JFrame frame = createFrame();

        Container contentPane = frame.getContentPane();
        // show some information about the recovery manager
        JPanel infoPanel = new JPanel();
        JLabel titleLabel = new JLabel();
        JLabel descriptionLabel = new JLabel();
        JLabel iconLabel = new JLabel();
        // Title and description texts differ only between help-center and recovery mode.
        if( ConfigurationManager.isHelpCenterMode() )
        {
            titleLabel.setText( "Help Center for your Server" );
            descriptionLabel.setText(
                                      "Allows localhost only access to a help tool via a separate web application." );
        }
        else
        {
            titleLabel.setText( "Recovery and Configuration for your Server" );
            descriptionLabel.setText(
                                      "Allows localhost only access to a configuration tool via a separate web application." );
        }

        infoPanel.setBackground( Color.white );
        infoPanel.setLayout(
                             new GridBagLayout() );
        titleLabel.setFont( titleLabel.getFont().deriveFont( Font.BOLD ) );
        descriptionLabel.setVerticalAlignment( SwingConstants.TOP );
        // The title sits in row 0 and the description in row 1; the description takes all spare
        // space through weight 1.0, and the icon spans both rows in column 1.
        infoPanel.add( titleLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.HORIZONTAL, new Insets( 5, 10, 5, 2 ), 0, 0 ) );
        infoPanel.add( descriptionLabel, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                                 GridBagConstraints.HORIZONTAL, new Insets( 2, 20, 5, 5 ),
                                                                 0, 0 ) );
        infoPanel.add( iconLabel, new GridBagConstraints( 1, 0, 1, 2, 0, 0, GridBagConstraints.EAST,
                                                          GridBagConstraints.BOTH, new Insets( 10, 37, 10, 10 ), 0, 0 ) );
        URL iconUrl = RecoveryConfiguration.class.getResource( "Config_32.png" );
        // A missing icon resource leaves the label without an icon instead of failing.
        iconLabel.setIcon( iconUrl != null ? new ImageIcon( iconUrl ) : null );
        contentPane.add( infoPanel, BorderLayout.NORTH );

        JLabel infoLabel = new JLabel( ConfigurationManager.isHelpCenterMode()
            ? "<html><center>"
                + "<p>This tool is mainly designed for help purposes."
                + "<p style='padding-top: 5px;'><span style='color: #aa0000; font-size: 80%;'>Attention: the access is localhost only and does not provide all server functionality.</span>"
            : "<html><center>"
                + "<p>This tool is mainly designed for configuration recovery purposes."
                + "<p>All features from the remote configuration manager are available."
                + "<p style='padding-top: 5px;'><span style='color: #aa0000; font-size: 80%;'>Attention: the access is localhost only and does not provide all server functionality.</span>" );

        copyUrlAction = new AbstractAction( "Copy URL to clipboard" )
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Reads url when the action fires, so it always copies the current value rather
                // than the value at creation.
                StringSelection stringSelection = new StringSelection( url );
                Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
                clpbrd.setContents( stringSelection, stringSelection );
            }
        };
        // add copy to clipboard feature
        copyUrlAction.setEnabled( false );
        // The popup menu is attached to the URL label, so right-clicking it offers the copy
        // action.
        JPopupMenu menu = new JPopupMenu();
        menu.add( copyUrlAction );

        // show the clickable URL in the GUI
        urlLabel = new JLabel( "<html>" + url + "</html>" );
        urlLabel.setFont( new Font( "Dialog", Font.PLAIN, 20 ) );
        urlLabel.setForeground( new Color( 0x41b7 ) );
        urlLabel.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
        urlLabel.setComponentPopupMenu( menu );
        // The listener reacts only after url has become an http address: it underlines the text on
        // hover, restores it on exit, and opens the browser on a left click.
        urlLabel.addMouseListener( new MouseListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseReleased( MouseEvent e )
            {
                // only use left mouse click
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void mousePressed( MouseEvent e )
            {
                // only use left mouse click
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseExited( MouseEvent e )
            {
                urlLabel.setText( "<html>" + url + "</html>" );
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseEntered( MouseEvent e )
            {
                if( url.startsWith( "http" ) )
                {
                    urlLabel.setText( "<html><u>" + url + "</u></html>" );
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseClicked( MouseEvent e )
            {
                try
                {
                    // Only the primary button opens the browser; other buttons are left to the
                    // popup menu.
                    if( e.getButton() == MouseEvent.BUTTON1 )
                    {
                        if( url.startsWith( "http" ) )
                        {
                            openBrowser( new URI( url ) );
                        }
                    }
                }
                catch( Exception ex )
                {
                    // A bad URI or a failing browser fallback is logged instead of reaching the
                    // event thread.
                    LogManager.getConfigLogger().error( ex );
                }
            }
        } );

        // the main page
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout( new GridBagLayout() );
        centerPanel
                .add( infoLabel, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                         GridBagConstraints.NONE, new Insets( 0, 0, 20, 0 ), 0, 0 ) );
        centerPanel.add( urlLabel, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                           GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        Dimension size = centerPanel.getPreferredSize();
        // Ensures a minimum height of 200 pixels even when the labels need less.
        size.height = Math.max( 200, size.height );
        centerPanel.setPreferredSize( size );
        contentPane.add( centerPanel, BorderLayout.CENTER );

        // buttons, currently only shutdown the server
        JPanel buttonBar = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );
        // Overriding fireActionPerformed makes any activation, by click or by Enter as the default
        // button, end the JVM with status 0 without involving action listeners.
        JButton shutdown = new JButton( "Shutdown" )
        {
            @Override
            protected void fireActionPerformed( ActionEvent event )
            {
                System.exit( 0 );
            }
        };
        // Made the default button, so pressing Enter in the window shuts the process down.
        frame.getRootPane().setDefaultButton( shutdown );
        buttonBar.add( shutdown );
        contentPane.add( buttonBar, BorderLayout.SOUTH );

        // show the graphical interface
        frame.pack();
        frame.setLocationRelativeTo( null );
        frame.setVisible( true );
    }

    /**
     * Import a properties file into a configuration.
     * 
     * @param config the name in the format scopeName/configName e.g. User/MyConfig
     * @param filename the properties file to import
     * @param forceImport true if an existing configuration should be replaced
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "No remote user input is used" )
    private void importConfiguration( String config, String filename, boolean forceImport )
    {
        if( forceImport )
        {
            System.out.println( "Forced import of configuration requested (will overwrite old configuration if necessary)." );
        }
        else
        {
            System.out.println( "Import of configuration requested." );
        }

        // check command line parameters
        if( config == null )
        {
            System.err
                    .println( "The new configuration name must be specified in the format scope/name, e.g. User/myConfig" );
            if( forceImport )
            {
                System.err
                        .println( "Usage: java -cp inetcore.jar com.inet.config.recovery.RecoveryConfiguration -forceImportConfig <name> < file>" );
            }
            else
            {
                System.err
                        .println( "Usage: java -cp inetcore.jar com.inet.config.recovery.RecoveryConfiguration -importConfig <name> < file>" );
            }
            return;
        }

        if( filename == null )
        {
            System.err.println( "A properties file must be specified." );
            if( forceImport )
            {
                System.err
                        .println( "Usage: java -cp inetcore.jar com.inet.config.recovery.RecoveryConfiguration -forceImportConfig <name> < file>" );
            }
            else
            {
                System.err
                        .println( "Usage: java -cp inetcore.jar com.inet.config.recovery.RecoveryConfiguration -importConfig <name> < file>" );
            }
            return;
        }

        // The split is at the first slash: "User/a/b" gives scope "User" and name "a/b".
        int pos = config.indexOf( '/' );
        if( pos < 0 )
        {
            System.err.println( "The configuration name must be in the format scope/name, e.g. User/myConfig" );
            return;
        }

        final String scopeString = config.substring( 0, pos );
        final String configName = config.substring( pos + 1 );

        // An unknown scope name yields -1, which checkWriteScope reports and rejects.
        int scope = getScopeId( scopeString );
        if( !checkWriteScope( scope ) )
        {
            return;
        }

        // Catches input such as "User/" with an empty configuration name.
        if( configName.length() <= 0 )
        {
            System.err.println( "A name for the new configuration must be specified." );
            return;
        }

        ConfigurationManager configManager = ConfigurationManager.getInstance();

        // check if configuration name already exists
        if( configManager.get( scope, configName ) != null && !forceImport )
        {
            System.err.println(
                                "A configuration with the name \"" + configName + "\" already exists in the scope \""
                                    + ConfigurationManager.getScopeName( scope ) + "\". "
                                    + "Please specify another name,\n"
                                    + "or use the command line argument forceImportConfig instead, to overwrite the configuration, e.g.:\n"
                                    + "java -cp inetcore.jar com.inet.config.recovery.RecoveryConfiguration -forceImportConfig "
                                    + config + " " + filename );
            return;
        }

        File file = new File( filename );
        if( !isValidSourceFile( file ) )
        {
            return;
        }

        FileInputStream input = null;
        try
        {
            // The file is opened before the old configuration is deleted, so an unreadable file
            // leaves the existing configuration untouched.
            input = new FileInputStream( file );

            if( configManager.get( scope, configName ) != null && forceImport )
            {
                // an old configuration exists which needs to be deleted
                System.out.println( "Deleting old configuration at " + config + "..." );
                // With force, the old configuration is deleted first and then the import writes
                // the new one under the same name.
                configManager.delete( scope, configName );
            }

            System.out.println( "Importing configuration into " + config + "..." );
            configManager.importFromStream( scope, configName, input );
            // Closed right after the import; the finally block closes it again, which has no
            // further effect on an already closed stream.
            input.close();

            configManager.get( scope, configName );
            System.out.print( "The configuration \"" + configName + "\" was successfully imported into the scope \""
                + ConfigurationManager.getScopeName( scope ) + "\"" );
            // User-scope imports also name the operating-system user from the user.name property.
            if( scope == ConfigurationManager.SCOPE_USER )
            {
                System.out.println( " for the user \"" + System.getProperty( "user.name" ) + "\"." );
            }
            else
            {
                System.out.println( "." );
            }
        }
        catch( SecurityException e )
        {
            System.err.println( "A SecurityException occurred, please check your rights for the selected scope." );
            System.err.println( e.getLocalizedMessage() );
        }
        catch( IOException e )
        {
            System.err.println( "A exception occurred while reading from the specified file." );
            System.err.println( e.getLocalizedMessage() );
        }
        catch( IllegalArgumentException e )
        {
            System.err.println( "Importing failed due to the following problem:" );
            System.err.println( e.getLocalizedMessage() );
        }
        finally
        {
            if( input != null )
            {
                try
                {
                    input.close();
                }
                catch( IOException ignore )
                {
                    // ignore
                }
            }
        }
    }

    /**
     * Check if a file can be used a source
     * 
     * @param file the source
     * @return true if the file is usable
     */
    private static boolean isValidSourceFile( File file )
    {
        // Checks run in order (exists, regular file, readable); only the first failing check is
        // printed.
        if( !file.exists() )
        {
            System.err.println( "A file with the name \"" + file.getName() + "\" does not exist." );
            return false;
        }

        if( !file.isFile() )
        {
            System.err.println( "The specified source file \"" + file.getName() + "\" is not a file." );
            return false;
        }

        if( !file.canRead() )
        {
            System.err.println( "The specified source file \"" + file.getName() + "\" is not readable." );
            return false;
        }
        return true;
    }

    /**
     * Check if the import into a specified scope is possible (the user have write permissions to the scope).
     *
     * @param scope the configuration scope
     * @return true if it is possible to write to the specified scope
     */
    private static boolean checkWriteScope( int scope )
    {
        // -1 is the value getScopeId returns for an unknown scope name.
        if( scope == -1 )
        {
            System.err.println( "Only the import to scope \"" + ConfigurationManager.getScopeName( ConfigurationManager.SCOPE_USER )
                + "\" or \"" + ConfigurationManager.getScopeName( ConfigurationManager.SCOPE_SYSTEM ) + "\" is possible." );
            return false;
        }
        if( !ConfigurationManager.isWriteable( scope ) )
        {
            String message = "You have no writing rights to scope \"" + ConfigurationManager.getScopeName( scope ) + "\".";
            // The extra hint appears only for the user scope when the persistence is not file
            // based.
            if( scope == ConfigurationManager.SCOPE_USER && !Persistence.isFilePersistence() )
            {
                message += "\nIf you do not use the file based persistence then you have to use the SYSTEM scope.";
            }
            System.err.println( message );
            return false;
        }

        return true;
    }

    /**
     * Check if the export of a specified scope is possible (the user have read permissions to the scope).
     * 
     * @param scope the configuration scope
     * @return true if it is possible to read from the specified scope
     */
    private static boolean checkReadScope( int scope )
    {
        // -1 is the value getScopeId returns for an unknown scope name.
        if( scope == -1 )
        {
            System.err.println( "Only the export from scope \"" + ConfigurationManager.getScopeName( ConfigurationManager.SCOPE_USER )
                + "\" or \"" + ConfigurationManager.getScopeName( ConfigurationManager.SCOPE_SYSTEM ) + "\" is possible." );
            return false;
        }
        // Reading rights are checked through ConfigurationManager before any lookup of the
        // configuration.
        if( !ConfigurationManager.isReadable( scope ) )
        {
            System.err.println( "You have no rights to read from scope \"" + ConfigurationManager.getScopeName( scope ) + "\"." );
            return false;
        }

        return true;
    }

    /**
     * Get the scope id that match to the given scope name.
     * 
     * @param scopeString scope name
     * @return -1 if no scope match to the scope string or the id of the scope (2 for user, 1 for system)
     */
    private static int getScopeId( String scopeString )
    {
        int scope = -1;
        // Names are compared ignoring case, so any casing of a scope name is accepted; unmatched
        // names keep -1.
        if( scopeString.equalsIgnoreCase( ConfigurationManager.getScopeName( ConfigurationManager.SCOPE_USER ) ) )
        {
            scope = ConfigurationManager.SCOPE_USER;
        }
        else if( scopeString.equalsIgnoreCase( ConfigurationManager.getScopeName( ConfigurationManager.SCOPE_SYSTEM ) ) )
        {
            scope = ConfigurationManager.SCOPE_SYSTEM;
        }
        return scope;
    }

    /**
     * Export an existing configuration to a properties file.
     * 
     * @param config the name in the format scopeName/configName e.g. User/MyConfig
     * @param filename the name of the file that will be created for the export
     * @throws SecurityException if a write permission is missing.
     * @throws IOException if the file can not be opened for writing.
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "No remote user input is used" )
    private void exportConfiguration( String config, String filename ) throws SecurityException, IOException
    {
        System.out.println( "Export of configuration requested." );

        // check command line parameters
        if( config == null || filename == null )
        {
            // Both values are null together when fewer than two values followed -exportConfig.
            System.err.println( "The configuration name (in the format scope/name, e.g. User/myConfig) and a file to "
                + "export to must be specified." );
            System.err.println( "Usage: java -cp inetcore.jar com.inet.config.recovery.RecoveryConfiguration -exportConfig <name> < file>" );
            return;
        }

        // The split is at the first slash, as in the import, so "User/a/b" exports configuration
        // "a/b".
        int pos = config.indexOf( '/' );
        if( pos < 0 )
        {
            System.err.println( "The configuration name must be in the format scope/name, e.g. User/myConfig" );
            return;
        }

        final String scopeString = config.substring( 0, pos );
        final String configName = config.substring( pos + 1 );
        int scope = getScopeId( scopeString );
        if( !checkReadScope( scope ) )
        {
            return;
        }

        if( configName.length() <= 0 )
        {
            System.err.println( "A name for the configuration must be specified." );
            return;
        }

        ConfigurationManager configManager = ConfigurationManager.getInstance();
        // check if configuration name exists
        try
        {
            // Only the existence check is guarded against SecurityException; failures of the
            // export itself propagate to consumeArgs, which prints their message.
            if( configManager.get( scope, configName ) == null )
            {
                System.err.println( "The Configuration " + ConfigurationManager.getScopeName( scope ) + "/" + configName
                    + " does not exist." );
                return;
            }
        }
        catch( SecurityException e )
        {
            System.err.println( "Access denied for the scope " + ConfigurationManager.getScopeName( scope ) + "." );
            return;
        }

        // Opening the output file creates or overwrites it; if it cannot be opened, the
        // IOException propagates.
        configManager.exportToStream( scope, configName, new FileOutputStream( new File( filename ) ) );
    }

    /**
     * Print a list of existing configurations.
     */
    private static void listConfigurations()
    {
        System.out.println( "System Scope" );
        System.out.println( "------------" );

        // Passes the scope ids directly: 1 is the system scope and 2 the user scope, per
        // getScopeId's contract.
        printConfigurationNames( 1 );

        System.out.println();
        System.out.println( "User Scope" );
        System.out.println( "----------" );

        printConfigurationNames( 2 );
    }

    /**
     * Print all configurations for a specific scope.
     * 
     * @param scopeName the scope
     */
    private static void printConfigurationNames( int scopeName )
    {
        // Prints the name of every configuration the scope returns, one per line; an empty scope
        // prints nothing under its heading.
        for( Configuration configuration : ConfigurationManager.getInstance().getAll( scopeName ) )
        {
            System.out.println( configuration.getName() );
        }
    }

    /**
     * Opens the browser for the given URL.
     * 
     * @param uri the URL.
     */
    private static void openBrowser( URI uri )
    {
        // Any throwable from the desktop API, such as an unsupported action or a display-less
        // environment, is logged and the OS-specific fallback is tried.
        try
        {
            Desktop.getDesktop().browse( uri );
        }
        catch( Throwable t )
        {
            LogManager.getConfigLogger().warn( t );
            openBrowserFallback( uri );
        }
    }

    @SuppressFBWarnings( value = "COMMAND_INJECTION", justification = "No client parameter are used" )
    private static void openBrowserFallback( Object url ) throws RuntimeException
    {
        // Windows goes through cmd and explorer with the URL in quotes; macOS runs "open"; all
        // other systems try a list of launchers.
        int os = getOsType();
        String surl = url.toString();
        try
        {
            // block for Windows platform
            if( os == WINDOWS )
            {
                String cmd = "cmd.exe /C explorer \"" + surl + "\"";
                Runtime.getRuntime().exec( cmd );
            }
            // block for Mac OS
            else if( os == MAC )
            {
                Process proc = Runtime.getRuntime().exec( new String[]{"open", surl} );
                // A non-zero exit code from "open" triggers a reflective call to the Apple
                // FileManager openURL method with the same URL.
                if( proc.waitFor() != 0 )
                {
                    Class.forName( "com.apple.eio.FileManager" ).getDeclaredMethod( "openURL", new Class[]{String.class} )
                            .invoke( null, url );
                }
            }
            // block for Linux platform
            else
            {
                // Launchers are tried in order until one exits with code 0, and each waitFor
                // blocks until that launcher ends.
                String[] browsers = {"xdg-open", "gnome-open", "kfmclient exec", "sensible-browser", "x-www-browser",
                                     "firefox", "google-chrome", "opera", "konqueror", "epiphany", "netscape", "mozilla"};

                // try to start a browser
                for( int i = 0; i < browsers.length; i++ )
                {
                    try
                    {
                        // build the array which contains the command
                        String[] split = browsers[i].split( "\\s+" );
                        String[] cmd = new String[split.length + 1];
                        System.arraycopy( split, 0, cmd, 0, split.length );
                        cmd[cmd.length - 1] = surl;

                        Process process = Runtime.getRuntime().exec( cmd );
                        // check the process
                        if( process.waitFor() == 0 )
                        {
                            break;
                        }
                    }
                    catch( Exception e )
                    {
                        // ignore and try with next browser
                    }
                }
            }
        }
        catch( Throwable t )
        {
            // Wraps Windows and macOS failures; in start, this reaches the catch that shows the
            // error dialog and exits, while mouseClicked only logs it.
            throw new RuntimeException( "The using the os specific fallback failed: " + t.getMessage(), t );
        }
    }

    private static int getOsType()
    {
        // LINUX is returned for unmatched names and also when os.name is missing, because the
        // resulting exception is swallowed.
        int res = LINUX;
        try
        {
            String osName = System.getProperty( "os.name" );
            if( osName.indexOf( "Win" ) != -1 )
            {
                res = WINDOWS;
            }
            else if( osName.indexOf( "Mac" ) != -1 )
            {
                res = MAC;
            }

        }
        catch( Exception e )
        {
            // ignore and return LINUX as default
        }
        return res;
    }

    /**
     * @return on IPv6 interfaces exist "127.0.0.1,::1" - "127.0.0.1" otherwise
     */
    @Nonnull
    private static String getLocalAddresses()
    {
        try
        {
            // Returns as soon as any interface has any IPv6 address, not only a loopback one;
            // interfaces without addresses are passed over.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while( interfaces.hasMoreElements() )
            {
                NetworkInterface intf = interfaces.nextElement();
                Enumeration<InetAddress> addresses = intf.getInetAddresses();
                while( addresses.hasMoreElements() )
                {
                    if( addresses.nextElement() instanceof Inet6Address )
                    {
                        return "127.0.0.1,::1";
                    }
                }
            }
            // No IPv6 address on any interface means binding to IPv4 loopback only.
            return "127.0.0.1";
        }
        catch( Throwable t )
        {
            // Any failure, including a null interface enumeration, is logged at debug level and
            // falls back to IPv4 loopback.
            LogManager.getConfigLogger().debug( t );
            return "127.0.0.1";
        }
    }

}
