package com.inet.designer.remote;

import com.inet.designer.util.DesignerLogger;
import com.inet.designer.util.DesignerPreferences;
import com.inet.designer.util.UrlRewriter;
import com.inet.report.filechooser.model.IConnector;
import com.inet.report.filechooser.model.IFile;
import com.inet.report.filechooser.model.IFolder;
import com.inet.report.filechooser.model.ILocation;
import com.inet.report.filechooser.model.LocationUtils;
import com.inet.report.filechooser.model.json.JsonConnector;
import com.inet.report.filechooser.model.json.JsonLocation;
import com.inet.report.filechooser.model.local.LocalLocation;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides the locations and repository connectors for the file chooser.
 */
public class LocationProvider
{
    /**
     * A single shared list, changed in place so that the JsonLocation built in the static block
     * always sees the current connectors.
     */
    private static final List<IConnector> connectors = new ArrayList<>();

    /**
     * When set, this connector is also kept in connectors; setJnlpWebDavConnector keeps the two in
     * step.
     */
    private static IConnector jnlpWebDavConnector;

    private static final ILocation[] locations;

    static
    {
        // A failure here must not stop the class from loading, so locations is built from whatever
        // connectors exist, possibly none.
        try
        {
            updateConnectors( loadConnectorsFromPreferences() );
        }
        catch( Throwable t )
        {
            DesignerLogger.log( t );
            //continue here with empty connectors
        }

        locations = new ILocation[] {new LocalLocation(), new JsonLocation( connectors )};
    }

    /**
     * Keys are URLs; getRememberedFile also tries the rewritten form of a URL.
     */
    private static ConcurrentHashMap<URL, IFile> rememberedFiles = new ConcurrentHashMap<>();

    /**
     * Replace the existing set of connectors with a new one.
     * 
     * @param newConnectors the new set of connectors to use
     */
    public static void updateConnectors( List<IConnector> newConnectors )
    {
        // Incoming connectors are copied as new JsonConnectors built from URL, user and password,
        // so the caller's instances are never stored.
        connectors.clear();
        if( newConnectors.size() > 0 )
        {
            for( IConnector iConnector : newConnectors )
            {
                // this is suboptimal: if the given connectors are JsonConnectors, we do not need to get the 
                // URL first only to create a new JsonConnector  
                connectors.add( new JsonConnector( null, iConnector.getURL(), iConnector.getUser(),
                    iConnector.getPassword(), null ) );
            }
        }

        // the connector string from java web start has always been there, add it back
        setJnlpWebDavConnector( jnlpWebDavConnector );

        // make sure all cached model information are removed, they may no longer be valid   
        if( locations != null )
        {
            for( ILocation iLocation : locations )
            {
                iLocation.clearCache();
            }
        }
    }

    /**
     * Build a list of IRepositoryConnector from preferences.
     * 
     * @return connectors to use
     */
    public static List<IConnector> loadConnectorsFromPreferences()
    {
        List<IConnector> prefConnectors = new ArrayList<>();
        List<IConnector> savedConnectors = new ArrayList<>();

        String host = DesignerPreferences.getStringPref( "repository", "host", "" );
        String port = DesignerPreferences.getStringPref( "repository", "port", "" );
        String path = DesignerPreferences.getStringPref( "repository", "path", "" );
        String user = DesignerPreferences.getStringPref( "repository", "user", "" );
        String pass = DesignerPreferences.getStringPref( "repository", "password", "" );
        // old preferences were saved in separate strings for separate values
        if( host.length() > 0 )
        {
            // Older preferences are joined into the same newline-separated form that
            // parseConnectorSpec takes.
            parseConnectorSpec( host + '\n' + port + '\n' + path + '\n' + user + '\n' + pass, savedConnectors );
        }
        // the new model saves all entries with one preference key. A null return means no namd as been saved before
        for( int i = 1;; i++ )
        {
            String connectorSpec = DesignerPreferences.getStringPref( "repository", "repository" + i, null );
            if( connectorSpec == null )
            {
                break;
            }
            parseConnectorSpec( connectorSpec, prefConnectors );
        }

        // merge saved and newer conenctors but no not add duplicates
        if( savedConnectors.size() > 0 )
        {
            List<IConnector> toAdd = new ArrayList<>();
            for( IConnector iConnector : savedConnectors )
            {
                boolean add = true;
                for( IConnector iRepositoryConnector : prefConnectors )
                {
                    // URL strings decide duplicates; connectors from the numbered keys win over
                    // the legacy one.
                    if( iRepositoryConnector.getURLString().equals( iConnector.getURLString() ) )
                    {
                        add = false;
                        break;
                    }
                }
                if( add )
                {
                    toAdd.add( iConnector );
                }
            }
            prefConnectors.addAll( toAdd );
        }

        return prefConnectors;
    }

    /**
     * Spec lines are host, port, path, user and password; missing trailing lines become empty. An
     * empty spec adds nothing.
     */
    private static void parseConnectorSpec( String connectorSpec, List<IConnector> prefConnectors )
    {
        if( connectorSpec.length() > 0 )
        {
            String host;
            String port;
            String path;
            String user;
            String pass;
            host = port = path = user = pass = "";
            // split drops trailing empty strings, so empty user or password lines give a shorter
            // array, and the length checks below cover that.
            String[] values = connectorSpec.split( "\n" );
            if( values.length >= 1 )
            {
                host = values[0];
            }
            if( values.length >= 2 )
            {
                port = values[1];
            }
            if( values.length >= 3 )
            {
                path = values[2];
            }
            if( values.length >= 4 )
            {
                user = values[3];
            }
            if( values.length >= 5 )
            {
                pass = values[4];
            }
            if( !host.matches( "^\\w+://.*$" ) )
            {
                // a scheme is needed, else the URL construct will fail. Use HTTP per default
                host = "http://" + host;
            }
            // A missing or non-numeric port stays 0 and no port is written.
            int iPort = 0;
            try
            {
                iPort = Integer.parseInt( port );
            }
            catch( NumberFormatException e )
            {
            }
            if( iPort > 0 )
            {
                // check if we must add the port as well, depends on the scheme
                if( host.toLowerCase().startsWith( "http://" ) && iPort != 80 )
                {
                    port = ":" + iPort;
                }
                else
                {
                    if( host.toLowerCase().startsWith( "https://" ) && iPort != 443 )
                    {
                        port = ":" + iPort;
                    }
                    else
                    {
                        port = "";
                    }
                }
            }
            else
            {
                port = "";
            }
            // check path
            if( path.endsWith( "/" ) )
            {
                path = path.substring( 0, path.length() - 1 );
            }
            if( !path.toLowerCase().endsWith( "/repository" ) )
            {
                path = path + "/repository";
            }

            try
            {
                URL connectionURL = new URL( host + port + path );
                // user and pass are optional, may not be saved with older preferences
                prefConnectors.add( new JsonConnector( null, connectionURL, user, pass, null ) );
            }
            catch( MalformedURLException e )
            {
                // A bad URL is only logged and leaves that connector out.
                DesignerLogger.log( e );
            }
        }
    }

    /**
     * Starts asynchronous preloading of the local roots to avoid delays when updating in the file chooser.
     */
    public static void initLocalRoots()
    {
        // Reading display names here warms them up off the UI thread; as a daemon thread it does
        // not keep the JVM alive.
        Thread preloadThread = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                ILocation[] locs = getLocations();
                for( ILocation loc : locs )
                {
                    if( loc instanceof LocalLocation )
                    {
                        List<IFolder> roots = ((LocalLocation)loc).getRoots();
                        if( roots != null )
                        {
                            for( IFolder root : roots )
                            {
                                root.getDisplayName();
                            }
                        }
                    }
                }
            }
        } );
        preloadThread.setName( "FilechooserPreloader" );
        preloadThread.setDaemon( true );
        preloadThread.start();
    }

    /**
     * Set the connector that has been created from a supplied Java Web Start URL
     * 
     * @param newConnector the new web dav connector to use
     */
    public static void setJnlpWebDavConnector( IConnector newConnector )
    {
        // Removal uses equals on the old instance, which handles the case where a connector is
        // replaced.
        if( jnlpWebDavConnector != null )
        {
            connectors.remove( jnlpWebDavConnector );
        }
        if( newConnector != null )
        {
            connectors.add( newConnector );
        }
        jnlpWebDavConnector = newConnector;
    }

    /**
     * Get the Java Web Start connector
     * 
     * @return the Webdav connector
     */
    public static IConnector getJnlpWebDavConnector()
    {
        return jnlpWebDavConnector;
    }

    /**
     * Get all available global connectors.
     * 
     * @param includeJnlpConnector set to <code>true</code> to have the Java Web Start connector included, as last in list
     * @return a list of all global connectors
     */
    public static List<IConnector> getConnectors( boolean includeJnlpConnector )
    {
        // Returns a new list, so callers can change it without affecting connectors.
        List<IConnector> allConnectors = new ArrayList<>();
        // with no window connector the simple add always works
        if( jnlpWebDavConnector == null )
        {
            allConnectors.addAll( connectors );
        }
        else
        {
            if( includeJnlpConnector )
            {
                // The JnlpWebDav connector is a human and user unfriendly URL, prefer the "normal" connectors 
                // for most operations. But just before the display of a file selector we want that our connector 
                // is the one most likely selected because it comes from our current window URL!
                // If it is already there we need to remove it first from the list.
                for( IConnector iConnector : connectors )
                {
                    // I am not sure if this check is needed. If the same connector is there with the same URL it must have
                    // been created from the same URL or from something that is equal. se we would not violate the unique
                    // URL rule. 
                    if( !iConnector.getURLString().equals( jnlpWebDavConnector.getURLString() ) )
                    {
                        allConnectors.add( iConnector );
                    }
                }
                allConnectors.add( jnlpWebDavConnector );
            }
            else
            {
                for( IConnector iRepositoryConnector : connectors )
                {
                    // This branch compares by equals, whereas the branch above compares URL
                    // strings.
                    if( !iRepositoryConnector.equals( jnlpWebDavConnector ) )
                    {
                        allConnectors.add( iRepositoryConnector );
                    }
                }
            }
        }
        return allConnectors;
    }

    /**
     * Get the global connector that has the specific URL as its base
     * 
     * @param inetURLString the URL that must be the base of the connector
     * @return the connector found, or <code>null</code> if no connector has the given URL
     */
    public static IConnector getConnectorForURLString( String inetURLString )
    {
        // One of the few places where a linear search is needed to quickly find a valid connector.
        // Typically, the number of connectors is quite small and searches are not very time critical, 
        // so a linear search is not really a performance issue.
        if( jnlpWebDavConnector != null && jnlpWebDavConnector.getURLString().equals( inetURLString ) )
        {
            return jnlpWebDavConnector;
        }
        for( IConnector iRepositoryConnector : connectors )
        {
            if( iRepositoryConnector.getURLString().equals( inetURLString ) )
            {
                return iRepositoryConnector;
            }
        }
        return null;
    }

    /**
     * Try to find a suitable connector for a given URL.
     * 
     * @param inetUrl the URL to find
     * @return the connector which would be used to access the URL, <code>null</code> if no suitable connector was found
     */
    public static IConnector findConnectorForURL( URL inetUrl )
    {
        String protocol = inetUrl.getProtocol().toLowerCase();
        for( ILocation iLocation : locations )
        {
            // Only http or https URLs can match, and the first repository location is used. The
            // result of findMostMatchingRoot is used without a null check.
            if( (protocol.startsWith( "http" ) && iLocation.isRepository()) )
            {
                // the connector of the most matching root
                return LocationUtils.findMostMatchingRoot( iLocation, inetUrl ).getConnector();
            }
        }
        return null;
    }

    /**
     * Remember the IFile for an opened URL. This is needed to find the already opened file if it should be opened again
     * 
     * @param url the URL for which the file has been opened
     * @param iFile the IFile corresponding to the URL
     */
    public static void rememberFileForURL( URL url, IFile iFile )
    {
        rememberedFiles.put( url, iFile );
    }

    /**
     * Try to find an IFile in the system that has been previously opened and which has the same URL.
     *
     * @param urlString the URL to look up
     * @return the IFile that has been opened with the same URL, or <code>null</code> if no such file exists or has
     *         been opened before
     */
    public static IFile getRememberedFile( URL urlString )
    {
        IFile iFile = rememberedFiles.get( urlString );
        if( iFile != null )
        {
            return iFile;
        }
        // try again with the rewritten form of the URL
        try
        {
            // A rewrite that fails with IOException is treated as not found.
            URL fixedURL = new URL( UrlRewriter.rewrite( urlString ) );
            iFile = rememberedFiles.get( fixedURL );
            if( iFile != null )
            {
                return iFile;
            }
        }
        catch( IOException e )
        {
            // ignored, this is a check only
        }
        return null;
    }

    /**
     * Forget about an IFile that has been remembered for an URL. 
     * This is needed if the link between an URL and a local file should no longer be saved. 
     *
     * @param url the URL to remove
     */
    public static void removeRememberedFile( URL url )
    {
        rememberedFiles.remove( url );
    }

    /**
     * Get available locations
     * 
     * @return the locations
     */
    public static ILocation[] getLocations()
    {
        return locations;
    }

    /**
     * Get the connector to which the given file belongs
     * 
     * @param iFile the file
     * @return the connector of the file's parent, or <code>null</code> if the file is <code>null</code>
     */
    public static IConnector getConnectorForIFile( IFile iFile )
    {
        if( iFile == null )
        {
            return null;
        }
        // Assumes a non-null file always has a non-null parent.
        return iFile.getParent().getConnector();
    }

    /**
     * Create a connector for the repository base URL.
     * 
     * @param inetURLURL the URL that points to the repository, or to any file inside the repository
     * @param admincookie the authentication token that is to be used for access
     * @return the created {@link IConnector}
     * @throws MalformedURLException if the URL is not correct
     */
    public static IConnector createRepositoryConnector( URL inetURLURL, String admincookie )
        throws MalformedURLException
    {
        // crop off file name and folder path
        String uriString = inetURLURL.toString();
        if( !uriString.endsWith( "/" ) )
        {
            int lastSlash = uriString.lastIndexOf( '/' );
            if( lastSlash != -1 )
            {
                uriString = uriString.substring( 0, lastSlash );
            }
        }
        // crp off folder path
        final String repositorypath = "repository/";
        int pos = uriString.indexOf( repositorypath );
        // pos > 0 skips a match at index 0, and the cut keeps "repository" without its trailing
        // slash.
        if( pos > 0 )
        {
            uriString = uriString.substring( 0, pos + repositorypath.length() - 1 );
        }

        return new JsonConnector( null, new URL( uriString ), null, null, admincookie );
    }
}
