package com.inet.shared.servlet;

import com.inet.classloader.BaseLocator;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.http.error.HttpFailedException;
import com.inet.http.error.ServletErrorHandler;
import com.inet.http.utils.MimeTypes;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.persistence.PersistenceEntry;
import com.inet.plugin.fs.ResourceFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Static helper methods for the servlet API.
 */
public class ServletUtils {

    /**
     * The name of the http response that tells the client when the resource is last modified.
     */
    private static final String LAST_MODIFIED = "last-modified";

    /**
     * The name of the http request that contains the last modified information of the resource.
     */
    private static final String IF_MODIFIED_SINCE = "If-Modified-Since";

    /**
     * The name of the http response that tells the client until when the resource is valid.
     */
    private static final String EXPIRES = "Expires";

    /**
     * A reference to the servletContext.
     */
    private static ServletContext servletContext;

    private static final ThreadLocal<SimpleDateFormat> formatterCache = new ThreadLocal<>();

    private static final String[] reservedParameterNames =
        new String[]{"RequestPage", "context", "application_context", "http_server_port", "http_server"};

    /**
     * Check if the requested resource is modified based on the headers {@link #IF_MODIFIED_SINCE},
     * {@link #LAST_MODIFIED}. This method set the header {@link #LAST_MODIFIED}. If this method returns true the
     * resource is not modified and the status 304 was set.
     *
     * @param req the request
     * @param res the response
     * @param lastModified the timestamp when the resource was changed last
     * @return true if the resource is not modified
     */
    public static boolean checkLastModified( HttpServletRequest req, HttpServletResponse res, long lastModified )
    {
        // The default cache time is 600000 ms, which is ten minutes added to the current time for
        // the Expires header.
        return checkLastModified( req, res, lastModified, 600000 );
    }

    /**
     * Check if the requested resource is modified based on the headers {@link #IF_MODIFIED_SINCE},
     * {@link #LAST_MODIFIED}. This method set the header {@link #LAST_MODIFIED} and {@link #EXPIRES}. If this method
     * returns true the resource is not modified and the status 304 was set.
     *
     * @param req the request
     * @param res the response
     * @param lastModified the timestamp when the resource was changed last
     * @param cacheTime the time between the requests of a resource in ms
     * @return true if the resource is not modified
     */
    public static boolean checkLastModified( HttpServletRequest req, HttpServletResponse res, long lastModified,
                                             int cacheTime )
    {
        // The formatter is per thread, because SimpleDateFormat keeps state while formatting and
        // parsing. It is shared for both format and parse in this method.
        SimpleDateFormat dateString = getFormatter();
        Date date = new Date( lastModified );
        res.setHeader( LAST_MODIFIED, dateString.format( date ) );
        // A cacheTime of zero or less leaves Expires unset. Last-Modified is still written.
        if( cacheTime > 0 )
        {
            res.setHeader( EXPIRES, dateString.format( new Date( System.currentTimeMillis() + cacheTime ) ) );
        }
        String modifiedSince = req.getHeader( IF_MODIFIED_SINCE );
        if( modifiedSince != null )
        {
            try
            {
                // Compares at whole-second precision, because the HTTP date format carries no
                // milliseconds. For example, lastModified 1700000000789 and a header parsed back
                // as 1700000000000 both reduce to 1700000000, so the resource counts as unchanged.
                if( dateString.parse( modifiedSince ).getTime() / 1000 != date.getTime() / 1000 )
                {
                    return false;
                }
                try
                {
                    // The 304 status is set after Last-Modified and Expires, so those headers
                    // still go out with the not-modified reply.
                    res.setStatus( HttpServletResponse.SC_NOT_MODIFIED );
                }
                catch( IllegalStateException e )
                {
                    // Servlet already got dispatched
                    LogManager.getConfigLogger().debug( e );
                }
                // Returns true even when setStatus failed, so the caller stops writing a body in
                // both cases.
                return true;
            }
            catch( ParseException pe )
            {
                // An If-Modified-Since value that cannot be parsed is treated as a change, and the
                // full content is sent.
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Send the binary content from the given connection to the output stream.
     *
     * @param conn the connection to get the input stream from
     * @param out the output stream
     * @throws IOException if reading or writing was not possible
     */
    public static void sendBinaryData( URLConnection conn, OutputStream out ) throws IOException
    {
        sendBinaryData( conn.getInputStream(), out );
    }

    /**
     * Send the binary content from the given input stream to the output stream.
     *
     * @param input the input stream
     * @param out the output stream
     * @throws IOException if reading or writing was not possible
     */
    public static void sendBinaryData( InputStream input, OutputStream out ) throws IOException
    {
        // try-with-resources closes the input in every case, including a swallowed client abort.
        // The caller hands ownership of the stream to this method.
        try (InputStream in = input)
        {
            IOFunctions.copyData( in, out );
        }
        catch( IOException e )
        {
            // Client has aborted the connection;
            // Thus do not re-throw
            if( !ServletErrorHandler.isClientAbort( e ) )
            {
                // Only real I/O failures reach the caller. When the client disconnects, the copy
                // simply stops without an error.
                throw e;
            }
        }
    }

    /**
     * Send the content from the url to the output stream. The MimeType is calculated based on the file name. If the url
     * is null then a 404 is send.
     *
     * @param url the url to read from
     * @param req to check if it is a HEAD request
     * @param res the response to write to
     * @throws IOException if reading or writing was not possible
     */
    @SuppressFBWarnings( value = "URLCONNECTION_SSRF_FD", justification = "The caller must validate the passed URL." )
    public static void sendStaticContent( URL url, HttpServletRequest req, HttpServletResponse res )
        throws IOException
    {
        if( url == null )
        {
            sendFileNotExist( req, res );
        }
        else
        {
            // The connection is opened only for a non-null URL. Its stream is then consumed and
            // closed by sendBinaryData.
            sendStaticContent( url.openConnection(), req, res );
        }
    }

    /**
     * Send a {@link ResourceFile} to the client. If the file is null then a 404 is send.
     *
     * @param file send this file
     * @param req to check if it is a HEAD request or caching is possible
     * @param res send the data to this output stream
     * @throws IOException if reading or writing was not possible
     */
    public static void sendStaticContent( ResourceFile file, HttpServletRequest req, HttpServletResponse res )
        throws IOException
    {
        if( file == null )
        {
            sendFileNotExist( req, res );
        }
        else
        {
            String mimeType = getMimeType( file.getName() );
            try
            {
                // The input stream from the ResourceFile is closed here, also on the 304 or HEAD
                // paths where it is never read.
                try (InputStream in = file.getInputStream())
                {
                    sendStaticContent( mimeType, file.lastModified(), file.length(), in, req, res );
                }
            }
            catch( FileNotFoundException e )
            {
                // A file that disappears between the null check and opening its stream is also
                // reported as a 404.
                sendFileNotExist( req, res );
            }
            file.getName();
        }
    }

    /**
     * Send a file to the client. If the file is null then a 404 is send.
     *
     * @param file send this file
     * @param req to check if it is a HEAD request
     * @param res send the data to this output stream
     * @throws IOException if reading or writing was not possible
     */
    public static void sendStaticContent( File file, HttpServletRequest req, HttpServletResponse res )
        throws IOException
    {
        if( file == null )
        {
            sendFileNotExist( req, res );
        }
        else
        {
            String mimeType = getMimeType( file.getName() );
            // HEAD requests never open the file. The exists() check stands in for the
            // FileNotFoundException that would otherwise show a missing file.
            if( "HEAD".equals( req.getMethod() ) )
            {
                if( file.exists() )
                {
                    // A null stream is passed only because the HEAD path returns before any data
                    // is read.
                    sendStaticContent( mimeType, file.lastModified(), file.length(), null, req, res );
                }
                else
                {
                    sendFileNotExist( req, res );
                    return;
                }
            }
            else
            {
                // This method owns and closes the stream itself. sendBinaryData closes it again,
                // which a FileInputStream allows.
                try (FileInputStream in = new FileInputStream( file ))
                {
                    sendStaticContent( mimeType, file.lastModified(), file.length(), in, req, res );
                }
                catch( FileNotFoundException e )
                {
                    sendFileNotExist( req, res );
                }
            }
        }
    }

    /**
     * Send a {@link PersistenceEntry} to the client. If the entry is null then a 404 is send.
     *
     * @param entry send this file
     * @param req to check if it is a HEAD request or caching is possible
     * @param res send the data to this output stream
     * @throws IOException if reading or writing was not possible
     */
    public static void sendStaticContent( PersistenceEntry entry, HttpServletRequest req, HttpServletResponse res )
        throws IOException
    {
        if( entry == null )
        {
            sendFileNotExist( req, res );
        }
        else
        {
            String mimeType = getMimeType( entry.getName() );
            // Opening the entry stream may throw FileNotFoundException. That case and a failure
            // inside the send both map to a 404.
            try (InputStream in = entry.getInputStream())
            {
                sendStaticContent( mimeType, entry.lastModified(), entry.size(), in, req, res );
            }
            catch( FileNotFoundException e )
            {
                sendFileNotExist( req, res );
            }
        }
    }

    /**
     * Get the mime type based on the file extension.
     *
     * @param name the file name
     * @return the mime type
     */
    public static String getMimeType( String name )
    {
        return MimeTypes.getMimeType( name );
    }

    /**
     * Send the content from the url to the output stream. The MimeType is calculated based on the file name. This
     * method may handle HEAD requests.
     *
     * @param conn the connection to the file that should be send
     * @param req to check if it is a HEAD request
     * @param res the response to send the data
     * @throws IOException if reading or writing was not possible
     */
    public static void sendStaticContent( URLConnection conn, HttpServletRequest req, HttpServletResponse res )
        throws IOException
    {
        // getContentLength returns -1 when the length is unknown. The sender skips the header for
        // values that are not positive.
        try (InputStream in = conn.getInputStream())
        {
            sendStaticContent( getMimeType( conn.getURL().getFile() ), conn.getLastModified(), conn.getContentLength(),
                               in, req, res );
        }
    }

    /**
     * Send static content to the client.
     *
     * @param mimeType the mimeType to set
     * @param lastModified the last modified timestamp
     * @param contentLength the content length.
     * @param input the input to send
     * @param req to check if it is a HEAD request
     * @param res the response to send the data
     * @throws IOException if writing was not possible
     */
    public static void sendStaticContent( String mimeType, long lastModified, long contentLength, InputStream input,
                                          HttpServletRequest req, HttpServletResponse res )
        throws IOException
    {

        // The output stream is fetched before the HEAD and 304 checks. This commits the response
        // to the byte stream, so getWriter can no longer be used.
        sendStaticContent( mimeType, lastModified, contentLength, input, req, res, res.getOutputStream() );
    }

    /**
     * Send static content to the client.
     *
     * @param mimeType the mimeType to set
     * @param lastModified the last modified timestamp
     * @param contentLength the content length.
     * @param input the input to send
     * @param req to check if it is a HEAD request
     * @param res to set headers and status codes
     * @param outputStream the response to send the data
     * @throws IOException if writing was not possible
     */
    public static void sendStaticContent( String mimeType, long lastModified, long contentLength, InputStream input,
                                          HttpServletRequest req, HttpServletResponse res, OutputStream outputStream )
        throws IOException
    {
        // The content type is set before the 304 check, so a not-modified reply still carries it.
        if( mimeType != null )
        {
            res.setContentType( mimeType );
        }
        // The 304 path returns without reading or closing the input. The caller is responsible for
        // that stream.
        if( checkLastModified( req, res, lastModified ) )
        {
            return;
        }
        // A length of 0 or less leaves Content-Length unset, so the container decides the framing,
        // for example chunked. An empty file therefore sends no explicit length.
        if( contentLength > 0 )
        {
            res.setContentLengthLong( contentLength );
        }

        boolean isHEAD = "HEAD".equals( req.getMethod() );
        if( isHEAD )
        {
            // A HEAD request gets the same headers as a GET but no body.
            return;
        }
        sendBinaryData( input, outputStream );
        // Flushing commits the headers and data now, rather than when the container closes the
        // response.
        outputStream.flush();
    }

    /**
     * Send dynamic content to the client.
     *
     * @param mimeType the mimeType to set
     * @param contentLength the content length.
     * @param input the input to send
     * @param req to check if it is a HEAD request
     * @param res the response to send the data
     * @throws IOException if writing was not possible
     */
    public static void sendDynamicContent( String mimeType, long contentLength, InputStream input,
                                           HttpServletRequest req, HttpServletResponse res )
        throws IOException
    {
        if( mimeType != null )
        {
            res.setContentType( mimeType );
        }

        // Do not cache this location
        res.setHeader( "Cache-Control", "no-cache, no-store, must-revalidate" );
        res.setHeader( "Pragma", "no-cache" );
        res.setHeader( "Expires", "0" );

        boolean isHEAD = "HEAD".equals( req.getMethod() );
        // Unlike the static path, HEAD returns before Content-Length is set, so a HEAD reply
        // carries no length.
        if( isHEAD )
        {
            return;
        }
        if( contentLength > 0 )
        {
            res.setContentLengthLong( contentLength );
        }
        // Get the output stream only after the HEAD check
        OutputStream outputStream = res.getOutputStream();
        sendBinaryData( input, outputStream );
        outputStream.flush();
    }

    /**
     * Set a 404 and a response about the file not exist.
     *
     * @param req the request object
     * @param res the response object
     * @throws IOException if we can not write to the response
     */
    public static void sendFileNotExist( HttpServletRequest req, HttpServletResponse res ) throws IOException
    {
        String pathInfo = req.getPathInfo();
        String servletPath = req.getServletPath();
        // The path is HTML-encoded before it is placed into the page, because it comes from the
        // request URL.
        String file = StringFunctions.encodeHTML( pathInfo == null ? servletPath : servletPath + pathInfo );
        String htmlStart = "<html><head><title>File not found: ";
        StringBuilder msg = new StringBuilder( htmlStart );
        msg.append( file ).append( "</title></head>\n<body><h1>404 File not found: " ).append( file )
            .append( "</h1></body></html>" );
        try
        {
            res.setContentType( "text/html; charset=utf-8" );
            // If the response is already committed, setting the type or status throws
            // IllegalStateException. The body is still written, but the client keeps the earlier
            // status.
            res.setStatus( HttpServletResponse.SC_NOT_FOUND );
        }
        catch( IllegalStateException e )
        {
            // nothing
        }
        // UTF-8 matches the charset declared in the content type above.
        byte[] bytes = msg.toString().getBytes( StandardCharsets.UTF_8 );
        res.getOutputStream().write( bytes );
    }

    /**
     * Return a reference to the servletContext
     *
     * @return a reference to the servletContext
     */
    public static ServletContext getServletContext()
    {
        return servletContext;
    }

    /**
     * The java servlet container should call this method when starting a web application.
     *
     * @param servletContext a reference to the servletContext
     */
    public static void setServletContext( ServletContext servletContext )
    {
        // A single static holder is used for the whole class loader, and the last call wins.
        ServletUtils.servletContext = servletContext;
    }

    /**
     * Return a formatter for GMT dates.
     *
     * @return the formatter
     */
    public static SimpleDateFormat getFormatter()
    {
        SimpleDateFormat pattern = formatterCache.get();
        if( pattern == null )
        {
            // The fixed English locale and GMT zone produce the HTTP date form, for example "Tue,
            // 14 Nov 2023 22:13:20 GMT", whatever the server locale is.
            pattern = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US );
            pattern.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
            formatterCache.set( pattern );
        }
        return pattern;
    }

    /**
     * Returns the parameter RequestPage if any defined. For security it checks if the RequestPage is based on the
     * context path. If not, the first call fails with the status code 500 and later calls return the context path URL.
     *
     * @param req the request
     * @return the RequestPage, if any
     */
    @Nullable
    public static String getRequestPage( HttpServletRequest req )
    {
        String requestPage = req.getParameter( "RequestPage" );
        if( !StringFunctions.isEmpty( requestPage ) )
        {
            // The RequestPage is resolved against the server and context path, so relative values
            // become absolute before the prefix check.
            String path = ProxyHttpServletRequest.getHttpServerPort( req ) + req.getContextPath();
            String absURL;
            try
            {
                absURL = new URL( new URL( path ), requestPage ).toString();
            }
            catch( MalformedURLException e )
            {
                // A value that cannot be resolved is compared as given, so it passes only if it
                // already starts with the path.
                absURL = requestPage;
            }
            // only URLs below the context path are allowed as RequestPage
            if( !absURL.startsWith( path ) || ( !path.endsWith( "/" ) && absURL.length() > path.length()
                && "/?#".indexOf( absURL.charAt( path.length() ) ) < 0 ) )
            {
                // The request attribute marks that the error has been thrown once for this
                // request. A repeated call, for example from the error page, falls back to the
                // context path instead of failing again.
                if( req.getAttribute( "RequestPage" ) == null )
                {
                    req.setAttribute( "RequestPage", Boolean.TRUE );
                    throw new HttpFailedException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                                   "Invalid RequestPage parameter: " + requestPage );
                }
                return path;
            }
        }
        // An empty or missing parameter is returned unchanged, which may be null or "".
        return requestPage;
    }

    /**
     * Create a redirect URL based on the given redirect. In contrast to {@link HttpServletResponse#encodeRedirectURL}
     * this method will support relative and absolute path and append the parameters of the query string without the
     * reserved request parameters.
     *
     * @param req the request, used as base and for the query string
     * @param redirect the redirect URL
     * @return the redirect URL
     */
    public static String createRedirectURL( @Nonnull HttpServletRequest req, String redirect )
    {
        String qs = req.getQueryString();
        return createRedirectURL( req, redirect, qs );
    }

    /**
     * Create a redirect URL based on the given redirect. In contrast to {@link HttpServletResponse#encodeRedirectURL}
     * this method will support relative and absolute path and append the parameters of the query string without the
     * reserved request parameters.
     *
     * @param req for base and hostname
     * @param redirect the redirect URL
     * @param qs the query string to use, maybe be null
     * @return the redirect URL
     */
    public static String createRedirectURL( @Nonnull HttpServletRequest req, String redirect, @Nullable String qs )
    {
        try
        {
            // An absolute URL is only normalised here. Anything that fails to parse as an absolute
            // URL is treated as relative below.
            redirect = new URL( redirect ).toString();
        }
        catch( MalformedURLException e )
        {
            try
            {
                // The URL to redirect is relative so first get the current URL and remove everything after the
                // last '/'.
                String resource = req.getRequestURI();
                if( resource != null )
                {
                    int i = resource.lastIndexOf( '/' );
                    if( i >= 0 )
                    {
                        // Keeps the trailing slash, so a relative redirect resolves in the same
                        // directory. For example, "/app/a/page" becomes "/app/a/", and "x" then
                        // resolves to "/app/a/x".
                        resource = resource.substring( 0, i + 1 );
                    }
                    // If resolution fails or there is no request URI, the redirect stays as passed
                    // in.
                    URL currentPath = new URL( ProxyHttpServletRequest.getHttpServerPort( req ) + resource );
                    redirect = new URL( currentPath, redirect ).toString();
                }
            }
            catch( MalformedURLException ee )
            {
                // nothing
            }
        }
        if( qs != null )
        {
            // Reserved names are dropped from the current query string, so they are not forwarded
            // to the redirect target.
            LinkedHashMap<String, String> params = parseQueryString( qs );
            // If everything is filtered out, the redirect keeps any query it already had,
            // untouched.
            if( params.size() > 0 )
            {
                int paramsIndex = redirect.indexOf( '?' );
                final String base;
                if( paramsIndex < 0 )
                {
                    base = redirect;
                }
                else
                {
                    base = redirect.substring( 0, paramsIndex );
                    // Parameters already on the redirect override same-named ones from the
                    // request, because they are put last. Their position follows the first
                    // occurrence in the map.
                    params.putAll( parseQueryString( redirect.substring( paramsIndex + 1 ) ) );
                }
                StringBuilder buffer = new StringBuilder( base );
                buffer.append( '?' );
                for( Map.Entry<String, String> e : params.entrySet() )
                {
                    // Names and values are appended exactly as they were split, with no decoding
                    // or re-encoding.
                    buffer.append( e.getKey() ).append( '=' ).append( e.getValue() ).append( '&' );
                }
                // Removes the trailing '&' left by the loop. The map is non-empty here, so at
                // least one '&' exists.
                buffer.deleteCharAt( buffer.length() - 1 );
                redirect = buffer.toString();
            }
        }
        return redirect;
    }

    /**
     * Get the Cookie header for this session. This method will return the name of the session cookie and the id of the
     * session. If no session exists or the request or servlet context is missing then this method will return
     * null. This method will not create a session if its not exists.
     *
     * @param req the request
     * @return value of the header "Cookie" to identify to session
     */
    @Nullable
    public static String getSessionClientCookie( HttpServletRequest req )
    {
        if( req == null )
        {
            return null;
        }
        // getSession(false) never creates a session, as the contract above requires.
        HttpSession session = req.getSession( false );
        if( session == null )
        {
            return null;
        }
        ServletContext ctx = req.getServletContext();
        if( ctx == null )
        {
            return null;
        }
        String name = ctx.getSessionCookieConfig().getName();
        if( name == null )
        {
            // "JSESSIONID" is the servlet default when no session cookie name is configured.
            name = "JSESSIONID";
        }
        return name + "=" + session.getId();
    }

    /**
     * Split a query string into its parameters, skipping empty parts and the reserved parameter names.
     *
     * @param queryString the query string without the leading '?'
     * @return the parameters in their original order
     */
    private static LinkedHashMap<String, String> parseQueryString( String queryString )
    {
        // split drops trailing empty strings, and the empty-part check below skips the inner ones
        // such as "a=1&&b=2".
        String[] params = queryString.split( "&" );
        LinkedHashMap<String, String> paramsRenamed = new LinkedHashMap<String, String>();
        label: for( int i = 0; i < params.length; i++ )
        {
            String param = params[i];
            if( param.length() != 0 )
            {
                String name;
                String value;
                // Only the first '=' splits the pair, so "a=b=c" yields name "a" and value "b=c".
                // A part without '=' gets an empty value.
                int index = param.indexOf( '=' );
                if( index >= 0 )
                {
                    name = param.substring( 0, index );
                    value = param.substring( index + 1 );
                }
                else
                {
                    name = param;
                    value = "";
                }
                for( String r : reservedParameterNames )
                {
                    if( name.equals( r ) )
                    {
                        // Reserved names are matched case-sensitively and skipped.
                        continue label;
                    }
                }
                // For a duplicated name, the later value wins but the name keeps the position of
                // its first occurrence.
                paramsRenamed.put( name, value );
            }
        }
        return paramsRenamed;
    }

    /**
     * Write all parameters from the request to an properties instance.
     *
     * @param req with the parameters
     * @return the properties
     */
    public static Properties getAllParameters( HttpServletRequest req )
    {
        Logger appLog = LogManager.getApplicationLogger();

        Properties prop = new Properties();
        Enumeration<String> names = req.getParameterNames();
        while( names.hasMoreElements() )
        {
            String name = names.nextElement();
            // getParameter returns only the first value of a multi-valued parameter.
            String value = req.getParameter( name );
            if( appLog.isDebug() )
            {
                appLog.debug( "Property:" + name + '=' + value );
            }
            // Properties rejects null values, so they are skipped.
            if( value != null )
            {
                prop.put( name, value );
            }
        }
        return prop;
    }

    /**
     * This flag is not synchronized. Concurrent first calls could both load the configuration.
     */
    private static boolean configLoaded = false;

    /**
     * Load the configuration from the init parameters of the servlet context. This is done only once.
     * Support the following init parameter:
     * <ul>
     * <li>"clearreports.configfile": a url to a configuration file. Example:
     * clearreports.configfile=file:properties/config.xml</li>
     * <li>"clearreports.config": a url to a configuration in the configuration manager. Example:
     * clearreports.config=SYSTEM/Reporting</li>
     * </ul>
     *
     * @param config the servlet config
     */
    @SuppressFBWarnings( value = "URLCONNECTION_SSRF_FD", justification = "The loaded config file will not send to any client." )
    public static void loadConfigurationFromWebXml( ServletConfig config )
    {
        if( configLoaded )
        {
            return;
        }

        // The flag is set before loading, so a failed attempt is never retried.
        configLoaded = true;

        ServletContext context = config.getServletContext();
        String key = "clearreports.config";
        String configName = context.getInitParameter( key );

        if( configName != null )
        {
            try
            {
                ConfigurationManager configManager = ConfigurationManager.getInstance();
                int idx1 = configName.indexOf( '/' );
                // A value without '/' is ignored here and falls through to the config-file
                // parameter.
                if( idx1 != -1 )
                {
                    String scopeName = configName.substring( 0, idx1 );
                    int scope;
                    if( scopeName.equalsIgnoreCase( "USER" ) )
                    {
                        scope = 2;
                    }
                    else if( scopeName.equalsIgnoreCase( "SYSTEM" ) )
                    {
                        scope = 1;
                    }
                    else if( ConfigurationManager.isReadable( 1 ) && ConfigurationManager.isWriteable( 1 ) )
                    {
                        scope = 1;
                    }
                    else
                    {
                        scope = 2;
                    }
                    // Falls back to scope 4 when the chosen scope is neither readable nor
                    // writable.
                    if( !ConfigurationManager.isReadable( scope ) && !ConfigurationManager.isWriteable( scope ) )
                    {
                        scope = 4;
                    }
                    configName = configName.substring( idx1 + 1 );
                    Configuration config1 = configManager.get( scope, configName );
                    if( config1 == null )
                    {
                        // try to load init file (initial_configuration.properties) if it exists
                        ResourceFile dir = BaseLocator.getBaseDirectory();
                        ResourceFile initFile = dir.createChild( "initial_configuration.properties" );
                        InputStream configStream = null;
                        // The initial_configuration.properties file in the base directory takes
                        // precedence over a bundled configuration_<name>.xml resource.
                        if( initFile.exists() )
                        {
                            configStream = initFile.getInputStream();
                        }
                        else
                        {
                            // try if default configuration exist
                            configStream = ServletUtils.class.getClassLoader()
                                .getResourceAsStream( "configuration_" + configName + ".xml" );
                        }
                        if( configStream != null )
                        {
                            Logger logger = LogManager.getConfigLogger();
                            try
                            {
                                logger.info( "Import Servlet Configuration: " + configName );
                                if( ConfigurationManager.isWriteable( scope ) )
                                {
                                    configManager.importFromStream( scope, configName, configStream );
                                }
                                else
                                {
                                    logger.error( "Could not create specified configuration in non writable scope '"
                                        + ConfigurationManager.getScopeName( scope ) + "': " + configName );
                                }
                            }
                            catch( Throwable e )
                            {
                                logger.error( "Could not create specified configuration: " + configName );
                            }
                            finally
                            {
                                configStream.close();
                            }
                            config1 = configManager.get( scope, configName );
                        }
                        if( config1 == null )
                        {
                            config1 = configManager.create( scope, configName );
                        }
                    }
                    // setCurrent is called even with a null value. The error log that follows
                    // relies on that producing a temporary default.
                    configManager.setCurrent( config1 );
                    if( config1 == null )
                    {
                        LogManager.getConfigLogger()
                            .error(
                                           "Configuration " + ConfigurationManager.getScopeName( scope ) + '/'
                                               + configName
                                               + " could not be found! Creating a default, temporary(!) Sample Suite configuration called <temporary default>." );
                    }
                    else
                    {
                        LogManager.getConfigLogger()
                            .info( "Using the configuration :"
                                       + ConfigurationManager.getScopeName( config1.getScope() ) + '/'
                                       + config1.getName() );
                        // A configuration that was found or created returns here, so
                        // clearreports.configfile is used only when this path gives null or fails.
                        return;
                    }
                }
            }
            catch( Exception e )
            {
                LogManager.getConfigLogger().error( "Problem in setting the configuration." );
                LogManager.getConfigLogger().error( e );
            }
        }

        String configFileString = context.getInitParameter( "clearreports.configfile" );
        if( configFileString == null || configFileString.length() <= 0 )
        {
            return;
        }

        // import the given file as manual configuration and use it
        LogManager.getConfigLogger().info( "Using properties file for the configuration :" + configFileString );
        ConfigurationManager configMan = ConfigurationManager.getInstance();
        URL url = IOFunctions.getURLFromString( configFileString );
        if( url != null )
        {
            try
            {
                LogManager.getConfigLogger().info( "manually importing " + configFileString + " and using as configuration..." );
                InputStream inStream = url.openStream();
                String configName1 = "<imported config>";
                // The file is imported into the temporary scope under a fixed name. The stream is
                // not closed here.
                configMan.importFromStream( ConfigurationManager.SCOPE_TEMPORARY, configName1, inStream );
                Configuration retrievedConfig = configMan.get( ConfigurationManager.SCOPE_TEMPORARY, configName1 );
                configMan.setCurrent( retrievedConfig );
            }
            catch( IOException | SecurityException ex )
            {
                LogManager.getConfigLogger().error( ex );
            }
        }
        else
        {
            LogManager.getConfigLogger()
                .warn( "could not find properties file at location given: " + configFileString );
        }
    }

    /**
     * Set the HTTP response header for the given file name.
     *
     * @param response to set the header
     * @param fileName for that we set the header
     * @param inline true to set as inline file
     */
    public static void setContentDisposition( @Nonnull HttpServletResponse response, @Nonnull String fileName,
                                              boolean inline )
    {
        String value = ( inline ? "inline" : "attachment" ) + ";filename=\""
            + EncodingFunctions.encodeHttpHeader( fileName, false ) + '"';
        String fileNameUTF8 = EncodingFunctions.encodeHttpHeader( fileName, true );
        // A reference comparison, so it only works if encodeHttpHeader returns the same instance
        // when nothing needed encoding. In that case only the plain filename is sent.
        if( fileName != fileNameUTF8 )
        {
            // The RFC 5987 form filename*=UTF-8'' lets clients that support it use the encoded
            // name, while the plain filename remains for the others.
            value += ";filename*=UTF-8''" + fileNameUTF8;
        }
        response.setHeader( "Content-Disposition", value );
    }

    /**
     * Asynchronous variant of {@link #sendStaticContent(File, HttpServletRequest, HttpServletResponse)}.
     *
     * @param file the file to send to the client (see also
     *            {@link #sendStaticContent(File, HttpServletRequest, HttpServletResponse)})
     * @param request the http request. Ensure to start the asynchronous
     *            mode before using the request: {@link javax.servlet.ServletRequest#startAsync()}
     * @param response the http response
     * @param onSuccess executed after an successful deployment
     * @param onError executed in the case of an error
     * @throws IOException if the output stream can not be retrieved from the given response
     */
    public static void asyncSendStaticContent( File file, HttpServletRequest request, HttpServletResponse response,
                                               @Nullable Runnable onSuccess, @Nullable Consumer<Throwable> onError )
        throws IOException
    {
        if( file == null )
        {
            sendFileNotExist( request, response );
            // A missing file counts as a success, because the 404 reply has been fully written.
            if( onSuccess != null )
            {
                onSuccess.run();
            }
            return;
        }
        String mimeType = getMimeType( file.getName() );
        if( "HEAD".equals( request.getMethod() ) )
        {
            if( file.exists() )
            {
                sendStaticContent( mimeType, file.lastModified(), file.length(), null, request, response );
            }
            else
            {
                // A missing file on HEAD also finishes through onSuccess, not onError.
                sendFileNotExist( request, response );
            }
            if( onSuccess != null )
            {
                onSuccess.run();
            }
        }
        else
        {
            InputStream in;
            try
            {
                in = new FileInputStream( file );

            }
            catch( FileNotFoundException e )
            {
                // A file that cannot be opened on GET calls onError after writing the 404, unlike
                // the null case.
                sendFileNotExist( request, response );
                if( onError != null )
                {
                    onError.accept( e );
                }
                return;
            }
            // The stream is handed over to the asynchronous writer, which must close it.
            asyncSendStaticContent( mimeType, file.lastModified(), file.length(), in, request, response, onSuccess,
                                    onError );
        }
    }

    /**
     * Asynchronous variant of
     * {@link #sendStaticContent(String, long, long, InputStream, HttpServletRequest, HttpServletResponse)}. <br>
     * Handling of the input stream: the input stream is handed over to the asynchronous writer.
     *
     * @param mimeType see
     *            {@link #sendStaticContent(String, long, long, InputStream, HttpServletRequest, HttpServletResponse)}
     * @param lastModified see
     *            {@link #sendStaticContent(String, long, long, InputStream, HttpServletRequest, HttpServletResponse)}
     * @param contentLength see
     *            {@link #sendStaticContent(String, long, long, InputStream, HttpServletRequest, HttpServletResponse)}
     * @param input the input stream
     * @param request see {@link #asyncSendStaticContent(File, HttpServletRequest, HttpServletResponse, Runnable, Consumer)}
     * @param response see {@link #asyncSendStaticContent(File, HttpServletRequest, HttpServletResponse, Runnable, Consumer)}
     * @param onSuccess see {@link #asyncSendStaticContent(File, HttpServletRequest, HttpServletResponse, Runnable, Consumer)}
     * @param onError see {@link #asyncSendStaticContent(File, HttpServletRequest, HttpServletResponse, Runnable, Consumer)}
     * @throws IOException if setting up the response fails
     */
    public static void asyncSendStaticContent( String mimeType, long lastModified, long contentLength,
                                               InputStream input, HttpServletRequest request,
                                               HttpServletResponse response, @Nullable Runnable onSuccess,
                                               @Nullable Consumer<Throwable> onError )
        throws IOException
    {
        if( mimeType != null )
        {
            response.setContentType( mimeType );
        }
        // The 304 and HEAD paths run onSuccess synchronously. The input stream is closed on the
        // 304 path and is never read or closed on the HEAD path.
        if( checkLastModified( request, response, lastModified ) )
        {
            if( input != null )
            {
                input.close();
            }
            if( onSuccess != null )
            {
                onSuccess.run();
            }
            return;
        }
        if( contentLength > 0 )
        {
            response.setContentLengthLong( contentLength );
        }

        boolean isHEAD = "HEAD".equals( request.getMethod() );
        if( isHEAD )
        {
            if( onSuccess != null )
            {
                onSuccess.run();
            }
            return;
        }
        // The writer starts its work from its constructor, so no reference is kept. The callbacks
        // are run later from there.
        new AsyncResponseWriter( input, request, response, onSuccess, onError );
    }

}
