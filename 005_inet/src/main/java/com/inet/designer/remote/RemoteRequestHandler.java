/*
 * Sends ad hoc requests to a remote server as XML over HTTP(S), parses the XML reply into a
 * Response, and builds report engines from engine data the server returns. The constructor derives
 * the ad hoc API endpoint from the repository location. Each handleRequest call opens a new
 * connection, sets locale, user agent, optional TLS settings and Basic credentials, posts the
 * serialized request and reads back the parsed reply. Between calls the handler keeps the password
 * key named in the latest reply, so a following SetPassword request can store the typed password
 * in the shared PasswordData under that key. Transport, HTTP and parse failures all leave as a
 * ResponseException wrapping an ErrorResponse.
 */
package com.inet.designer.remote;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.model.AHCommand;
import com.inet.adhoc.base.model.PasswordData;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLSerializableByteArray;
import com.inet.adhoc.base.xml.XMLSerializableString;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.IRequest;
import com.inet.adhoc.io.IRequestHandler;
import com.inet.adhoc.io.IResponse;
import com.inet.adhoc.io.Request;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.handler.IEngineCreator;
import com.inet.designer.util.DesignerLog;
import com.inet.html.utils.Base64;
import com.inet.lib.util.StringFunctions;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.cache.ReportCacheKey;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.viewer.ViewerException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Handler for remote calls. The request is send by
 * {@link #handleRequest(IRequest, boolean)} as post to the server. The post
 * request data is a xml string with the request.
 *
 */
public class RemoteRequestHandler implements IRequestHandler, IEngineCreator
{

    /**
     * Endpoint every request is posted to, derived in the constructor from the repository location
     * and also used by getName.
     */
    private URL apiUrl = null;

    private final SSLSocketFactory sslSocketFactory;

    private final HostnameVerifier hostnameVerifier;

    /**
     * The repository location exactly as given, without the API rewrite; only getServerUrl exposes
     * it.
     */
    private URL serverUrl;

    /**
     * Credentials taken from the repository; they are sent as a Basic Authorization header on
     * every request when either one is non-empty.
     */
    private String userName;

    private String password;

    /**
     * Shared password store that receives passwords from SetPassword requests, filed under the key
     * held in passwordRequired.
     */
    private final PasswordData passwordData;

    /**
     * Key from the KEY_PASSWORD_REQUIRED property of the last parsed reply; each parsed reply
     * overwrites it, and it is reset to null when the property is missing or the request was a
     * VLRequest.
     */
    private String passwordRequired;

    private final boolean hostOnlyName;

    /**
     * Creates a new instance for a specific repository.
     *
     * @param repository the repository for the remote engine.
     * @param sslSocketFactory the sslSocketFactory
     * @param hostnameVerifier the hostnameVerifier
     * @param passwordData The password data of this server connection.
     * @param hostOnlyName if true, {@link #getName()} will return only the host
     *            name.
     * @throws MalformedURLException if the repository url is malformed.
     */
    public RemoteRequestHandler( Repository repository, SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier, PasswordData passwordData, boolean hostOnlyName ) throws MalformedURLException
    {
        this.hostOnlyName = hostOnlyName;
        String repositoryLocation = repository.getRepositoryLocation();
        // Built from the unmodified location before any rewrite, so a malformed location fails
        // here first.
        serverUrl = new URL( repositoryLocation );
        this.passwordData = passwordData;

        // replace the repository part with the ad hoc API location
        if( repositoryLocation.endsWith( "/repository" ) )
        {
            repositoryLocation = repositoryLocation.substring( 0, repositoryLocation.length() - "/repository".length() );
        }
        if( !repositoryLocation.endsWith( "api/adhoc" ) )
        {
            repositoryLocation = repositoryLocation + (repositoryLocation.endsWith( "/" ) ? "api/adhoc" : "/api/adhoc");
        }

        apiUrl = new URL( repositoryLocation );
        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
        userName = repository.getUser();
        password = repository.getPassword();
    }

    @Override
    public IResponse handleRequest( IRequest request, boolean ignoreTimeouts ) throws ResponseException
    {
        // The loop only repeats when a socket timeout occurs and ignoreTimeouts is set; every
        // other path either returns or throws.
        while( true )
        {
            try
            {
                // Must run before sending, because it relies on the password key remembered from
                // the previous reply, which is overwritten further down.
                applySavedPassword( request );
                URLConnection urlConn = apiUrl.openConnection();
                String tag = "Accept-Language";
                // The default locale is sent in header form, so de_DE becomes "de-DE".
                urlConn.setRequestProperty( tag, Locale.getDefault().toString().replace( '_', '-' ) );
                tag = "User-Agent";
                urlConn.setRequestProperty( tag, "i-net Designer (" + System.getProperty( "os.name" ) + ")" );

                urlConn.setDoOutput( true );
                urlConn.setDoInput( true );
                // Setting the system property timeoutOff to true leaves the connect timeout at the
                // connection's default; only the connect phase gets the 5 second limit here.
                if( !Boolean.getBoolean( "timeoutOff" ) )
                {
                    urlConn.setConnectTimeout( 5000 );
                }
                urlConn.setRequestProperty( "Content-Type", "text/xml" );
                // The custom socket factory and hostname verifier apply only to HTTPS connections,
                // and each one only when it was supplied; otherwise the connection keeps its
                // defaults.
                if( urlConn instanceof HttpsURLConnection )
                {
                    HttpsURLConnection https = ((HttpsURLConnection)urlConn);
                    if( this.sslSocketFactory != null )
                    {
                        https.setSSLSocketFactory( this.sslSocketFactory );
                    }
                    if( this.hostnameVerifier != null )
                    {
                        https.setHostnameVerifier( this.hostnameVerifier );
                    }
                }

                if( !StringFunctions.isEmpty( userName ) || !StringFunctions.isEmpty( password ) )
                {
                    // Basic scheme: "user:password" encoded with the platform charset, then
                    // Base64.
                    String b642 = Base64.encodeBytes( (userName + ":" + password).getBytes() );
                    urlConn.setRequestProperty( "Authorization", "Basic " + b642 );
                }
                // Opening the output stream connects, so all request headers have to be set above
                // this line.
                OutputStream outstream = urlConn.getOutputStream();
                Document doc = AHBaseUtils.createBlankDocument();

                // Drops the page data from the caller's request object itself when the command
                // allows it, which keeps it out of the posted XML.
                if( request.getCommand().canRemovePageData() )
                {
                    if( request.getCurrentPage() != null )
                    {
                        request.getCurrentPage().setPageData( null );
                    }
                }

                request.setRemoteDesignerRequest();

                // The request is serialized with getUserLocale, then written to the connection as
                // the whole POST body.
                doc.appendChild( request.getXMLElement( doc, getUserLocale() ) );
                StreamResult result = new StreamResult( outstream );
                AHBaseUtils.transform( doc, result );
                outstream.flush();
                outstream.close();

                // For an HTTP error status the JDK connection throws here, with
                // FileNotFoundException for 404 and otherwise an IOException whose message
                // includes the status code; the catch blocks below rely on that message text.
                InputStream inputStream = urlConn.getInputStream();
                DocumentBuilderFactory factory = AHBaseUtils.getDocumentBuilderFactory();
                DocumentBuilder parser = factory.newDocumentBuilder();
                final Document response = parser.parse( inputStream );
                inputStream.close();
                Element rootElement = response.getDocumentElement();

                Response res = new Response();
                res.readXMLElement( rootElement );

                // remember the password key if the server requires a password
                if( res.getProperties() != null && res.getProperties().get( "KEY_PASSWORD_REQUIRED" ) instanceof XMLSerializableString && request.getCommand() != AHCommand.VLRequest )
                {
                    passwordRequired = ((XMLSerializableString)res.getProperties().get( "KEY_PASSWORD_REQUIRED" )).getValue();
                }
                else
                {
                    passwordRequired = null;
                }

                if( !res.isValidResponse() )
                {
                    // Thrown inside the try, so it is handled by the ResponseException catch below
                    // in the same iteration.
                    throw ResponseException.create( res );
                }

                return res;
            }
            catch( ResponseException re )
            {
                // throw the ViewerException if there was one for correct prompt input if
                // needed.
                HashMap<String, XMLSerializable> properties = re.getResponse().getProperties();
                XMLSerializable errorMsg = properties.get( "KEY_ERROR_MESSAGE" );

                // A server-side "NeedsPrompts" error may carry a serialized ViewerException, which
                // is rebuilt and thrown instead so the caller can ask for prompt values.
                if( errorMsg != null && "NeedsPrompts".equals( ((XMLSerializableString)errorMsg).getValue() ) )
                {
                    XMLSerializable viewerEx = properties.get( "KEY_VIEWER_EXCEPTION" );

                    if( viewerEx != null )
                    {
                        // The property holds an encoded string of Java-serialized bytes.
                        byte[] data = AHBaseUtils.decodeStringToArray( ((XMLSerializableString)viewerEx).getValue() );
                        try
                        {
                            ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( data ) );
                            // the bytes come from the network: only the exception with its causes and prompts is read
                            in.setObjectInputFilter( info -> {
                                // Array classes are reduced to their element type before checking;
                                // a call without a class (reference or depth checks) is left
                                // undecided; primitives, enums, any Throwable, and classes whose
                                // package is exactly java.lang, java.util or com.inet.viewer are
                                // allowed, and everything else is rejected, which makes readObject
                                // fail with an IOException.
                                Class<?> clazz = info.serialClass();
                                while( clazz != null && clazz.isArray() )
                                {
                                    clazz = clazz.getComponentType();
                                }
                                if( clazz == null )
                                {
                                    return ObjectInputFilter.Status.UNDECIDED;
                                }
                                if( clazz.isPrimitive() || clazz.isEnum() || Throwable.class.isAssignableFrom( clazz )
                                    || Arrays.asList( "java.lang", "java.util", "com.inet.viewer" ).contains( clazz.getPackageName() ) )
                                {
                                    return ObjectInputFilter.Status.ALLOWED;
                                }
                                return ObjectInputFilter.Status.REJECTED;
                            } );
                            Object thrShell = in.readObject();
                            // An exception thrown from this catch block is not caught by the
                            // sibling catch clauses, so it leaves handleRequest directly.
                            if( thrShell instanceof ViewerException )
                            {
                                throw (ViewerException)thrShell;
                            }
                        }
                        catch( IOException e )
                        {
                            // Deserialization failures are only logged; control falls through to
                            // rethrowing the original ResponseException.
                            DesignerLog.warning( e );
                        }
                        catch( ClassNotFoundException e )
                        {
                            DesignerLog.warning( e );
                        }
                    }
                }
                throw re;
            }
            catch( SocketTimeoutException se )
            {
                if( ignoreTimeouts )
                {
                    // try the request again
                    continue;
                }
                ErrorResponse errorResponse = new ErrorResponse( request, se );
                throw ResponseException.create( errorResponse );
            }
            catch( FileNotFoundException fl )
            {
                // An HTTP 404 from the connection arrives as FileNotFoundException and is reported
                // as a failed ad hoc connection.
                ReportException re = ReportExceptionFactory.createReportException( ReportErrorCode.errorConnectingAdHoc, new Object[0] );
                re.initCause( fl );
                ErrorResponse errorResponse = new ErrorResponse( request, re );
                errorResponse.setErrorCode( re.getErrorCode() );
                throw ResponseException.create( errorResponse );

            }
            catch( IOException e )
            {
                ReportException re = null;
                String message = e.getMessage();
                // The checks run in order and each match overwrites re, so a message containing
                // "503" ends as the disabled-wizard error even if it also matches an earlier
                // check.
                if( message != null && message.contains( "403" ) )
                {
                    if( request.getCommand() == AHCommand.VLRequest )
                    {
                        re = ReportExceptionFactory.createReportException( ReportErrorCode.errorRemoteVLForbidden, new Object[0] );
                    }
                    else
                    {
                        re = ReportExceptionFactory.createReportException( ReportErrorCode.errorRemoteWizardForbidden, new Object[0] );
                    }
                }
                if( message != null && (message.contains( "Connection refused" ) || message.contains( "404" )) )
                {
                    re = ReportExceptionFactory.createReportException( ReportErrorCode.errorConnectingAdHoc, new Object[0] );
                }
                if( message != null && message.contains( "503" ) )
                {
                    re = ReportExceptionFactory.createReportException( ReportErrorCode.errorAdHocDisabledRemoteWizard, new Object[0] );
                }
                if( re != null )
                {
                    ErrorResponse errorResponse = new ErrorResponse( request, re );
                    errorResponse.setErrorCode( re.getErrorCode() );
                    throw ResponseException.create( errorResponse );

                }
                // IO failures whose message matches none of the codes are logged and wrapped
                // unchanged.
                DesignerLog.warning( e );
                throw ResponseException.create( new ErrorResponse( request, e ) );
            }
            catch( SAXParseException e )
            {
                // The reply was not well-formed XML, which is treated as a failed connection to
                // the ad hoc service.
                DesignerLog.warning( e );
                ReportException re = ReportExceptionFactory.createReportException( ReportErrorCode.errorConnectingAdHoc, new Object[0] );
                re.initCause( e );
                ErrorResponse errorResponse = new ErrorResponse( request, re );
                errorResponse.setErrorCode( re.getErrorCode() );
                throw ResponseException.create( errorResponse );
            }
            catch( Exception e )
            {
                // Catch-all for anything else, such as parser configuration errors, wrapped with
                // the original exception.
                DesignerLog.warning( e );
                ErrorResponse errorResponse = new ErrorResponse( request, e );
                throw ResponseException.create( errorResponse );
            }
        }

    }

    /**
     * Check if the given request is to set the password and overwrite the
     * remembered password. The password will be saved in the password data
     * for the required password key.
     *
     * @param request the request to set
     */
    private void applySavedPassword( IRequest request )
    {
        // Acts only on a SetPassword request while the last reply named a required password key;
        // the property's toString value is stored under that key.
        if( request.getCommand() == AHCommand.SetPassword && passwordRequired != null )
        {
            if( request.getProperties() != null && request.getProperties().containsKey( "KEY_PASSWORD" ) )
            {
                XMLSerializable serializable = request.getProperties().get( "KEY_PASSWORD" );
                String value = serializable.toString();
                passwordData.setPassword( value, passwordRequired );
            }
        }
    }

    @Override
    public Locale getUserLocale()
    {
        // Used as the locale for serializing requests; the Accept-Language header reads the
        // default locale directly.
        return Locale.getDefault();
    }

    @Override
    public Engine createEngine( Properties properties ) throws ReportException
    {
        // The engine is requested with an empty property map.
        Request request = new Request( AHCommand.CreateEngine, null, new HashMap<String, XMLSerializable>() );
        try
        {
            IResponse response = handleRequest( request, false );
            XMLSerializable engineData = response.getProperties().get( "KEY_ENGINE_DATA" );
            // No engine data in the reply yields null rather than an exception.
            if( engineData == null )
            {
                return null;
            }
            InputStream in = new ByteArrayInputStream( ((XMLSerializableByteArray)engineData).getValue() );
            // The returned bytes are loaded as a Java engine with a bare "file:" base URL.
            return RDC.loadEngine( new URL( "file:" ), in, "java", null );
        }
        catch( ResponseException e )
        {
            // Both the remote failure and a load failure are rethrown as a ReportException
            // carrying the original as its cause.
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
        catch( IOException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
    }

    @Override
    public ReportCacheKey getKey( Properties properties ) throws ReportException
    {
        // Remote engines provide no cache key.
        return null;
    }

    @Override
    public String getName()
    {
        String name = hostOnlyName ? apiUrl.getHost() : apiUrl.toString();
        if( name.endsWith( "/api/adhoc" ) )
        {
            name = name.substring( 0, name.length() - "/api/adhoc".length() );
        }
        return name;
    }

    /**
     * @return serverUrl
     */
    public URL getServerUrl()
    {
        // Unlike getName, this reflects the repository location rather than the API endpoint.
        return serverUrl;
    }

    @Override
    public boolean isRemote()
    {
        return true;
    }

}
