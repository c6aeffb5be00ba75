package com.inet.http.websocket;

import com.inet.annotations.InternalApi;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.lib.io.FastByteArrayOutputStream;
import com.inet.lib.json.EncodedWriter;
import com.inet.lib.json.Json;
import com.inet.lib.util.StringFunctions;
import com.inet.thread.EventDispatcher;
import com.inet.thread.timer.DefaultTimer;
import com.inet.thread.timer.DefaultTimerTask;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.Nullable;
import javax.servlet.http.HttpSession;
import javax.websocket.Session;

/**
 * Internal class to store the connection of a client. It either wraps a
 * websocket session or an http session used for fallback polling.
 */
@InternalApi
public class WebsocketConnection {
    private Session session;
    private HttpSession httpSession;
    private String pollingID;
    private final List<Closeable> closeables = new ArrayList<>();

    /**
     * Starts as a list only for HTTP polling connections. For websocket connections it is created
     * on the first send that could not go over the socket.
     */
    private ArrayList<WebSocketEventData> pendingEvents;

    /**
     * Time of the last poll, in milliseconds since the epoch. The keep-alive task compares it
     * against a 10-second limit.
     */
    private long lastPollTime;

    private DefaultTimerTask keepAliveTask;
    private EventDispatcher<?> dispatcher = new EventDispatcher<>( false, false );

    /**
     * Create a new instance from a Session.
     *
     * @param session The session
     * @param pollingID the polling ID
     */
    public WebsocketConnection( Session session, String pollingID ) {
        this.session = session;
        this.pollingID = pollingID;
    }


    /**
     * Create a new instance from an http session.
     *
     * @param httpSession The session
     * @param pollingID the polling ID
     */
    public WebsocketConnection( HttpSession httpSession, String pollingID ) {
        this.httpSession = httpSession;
        this.pollingID = pollingID;
        this.pendingEvents = new ArrayList<>();
        // Sets lastPollTime to now so the keep-alive check does not close a fresh connection.
        touchAndGetPendingEvents();
        keepAliveTask = new DefaultTimerTask() {
            @Override
            public void runImpl() throws Throwable {
                // Checked every 5 s, so a client that stops polling is closed between 10 and 15 s
                // after its last poll.
                if( lastPollTime + 10_000 < System.currentTimeMillis() ) {
                    if( WebSocketServlet.LOGGER.isInfo() ) {
                        WebSocketServlet.LOGGER.info( "No fallback polling in the last 10 seconds. Client '" + pollingID + "' seems to be away. Closing connection." );
                    }
                    WebSocketEventHandler.getInstance().connectionClosed( pollingID, WebsocketConnection.this );
                    // Closing also cancels this task via close(); the cancel here also covers the
                    // case where the connection was already replaced.
                    cancel();
                }
            }
        };
        DefaultTimer.getInstance().schedule( keepAliveTask, 5_000L, 5_000L );
    }

    /**
     * The unique polling id to link client and http session.
     *
     * @return the polling ID
     */
    public String getPollingID() {
        return pollingID;
    }

    /**
     * Gets the websocket session representation or null.
     *
     * @return the session represented this connection.
     */
    public Session getSession() {
        return session;
    }

    /**
     * Gets the http session representation or null.
     *
     * @return the session represented this connection.
     */
    public HttpSession getHttpSession() {
        return httpSession;
    }

    /**
     * Gets the http session representation or null.
     *
     * @return the session represented this connection.
     */
    public HttpSession getActiveHttpSession() {
        HttpSession result = httpSession;
        if( result == null && session != null ) {
            // For a websocket session, the HTTP session is read from the session's user properties
            // under the HttpSession class name.
            result = (HttpSession)session.getUserProperties().get( HttpSession.class.getName() );
        }
        if( result != null ) {
            try {
                // A cheap probe: the servlet API throws IllegalStateException from getCreationTime
                // on an invalidated session.
                result.getCreationTime();
            } catch( IllegalStateException e ) {
                return null; // session has been invalidated
            }
        }
        return result;
    }

    /**
     * Gets the pending events and touch the last poll time.
     *
     * @return the pending events or null if there are none
     */
    @Nullable
    ArrayList<WebSocketEventData> touchAndGetPendingEvents() {
        lastPollTime = System.currentTimeMillis();
        return pendingEvents;
    }

    /**
     * Send an event.
     *
     * @param event the event to send.
     * @param data the payload
     */
    public void sendEvent( String event, Object data ) {
        if( WebSocketServlet.LOGGER.isInfo() ) {
            Session session = getSession();
            if( session != null ) {
                HttpSession httpSession = getActiveHttpSession();
                URI requestURI = session.getRequestURI();
                // Same access-log format as the WSIN lines, so incoming and outgoing messages line
                // up in the log.
                String info = ( httpSession != null ? httpSession.getAttribute( "RemoteAddr" ) : null ) + " \"WSOUT " + event + "@" + requestURI.getPath()
                    + " " + requestURI.getScheme().toUpperCase() + "/" + getSession().getProtocolVersion() + "\" -1 -1 \"" + getPollingID() + "\" \""
                    + ( httpSession != null ? httpSession.getAttribute( "user-agent" ) : null ) + "\"";
                WebSocketServlet.LOGGER.info( info );
            }
        }
        WebSocketEventData eventData = new WebSocketEventData( event, data );
        FastByteArrayOutputStream stream = new FastByteArrayOutputStream();
        try( EncodedWriter writer = new EncodedWriter( stream ) ) {
            new Json().toJson( eventData, writer );
        } catch( IOException e ) {
            WebSocketServlet.LOGGER.error( e );
            // Serializing the error string is assumed to succeed. A second IOException would
            // recurse again.
            sendEvent( "error", StringFunctions.getUserFriendlyErrorMessage( e ) );
            return;
        }
        // Serialized on the caller's thread; only the finished bytes are handed to the dispatcher,
        // so later changes to data do not affect what is sent.
        final ByteBuffer buffer = ByteBuffer.wrap( stream.toByteArray() );
        dispatcher.dispatchEvent( () -> {
            if( session != null && session.isOpen() ) {
                try {
                    // When the socket is missing, closed or the send fails, the event is queued
                    // instead. Polling or a reconnect under the same ID picks it up later.
                    session.getBasicRemote().sendBinary( buffer );
                    return;
                } catch( IOException e ) {
                    WebSocketServlet.LOGGER.debug( e );
                    // fall through to pending event handling
                }
            }

            if( pendingEvents == null ) {
                // Double-checked creation under the connection's monitor so concurrent senders
                // share one list.
                synchronized( this ) {
                    if( pendingEvents == null ) {
                        pendingEvents = new ArrayList<>();
                    }
                }
            }
            // Adds are locked on the list itself; the copy and clear in connectionOpened do not
            // take this lock.
            synchronized( pendingEvents ) {
                pendingEvents.add( eventData );
            }
        } );
    }

    /**
     * Set the default locale into the thread context to load the connection
     * language and an endpoint can change ist to the session language. This method
     * is require if the current thread is not containd by a web servlet request
     * like an websocket polling request.
     */
    public void setSessionLocale() {
        if( session != null ) {
            // For a websocket session, the locale comes from the endpoint; for polling, only a
            // Locale stored in the HTTP session is applied, otherwise the thread keeps its current
            // locale.
            ClientLocale.setThreadLocale( WebSocketEndpoint.getLocaleFromSession( session ) );
        } else if( httpSession != null ) {
            Object localeAttribute = httpSession.getAttribute( Locale.class.getName() );
            if( localeAttribute instanceof Locale ) {
                ClientLocale.setThreadLocale( (Locale)localeAttribute );
            }
        }
    }

    /**
     * Set the session timzone to the thread. This method is require if the current
     * thread is not containd by a web servlet request like an websocket polling
     * request.
     */
    public void setSessionTimeZone() {
        if( session != null ) {
            // Same lookup order as setSessionLocale, but for the client's time zone.
            ClientTimezone.setTimeZone( WebSocketEndpoint.getTimeZoneFromSession( session ) );
        } else if( httpSession != null ) {
            Object localeAttribute = httpSession.getAttribute( TimeZone.class.getName() );
            if( localeAttribute instanceof TimeZone ) {
                ClientTimezone.setTimeZone( (TimeZone)localeAttribute );
            }
        }
    }

    /**
     * Close the internal connection to the client.
     */
    void close() {
        if( keepAliveTask != null ) {
            // Stops the polling keep-alive so a closed connection is not closed again by the
            // timer.
            keepAliveTask.cancel();
        }
        if( session != null && session.isOpen() ) {
            try {
                session.close();
            } catch( IOException e ) {
                // ignore
            }
        }
        // Closing registered streams makes a handleEvent blocked in read() fail with an exception
        // and return.
        for( Closeable c : closeables ) {
            try {
                c.close();
            } catch( IOException e ) {
                // ignore
            }
        }
    }

    /**
     * Add a closeable and close it, if the connection is closed
     *
     * @param closeable the closeable
     */
    void addCloseable( Closeable closeable ) {
        closeables.add( closeable );
    }

    /**
     * Remove a closeable without closing
     *
     * @param closeable the closeable
     */
    void removeCloseable( Closeable closeable ) {
        closeables.remove( closeable );
    }
}
