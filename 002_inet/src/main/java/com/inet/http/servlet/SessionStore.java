package com.inet.http.servlet;

import com.inet.annotations.InternalApi;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.thread.SessionLocal;

import java.net.URI;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.websocket.Session;

/**
 * Class to store the {@link HttpSession} and {@link HttpServletRequest} per {@link Thread}.<br>
 * Please use the API direct.<br>
 * This class do simply store the objects in stored in {@link SessionLocal}.
 */
@InternalApi
public class SessionStore
{

    /**
     * Per-thread state. Each set call replaces the whole state object rather than updating fields.
     */
    private static final SessionLocal<SessionState> sessionHolder = new SessionLocal<>();

    /**
     * Get the http session (create one if possible)
     *
     * @return the http session or null
     */
    public static HttpSession getHttpSession()
    {
        return getHttpSession( true );
    }

    /**
     * Get the http session.
     *
     * @param create if true then create one if possible
     * @return the http session or null
     */
    public static HttpSession getHttpSession( boolean create )
    {
        // If no state is set on this thread, or after reset, the result is null whatever create
        // is.
        SessionState sessionState = sessionHolder.get();
        if( sessionState == null )
        {
            return null;
        }
        return sessionState.resolveSession( create );
    }

    /**
     * Get the http session id, if there is one.
     *
     * @return the sessionId or null
     */
    @Nullable
    public static String getHttpSessionId()
    {
        HttpSession httpSession = getHttpSession( false );
        return httpSession != null ? httpSession.getId() : null;
    }

    /**
     * Get the HTTP servlet request as the state of a request.
     *
     * @return the HTTP servlet request or null if used in context of web socket
     */
    @Nullable
    public static HttpServletRequest getHttpServletRequest()
    {
        SessionState sessionState = sessionHolder.get();
        return sessionState != null ? sessionState.request : null;
    }

    /**
     * Set the HTTP servlet request. (may be the same)
     *
     * @param request the HTTP servlet request
     */
    public static void setHttpServletRequest( HttpServletRequest request )
    {
        // A fresh state is used, so a session or address from an earlier request on this thread is
        // not carried over.
        SessionState sessionState = new SessionState();
        sessionState.request = request;
        // The address is resolved once here. Later changes to the request's headers are not picked
        // up.
        sessionState.resolveRemoteAddr();
        sessionHolder.set( sessionState );
    }

    /**
     * @see javax.websocket.OnOpen
     * @param session the web socket session
     */
    public static void setWebSocketSession( Session session )
    {
        SessionState sessionState = new SessionState();
        // The HTTP session is looked up in the WebSocket user properties under the HttpSession
        // class name. It may be null.
        sessionState.httpSession = (HttpSession)session.getUserProperties().get( HttpSession.class.getName() );
        sessionState.webSocketSession = session;
        sessionState.resolveRemoteAddr();
        sessionHolder.set( sessionState );
    }

    /**
     * Reset the session store.
     * <p>
     * Used by the servlet to reuse threads in pool with no session infos.
     */
    public static void reset()
    {
        SessionState sessionState = sessionHolder.get();
        if( sessionState != null )
        {
            // The request is cleared before the thread is detached, so any remaining reference to
            // this state no longer holds the request.
            sessionState.request = null;
        }
        sessionHolder.removeThreadFromSession();
    }

    /**
     * @return the original clients host address, null if no remote address is available
     */
    public static String getRemoteAddr()
    {
        SessionState sessionState = sessionHolder.get();
        if( sessionState == null )
        {
            return null;
        }
        return sessionState.remoteAddr;
    }

    /**
     * @return the new root url
     */
    public static String getRootURL()
    {
        String url;
        SessionState sessionState = sessionHolder.get();
        if( sessionState == null )
        {
            return null;
        }
        if( sessionState.request != null )
        {
            // normal HTTP response
            url = ProxyHttpServletRequest.getHttpServerPort( sessionState.request ) + sessionState.request.getContextPath() + "/";
        }
        else
        {
            HttpSession session = sessionState.resolveSession( false );
            if( session != null )
            {
                // For WebSockets, a WSConnectionBaseURL session attribute takes precedence over
                // the derived URL.
                String baseURL = (String)session.getAttribute( "WSConnectionBaseURL" );
                if( baseURL != null )
                {
                    return baseURL;
                }
            }
            if( sessionState.webSocketSession != null )
            {
                URI requestURI = sessionState.webSocketSession.getRequestURI();
                URI resolve;
                if( requestURI.getPath().endsWith( "/" ) )
                {
                    resolve = requestURI.resolve( "../" );
                }
                else
                {
                    resolve = requestURI.resolve( "./" );
                }

                // replace the "ws" scheme prefix with "http"
                url = "http" + resolve.toString().substring( 2 );
            }
            else
            {
                return null;
            }
        }
        return url;
    }

    private static class SessionState
    {
        private HttpServletRequest request;

        private HttpSession httpSession;

        private Session webSocketSession;

        private String remoteAddr;

        HttpSession resolveSession( boolean create )
        {
            // A cached session is returned first. WebSocket state has its session set up front.
            if( httpSession != null )
            {
                return httpSession;
            }
            if( request != null )
            {
                try
                {
                    // getSession throws IllegalStateException when a session must be created after
                    // the response is committed. That case is ignored, and the result stays null.
                    httpSession = request.getSession( create );
                }
                catch( IllegalStateException e )
                {
                    // ignore
                }
            }


            return httpSession;
        }

        /**
         * Resolve the remote address like: request.getHeader("X-Forwarded-For") ?
         * request.getHeader("X-Forwarded-For") : request.getRemoteAddr(); with http and the RemoteAddr attribute with
         * web sockets. The result is stored, or null if there is none.
         */
        private void resolveRemoteAddr()
        {
            if( request != null )
            {
                // X-Forwarded-For takes precedence and is used as given, which can be a
                // comma-separated list of addresses.
                String addr = request.getHeader( "X-Forwarded-For" );
                if( addr == null )
                {
                    addr = request.getRemoteAddr();
                }
                remoteAddr = addr;
            }
            else if( webSocketSession != null )
            {
                // The request is null here, so resolveSession creates nothing despite create being
                // true. It only returns the session stored from the socket.
                HttpSession session = resolveSession( true );
                if( session != null )
                {
                    remoteAddr = (String)session.getAttribute( "RemoteAddr" );
                }
                else
                {
                    remoteAddr = null;
                }
            }
            else
            {
                remoteAddr = null;
            }
        }
    }
}
