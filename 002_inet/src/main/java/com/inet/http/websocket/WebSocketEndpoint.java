/*
 * Serves a WebSocket endpoint whose connections are keyed by a polling ID and kept in the shared
 * WebSocketEventHandler singleton. Every callback (open, text message, binary message, close)
 * first runs initSession inside a fresh SessionLocalScope. initSession checks that the HTTP
 * session stored in the websocket's user properties is still valid, then binds the websocket
 * session, locale, time zone and user account to the current thread. onOpen registers a
 * WebsocketConnection and installs two message handlers that pass text and binary payloads to
 * handler.handleEvent. onClose unregisters the connection, but only if it still belongs to the
 * closing websocket session.
 */
package com.inet.http.websocket;

import com.inet.annotations.InternalApi;
import com.inet.authentication.base.LoginManager;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.http.servlet.SessionStore;
import com.inet.lib.json.FastStringReader;
import com.inet.lib.util.LocaleUtils;
import com.inet.lib.util.StringFunctions;
import com.inet.thread.SessionLocalScope;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Nullable;
import javax.servlet.http.HttpSession;
import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

/**
 * Implementation of {@link Endpoint} that forwards the received messages to the {@link WebSocketEventHandler}.
 */
@InternalApi
public class WebSocketEndpoint extends Endpoint {

    /**
     * Search the polling id from the parameter list of the sessions
     *
     * @param session session to check, can be <code>null</code>
     * @return the pollingID
     */
    @SuppressWarnings("unchecked")
    public static String getPollingIDFromSession( Session session )
    {
        // The empty string is returned only for a null session. Otherwise the precedence is: the
        // first non-empty "id" request parameter, then the raw query string, then the websocket
        // session id. For example, an id list of ["", "abc"] yields "abc", and a query "x=1" with
        // no id yields "x=1".
        String pollingID = "";
        if( session == null )
        {
            return pollingID;
        }

        String query = session.getQueryString();
        if( query == null )
        {
            // fall back to the id of the websocket session
            query = session.getId();
        }
        Map<String, List<String>> map = session.getRequestParameterMap();
        if( map == null )
        {
            return query;
        }
        // With a map but no usable "id" entry, the whole query string (or the session id fallback)
        // becomes the polling ID.
        List<String> list = map.get( "id" );
        if( list == null || list.isEmpty() )
        {
            return query;
        }
        for( String s : list )
        {
            if( s != null && !s.isEmpty() )
            {
                return s;
            }
        }
        return query;
    }

    /**
     * Search the client locale from the parameter list of the sessions
     *
     * @param session session to check.
     * @return the locale from the websocket URI or the locale from the http session, finally the locale of the current thread
     */
    @SuppressWarnings("unchecked")
    public static Locale getLocaleFromSession( Session session )
    {
        // Without a session, the locale already bound to the current thread is used unchanged.
        if( session == null )
        {
            return ClientLocale.getThreadLocale();
        }
        Map<String, List<String>> map = session.getRequestParameterMap();
        if( map != null )
        {
            // The URI parameter wins over the HTTP session attribute; the first non-empty value is
            // parsed and later values are ignored.
            List<String> list = map.get( "currentlocale" );
            if( list != null )
            {
                for( String s : list )
                {
                    if( !StringFunctions.isEmpty( s ) )
                    {
                        return LocaleUtils.valueOf( s );
                    }
                }
            }
        }
        // The HTTP session is stored in the user properties under the HttpSession class name, and
        // the locale attribute under the Locale class name.
        Map<String, Object> userProperties = session.getUserProperties();
        HttpSession httpSession = (HttpSession)userProperties.get( HttpSession.class.getName() );
        if( httpSession != null )
        {
            try
            {
                Locale localeFromSession = (Locale)httpSession.getAttribute( Locale.class.getName() );
                if( localeFromSession != null )
                {
                    return localeFromSession;
                }
            }
            catch( IllegalStateException e )
            {
                // An invalidated HTTP session throws here; the error is logged only at debug level
                // and the thread locale is used instead.
                WebSocketServlet.LOGGER.debug( e );
            }
        }
        return ClientLocale.getThreadLocale();
    }

    /**
     * Returns the TimeZone from the websocket or the http session or the default time zone.
     *
     * @param session the websocket session, can be <code>null</code>
     * @return default from the websocket or the http session
     */
    public static TimeZone getTimeZoneFromSession( Session session )
    {
        // Same lookup as the locale, but with no URI parameter step: HTTP session attribute keyed
        // by the TimeZone class name, else the thread's current time zone.
        if( session == null )
        {
            return ClientTimezone.getTimeZone();
        }
        Map<String, Object> userProperties = session.getUserProperties();
        HttpSession httpSession = (HttpSession)userProperties.get( HttpSession.class.getName() );
        if( httpSession != null )
        {
            try
            {
                TimeZone closedTimeZone = (TimeZone)httpSession.getAttribute( TimeZone.class.getName() );
                if( closedTimeZone != null )
                {
                    return closedTimeZone;
                }
            }
            catch( IllegalStateException e )
            {
                WebSocketServlet.LOGGER.debug( e );
            }
        }
        return ClientTimezone.getTimeZone();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClose( Session session, CloseReason closeReason )
    {
        WebSocketEventHandler handler = WebSocketEventHandler.getInstance();
        // These are declared outside the try-with-resources so the scope can close while the
        // values are still in use.
        String sessionID = null;
        WebsocketConnection wsConn = null;
        try( SessionLocalScope sessionLocalScope = SessionLocalScope.create() )
        {
            sessionID = initSession( session );
            // A null result means initSession found the HTTP session invalid and already closed
            // the websocket. The polling ID is then computed directly so the connection can still
            // be removed.
            if( sessionID == null )
            {
                // The HTTP session has expired, but the connection must still be unregistered.
                sessionID = getPollingIDFromSession( session );
                wsConn = handler.getConnection( sessionID );
                // The equality check makes sure that the close of one websocket session never
                // removes a different connection registered under the same polling ID.
                if( wsConn != null && session.equals( wsConn.getSession() ) )
                {
                    handler.connectionClosed( sessionID, wsConn );
                }
                return;
            }

            wsConn = handler.getConnection( sessionID );
            if( wsConn == null || session == null || !session.equals( wsConn.getSession() ) )
            {
                return;
            }

            // Builds an access-log style line: remote address, "WSCLOSE path SCHEME/version", the
            // close code, -1, the quoted polling ID and the quoted user agent.
            if( WebSocketServlet.LOGGER.isInfo() )
            {
                URI uri = session.getRequestURI();
                HttpSession hsession = wsConn.getActiveHttpSession();
                StringBuilder inf = new StringBuilder();
                inf.append( hsession == null ? null : hsession.getAttribute( "RemoteAddr" ) );
                inf.append( " \"WSCLOSE " );
                inf.append( uri.getPath() );
                inf.append( ' ' ).append( uri.getScheme().toUpperCase() );
                inf.append( '/' ).append( session.getProtocolVersion() );
                inf.append( "\" " ).append( closeReason.getCloseCode().getCode() );
                inf.append( " -1 \"" ).append( wsConn.getPollingID() );
                inf.append( "\" \"" ).append( hsession == null ? null : hsession.getAttribute( "user-agent" ) );
                inf.append( "\"" );
                WebSocketServlet.LOGGER.info( inf.toString() );
            }
            handler.connectionClosed( sessionID, wsConn );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override()
    public void onOpen( Session session, EndpointConfig config )
    {
        WebSocketEventHandler handler = WebSocketEventHandler.getInstance();
        WebsocketConnection wsConn = null;
        try( SessionLocalScope sessionLocalScope = SessionLocalScope.create() )
        {
            // On a null result the method returns before any message handler is added, so an
            // expired session never receives messages.
            String sessionID = initSession( session );
            if( sessionID == null )
            {
                return;
            }

            // Registering under the polling ID replaces lookups for that ID; handlers and onClose
            // find the connection again through handler.getConnection.
            wsConn = new WebsocketConnection( session, sessionID );

            handler.connectionOpened( sessionID, wsConn );
        }

        // register the handlers for text and binary messages
        session.addMessageHandler( new MessageHandler.Whole<String>()
        {
            @Override
            public void onMessage( String message )
            {
                handleTextMessage( message );
            }

            // initSession runs again for every message because the thread-local state set during
            // onOpen ended when its scope closed. An HTTP session that expired since opening
            // therefore closes the socket here.
            public void handleTextMessage( String message )
            {
                try( SessionLocalScope sessionLocalScope = SessionLocalScope.create() )
                {
                    String sessionID = initSession( session );
                    if( sessionID == null )
                    {
                        return;
                    }

                    // Messages arriving after the connection was unregistered are silently
                    // dropped.
                    WebsocketConnection wsConn = handler.getConnection( sessionID );
                    if( wsConn == null )
                    {
                        return;
                    }

                    // Failures inside event handling are logged and sent back to the client as an
                    // "error" event, so the socket stays open. Runtime exceptions from initSession
                    // or sendEvent reach the outer catch, which logs and rethrows them.
                    try
                    {
                        handler.handleEvent( new FastStringReader( message ), wsConn );
                    }
                    catch( Throwable t )
                    {
                        WebSocketServlet.LOGGER.error( t );
                        wsConn.sendEvent( "error", StringFunctions.getUserFriendlyErrorMessage( t ) );
                    }
                }
                catch( RuntimeException | Error t )
                {
                    WebSocketServlet.LOGGER.error( t );
                    throw t;
                }
            }
        } );
        session.addMessageHandler( new MessageHandler.Whole<InputStream>()
        {
            @Override
            public void onMessage( InputStream message )
            {
                handleBinaryMessage( message );
            }

            // Mirrors the text handler, but passes the raw InputStream to handleEvent without
            // wrapping it.
            public void handleBinaryMessage( InputStream message )
            {
                try( SessionLocalScope sessionLocalScope = SessionLocalScope.create() )
                {
                    String sessionID = initSession( session );
                    if( sessionID == null )
                    {
                        return;
                    }

                    WebsocketConnection wsConn = handler.getConnection( sessionID );
                    if( wsConn == null )
                    {
                        return;
                    }

                    try
                    {
                        // Errors here follow the same path as in the text handler: logged, then
                        // sent as an "error" event.
                        handler.handleEvent( message, wsConn );
                    }
                    catch( Throwable t )
                    {
                        WebSocketServlet.LOGGER.error( t );
                        wsConn.sendEvent( "error", StringFunctions.getUserFriendlyErrorMessage( t ) );
                    }
                }
                catch( RuntimeException | Error t )
                {
                    WebSocketServlet.LOGGER.error( t );
                    throw t;
                }
            }
        } );

        // wsConn is non-null here, because a null sessionID returned before this point. The open
        // log line uses -1 for both the status and size fields.
        if( WebSocketServlet.LOGGER.isInfo() )
        {
            URI uri = wsConn.getSession().getRequestURI();
            HttpSession hsession = wsConn.getActiveHttpSession();
            StringBuilder inf = new StringBuilder();
            inf.append( hsession == null ? null : hsession.getAttribute( "RemoteAddr" ) );
            inf.append( " \"WSOPEN " );
            inf.append( uri.getPath() );
            inf.append( ' ' ).append( uri.getScheme().toUpperCase() );
            inf.append( '/' ).append( wsConn.getSession().getProtocolVersion() );
            inf.append( "\" -1 -1 \"" ).append( wsConn.getPollingID() );
            inf.append( "\" \"" ).append( hsession == null ? null : hsession.getAttribute( "user-agent" ) );
            inf.append( "\"" );
            WebSocketServlet.LOGGER.info( inf.toString() );
        }

        // Binary messages are limited to 1024 * 1024 = 1,048,576 bytes. The idle timeout of 300000
        // ms closes a silent connection after five minutes.
        session.setMaxBinaryMessageBufferSize( 1024 * 1024 );
        session.setMaxIdleTimeout( 300000 );
    }

    /**
     * Add the relevant data (session, locale, timezone) to the local threads.
     *
     * @param wssession the session from the web socket connection
     * @return the pollingID which can be used to reconnect a session.
     */
    @SuppressWarnings("resource")
    @Nullable
    private String initSession( Session wssession )
    {
        HttpSession hsession = (HttpSession)wssession.getUserProperties().get( HttpSession.class.getName() );
        try
        {
            // The servlet API throws IllegalStateException from getCreationTime on an invalidated
            // session, which makes this a cheap validity probe.
            hsession.getCreationTime(); // check the http session is valid, otherwise close
        }
        catch( IllegalStateException e )
        {
            try
            {
                // Closes with UNEXPECTED_CONDITION and returns null; every caller treats null as
                // "stop processing". A failure to close is rethrown unchecked.
                wssession.close( new CloseReason( CloseReason.CloseCodes.UNEXPECTED_CONDITION, "Session expired" ) );
                return null;
            }
            catch( IOException e1 )
            {
                throw new RuntimeException( e1 );
            }
        }
        // These thread-bound values live until the caller's SessionLocalScope closes, so
        // initSession must only be called inside such a scope.
        SessionStore.setWebSocketSession( wssession );
        ClientLocale.setThreadLocale( getLocaleFromSession( wssession ) );
        ClientTimezone.setTimeZone( getTimeZoneFromSession( wssession ) );
        LoginManager.initUserAccount( hsession );

        // The same polling ID is used as the registry key in onOpen, in the message handlers and
        // in onClose.
        return getPollingIDFromSession( wssession );
    }
}
