package com.inet.plugin.uninstall;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigurationManager;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.CoreServerPlugin;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Usage:<br>
 * The UninstallerLauncher launches the uninstall process for all plugins. If set the first argument must be the ID of the
 * overall plugin.
 */
@InternalApi
public class UninstallerLauncher {

    /**
     * Entry point of the uninstaller.
     * 
     * @param args command line arguments: If set the first argument may contain the ID of the overall plugin
     * @throws Exception thrown if the uninstallation fails
     */
    public static void main( String[] args ) throws Exception {
        // System.exit is reached only on success; on exceptions the exception propagates from main
        // instead.
        runUninstaller( args );
        System.exit( 0 );
    }

    /**
     * Run the program and initialize all parts.
     * 
     * @param args command line arguments: If set the first argument may contain the ID of the overall plugin
     * @throws Exception thrown if the uninstallation fails
     */
    private static void runUninstaller( String[] args ) throws Exception {
        try {
            String id = args.length == 0 ? null : args[0];
            ServerPluginManager serverPluginManager = ServerPluginManager.getInstance();
            ServerPluginDescription sdesc = serverPluginManager.loadCoreServerPluginDescriptionForServerStart( id );
            if( sdesc == null ) {
                System.err.println( "ERROR: Core Plugin not found in " + ServerPluginManager.getInstance().getPluginDir() );
                return;
            }
            // The first argument is dropped only if it matched the found plugin id, so "-full" as
            // first argument is kept as option.
            if( sdesc.getId().equalsIgnoreCase( id ) ) {
                args = Arrays.copyOfRange( args, 1, args.length );
            }
            ConfigurationManager configManager = ConfigurationManager.getInstance();
            // Temporary empty properties keep the uninstall from relying on a stored configuration
            // before the plugin loads its own.
            configManager.setTemporaryProperties( new Properties() );
            CoreServerPlugin corePlugin = (CoreServerPlugin)sdesc.getServerPlugin();
            // Called for its side effect of initializing the default config before the uninstall
            // uses it.
            corePlugin.getDefaultConfig();

            ApplicationDescription application = corePlugin.getApplicationDescription();
            String name = application.getApplicationName();
            Uninstaller installer = new Uninstaller( args, name, serverPluginManager );
            installer.uninstall( corePlugin, application.getLogoURL( 32 ), null );
        } catch( Throwable e ) {
            e.printStackTrace( System.err );
            if( !GraphicsEnvironment.isHeadless() ) {
                try {
                    UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
                } catch( Exception en ) {
                    //no set laf
                }
                // Shows the error to the user when a display exists; the exception is rethrown
                // afterwards in any case.
                JOptionPane.showMessageDialog( null, StringFunctions.getUserFriendlyErrorMessage( e ), "Error", JOptionPane.ERROR_MESSAGE );
            }
            throw e;
        }
    }
}
