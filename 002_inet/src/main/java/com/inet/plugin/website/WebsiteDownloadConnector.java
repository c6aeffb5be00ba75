package com.inet.plugin.website;

import com.inet.annotations.InternalApi;
import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKeyParser;
import com.inet.lib.json.Json;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.website.data.WebsiteDownloadResponseData;
import com.inet.shared.utils.Version;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.annotation.SuppressFBWarnings;
import javax.net.ssl.HttpsURLConnection;

/**
 * Helper class to make all calls to the vendor website.
 */
@InternalApi
public class WebsiteDownloadConnector {

    private static final String WEBSITE_DOWNLOAD_BASE_URL = "https://download.example/";

    /**
     * Append this to the product and version string to get the download information.
     */
    public static final String WEBSITE_DOWNLOAD_VERSION_EXTENSION = ".chng";

    private static final I18nMessages messages = new I18nMessages( "com.inet.plugin.structure.i18n.ConfigStructure", WebsiteDownloadConnector.class );

    private String product;

    private String majorVersion;

    private Version systemVersion;

    private static String userAgent = null;

    /**
     * Get a connector for the given product, variant and majorversion.
     * 
     * @param product to search
     * @param variant of the product
     * @param majorVersion to serach
     * @return the connector
     */
    public static WebsiteDownloadConnector connectorFor( String product, String variant, String majorVersion ) {
        WebsiteDownloadConnector connector = new WebsiteDownloadConnector();
        connector.init( product, variant, majorVersion );
        return connector;
    }

    protected void init() {
        ServerPluginManager pluginManager = ServerPluginManager.getInstance();
        init( pluginManager.getCorePluginId(), null, null );
    }

    protected void init( String product, String variant, String majorVersion ) {
        this.product = product;
        this.majorVersion = majorVersion;
        if( !StringFunctions.isEmpty( variant ) ) {
            // A variant becomes part of the product name, e.g. product "abc" with variant "x"
            // gives "abc-x".
            this.product += "-" + variant;
        }
        systemVersion = ApplicationDescription.get().getVersion();
    }

    /**
     * Get the cuurent version of the system.
     * 
     * @return system version
     */
    public Version getSystemVersion() {
        return systemVersion;
    }

    /**
     * Get the WebsiteDownloadResponseData especially for the core server.
     * 
     * @return the data or null if the update server is disabled for the core
     * @throws IOException on any errors
     */
    public WebsiteDownloadResponseData getWebsiteDownloadResponseData() throws IOException {
        return getWebsiteDownloadResponseData( null, false );
    }

    /**
     * Get the WebsiteDownloadResponseData especially for the core server.
     * 
     * @param installedVersion the installed version
     * @param isShowNewestMajorVersion true if the newest major version should be checked
     * @return the data or null if the update server is disabled for the core
     * @throws IOException on any errors
     */
    protected WebsiteDownloadResponseData getWebsiteDownloadResponseData( Version installedVersion, boolean isShowNewestMajorVersion )
                    throws IOException {
        HttpsURLConnection connection = null;
        WebsiteDownloadResponseData data;
        try {
            connection = createConnection( installedVersion, isShowNewestMajorVersion );
            // Null means no usable answer from the website, which is passed on as null data.
            if( connection == null ) {
                return null;
            }

            Json json = new Json();
            HashMap settings = new HashMap<>();
            data = json.fromJson( connection.getInputStream(), WebsiteDownloadResponseData.class, settings, null );
        } finally {
            if( connection != null ) {
                // Disconnect in all cases, including parse failures, to free the connection.
                connection.disconnect();
            }
        }
        return data;
    }

    /**
     * Create a connection to the page to load information. Tries up to 5 times and follows redirects in between.
     * 
     * @param installedVersion the installed version or null to use the current
     * @param isShowNewestMajorVersion if the latest version should be checked or only the current major version
     * @return the new connection or null of the url don't exists
     * @throws IOException may occur on creating the connection or if the retries are exceeded
     */
    @SuppressFBWarnings( value = "URLCONNECTION_SSRF_FD", justification = "No client input is used" )
    protected HttpsURLConnection createConnection( Version installedVersion, boolean isShowNewestMajorVersion ) throws IOException {
        LogManager.getApplicationLogger().debug( "Requesting data from the vendor website." );
        String urlPostfix = "latest";
        Version vendorVersion = null;
        // An explicit major version wins; otherwise the higher of the configured and running
        // versions chooses the major, e.g. configured 22.4 over running 21.10 gives "22-latest".
        if( !StringFunctions.isEmpty( majorVersion ) ) {
            urlPostfix = majorVersion + "-" + urlPostfix;
        } else if( !isShowNewestMajorVersion ) {
            ConfigKeyParser configKeyParser = ConfigKeyParser.getCurrent();
            String versionString = (String)configKeyParser.getAttributes().get( "version" );
            if( !StringFunctions.isEmpty( versionString ) ) {
                vendorVersion = new Version( versionString );
                if( vendorVersion.isHigherThan( systemVersion ) ) {
                    urlPostfix = vendorVersion.getMajor() + "-" + urlPostfix;
                } else {
                    urlPostfix = systemVersion.getMajor() + "-" + urlPostfix;
                }
            }
        }

        URL url = new URL( getUpdateCheckBaseUrl() + product + '-' + urlPostfix + WEBSITE_DOWNLOAD_VERSION_EXTENSION );
        int ttl = 5;
        HttpsURLConnection connection = null;
        while( true ) {
            // Allows at most 5 requests, i.e. the first one plus up to 4 redirects, before giving
            // up.
            if( ttl-- <= 0 ) {
                throw new IOException( "Retries exceeded." );
            }
            connection = (HttpsURLConnection)url.openConnection();
            connection.setRequestProperty( "User-Agent", getUserAgent() );
            connection.setRequestMethod( installedVersion == null ? "GET" : "POST" );
            connection.setConnectTimeout( 10000 );
            // Automatic redirects are only enabled for POST; GET redirects are followed by this
            // loop instead.
            connection.setInstanceFollowRedirects( installedVersion != null );

            if( installedVersion != null ) {
                connection.setDoOutput( true );
                connection.setRequestProperty( "Accept", "text/x-markdown" );

                // Send post request.
                byte[] postData = ( "version=" + installedVersion.toString() ).getBytes( StandardCharsets.UTF_8 );

                try( DataOutputStream wr = new DataOutputStream( connection.getOutputStream() ) ) {
                    wr.write( postData );
                }
            }

            connection.connect();
            int response = connection.getResponseCode();

            if( response == HttpURLConnection.HTTP_OK ) {
                return connection;
            }

            // Any non-200 response that is not a 3xx redirect ends the loop.
            if( response < 300 || response >= 400 ) {
                break;
            }

            // get redirect url from "location" header field
            String newUrl = connection.getHeaderField( "Location" );

            // only redirect to the same protocol
            if( newUrl == null || newUrl.length() <= 0 || !newUrl.startsWith( url.getProtocol() ) ) {
                break;
            }

            url = new URL( newUrl );
        }

        // when here url is invalid
        connection.disconnect();

        // If the higher configured major version has no document, the request is retried once for
        // the running major version; that connector has a major version set, so it cannot recurse
        // again.
        if( StringFunctions.isEmpty( majorVersion ) && !isShowNewestMajorVersion && vendorVersion != null
            && vendorVersion.isHigherThan( systemVersion ) ) {
            WebsiteDownloadConnector connectorForNextMajor = WebsiteDownloadConnector.connectorFor( product, null, systemVersion.getMajor() + "" );
            return connectorForNextMajor.createConnection( installedVersion, isShowNewestMajorVersion );
        }

        LogManager.getApplicationLogger().debug( "Could not fetch information from vendor website: " + url.toExternalForm() );
        return null;
    }

    /**
     * Get the user agent for the connection as string like "ProgramName/2017.x.0-SNAPSHOT (Windows/10; Java/1.8.0_121)"<br/>
     * This method may return null if it is not possible to determine the user agent
     * 
     * @return the user agent
     */
    public static String getUserAgent() {
        // Computed once and cached in a static field; it stays null and is retried on the next
        // call if computing it fails.
        if( userAgent == null ) {
            try {
                ApplicationDescription applicationDescription = ApplicationDescription.get();
                String newUserAgent = applicationDescription.getApplicationName() + '/' + applicationDescription.getVersion().toString() + " (";
                String os = System.getProperty( "os.name" ).trim();
                if( !os.isEmpty() ) {
                    String version = System.getProperty( "os.version" ).trim();
                    if( !version.isEmpty() ) {
                        os += '/' + version;
                    }
                    newUserAgent += os + "; ";
                }
                userAgent = newUserAgent + "Java/" + System.getProperty( "java.version" ) + ')';
            } catch( Exception e ) {
                LogManager.getApplicationLogger().error( "Could not determine user agent for conncetion." );
            }
        }
        return userAgent;
    }

    /**
     * Get a human readable change text.
     * 
     * @param newestMajorVersion flag to indicate that the newest major version should be used or only the currently installed
     *            one
     * @return a text that contains a html fragment.
     * @throws IOException if the loading get some errors.
     */
    protected String getChangesDocument( boolean newestMajorVersion ) throws IOException {
        // Passing systemVersion makes this a POST with version data that asks for markdown
        // changes.
        HttpsURLConnection connection = createConnection( systemVersion, newestMajorVersion );
        if( connection == null ) {
            // A missing document yields a localized message instead of an error.
            return messages.getMsg( "website.download.couldNotLoadChanges" );
        } else {
            return IOFunctions.readString( connection.getInputStream(), StandardCharsets.UTF_8 );
        }
    }

    /**
     * Load the base url to get update informations.
     * 
     * @return the base url
     */
    protected String getUpdateCheckBaseUrl() {
        return WEBSITE_DOWNLOAD_BASE_URL;
    }
}
