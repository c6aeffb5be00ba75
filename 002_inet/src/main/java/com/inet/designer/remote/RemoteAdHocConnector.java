/*
 * Builds an ad-hoc endpoint URL from a repository's drive URL, then sends each AdHocRequest to it
 * by writing the request as XML to a URLConnection and reading back an XML reply into a
 * DefaultResponse. process is the central path: createEngine calls it with the CreateEngine
 * command and loads an Engine from the returned bytes. Calls share keyPassword. Each parsed reply
 * sets or clears it. A later SetPassword request stores it in the credential store. Connection and
 * parse failures become ReportException error codes wrapped in a ResponseException. A
 * "NeedsPrompts" reply can instead rethrow a ViewerException that the server sent in serialized
 * form.
 */
package com.inet.designer.remote;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.adhoc.base.xml.XMLByteArray;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultRequest;
import com.inet.adhoc.io.DefaultResponse;
import com.inet.adhoc.io.ErrorResponse;
import com.inet.adhoc.io.RequestProcessor;
import com.inet.adhoc.io.Response;
import com.inet.adhoc.io.ResponseException;
import com.inet.adhoc.server.handler.EngineProvider;
import com.inet.classloader.LoaderUtils;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import javax.annotation.SuppressFBWarnings;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Sends ad-hoc requests to a remote server.
 */
public class RemoteAdHocConnector implements RequestProcessor, EngineProvider
{

    /**
     * Endpoint derived from the repository URL in the constructor; every request in process goes
     * here, and getName formats it.
     */
    private URL adhocUrl = null;

    /**
     * A null factory or verifier leaves the HTTPS connection's own default in place.
     */
    private final SSLSocketFactory sslSocketFactory;
    private final HostnameVerifier hostnameVerifier;
    private URL originalUrl;
    /**
     * If both username and password are empty, no Authorization header is sent.
     */
    private String username;
    private String password;
    /**
     * Receives keyPassword under the key named by a SetPassword request's KEY_PASSWORD property.
     */
    private final ValueAccessor credentialStore;
    /**
     * Set from the KEY_PASSWORD_REQUIRED property of the last parsed reply, and null when that
     * reply lacks it or the request was a VLRequest.
     */
    private String keyPassword;
    /**
     * When true, getName returns only the host instead of the full URL.
     */
    private final boolean hostOnly;

    /**
     * @param repository the remote repository with url and credentials
     * @param sslSocketFactory the socket factory
     * @param trustManager the hostname verifier
     * @param credentialStore used to store encryption passwords
     * @param hostOnly true if the name should only be the host
     * @throws MalformedURLException if the url of the repository is invalid
     */
    public RemoteAdHocConnector( Repository repository, SSLSocketFactory sslSocketFactory,
                                 HostnameVerifier trustManager, ValueAccessor credentialStore, boolean hostOnly ) throws MalformedURLException
    {
        super();
        this.hostOnly = hostOnly;
        String urlText = repository.getDriveUrlText();
        // Keeps the unmodified URL for getOriginalUrl; a malformed text throws here before any
        // field but hostOnly is set.
        originalUrl = new URL( urlText );
        this.credentialStore = credentialStore;
        if( urlText.endsWith( "/repository" ) )
        {
            urlText = urlText.substring( 0, urlText.length() - "/repository".length() );
            if( !urlText.endsWith( "api/adhoc" ) )
            {
                urlText += (urlText.endsWith( "/" ) ? "api/adhoc" : "/api/adhoc");
            }
        }
        if( urlText.endsWith( "/drive" ) )
        {
            urlText = urlText.substring( 0, urlText.length() - "/drive".length() );
        }
        // Checks for the suffix without a slash, so "…api/adhoc" and "…/api/adhoc" are both left
        // as they are.
        if( !urlText.endsWith( "api/adhoc" ) )
        {
            urlText += (urlText.endsWith( "/" ) ? "api/adhoc" : "/api/adhoc");
        }
        adhocUrl = new URL( urlText );

        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = trustManager;
        this.username = repository.getUser();
        this.password = repository.getPassword();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressFBWarnings(value = { "URLCONNECTION_SSRF_FD",
            "XXE_DOCUMENT" }, justification = "fix resource file, XXE is disabled")
    public Response process( AdHocRequest request, boolean useLogging ) throws ResponseException
    {
        // Only a SocketTimeoutException with useLogging true sets retryLogin. Each retry opens a
        // new connection and resends the whole request; a timeout is retried only once.
        boolean retryLogin = false;
        // Records a first timeout so that a second one ends the call instead of looping again.
        boolean timedOut = false;
        do
        {
            try
            {
                // Cleared on every pass, so that only a timeout in this pass starts another pass.
                retryLogin = false;
                // Runs before the new request is sent, so it uses the keyPassword left by the
                // previous reply.
                applyStoredPassword( request );
                URLConnection connection = adhocUrl.openConnection();
                // For example, a default locale of de_DE is sent as "de-DE".
                connection.setRequestProperty( "Accept-Language", Locale.getDefault().toString().replace( '_', '-' ) );
                connection.setRequestProperty( "User-Agent", "i-net Designer (" + System.getProperty( "os.name" ) + ")" );
                connection.setDoOutput( true );
                connection.setDoInput( true );
                // Boolean.getBoolean reads the system property "timeoutOff". Only the connect
                // timeout of 5000 ms is set here, and no read timeout is set.
                if( !Boolean.getBoolean( "timeoutOff" ) )
                {
                    connection.setConnectTimeout( 5000 );
                }
                connection.setRequestProperty( "Content-Type", "text/xml" );
                if( connection instanceof HttpsURLConnection )
                {
                    HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;
                    if( sslSocketFactory != null )
                    {
                        httpsConnection.setSSLSocketFactory( sslSocketFactory );
                    }
                    if( hostnameVerifier != null )
                    {
                        httpsConnection.setHostnameVerifier( hostnameVerifier );
                    }
                }
                // The header value is "Basic " plus the Base64 form of "user:password", encoded
                // with the platform default charset.
                if( !StringFunctions.isEmpty( username ) || !StringFunctions.isEmpty( password ) )
                {
                    connection.setRequestProperty( "Authorization", "Basic " + Base64.encodeBytes( (username + ":" + password).getBytes() ) );
                }
                // Getting the output stream opens the connection, so connect timeouts and refusals
                // surface from this call.
                OutputStream outputStream = connection.getOutputStream();
                Document document = XmlUtil.newDocument();
                // For commands that require auth, the page data of the request object is cleared
                // in place before it is serialized.
                if( request.getCommand().getRequiresAuth() )
                {
                    if( request.getPage() != null )
                    {
                        request.getPage().setPageData( null );
                    }
                }

                request.enableDesigner();
                document.appendChild( request.toXml( document, getLocale() ) );
                StreamResult streamResult = new StreamResult( outputStream );

                // The stream is closed before reading the reply.
                XmlUtil.writeDocument( document, streamResult );

                outputStream.flush();
                outputStream.close();

                InputStream inputStream = connection.getInputStream();
                // The reply body must be XML; a parse failure is caught below as a
                // SAXParseException.
                DocumentBuilder builder = LoaderUtils.newDocumentBuilderFactory().newDocumentBuilder();
                document = builder.parse( inputStream );
                inputStream.close();
                Element documentElement = document.getDocumentElement();
                Response response = new DefaultResponse();
                response.load( documentElement );
                // Runs before the isOk check, so an error reply also updates keyPassword.
                if( response.getProperties() != null && response.getProperties().get( "KEY_PASSWORD_REQUIRED" ) instanceof XMLString
                    && request.getCommand() != ServerCommand.VLRequest )
                {
                    keyPassword = ((XMLString)response.getProperties().get( "KEY_PASSWORD_REQUIRED" )).getValue();
                }
                else
                {
                    keyPassword = null;
                }
                // The ResponseException thrown here is caught by the first catch clause below, so
                // server-reported errors also go through the NeedsPrompts check.
                if( !response.isOk() )
                {
                    throw ResponseException.wrap( response );
                }
                return response;
            }
            catch( ResponseException re )
            {
                // Only an error message equal to "NeedsPrompts" that comes with
                // KEY_VIEWER_EXCEPTION is unpacked. The value is hex text, decoded to bytes and
                // deserialized. If it is a ViewerException, that is thrown instead of re. Read
                // failures are logged, and re is thrown.
                HashMap properties = re.getResponse().getProperties();
                XMLValue errorMessage = (XMLValue)properties.get( "KEY_ERROR_MESSAGE" );
                if( errorMessage != null && "NeedsPrompts".equals( ((XMLString)errorMessage).getValue() ) )
                {
                    XMLValue value = (XMLValue)properties.get( "KEY_VIEWER_EXCEPTION" );
                    if( value != null )
                    {
                        String string = ((XMLString)value).getValue();
                        byte[] bytes = XmlUtil.fromHex( string );
                        try
                        {
                            Object object = readServerException( bytes );
                            if( object instanceof ViewerException )
                            {
                                throw (ViewerException)object;
                            }
                        }
                        catch( IOException ex )
                        {
                            DesignerLog.logError( ex );
                        }
                        catch( ClassNotFoundException ex )
                        {
                            DesignerLog.logError( ex );
                        }
                    }
                }
                throw re;
            }
            catch( SocketTimeoutException ex )
            {
                // Without useLogging, or after a second timeout, the call ends with an error
                // response. Otherwise the loop repeats once.
                if( !useLogging || timedOut )
                {
                    // Without useLogging, or on the second timeout, the timeout is returned as an
                    // error response.
                    throw ResponseException.wrap( new ErrorResponse( request, ex ) );
                }
                timedOut = true;
                retryLogin = true;
            }
            catch( FileNotFoundException ex )
            {
                // This clause comes before the IOException clause because FileNotFoundException is
                // a subclass of it; HttpURLConnection reports a 404 this way when reading the
                // reply.
                ReportException rptException = ReportExceptionFactory.createReportException( ReportErrorCode.errorConnectingAdHoc );
                rptException.initCause( ex );
                ErrorResponse er = new ErrorResponse( request, rptException );
                er.setErrorCode( rptException.getErrorCode() );
                throw ResponseException.wrap( er );
            }
            catch( IOException ex )
            {
                // Maps the exception message text to an error code. Later matches override earlier
                // ones: a message containing both "403" and "503" ends as
                // errorAdHocDisabledRemoteWizard. A message that matches none of them is logged
                // and wrapped unchanged.
                ReportException rptException = null;
                String msg = ex.getMessage();
                if( msg != null && msg.contains( "403" ) )
                {
                    // A 403 on a VLRequest gets a different code from a 403 on any other command.
                    if( request.getCommand() == ServerCommand.VLRequest )
                    {
                        rptException = ReportExceptionFactory.createReportException( ReportErrorCode.errorRemoteVLForbidden );
                    }
                    else
                    {
                        rptException = ReportExceptionFactory.createReportException( ReportErrorCode.errorRemoteWizardForbidden );
                    }
                }
                if( msg != null && (msg.contains( "Connection refused" ) || msg.contains( "404" )) )
                {
                    rptException = ReportExceptionFactory.createReportException( ReportErrorCode.errorConnectingAdHoc );
                }
                if( msg != null && msg.contains( "503" ) )
                {// service unavailable
                    rptException = ReportExceptionFactory.createReportException( ReportErrorCode.errorAdHocDisabledRemoteWizard );
                }
                if( rptException != null )
                {
                    ErrorResponse er = new ErrorResponse( request, rptException );
                    er.setErrorCode( rptException.getErrorCode() );
                    throw ResponseException.wrap( er );
                }
                DesignerLog.logError( ex );
                throw ResponseException.wrap( new ErrorResponse( request, ex ) );
            }
            catch( SAXParseException ex )
            {
                // Reached when the reply is not well-formed XML, and reported as a connection
                // error.
                DesignerLog.logError( ex );
                ReportException rptException = ReportExceptionFactory.createReportException( ReportErrorCode.errorConnectingAdHoc );
                rptException.initCause( ex );
                ErrorResponse er = new ErrorResponse( request, rptException );
                er.setErrorCode( rptException.getErrorCode() );
                throw ResponseException.wrap( er );
            }
            catch( Exception ex )
            {
                DesignerLog.logError( ex );
                throw ResponseException.wrap( new ErrorResponse( request, ex ) );
            }
        }
        while( retryLogin );
        return null;
    }

    /**
     * Deserializes the bytes with a filter. Null classes stay undecided. Arrays are judged by
     * their component type. Primitives, enums and Throwable subclasses are allowed, as are classes
     * directly in java.lang or java.util but not in their subpackages (java.util.concurrent is
     * rejected). Every other class is rejected, which makes readObject throw an
     * InvalidClassException.
     */
    private static Object readServerException( byte[] bytes ) throws IOException, ClassNotFoundException
    {
        ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( bytes ) );
        in.setObjectInputFilter( info -> {
            Class<?> clazz = info.serialClass();
            if( clazz == null )
            {
                return ObjectInputFilter.Status.UNDECIDED;
            }
            while( clazz.isArray() )
            {
                clazz = clazz.getComponentType();
            }
            if( clazz.isPrimitive() || clazz.isEnum() || Throwable.class.isAssignableFrom( clazz ) )
            {
                return ObjectInputFilter.Status.ALLOWED;
            }
            String name = clazz.getName();
            // A class name with no dot gives an empty package name, because Math.max turns -1 into
            // 0.
            String pkg = name.substring( 0, Math.max( 0, name.lastIndexOf( '.' ) ) );
            if( "java.lang".equals( pkg ) || "java.util".equals( pkg ) )
            {
                return ObjectInputFilter.Status.ALLOWED;
            }
            return ObjectInputFilter.Status.REJECTED;
        } );
        return in.readObject();
    }

    /**
     * Stores keyPassword only for a SetPassword request that carries KEY_PASSWORD. The toString of
     * that property value is the store key. keyPassword is not cleared here; the next parsed reply
     * resets it.
     */
    private void applyStoredPassword( AdHocRequest request )
    {
        if( request.getCommand() == ServerCommand.SetPassword && keyPassword != null && request.getProperties() != null
            && request.getProperties().containsKey( "KEY_PASSWORD" ) )
        {
            String key = request.getProperties().get( "KEY_PASSWORD" ).toString();
            credentialStore.store( key, keyPassword );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Locale getLocale()
    {
        return Locale.getDefault();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine createEngine( Properties properties ) throws ReportException
    {
        // Sends an empty property map. Passing false to process means a timeout is not retried and
        // fails at once.
        DefaultRequest request = new DefaultRequest( ServerCommand.CreateEngine, null, new HashMap<String, XMLValue>() );
        try
        {
            Response response = process( request, false );
            // A reply without KEY_ENGINE_DATA yields null instead of an engine.
            XMLByteArray engine = (XMLByteArray)response.getProperties().get( "KEY_ENGINE_DATA" );
            if( engine == null )
            {
                return null;
            }
            return RDC.loadEngine( new URL( "file:" ), new ByteArrayInputStream( engine.getBytes() ), "java", null ); //$NON-NLS-1$
        }
        catch( ResponseException e )
        {
            // Wraps both protocol errors and engine-loading I/O errors as ReportException.
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
        catch( IOException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReportCacheKey getKey( Properties properties ) throws ReportException
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        String name = hostOnly ? adhocUrl.getHost() : adhocUrl.toString();
        if( name.endsWith( "/api/adhoc" ) )
        {
            name = name.substring( 0, name.length() - "/api/adhoc".length() );
        }
        return name;
    }

    /**
     * @return the original url
     */
    public URL getOriginalUrl()
    {
        return originalUrl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable()
    {
        return true;
    }

}
