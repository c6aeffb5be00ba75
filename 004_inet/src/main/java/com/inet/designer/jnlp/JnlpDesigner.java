/*
 * Boots the Designer under webstart. A static JnlpClassLoader, with a DownloadWindow splash, is
 * created when the class initialises. main gives it the preloaded jar list and the codebase from
 * the jnlp.codebase property, then makes it the context class loader. loadPlugins then reads an
 * XML property list from the server, starts downloading plugin zips into a per-user temp
 * directory, points ServerPluginManager at that directory, registers the remaining properties as
 * packages on the loader and waits for the downloads. Finally com.inet.Start.main is invoked
 * reflectively with "designer" put in front of the arguments, and any failure is printed and shown
 * in an error dialog.
 */
package com.inet.designer.jnlp;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import com.inet.designer.jnlp.utils.HiDpiIcons;
import com.inet.shared.loader.DownloadWindow;

/**
 * Boot strapper for running the Designer as an JNLP archive from webstart.
 */
public class JnlpDesigner {

    /**
     * Built in the static initializer, so the splash window is created and shown as soon as this
     * class initialises, before main runs.
     */
    private static final JnlpClassLoader classLoader = new JnlpClassLoader( new DownloadWindow(
        HiDpiIcons.createIcon( JnlpDesigner.class.getResource( "images/RemoteLoadingSplash.jpg" ) ),
        HiDpiIcons.createIcon( JnlpDesigner.class.getResource( "images/loader.gif" ) ),
        HiDpiIcons.createIcon( JnlpDesigner.class.getResource( "images/cc_64.png" ) ).getImage() ) );

    private static ArrayList<String> preloadedJars = new ArrayList<String>();
    static {
        preloadedJars.add( "../../core/inetcore.jar" );
        preloadedJars.add( "SBSTutorial.jar" );
    }

    /**
     * Main method to start the Designer via Webstarter. All given arguments are redirected to the designer main method.
     *
     * @param args The optional arguments
     */
    public static void main( String[] args ) {
        // The loader must be configured before any class is loaded through it; installing it as
        // context loader lets code that asks the thread for its loader find server classes.
        classLoader.setPreLoadedJarFiles( preloadedJars );
        classLoader.setBaseURL( getCodebase() );
        Thread.currentThread().setContextClassLoader( classLoader );

        String mainClassName = "com.inet.Start";
        try {
            // Runs before Start is loaded, so the plugin directory and the package mappings are
            // set before any Designer code starts.
            loadPlugins();
            System.setProperty( "designer.remoteInstance", Boolean.TRUE.toString() );
            // Loaded and initialised through the JNLP loader rather than the application loader,
            // so Start and everything it references are resolved from the server.
            Method method = Class.forName( mainClassName, true, classLoader ).getMethod( "main", String[].class );

            // Example: args {"-x"} becomes {"designer", "-x"}; with no arguments it is just
            // {"designer"}.
            String[] args2 = new String[args.length + 1];
            args2[0] = "designer";
            System.arraycopy( args, 0, args2, 1, args.length );

            // Wrapped in an Object[] so the String[] is passed as the single parameter instead of
            // being spread as varargs; exceptions thrown by Start.main arrive wrapped and are
            // caught below.
            method.invoke( null, new Object[]{args2} );
        } catch( Throwable e ) {
            e.printStackTrace( System.err );
            JOptionPane.showMessageDialog( null, e.toString(), "i-net Designer", JOptionPane.ERROR_MESSAGE );
        }
    }

    /**
     * Get the code base URL.
     * 
     * @return code base
     */
    private static URL getCodebase() {
        // If jnlp.codebase is unset, new URL(null) throws; the error is shown and null becomes the
        // loader's base URL.
        try {
            String codebase = System.getProperty( "jnlp.codebase" );
            return new URL( codebase );
        } catch( Throwable e ) {
            e.printStackTrace( System.err );
            JOptionPane.showMessageDialog( null, e.toString(), "i-net Designer", JOptionPane.ERROR_MESSAGE );
            return null;
        }
    }

    /**
     * Must run after setBaseURL and the context loader are in place, because it loads
     * ServerPluginManager through classLoader.
     */
    private static void loadPlugins() throws Exception {
        String codebase = System.getProperty( "jnlp.codebase" );
        URL url = new URL( codebase + "?getlibpackages=" );
        System.out.println( url );
        InputStream openStream = url.openConnection().getInputStream();
        // loadFromXML closes the stream itself; this wrapper ignores IOException on close, so the
        // explicit close afterwards cannot abort plugin loading.
        InputStream openStream2 = new FilterInputStream( openStream ) {
            @Override
            public void close() {
                try {
                    super.close();
                } catch( IOException e ) {
                    // ignore
                }
            }
        };

        Properties prop = new Properties();
        prop.loadFromXML( openStream2 );
        openStream2.close();
        // "plugins" holds the ';'-separated plugin names; removing it leaves only package entries
        // for the addPackage loop.
        String plugins = prop.getProperty( "plugins" );
        prop.remove( "plugins" );
        System.out.println( "Designer plugins: " + plugins );
        String temp = System.getProperty( "java.io.tmpdir" );
        String user = System.getProperty( "user.name" );
        // One directory per user name under the temp dir, so different users on one machine do not
        // share plugin zips.
        File pluginDir = new File( new File( temp ), "com.inet.designer.plugins-" + user );

        // Zips come from codebase + "plugins/"; startDownloads returns at once, so the setup below
        // overlaps the downloads.
        PluginDownloader download = new PluginDownloader( pluginDir, new URL( codebase + "plugins/" ), plugins );
        download.startDownloads();

        Class<?> serverPluginManager = Class.forName( "com.inet.plugin.ServerPluginManager", true, classLoader );
        Object serverPluginInstance = serverPluginManager.getMethod( "getInstance" ).invoke( null );
        serverPluginManager.getMethod( "setPluginDir", String.class ).invoke( serverPluginInstance, pluginDir.toString() );
        System.out.println( "Plugin directory: " + pluginDir );

        // Each remaining key/value pair is passed to addPackage as key and value.
        for( Map.Entry<Object, Object> e : prop.entrySet() ) {
            classLoader.addPackage( (String)e.getKey(), (String)e.getValue() );
        }
        // Blocks until every download thread has ended and rethrows a recorded download failure,
        // which main then reports.
        download.awaitDownloads();
    }
}
