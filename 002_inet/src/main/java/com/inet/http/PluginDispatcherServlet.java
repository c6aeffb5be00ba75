/*
 * Entry servlet that sends every HTTP request through the plugin system. service gives each
 * request a fresh session-local scope. It wraps the request, stores it in the session store and
 * runs it through the FilterLoader, which gets this servlet as its FilterChain. doFilter sets the
 * response headers and works out the context path and the path below it. It serves a few fixed
 * files straight from configuration, runs the login check and hands the request to dispatch.
 * dispatch looks up the plugin servlet in the static registry, which init builds and rebuilds
 * whenever PluginServlet or RootServletProvider extensions change. Failures are logged by kind and
 * turned into error pages, and any status of 400 or above is written to the webserver event log.
 */
package com.inet.http;

import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.cache.CacheManager;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.error.BaseErrorCode;
import com.inet.error.BaseException;
import com.inet.error.ErrorCodeHelper;
import com.inet.http.error.ServletErrorHandler;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.http.servlet.FilterLoader;
import com.inet.http.servlet.SessionStore;
import com.inet.id.GUID;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.logging.PluginDispatcherEventLog;
import com.inet.persistence.Persistence;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.DynamicExtensionListener;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.shared.servlet.ServletUtils;
import com.inet.thread.SessionLocalScope;
import com.inet.thread.job.manager.JobManager;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.servlet.FilterChain;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * A dispatch servlet that use the {@link ServerPluginManager}
 */
public class PluginDispatcherServlet extends HttpServlet implements FilterChain
{

    /**
     * Static, so dispatch, forward and getRootServlet reach it without an instance. It is replaced
     * as a whole on each rebuild instead of being changed in place.
     */
    private static PluginServletRegistry servletRegistry;

    /**
     * Static and created only once, so a second init does not register another listener.
     */
    private static DynamicExtensionListener extensionListener;

    private static String serverVersion;

    /**
     * May be null; doFilter then leaves out the X-Server-UID header.
     */
    private static String serverUid;

    private FilterLoader filterLoader;

    /**
     * Get the header option for embedded x-frame-options
     */
    private static final ConfigValue<String> frameEmbeddingOption = new ConfigValue( ConfigKey.ALLOW_FRAME_EMBEDDING )
    {

        // The config value is lowered to lower case, so "Deny" and "DENY" both give "DENY". Any
        // other value gives null, and no X-Frame-Options header is sent.
        public String getFrameOptions()
        {
            String configValue = ((String)super.get()).toLowerCase();
            switch( configValue )
            {
                case "deny":
                    return "DENY";

                case "sameorigin":
                    return "SAMEORIGIN";

                default:
                    return null;
            }
        }

        @Override
        public Object get()
        {
            return getFrameOptions();
        }
    };

    /**
     * Config value with the content of the crossdomain.xml
     */
    private static final ConfigValue<String> crossdomainXml = new ConfigValue<>( ConfigKey.CROSSDOMAIN_XML );

    /**
     * Config value with the content of the robots.txt
     */
    private static final ConfigValue<String> robotsTxt = new ConfigValue<>( ConfigKey.ROBOTS_TXT );

    /**
     * Config value with the content of the security.txt
     */
    private static final ConfigValue<String> securityTxt = new ConfigValue<>( ConfigKey.SECURITY_TXT );

    /**
     * Header fields for http requests
     */
    private static final ConfigValue<Map<String, String>> httpHeaders = new ConfigValue<>( ConfigKey.HTTP_HEADER_FIELDS );

    /**
     * Header fields for https requests
     */
    private static final ConfigValue<Map<String, String>> httpsHeaders = new ConfigValue<>( ConfigKey.HTTPS_HEADER_FIELDS );


    @Override
    public void init( final ServletConfig config ) throws ServletException
    {
        super.init( config );

        ServletUtils.setServletContext( config.getServletContext() );
        ServletUtils.loadConfigurationFromWebXml( config );

        ServerPluginManager instance = ServerPluginManager.getInstance();
        // The core plugin description is only loaded when the plugin manager has not started yet.
        // A failure there aborts the servlet start as a ServletException.
        if( instance.getState() == ServerPluginManager.ServerPluginManagerState.PRE_INIT )
        {
            try
            {
                instance.init( instance.loadCoreServerPluginDescriptionForServerStart( null ) );
            }
            catch( Exception e )
            {
                throw new ServletException( e );
            }
        }
        // Each new registry is built with the previous one passed in.
        servletRegistry = new PluginServletRegistry( config, servletRegistry );
        if( extensionListener == null )
        {
            extensionListener = new DynamicExtensionListener<Object>()
            {

                @Override
                public void valuesChanged( List values )
                {
                    try
                    {
                        // On a ServletException the assignment never happens, so the old registry
                        // stays in use and the error is only logged.
                        servletRegistry = new PluginServletRegistry( config, servletRegistry );
                    }
                    catch( ServletException e )
                    {
                        LogManager.getConfigLogger().error( e );
                    }
                }
            };

            DynamicExtensionManager.getInstance().registerListener( PluginServlet.class, extensionListener );
            DynamicExtensionManager.getInstance().registerListener( RootServletProvider.class, extensionListener );
        }

        // Version and UID are read once here and reused as header values on every response.
        serverVersion = ApplicationDescription.get().getVersion().toString();
        serverUid = Persistence.getInstance().getUID();
        // The servlet passes itself as the FilterChain, so doFilter below is where the filters
        // end.
        filterLoader = new FilterLoader( this );
    }

    @Override
    public void destroy()
    {
        // Besides its own registry and filters, this stops process-wide services: the log spooler,
        // the cache memory observer and the job manager.
        servletRegistry.shutdown();
        filterLoader.destroy();
        LogManager.stopSpooler();
        CacheManager.stopMemoryObserver();
        JobManager.stop();
        super.destroy();
    }

    /**
     * Handles each request with an empty session of its thread, so that nothing of an earlier request on the same
     * thread, such as its user, is seen; the login of the HTTP session is applied anew.
     */
    @Override
    public void service( ServletRequest req, ServletResponse response ) throws ServletException, IOException
    {
        try( SessionLocalScope scope = SessionLocalScope.create() )
        {
            serviceRequest( req, response );
        }
    }

    private void serviceRequest( ServletRequest req, ServletResponse response ) throws ServletException, IOException
    {
        HttpServletRequest request = (HttpServletRequest)req;
        try
        {
            try
            {
                // The possibly wrapped request is stored before the filters run, and it is also
                // the one passed to the error pages.
                request = ProxyHttpServletRequest.wrapRequestIfNeeded( request );
                SessionStore.setHttpServletRequest( request );
                filterLoader.doFilter( request, response );
            }
            catch( ClientMessageException e )
            {
                ServletErrorHandler.sendErrorPage( request, (HttpServletResponse)response, e );
            }
            catch( Throwable e )
            {
                // if the connection is closed we just break this request, we have no chance to send something
                if( !ServletErrorHandler.isClientAbort( e ) )
                {
                    // Unauthorized and service-unavailable errors are expected, so they are logged
                    // only at debug level. Every other error is logged at error level with its
                    // request URL.
                    if( ErrorCodeHelper.isUnauthorizedCode( e ) )
                    {// Log unauthorized on debug level
                        LoginProcessor.LOGGER.debug( e );
                    }
                    else if( ErrorCodeHelper.isServiceUnavailable( e ) )
                    {
                        LogManager.getApplicationLogger().debug( e );
                    }
                    else
                    {
                        Logger l = LogManager.getApplicationLogger();
                        // Building the URL line has its own catch, so a failure there still lets
                        // the exception itself be logged below.
                        try
                        {
                            String queryString = ((HttpServletRequest)req).getQueryString();
                            l.error( e + " [Request URL: " + ((HttpServletRequest)req).getRequestURL()
                                + (StringFunctions.isEmpty( queryString ) ? "" : "?" + queryString) + "]" );
                        }
                        catch( Throwable ex )
                        {
                            // ignore
                        }
                        l.error( e );
                    }
                    ServletErrorHandler.sendErrorPage( request, (HttpServletResponse)response, e );
                }
            }
        }
        finally
        {
            // Runs after any error page has been sent, so those responses are logged as well when
            // their status is 400 or more.
            if( HttpServletResponse.class.isAssignableFrom( response.getClass() ) )
            {
                HttpServletResponse httpResponse = (HttpServletResponse)response;
                if( httpResponse.getStatus() >= 400 )
                {
                    PluginDispatcherEventLog.Webserver.log( request, httpResponse );
                }
            }
        }
    }

    @Override
    public void doFilter( ServletRequest req, ServletResponse res ) throws ServletException, IOException
    {

        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)res;

        // Headers are set before any branch, so config files, favicons and login responses carry
        // them too.
        response.setHeader( "X-Server-Version", serverVersion );
        if( serverUid != null )
        {
            response.setHeader( "X-Server-UID", serverUid );
        }
        response.setHeader( "X-DNS-Prefetch-Control", "off" );
        // headers
        Map<String, String> headerFields;
        if( request.getScheme().equals( "https" ) )
        {
            headerFields = httpsHeaders.get();
        }
        else
        {
            headerFields = httpHeaders.get();
        }
        // The configured fields come after the fixed headers. Since setHeader replaces, a
        // configured field with the same name wins.
        for( Map.Entry<String, String> entry : headerFields.entrySet() )
        {
            response.setHeader( entry.getKey(), entry.getValue() );
        }

        // embed setting
        String frameOptions = frameEmbeddingOption.get();
        if( !StringFunctions.isEmpty( frameOptions ) )
        {
            response.setHeader( "X-Frame-Options", frameOptions );
        }

        String contextPath = request.getContextPath();
        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();

        //if the contextPath is not included in the requestURI, we have to create the contextPath from the requestURI
        String requestURI = request.getRequestURI();
        // The container's context path may differ from the raw URI in its encoding. The decoded
        // form is tried first, then the encoded one, and last the URI's first segment, for example
        // "/app" from "/app/x".
        if( !requestURI.startsWith( contextPath ) )
        {
            String decodedContextPath = EncodingFunctions.decodeUrlPath( contextPath );
            if( requestURI.startsWith( decodedContextPath ) )
            {
                contextPath = decodedContextPath;
            }
            else
            {
                String encodedContextPath = EncodingFunctions.encodeUrlPath( contextPath );
                if( requestURI.startsWith( encodedContextPath ) )
                {
                    contextPath = encodedContextPath;
                }
                else
                {
                    //fallback contextPath
                    contextPath = requestURI.substring( 0, requestURI.indexOf( '/', 1 ) );
                }

            }
        }
        // Example: context "/app", servlet path "/srv", path info "/x", URI "/app/srv/x". The
        // remainder "/srv/x" becomes "/x", and dispatch gets the base "/app/srv". With no path
        // info, the servlet path is dropped and the whole remainder is used, for example
        // "/robots.txt" with base "/app".
        String path = EncodingFunctions.decodeUrlPath( requestURI.substring( contextPath.length() ) );
        if( path.isEmpty() )
        {
            path = "/";
        }
        if( pathInfo == null )
        {
            servletPath = "";
        }
        else
        {
            path = path.substring( servletPath.length() );
        }
        if( servletPath.length() > 0 )
        {
            servletPath = EncodingFunctions.encodeUrlPath( servletPath );
        }

        // These fixed files are answered here before the login check, so they never need
        // authentication.
        switch( path )
        {
            case "/crossdomain.xml":
                sendConfigValue( crossdomainXml, request, response );
                return;
            case "/robots.txt":
                sendConfigValue( robotsTxt, request, response );
                return;
            case "/.well-known/security.txt":
                sendConfigValue( securityTxt, request, response );
                return;
            case "/favicon.ico":
                sendFavicon( request, response, false );
                return;
            case "/favicon.icns":
                sendFavicon( request, response, true );
                return;
            case "/pwa-service-worker.js":
            case "/public/pwa-service-worker.js":
                // Both service-worker URLs are mapped to one path, and that path then skips the
                // login check below.
                path = "/pwaoffline/pwa-service-worker.js";
                break;
        }

        // check if this url need authentication
        if( !path.startsWith( "/images/design/" ) && !path.endsWith( "/pwa-service-worker.js" ) )
        {
            if( !LoginManager.initHttpRequest( request, response ) )
            {
                return;
            }
        }
        SessionStore.setHttpServletRequest( request );
        // Locale and time zone are taken from the request for the current thread before the plugin
        // servlet runs.
        ClientLocale.setThreadLocale( request );
        ClientTimezone.setTimeZone( request );

        dispatch( contextPath + servletPath, path, request, response );
    }

    /**
     * Dispatch the request to an plugin servlet.
     *
     * @param path the path for finding the plugin servlet
     * @param request the http-request that was originally
     * @param response the http-response that was originally
     * @throws ServletException if the dispatch has an servlet error
     * @throws IOException if read/write failed
     */
    public static void forward( String path, HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
        // Unlike doFilter, the base passed on is only the request's context path, with no servlet
        // path.
        dispatch( request.getContextPath(), path, request, response );
    }

    private static void dispatch( final String contextPath, final String path, HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
        // Sets the X-User header to the account id of the user bound to the thread, if there is
        // one.
        GUID currentUserAccountID = UserManager.getInstance().getCurrentUserAccountID();
        if( currentUserAccountID != null )
        {
            response.setHeader( "X-User", currentUserAccountID.toString() );
        }

        // The lookup by path alone is tried first. Only if it finds nothing is the request-based
        // lookup used, and that servlet is treated as the default servlet with path spec "/".
        PluginServlet s = servletRegistry.getServlet( path );
        final String servletPath;
        if( s == null )
        {
            s = servletRegistry.getServlet( path, request );
            servletPath = "/";// default servlet for all content
        }
        else
        {
            servletPath = s.getPathSpec();
        }
        if( s != null )
        {
            // Example: spec "/report" and path "/report/a" give path info "/a", while path
            // "/report" gives null. For the default spec "/", the whole path becomes the path
            // info, except for "/" itself, which gives null.
            final String pathInfo = path.length() <= servletPath.length() ? null : (servletPath.length() == 1 ? path : path.substring( servletPath.length() ));
            // The wrapper gives the plugin servlet the context path, servlet path and path info
            // worked out here instead of the container's values.
            s.service( new HttpServletRequestWrapper( request )
            {

                @Override
                public String getPathInfo()
                {
                    return pathInfo;
                }

                @Override
                public String getServletPath()
                {
                    return servletPath;
                }

                @Override
                public String getContextPath()
                {
                    return contextPath;
                }
            }, response );
        }
        else
        {
            // Without a servlet, the client gets an access-denied-or-not-found page when
            // IS_SERVLET_API is set. Otherwise it gets a plain 500.
            if( ServerPluginManager.IS_SERVLET_API )
            {
                ServletErrorHandler.sendErrorPage( request, response, new BaseException( BaseErrorCode.AccessDeniedOrFileNotExists, null, path ) );
            }
            else
            {
                response.sendError( 500, "WebSocket API is missing" );
            }
        }
    }

    private static void sendConfigValue( ConfigValue<String> config, HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
        String suffix;
        String crossdomainXml = config.get();
        // A null or blank config value is answered as a missing file, so an empty setting hides
        // the file.
        if( crossdomainXml != null && !crossdomainXml.trim().isEmpty() )
        {
            // The content type is derived from the config key's name. If no MIME type is known for
            // it, none is set.
            suffix = ServletUtils.getMimeType( config.getConfigKey().getKey() );
            if( suffix != null )
            {
                response.setContentType( suffix );
            }
            // The text is written as UTF-8 bytes. No charset is added to the content type.
            response.getOutputStream().write( crossdomainXml.getBytes( StandardCharsets.UTF_8 ) );
            return;
        }

        ServletUtils.sendFileNotExist( request, response );
    }

    /**
     * Sends the web icon to the client.
     *
     * @param request the request
     * @param response the response
     * @param icns use the icns file format, otherwise the ico file format is used.
     * @throws IOException if read/write failed
     */
    public static void sendFavicon( HttpServletRequest request, HttpServletResponse response, boolean icns ) throws IOException
    {
        // A null URL, meaning no icon in this format, is answered as a missing file.
        URL url = ApplicationDescription.get().getRemoteGuiInformation().getFaviconURL( icns );
        if( url == null )
        {
            ServletUtils.sendFileNotExist( request, response );
            return;
        }
        ServletUtils.sendStaticContent( url, request, response );
    }

    /**
     * @param request HTTP request
     * @return root servlet
     */
    @Nullable
    public static PluginServlet getRootServlet( HttpServletRequest request )
    {
        // Returns null before init has built the registry.
        return servletRegistry != null ? servletRegistry.getServlet( "/", request ) : null;
    }

}
