package com.inet.http.websocket;

import com.inet.annotations.InternalApi;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.error.BaseErrorCode;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.id.GUID;
import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.json.EncodedReader;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonTypeResolver;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.permissions.AccessDeniedException;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.api.user.UserAccountScope;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpSession;
import javax.websocket.Session;

/**
 * Websocket events might use this to send events to clients.
 */
@InternalApi
public class WebSocketEventHandler {

    /**
     * Created lazily by getInstance() with the fixed PATH; the public constructor can still create
     * further, independent handlers.
     */
    private static WebSocketEventHandler instance;

    /**
     * The url path of the websocket endpoint relative to the servlet context path
     * of the comet servlet.
     */
    public static final String PATH = "/websocket";

    private String path;

    private Map<String, WebSocketEvent<?>> eventHandlers;

    /**
     * Keyed by polling ID. The same connection object may be stored under more than one ID, which
     * is why getConnectionsForUser de-duplicates the values.
     */
    private Map<String, WebsocketConnection> connections = new ConcurrentHashMap<>();

    private EventDataTypeResolver typeResolver;
    /**
     * Copy-on-write array: addConnectionListener swaps in a new array, so the loops over it need
     * no lock and never see a partly filled array.
     */
    private WebSocketConnectionListener[] connectionListeners = {};

    /**
     * Create a new instance.
     *
     * @param path The url path of the websocket endpoint relative to the servlet
     *            context path of the websocket servlet.
     */
    public WebSocketEventHandler( @Nonnull String path ) {
        this.path = path;
        this.typeResolver = new EventDataTypeResolver( this );
    }


    /**
     * Gets the only one instance of this class.
     *
     * @return the instance.
     */
    @Nonnull
    public static WebSocketEventHandler getInstance() {
        if (instance == null) {
            synchronized (WebSocketEventHandler.class) {
                if (instance == null) {
                    instance = new WebSocketEventHandler( PATH );
                }
            }
        }
        return instance;
    }

    /**
     * Sends an event to the client.
     *
     * @param pollingID the id of the polling connection.
     * @param eventFactory the factory to generate the event to send.
     */
    public void sendEvent( String pollingID, Supplier<WebSocketEventData> eventFactory ) {
        // An unknown polling ID means the client is gone or never connected, so the event is
        // dropped and the factory is never called.
        WebsocketConnection connection = connections.get( pollingID );
        if( connection == null ) {
            return;
        }
        HttpSession activeHttpSession = connection.getActiveHttpSession();
        // The HTTP session has been invalidated, so the connection is useless: deregister and
        // close it instead of sending.
        if( activeHttpSession == null ) {
            connectionClosed( pollingID, connection );
            return;
        }
        LoginProcessor loginProcessor = LoginManager.getLoginProcessor( activeHttpSession );
        // Without a login the event is still produced, just without a user account scope.
        if( loginProcessor == null ) {
            runInConnectionContext( connection, eventFactory );
            return;
        }

        GUID userAccountID = loginProcessor.getUserAccountID();
        if( userAccountID == null ) {
            runInConnectionContext( connection, eventFactory );
            return;
        }

        // The factory runs inside the user's account scope, so the event data is built with that
        // user's rights and settings.
        try( UserAccountScope scope = new UserAccountScope( userAccountID, loginProcessor ) ) {
            runInConnectionContext( connection, eventFactory );
        }
    }

    /**
     * Sends an event to the client.
     *
     * @param connection the connection to the client.
     * @param eventFactory the factory to generate the event to send.
     */
    private static void runInConnectionContext( @Nonnull WebsocketConnection connection, @Nonnull Supplier<WebSocketEventData> eventFactory ) {
        // Save the caller thread's locale and time zone. The finally block restores them so the
        // connection's values do not leak into whatever this thread runs next.
        Locale threadLocale = ClientLocale.getThreadLocale();
        TimeZone timeZone = ClientTimezone.getTimeZone();
        try {
            connection.setSessionLocale();
            connection.setSessionTimeZone();
            WebSocketEventData eventData = eventFactory.get();
            // A factory may return null to skip sending to this particular connection.
            if( eventData == null ) {
                return;
            }
            connection.sendEvent( eventData.getEvent(), eventData.getData() );
        } finally {
            ClientLocale.setThreadLocale( threadLocale );
            ClientTimezone.setTimeZone( timeZone );
        }
    }

    /**
     * Sends an event to the user.
     *
     * @param accountID the id of the account.
     * @param eventFactory the factory to generate the event to send.
     */
    public void sendEvent( GUID accountID, Supplier<WebSocketEventData> eventFactory ) {
        // Only connections whose active session is logged in as accountID are returned, so
        // anonymous connections never get user-targeted events.
        for( WebsocketConnection connection : getConnectionsForUser( accountID ) ) {
            HttpSession activeHttpSession = connection.getActiveHttpSession();
            if( activeHttpSession == null ) {
                connectionClosed( connection.getPollingID(), connection );
                continue;
            }
            LoginProcessor loginProcessor = LoginManager.getLoginProcessor( activeHttpSession );
            // Unlike sendEvent(String, ...), a connection without a login processor is skipped
            // here rather than served without a scope.
            if( loginProcessor == null ) {
                continue;
            }
            try( UserAccountScope scope = new UserAccountScope( accountID, loginProcessor ) ) {
                runInConnectionContext( connection, eventFactory );
            }
        }
    }

    /**
     * Get all connections for a user id
     *
     * @param accountID The user id
     * @return The list of connections
     */
    @Nonnull
    public List<WebsocketConnection> getConnectionsForUser( @Nonnull GUID accountID ) {
        List<WebsocketConnection> result = new ArrayList<>();
        // Copied into a HashSet so a connection registered under several polling IDs is visited,
        // and gets an event, only once.
        for( WebsocketConnection connection : new HashSet<>( connections.values() ) ) { // can contain connection more then once
            HttpSession userSession = connection.getActiveHttpSession();
            if( userSession == null ) {
                continue;
            }
            LoginProcessor loginProcessor = LoginManager.getLoginProcessor( userSession );
            if( loginProcessor == null ) {
                continue;
            }
            GUID userAccountID = loginProcessor.getUserAccountID();
            if( userAccountID != null && userAccountID.equals( accountID ) ) {
                result.add( connection );
            }
        }
        return result;
    }

    /**
     * Get all connected user ids.
     *
     * @return a set with ids of all connected users.
     */
    @Nonnull
    public Set<GUID> getAllConnectedUserIDs() {
        Set<GUID> result = new HashSet<>();
        // Duplicate connections do no harm here because the result is a set of IDs.
        for( WebsocketConnection connection : connections.values() ) {
            HttpSession userSession = connection.getActiveHttpSession();
            if( userSession == null ) {
                continue;
            }
            LoginProcessor loginProcessor = LoginManager.getLoginProcessor( userSession );
            if( loginProcessor == null ) {
                continue;
            }
            GUID userAccountID = loginProcessor.getUserAccountID();
            if( userAccountID != null ) {
                result.add( userAccountID );
            }
        }
        return result;
    }

    /**
     * Gets the url path of the websocket endpoint relative to the servlet context
     * path of the websocket servlet.
     *
     * @return the path, never null.
     */
    @Nonnull
    public String getPath() {
        return path;
    }

    /**
     * Use the event registry to find a matching event.
     *
     * @param event the name of the event.
     * @return the matching event or null if nothing was found.
     */
    private WebSocketEvent<?> findEvent( String event ) {
        // The map is filled completely before it is assigned, so a racing reader sees either null
        // or the full map. A race only builds the same map twice.
        if( eventHandlers == null ) {
            // no concurrency required (Multiple calls do not hurt in this initialization)
            Map<String, WebSocketEvent<?>> newEventHandlers = new ConcurrentHashMap<>();
            for( WebSocketEvent<?> e : ServerPluginManager.getInstance().get( WebSocketEvent.class ) ) {
                // A later plugin event with the same event name replaces an earlier one.
                newEventHandlers.put( e.getEventName(), e );
            }
            eventHandlers = newEventHandlers;
        }
        return eventHandlers.get( event );
    }

    /**
     * Except a event from the websockets API and call the registered event handlers
     * for the event name.
     *
     * @param reader the input for the event.
     * @param websocketConnection The connection event
     * @throws IOException from json deserialiser
     */
    public void handleEvent( Reader reader, WebsocketConnection websocketConnection ) throws IOException {
        if( reader == null ) {
            return;
        }
        String event = null;
        try( EncodedReader encodedReader = new EncodedReader( reader ) ) {
            // The type resolver picks the Java type of "data" from the handler registered for the
            // event name. If no handler is found, the declared field type is used.
            WebSocketEventData eventData = new Json().fromJson( encodedReader, WebSocketEventData.class, typeResolver );
            event = eventData.getEvent();
            // The access-log line is only built when info logging is on, since it does several
            // string concatenations per message.
            if( WebSocketServlet.LOGGER.isInfo() && websocketConnection != null ) {
                Session session = websocketConnection.getSession();
                if( session != null ) {
                    URI requestURI = session.getRequestURI();
                    HttpSession httpSession = websocketConnection.getActiveHttpSession();
                    String info = ( httpSession == null ? null : httpSession.getAttribute( "RemoteAddr" ) ) + " \"WSIN " + event + "@" + requestURI.getPath()
                        + " " + requestURI.getScheme().toUpperCase() + "/" + websocketConnection.getSession().getProtocolVersion() + "\" -1 -1 \"" + websocketConnection.getPollingID() + "\" \""
                        + ( httpSession == null ? null : httpSession.getAttribute( "user-agent" ) ) + "\"";
                    WebSocketServlet.LOGGER.info( info );
                }
            }
            WebSocketEvent<?> socketEvent = findEvent( event );
            if( socketEvent == null ) {
                // Listing the registered names helps spot a missing plugin or a misspelled event.
                WebSocketServlet.LOGGER.error( "Available event handlers: " + ( eventHandlers == null ? "null" : eventHandlers.keySet() ) );
                throw new IllegalArgumentException( "No event handler found for websocket event '" + event + "'." );
            }
            invokeEvent( websocketConnection, socketEvent, eventData.getData() );
        } catch( Throwable t ) {
            if( event != null ) {
                WebSocketServlet.LOGGER.error( "Error handling event '" + event + "'" );
            }
            WebSocketServlet.LOGGER.error( t );
            if( websocketConnection != null ) {
                websocketConnection.sendEvent( "error", StringFunctions.getUserFriendlyErrorMessage( t ) );
            }
        }
    }

    /**
     * Except a event from the websockets API and call the registered event handlers
     * for the event name.
     *
     * @param inputStream the input for the event.
     * @param websocketConnection The connection event
     * @throws IOException from json deserialiser
     */
    public void handleEvent( InputStream inputStream, WebsocketConnection websocketConnection ) throws IOException {
        // Binary frame format: the event name as single-byte chars up to '\n', then the payload.
        // An InputStream payload is passed on raw; any other payload is one JSON value.
        StringBuilder event = new StringBuilder();
        // Registered so that closing the connection also closes this stream and unblocks a read
        // that is waiting. The finally block deregisters it.
        websocketConnection.addCloseable( inputStream );
        try {
            loop: while( true ) {
                int c = inputStream.read();
                switch( c ) {
                    case -1:
                        // The stream ended before the '\n' after the event name; the partial name
                        // becomes the exception message.
                        throw new EOFException( event.toString() );
                    case '\n':
                        break loop;
                    default:
                        event.append( (char)c );
                        // Names are capped at 255 chars: reading a 256th char aborts, so a frame
                        // without '\n' cannot grow the buffer without limit.
                        if( event.length() > 255 ) {
                            throw new IllegalArgumentException( "No event handler found for websocket event '" + event + "'." );
                        }
                }
            }
            if( WebSocketServlet.LOGGER.isInfo() ) {
                URI requestURI = websocketConnection.getSession().getRequestURI();
                HttpSession httpSession = websocketConnection.getActiveHttpSession();
                String info = ( httpSession == null ? null : httpSession.getAttribute( "RemoteAddr" ) ) + " \"WSIN " + event + "@" + requestURI.getPath()
                    + " " + requestURI.getScheme().toUpperCase() + "/" + websocketConnection.getSession().getProtocolVersion() + "\" -1 -1 \"" + websocketConnection.getPollingID() + "\" \""
                    + ( httpSession == null ? null : httpSession.getAttribute( "user-agent" ) ) + "\"";
                WebSocketServlet.LOGGER.info( info );
            }
            WebSocketEvent<?> e = findEvent( event.toString() );
            if( e == null ) {
                // Outside the servlet API, a missing handler is reported as the WebSocket API
                // being absent rather than as an unknown event name.
                if( ServerPluginManager.IS_SERVLET_API ) {
                    throw new IllegalArgumentException( "No event handler found for websocket event '" + event + "'." );
                } // else websocket API is missing
                throw new IllegalArgumentException( "WebSocket API is missing" );
            }
            Type type = e.getPayloadType();

            // avoid parsing in case of InputStream requested
            Object data;
            // The handler gets the rest of the stream unparsed and must consume it before
            // invokeEvent returns, because the stream is deregistered right after.
            if( type == InputStream.class ) {
                data = inputStream;
            } else {
                // there should be only one json string
                FastBufferedInputStream bufferedStream = new FastBufferedInputStream( inputStream );
                try( EncodedReader reader = new EncodedReader( bufferedStream ) ) {
                    data = new Json().fromJson( reader, type );
                    // In debug mode, leftover bytes after the JSON value are logged: the payload
                    // held more than the single expected value.
                    if( ServerPluginManager.DEBUG && bufferedStream.available() > 0 ) {
                        LogManager.getApplicationLogger().error( websocketConnection.getSession().getRequestURI() + " - " + event.toString() );
                        StringBuilder sb = new StringBuilder();
                        int c;
                        while( ( c = reader.read() ) >= 0 ) {
                            sb.append( (char)c );
                        }
                        LogManager.getApplicationLogger().error( bufferedStream.available() + " " + sb.length() + " " + sb );
                    }
                }
            }
            invokeEvent( websocketConnection, e, data );
        } catch( Throwable t ) {
            // An empty name means reading failed before the first char, so there is no name worth
            // logging.
            if( event.length() > 0 ) {
                WebSocketServlet.LOGGER.error( "Error handling event '" + event + "'" );
            }
            WebSocketServlet.LOGGER.error( t );
            websocketConnection.sendEvent( "error", StringFunctions.getUserFriendlyErrorMessage( t ) );
        } finally {
            websocketConnection.removeCloseable( inputStream );
        }
    }

    /**
     * Handle the event an send the result to the client. In case of an exception if
     * the event requires authentication send "authenticationrequired" with null as
     * data to the client else send the exception message as "error".
     *
     * @param <IN> the type of the input payload for the event.
     * @param websocketConnection the resulting websocket connection.
     * @param event the event to handle.
     * @param rawData The data transfered from the client or null for none.
     * @throws IOException in case of any errors on the writing side.
     */
    private <IN> void invokeEvent( WebsocketConnection websocketConnection, WebSocketEvent<IN> event, Object rawData ) throws IOException {
        try {
            // getPayload converts the raw parsed or stream data into the handler's declared
            // payload type.
            event.handle( this, websocketConnection, event.getPayload( rawData ) );
        } catch( AccessDeniedException e ) {
            int errorCode = e.getErrorCode();
            // Both login error codes map to "authenticationrequired" with null data so the client
            // can start a login. Other access denials become an "error" event with the message.
            if( errorCode == BaseErrorCode.UserLoginRequired.getErrorCodeNumber() || errorCode == BaseErrorCode.UserNotLoggedIn.getErrorCodeNumber() ) {
                websocketConnection.sendEvent( "authenticationrequired", null );
            } else {
                websocketConnection.sendEvent( "error", e.getMessage() );
            }
        }
    }

    /**
     * Gets the WebsocketConnection for the id.
     *
     * @param pollingID to recover session.
     * @return the session or null if closed in the meantime.
     */
    public com.inet.http.websocket.WebsocketConnection getConnection( String pollingID ) {
        return connections.get( pollingID );
    }

    /**
     * Creates a new connection.
     *
     * @param pollingID to identify the session.
     * @param connection the connection for the client.
     */
    public void connectionOpened( String pollingID, WebsocketConnection connection ) {
        // Put the new connection first. connectionClosed(pollingID, prev) then sees that prev is
        // no longer current, so it only closes prev and does not remove the new entry.
        com.inet.http.websocket.WebsocketConnection prev = connections.put( pollingID, connection );
        ArrayList<WebSocketEventData> pendingEvents = null;
        if( prev != null ) {
            connectionClosed( pollingID, prev );
            // Events queued on the replaced connection, such as those from a polling fallback, are
            // taken over so a reconnecting client does not lose them.
            pendingEvents = prev.touchAndGetPendingEvents();
        }
        for( WebSocketConnectionListener listener : connectionListeners ) {
            try {
                listener.connectionOpened( pollingID );
            } catch( Throwable tr ) {
                WebSocketServlet.LOGGER.error( tr );
            }
        }
        if( pendingEvents != null ) {
            // Copy, then clear, so the old connection's list no longer holds the events before
            // they are re-sent on the new connection, which may queue them again.
            ArrayList<WebSocketEventData> events = new ArrayList<>( pendingEvents );
            pendingEvents.clear();
            for( WebSocketEventData data : events ) {
                connection.sendEvent( data.getEvent(), data.getData() );
            }
        }
    }

    /**
     * Closed a connection. If prev is not null and is different to the current
     * known connection, the closing it is ignored.
     *
     * @param pollingID to identify the connection.
     * @param prev if not null the connection will be compared to the previous known
     *            connection and closed only if the same.
     */
    public void connectionClosed( String pollingID, com.inet.http.websocket.WebsocketConnection prev ) {
        // Listeners are told of the close even if prev is stale and the map entry is kept. On a
        // replacement they see closed and then opened for the same ID.
        for( WebSocketConnectionListener listener : connectionListeners ) {
            try {
                listener.connectionClosed( pollingID );
            } catch( Throwable tr ) {
                WebSocketServlet.LOGGER.error( tr );
            }
        }
        // With null prev, whatever is registered under the ID is removed and closed. With a given
        // prev, prev is always closed but is removed only if it is still the current one.
        if( prev == null ) {
            prev = connections.remove( pollingID );
        } else {
            connections.remove( pollingID, prev );
        }
        if( prev != null ) {
            prev.close();
        }
    }

    /**
     * Add a listener that is called on connection life change.
     *
     * @param listener to be added
     */
    public void addConnectionListener( WebSocketConnectionListener listener ) {
        // Example: 2 listeners give a new array of length 3 with the new one at index 2.
        // Concurrent adds are not synchronized.
        WebSocketConnectionListener[] l = Arrays.copyOf( connectionListeners, connectionListeners.length + 1 );
        l[connectionListeners.length] = listener;
        connectionListeners = l;
    }

    /**
     * Resolves the type of the data field of an event from the registered event handler.
     */
    private static class EventDataTypeResolver extends JsonTypeResolver {

        private WebSocketEventHandler handler;

        public EventDataTypeResolver(WebSocketEventHandler handler) {
            this.handler = handler;
        }

        @Override
        protected Type getGenericType( Object dataRecord, Field field ) {
            // Only the data member of WebSocketEventData is resolved per event. The event name
            // must already be set on the record at this point.
            if( field.getDeclaringClass() == WebSocketEventData.class && field.getName().endsWith( "data" ) ) {
                String event = ( (WebSocketEventData)dataRecord ).getEvent();
                WebSocketEvent<?> webSocketEvent = handler.findEvent( event );
                if( webSocketEvent != null ) {
                    return webSocketEvent.getPayloadType();
                }
            }
            return super.getGenericType( dataRecord, field );
        }

    }
}
