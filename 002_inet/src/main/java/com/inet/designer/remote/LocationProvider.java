package com.inet.designer.remote;

import com.inet.designer.util.DesignerPreferences;
import com.inet.designer.util.UrlHelper;
import com.inet.report.BaseUtils;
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
 * Provider of connectors and locations for table and sub report chooser components
 */
public class LocationProvider {
    /**
     * Shared static list, rebuilt by updateConnectors and read by the JsonLocation created in the
     * static block.
     */
    private static final List<IConnector> connectors = new ArrayList<IConnector>(); // used to lookup the connector to the selected
    // file
    private static IConnector jnlpWebDavConnector;
    private static final ILocation[] locations;

    static {
        // Connector loading may throw anything; the error is only printed so that class
        // initialization still completes and locations is always assigned.
        try {
            List<IConnector> loadedConnectors = loadConnectorsFromPreferences();
            updateConnectors( loadedConnectors );
        } catch( Throwable e ) {
            // make sure that error on connection creation will not block the initialization of the product
            BaseUtils.printStackTrace( e );
        }
        // The JsonLocation is given the live connectors list, so later updateConnectors calls
        // change what it sees.
        locations = new ILocation[]{new LocalLocation(), new JsonLocation( connectors )};
    }

    private static ConcurrentHashMap<URL, IFile> rememberedFiles;
    static {
        rememberedFiles = new ConcurrentHashMap<URL, IFile>();
    }

    /**
     * updates the repository connections to the ones passed into the provider
     *
     * @param updateConnectors - the connections to set
     */
    public static void updateConnectors( List<IConnector> updateConnectors ) {
        // Each connector is copied into a new JsonConnector that keeps only URL, user and
        // password, with no alias.
        connectors.clear();
        if( updateConnectors.size() > 0 ) {
            for( IConnector connection : updateConnectors ) {
                connectors.add( new JsonConnector( null, connection.getURL(),
                                                   connection.getUser(), connection.getPassword(),
                                                   null ) );
            }
        }
        // Re-adds the current WebDAV connector, because clear() above removed it from the list.
        setJnlpWebDavConnector( jnlpWebDavConnector );
        // During the first static initialization locations is still null, so no cache is cleared
        // then.
        if( locations != null ) {
            for( ILocation location : locations ) {
                location.clearCache();
            }
        }
    }

    /**
     * loads the repository connections from the preferences
     *
     * @return List of Connections that where defined in the preferences
     */
    public static List<IConnector> loadConnectorsFromPreferences() {
        List<IConnector> loadedConnectors = new ArrayList<IConnector>();
        List<IConnector> connectors = new ArrayList<IConnector>();
        // parse the old way to deal with connection data
        String host = DesignerPreferences.getStringPref( "repository", "host", "" );
        String port = DesignerPreferences.getStringPref( "repository", "port", "" );
        String path = DesignerPreferences.getStringPref( "repository", "path", "" );
        String user = DesignerPreferences.getStringPref( "repository", "user", "" );
        String password = DesignerPreferences.getStringPref( "repository", "password", "" );
        if( host.length() > 0 ) {
            parseConnector( host + '\n' + port + '\n' + path + '\n' + user + '\n' + password, connectors );
        }
        // Numbered entries are read from 1 upward and reading stops at the first missing index, so
        // a gap hides every later entry.
        for( int i = 1;; i++ ) {
            String xmlLine = DesignerPreferences.getStringPref( "repository", "repository" + i, null );
            if( xmlLine != null ) {
                parseConnector( xmlLine, loadedConnectors );
            } else {
                break;
            }
        }

        // A single-connection entry is appended only if no numbered entry already has the same URL
        // string, so numbered entries take precedence.
        if( connectors.size() > 0 ) {
            List<IConnector> notExistingConnector = new ArrayList<IConnector>();
            for( IConnector connector : connectors ) {
                boolean found = false;
                for( IConnector loadedConnection : loadedConnectors ) {
                    if( loadedConnection.getURLString().equals( connector.getURLString() ) ) {
                        found = true;
                        break;
                    }
                }
                if( !found ) {
                    notExistingConnector.add( connector );
                }
            }
            loadedConnectors.addAll( notExistingConnector );
        }
        return loadedConnectors;
    }

    private static void parseConnector( String xmlLine, List<IConnector> connectors ) {
        if( xmlLine.length() > 0 ) {
            String host = "";
            String port = "";
            String path = "";
            String user = "";
            String password = "";
            // Fields are host, port, path, user and password, one per line; missing trailing
            // fields stay empty.
            String[] rep = xmlLine.split( "\n" );
            if( rep.length >= 1 ) {
                host = rep[0];
            }
            if( rep.length >= 2 ) {
                port = rep[1];
            }
            if( rep.length >= 3 ) {
                path = rep[2];
            }
            if( rep.length >= 4 ) {
                user = rep[3];
            }
            if( rep.length >= 5 ) {
                password = rep[4];
            }
            if( !host.matches( "^\\w+://.*$" ) ) {
                host = "http://" + host;
            }

            int portInt = 0;
            try {
                portInt = Integer.parseInt( port );
            } catch( NumberFormatException e ) {
                portInt = 0;
            }
            // The port is added only when it is positive and not the scheme default, e.g. http
            // with 8080 gives ":8080", while https with 443 or an unparsable port gives none. For
            // a scheme other than http or https any positive port is added.
            if( portInt > 0 ) {
                if( host.toLowerCase().startsWith( "http://" ) && portInt == 80 ) {
                    port = "";
                } else if( host.toLowerCase().startsWith( "https://" ) && portInt == 443 ) {
                    port = "";
                } else {
                    port = ":" + portInt;
                }
            } else {
                port = "";
            }
            if( path.endsWith( "/" ) ) {
                path = path.substring( 0, path.length() - 1 );
            }
            // The path is forced to end in "/repository", e.g. "/app/" becomes "/app/repository".
            if( !path.toLowerCase().endsWith( "/repository" ) ) {
                path += "/repository";
            }
            try {
                URL urlObj = new URL( host + port + path );
                connectors.add( new JsonConnector( null, urlObj, user, password, null ) );
            } catch( MalformedURLException e ) {
                // some thing is wrong with the given path, so we do not add the connection -> it would not work!
                BaseUtils.printStackTrace( e );
            }
        }
    }

    /**
     * loads the roots of the locations to have them cached.
     */
    public static void initLocalRoots() {
        // the first Access to the file root should be fast, so preload them
        // the local root could takes several seconds
        Thread t = new Thread( new Runnable() {
            @Override
            public void run() {
                // Runs on a daemon thread named FilechooserPreloader, so a slow local root scan
                // neither blocks the caller nor keeps the JVM alive.
                ILocation[] locations = LocationProvider.getLocations();
                for( ILocation iLocation : locations ) {
                    if( iLocation instanceof LocalLocation ) {
                        List<IFolder> roots = ((LocalLocation)iLocation).getRoots();
                        if( roots != null ) {
                            for( IFolder iFolder : roots ) {
                                // Only the side effect of reading display names matters here: it
                                // fills the location caches.
                                iFolder.getDisplayName();
                            }
                        }
                    }
                }
            }
        } );
        t.setName( "FilechooserPreloader" );
        t.setDaemon( true );
        t.start();
    }

    /**
     * Set the jnlp web dav connector
     * 
     * @param daveConnector the jnlp web dav connector
     */
    public static void setJnlpWebDavConnector( IConnector daveConnector ) {
        // The previous WebDAV connector is removed by object identity before the new one is added,
        // so at most one is in the list at a time.
        if( jnlpWebDavConnector != null ) {
            connectors.remove( jnlpWebDavConnector );
        }
        if( daveConnector != null ) {
            connectors.add( daveConnector );
        }
        jnlpWebDavConnector = daveConnector;
    }

    /**
     * Returns the jnlp web dav connector
     * 
     * @return the jnlp web dav connector or null
     */
    public static IConnector getJnlpWebDavConnector() {
        return jnlpWebDavConnector;
    }

    /**
     * Returns the configured connectors.
     *
     * @param withWebDav - if true the webdav connection will be in the list
     * @return the list of connectors
     */
    public static List<IConnector> getConnectors( boolean withWebDav ) {
        List<IConnector> result = new ArrayList<IConnector>();
        if( jnlpWebDavConnector == null ) {
            result.addAll( connectors );
        } else {
            if( withWebDav ) {
                // With WebDAV included, any connector with the same URL string is dropped so the
                // WebDAV connector appears once, at the end.
                for( IConnector loadedConnection : connectors ) {
                    if( !loadedConnection.getURLString().equals( jnlpWebDavConnector.getURLString() ) ) {
                        result.add( loadedConnection );
                    }
                }
                result.add( jnlpWebDavConnector );
            } else {
                for( IConnector loadedConnection : connectors ) {
                    // Without WebDAV, exclusion uses equals, not URL string comparison.
                    if( !loadedConnection.equals( jnlpWebDavConnector ) ) {
                        result.add( loadedConnection );
                    }
                }
            }
        }
        return result;
    }

    /**
     * Use this method if you have a connector URL string written into a document and want to find the
     * connector object with this URL.
     *
     * @param urlString URL string
     * @return Return the connector that has the same URL as the given query parameter urlString.<br>
     *         Null, if there is no such connector.
     */
    public static IConnector getConnectorForURLString( String urlString ) {
        // The WebDAV connector wins over a configured connector with the same URL string.
        if( jnlpWebDavConnector != null && jnlpWebDavConnector.getURLString().equals( urlString ) ) {
            return jnlpWebDavConnector;
        } else {
            for( IConnector conn : connectors ) {
                if( conn.getURLString().equals( urlString ) ) {
                    return conn;
                }
            }
        }
        return null;
    }

    /**
     * Try to find the configured connector for this URL. This will important for the alias names. Also with this method
     * this is possible with other urls than a simple repository configuration (f.e. webdav)
     *
     * @param argURL configured server
     * @return the most matching connector
     */
    public static IConnector findConnectorForURL( URL argURL ) {
        String protocolName = argURL.getProtocol().toLowerCase();
        for( ILocation location : locations ) {
            // Only http and https URLs are resolved, and only against the first repository
            // location.
            if( protocolName.startsWith( "http" ) && location.isRepository() ) {
                return LocationUtils.findMostMatchingRoot( location, argURL ).getConnector();
            }
        }
        return null;
    }

    /**
     * stores a reference from an URL to an actual version of the file to be remembered in case an internal
     * structure needs the file but only has the URL.
     *
     * @param connector - the URL of the file
     * @param file - the file to remember with this URL
     */
    public static void rememberFileForURL( URL connector, IFile file ) {
        rememberedFiles.put( connector, file );
    }

    /**
     * see {@link LocationProvider#rememberFileForURL(URL, IFile)}
     *
     * @param connector - the URL of the file
     * @return - the file remembered with this URL or null
     */
    public static IFile getRememberedFile( URL connector ) {
        IFile possibleFile = rememberedFiles.get( connector );
        if( possibleFile != null ) {
            return possibleFile;
        }
        try {
            // If the exact URL is not remembered, its HTTP form is tried as a fallback.
            URL httpVersion = new URL( UrlHelper.getHttpUrlString( connector ) );
            possibleFile = rememberedFiles.get( httpVersion );
            return possibleFile;
        } catch( IOException e ) {
            // did not help
        }
        return possibleFile;
    }

    /**
     * removes a stored reference
     *
     * @param connector the connector to forget
     */
    public static void removeRememberedFile( URL connector ) {
        rememberedFiles.remove( connector );
    }

    /**
     * @return the locations
     */
    public static ILocation[] getLocations() {
        return locations;
    }

    /**
     * Returns the connector of the parent folder of the given file.
     *
     * @param argFile the IFile object for which the data source is be needed.
     * @return the IConnector associated to the argFile or null if the argFile is null.
     */
    public static IConnector getConnectorForIFile( IFile argFile ) {
        if( argFile == null ) {
            return null;
        } else {
            return argFile.getParent().getConnector();
        }
    }

    /**
     * Creates an IConnector object based on a URL (which normally ends with 'repository' or 'repository/'
     * or it points to a folder inside the repositry, but this is not mandatory).
     *
     * @param url the URL
     * @param ALIAS the alias of the newly created connector
     * @return the created connector
     *
     * @throws MalformedURLException if the resulting URL is malformed
     */
    public static IConnector createRepositoryConnector( URL url, String ALIAS ) throws MalformedURLException {
        String urlStr = url.toString();
        // If the URL is set to a file, then the URL need to be cut to the
        // directory part without the file name.
        if( !urlStr.endsWith( "/" ) ) {
            // A URL not ending in "/" is cut back to its last slash, e.g. ".../repository/a/b.rpt"
            // becomes ".../repository/a".
            int pos = urlStr.lastIndexOf( '/' );
            if( pos != -1 ) {
                urlStr = urlStr.substring( 0, pos );
            }
        }
        int pos = urlStr.indexOf( "repository/" );
        if( pos > 0 ) {
            urlStr = urlStr.substring( 0, pos + "repository/".length() - 1 );
        }

        return new JsonConnector( null, new URL( urlStr ), null, null, ALIAS );
    }
}
