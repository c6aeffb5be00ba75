/*
 * Talks to a drive server by JSON-RPC over HTTP: each operation goes through call or invoke, which
 * builds a request, opens a connection to rpcUrl with this instance's cookie handler and optional
 * Basic authorization, sends the binary JSON body and decodes a typed result. setUrl derives
 * baseUrl and rpcUrl from the URL it is given and clears the loaded flag, which invoke sets again
 * after a reply without error. Credentials given to storeCredentials go into a static map keyed by
 * the drive URL text, shared by all instances, and take precedence over the instance's user and
 * password. The authorized flag, set from each response code, decides whether the next connection
 * sends an Authorization header.
 */
package com.inet.report.filechooser.model.drive;

import com.inet.font.FontFamily;
import com.inet.lib.json.EncodedReader;
import com.inet.lib.json.EncodedWriter;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;
import com.inet.lib.json.JsonTypeResolver;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.report.BaseUtils;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.jsonrpc.JsonRpcRequest;
import com.inet.report.jsonrpc.JsonRpcResult;
import com.inet.report.plugins.json.repository.shared.RepositoryMethods;
import com.inet.report.repository.ssl.SslTrustHolder;
import com.inet.shared.utils.Version;
import com.inet.viewer.client.InetCookieHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;
import javax.net.ssl.HttpsURLConnection;

public class DriveRepository implements Repository
{

    /**
     * One static serializer, shared by all instances, writes requests and reads responses.
     */
    private static final Json json = new Json();

    @Nonnull
    private final DriveRoot owner;

    /**
     * Server base URL with any trailing drive segment removed, ending in a slash, as computed by
     * setUrl.
     */
    private URL baseUrl;

    /**
     * Set by invoke after a successful decoded reply and cleared by reset, so a change of URL,
     * user or password marks the connection as not yet loaded.
     */
    private boolean loaded;

    /**
     * Replaced by the redirect target in invoke, so later calls go straight to the new address.
     */
    private URL rpcUrl;

    private String baseUrlText;

    private String user;

    private String password;

    /**
     * True when the last response code was 200; while true, openConnection sends no Authorization
     * header.
     */
    private boolean authorized;

    /**
     * Installed as the default cookie handler only for the moment a connection is opened.
     */
    private final InetCookieHandler cookieHandler;

    /**
     * Static, so credentials stored by one instance are seen by every instance whose drive URL
     * text is equal.
     */
    private static final Map<String, Credentials> credentialsCache = new ConcurrentHashMap<>();

    /**
     * new instance
     *
     * @param owner the owning drive root
     * @param url the url of the drive server
     * @param user the user name
     * @param password the password
     */
    public DriveRepository( DriveRoot owner, URL url, String user, String password )
    {
        this.owner = owner;
        // Must run before the cookie handler is created below, because that reads baseUrl.
        setUrl( url );
        this.user = user;
        this.password = password;
        // A null or empty user gets a fresh handler; otherwise a handler is created for baseUrl.
        cookieHandler = StringFunctions.isEmpty( user ) ? new InetCookieHandler()
                        : InetCookieHandler.create( baseUrl, null );
    }

    @Override
    public List<String> search( String query )
    {
        try
        {
            // Any IOException is logged in debug and yields an empty list, so callers never get
            // null here.
            return call( RepositoryMethods.Search, ArrayList.class, new Object[] { query } );
        }
        catch( IOException e )
        {
            BaseUtils.debug( e );
            return new ArrayList<>();
        }
    }

    /**
     * @see Repository#getUser()
     */
    @Override
    public String getUser()
    {
        return user;
    }

    /**
     * @see Repository#setUser(String)
     */
    @Override
    public void setUser( String user )
    {
        this.user = user;
        // Changing the user clears the loaded flag; setPassword does the same.
        reset();
    }

    /**
     * @see Repository#getPassword()
     */
    @Override
    public String getPassword()
    {
        return password;
    }

    /**
     * @see Repository#setPassword(String)
     */
    @Override
    public void setPassword( String password )
    {
        this.password = password;
        reset();
    }

    @Override
    public boolean isServerVersionAtLeast( int major ) throws IOException
    {
        // Passing null params sends a request without arguments; the server's version string is
        // parsed and its major part compared.
        String version = call( RepositoryMethods.ServerVersion, String.class, (Object[])null );
        return new Version( version ).getMajor() >= major;
    }

    /**
     * @see Repository#getAvailableFonts()
     */
    @Override
    public List<FontFamily> getAvailableFonts()
    {
        try
        {
            // The generic return type of this method is taken by reflection so the result field is
            // decoded as a typed list; any failure returns null.
            Type returnType = getClass().getMethod( "getAvailableFonts" ).getGenericReturnType();
            return invoke( RepositoryMethods.AvailableFonts, returnType, (Object[])null );
        }
        catch( Exception e )
        {
            BaseUtils.debug( e );
            return null;
        }
    }

    /**
     * @see Repository#getDriveUrlText()
     */
    @Override
    public String getDriveUrlText()
    {
        return getDriveUrlString();
    }

    /**
     * @see Repository#getUrl()
     */
    @Override
    public URL getUrl()
    {
        return baseUrl;
    }

    String getDriveUrlString()
    {
        return baseUrlText + "drive";
    }

    /**
     * @see Repository#setUrl(URL)
     */
    @Override
    public void setUrl( URL url )
    {
        String driveUrl = url.getPath();
        if( !driveUrl.endsWith( "/" ) )
        {
            driveUrl += "/";
        }
        if( driveUrl.endsWith( "/drive/" ) )
        {
            driveUrl = driveUrl.substring(0, driveUrl.length() - ( ("/drive/").length() - 1 ));
        } else if ( driveUrl.endsWith( "/drive" ) )
        {
            driveUrl = driveUrl.substring(0, driveUrl.length() - ( ("/drive").length() - 1 ));
        }
        try
        {
            this.baseUrl = new URL( url, driveUrl );
            this.rpcUrl = new URL( url, driveUrl + "jsonrpc/designer_drive" );
        }
        catch( MalformedURLException e )
        {
            // A URL that cannot be built is reported as an unchecked exception, leaving the old
            // URLs in place.
            throw new IllegalStateException( e );
        }
        this.baseUrlText = baseUrl.toString();
        if( !baseUrlText.endsWith( "/" ) )
        {
            baseUrlText += "/";
        }
        reset();
    }

    @Override
    public void storeCredentials( String userName, String password )
    {
        Credentials credentials = new Credentials();
        credentials.user = userName;
        credentials.password = password;
        // Keyed by the drive URL text so later connections of any instance on that URL use these
        // credentials.
        credentialsCache.put( getDriveUrlString(), credentials );
    }

    @Override
    public void clearCredentials()
    {
        credentialsCache.remove( getDriveUrlString() );
    }

    /**
     * @see Repository#reset()
     */
    @Override
    public void reset()
    {
        loaded = false;
    }

    /**
     * @see Repository#isLoaded()
     */
    @Override
    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * @see Repository#upload(String, byte[])
     */
    @Override
    public boolean upload( String filePath, byte[] data ) throws IOException
    {
        // Wraps the bytes in a stream and hands them to save, which sends them as one ASCII
        // string.
        return save( filePath, new ByteArrayInputStream( data ) );
    }

    InputStream openLoadStream( String filePath ) throws IOException
    {
        // The server returns the file content as a string; null means nothing was loaded and gives
        // a null stream.
        String data = call( RepositoryMethods.Load, String.class, new Object[] { filePath } );
        if( data == null )
        {
            return null;
        }
        return IOFunctions.getAsciiStream( data );
    }

    boolean save( String path, InputStream data ) throws IOException
    {
        // The whole stream is read into an ASCII string and sent with the path; a null result
        // counts as failure.
        Boolean result = call( RepositoryMethods.Save, Boolean.class,
                               new Object[] { path, IOFunctions.readAsciiString( data ) } );
        data.close();
        return result == null ? false : result.booleanValue();
    }

    @Nonnull
    DriveRoot getOwner()
    {
        return owner;
    }

    <T> T call( RepositoryMethods method, Class<T> returnType, Object... params ) throws IOException
    {
        // Widens the class to a Type so the single invoke path serves both plain classes and
        // generic types.
        Type returnType2 = returnType;
        return invoke( method, returnType2, params );
    }

    private void sendRequest( HttpURLConnection conn, JsonRpcRequest request ) throws IOException
    {
        // Redirects are not followed automatically; invoke handles 301 and 302 itself and sends
        // the request body again.
        conn.setInstanceFollowRedirects( false );
        conn.setDoOutput( true );
        conn.setRequestProperty( "Content-Type", "application/binary-json" );
        Writer writer = new EncodedWriter( conn.getOutputStream() );
        json.toJson( request, writer );
        writer.close();
    }

    <T> T invoke( RepositoryMethods method, Type returnType, Object... params ) throws IOException
    {
        HttpURLConnection conn = null;
        InputStream input;
        try
        {
            JsonRpcRequest jsonRequest = new JsonRpcRequest( method.toString(), params );

            // The connection must be opened, the request written and the response stream opened in
            // this order; openStream also updates authorized.
            conn = openConnection( rpcUrl );
            sendRequest( conn, jsonRequest );
            input = openStream( conn );

            // test for direct redirections (302, 301)
            if( conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM )
            {

                // The Location header is resolved against the current rpcUrl, so a relative target
                // works; only one redirect step is handled.
                URL target = new URL( rpcUrl, conn.getHeaderField( "Location" ) );
                conn = openConnection( target );
                sendRequest( conn, jsonRequest );
                input = openStream( conn );
                rpcUrl = target;
            }

            // get result
            T result;
            // Any content type other than the three JSON types below is treated as an old or
            // foreign server.
            String contentType = conn.getContentType();
            if( contentType == null )
            {
                throw new IOException( "ContentType is null." );
            }
            switch( contentType )
            {
                case "application/error-json":
                case "application/clearreport-json":
                case "application/binary-json":

                    // Makes the result field of the reply decode into the caller's return type
                    // instead of a generic value.
                    JsonTypeResolver typeResolver = new JsonTypeResolver()
                    {
                        @Override
                        protected Type getGenericType( Object parent, Field field )
                        {
                            if( field.getDeclaringClass() == JsonRpcResult.class
                                && field.getName().endsWith( "result" ) )
                            {
                                return returnType;
                            }
                            return super.getGenericType( parent, field );
                        }
                    };

                    Reader reader = new EncodedReader( input );
                    JsonRpcResult jsonResponse = json.fromJson( reader, JsonRpcResult.class, typeResolver );
                    if( jsonResponse.getError() != null )
                    {
                        // A reply carrying an error object becomes an OldServerException with that
                        // error.
                        throw new OldServerException( jsonResponse.getError() );
                    }
                    loaded = true;
                    // Unchecked cast: the value already has the requested type because of the
                    // resolver above.
                    result = (T)jsonResponse.getResult();
                    break;
                default:
                    throw new OldServerException( "Wrong ContentType: " + contentType );
            }
            return result;

        }
        catch( JsonException e )
        {
            // This exact message appears when an older server sends the error as a string, so it
            // is mapped to the localized old-server message.
            if( e.toString().contains( "Can not set java.util.HashMap field "
                                       + "com.inet.report.jsonrpc.JsonRpcResult.error to java.lang.String" ) )
            {
                throw new OldServerException( Messages.get( "SetRepositoryLocation.oldServerVersion" ) );
            }
            throw e;
        }
        catch( IOException e )
        {
            // A 401 or 403 status is turned into a localized message, keeping the original
            // exception as cause; other codes rethrow it unchanged.
            if( conn != null )
            {
                int responseCode = conn.getResponseCode();
                if( responseCode == 401 )
                {
                    // Unauthorized
                    throw new IOException( Messages.get( "version.error.401" ), e );
                }
                else if( responseCode == 403 )
                {
                    // Forbidden
                    throw new IOException( Messages.get( "version.error.403" ), e );
                }
            }
            throw e;
        }
    }

    InputStream openStream( HttpURLConnection conn ) throws IOException
    {
        InputStream input = conn.getInputStream();
        // Only status 200 counts as authorized; any other code makes the next connection send
        // credentials again.
        authorized = conn.getResponseCode() == 200;
        return input;
    }

    @SuppressFBWarnings( value = "URLCONNECTION_SSRF_FD", justification = "Only used on client side" )
    HttpURLConnection openConnection( URL target ) throws IOException
    {
        HttpURLConnection conn;
        // The default cookie handler is global to the JVM, so swapping it is synchronized on
        // CookieHandler.class and the previous handler is restored right after opening.
        synchronized( CookieHandler.class )
        {
            CookieHandler previous = CookieHandler.getDefault();
            CookieHandler.setDefault( cookieHandler );
            conn = (HttpURLConnection)target.openConnection();
            CookieHandler.setDefault( previous );
        }
        // an unknown certificate is shown to the user, whose answer is kept
        if( conn instanceof HttpsURLConnection )
        {
            ((HttpsURLConnection)conn).setSSLSocketFactory( SslTrustHolder.getSslConfig().getSocketFactory() );
            ((HttpsURLConnection)conn).setHostnameVerifier( SslTrustHolder.getSslConfig().getHostnameVerifier() );
        }
        // With user "a" and password "b" the header value is "Basic " followed by the Base64 form
        // of "a:b" in UTF-8.
        if( !authorized )
        {
            String authReaw = null;
            // Cached credentials for the drive URL take precedence over this instance's user and
            // password. Without either, no Authorization header is sent.
            Credentials credentials = credentialsCache.get( getDriveUrlString() );
            if( credentials != null )
            {
                authReaw = credentials.user + ":" + credentials.password;
                authReaw = Base64.getEncoder().encodeToString( authReaw.getBytes( StandardCharsets.UTF_8 ) );
            }
            else if( user != null && !user.isEmpty() )
            {
                authReaw = user + ":" + password;
                authReaw = Base64.getEncoder().encodeToString( authReaw.getBytes( StandardCharsets.UTF_8 ) );
            }
            if( authReaw != null )
            {
                conn.setRequestProperty( "Authorization", "Basic " + authReaw );
            }
        }
        // Accepts both the normal and the error content types that invoke knows how to decode.
        conn.setRequestProperty( "Accept", "application/binary-json, application/error-json" );
        conn.setRequestProperty( "User-Agent", "i-net Designer (" + System.getProperty( "os.name" ) + ")" );
        return conn;
    }

    /**
     * Holds a user and password pair for the static credentials cache.
     */
    private static class Credentials
    {
        private String user;

        private String password;
    }
}
