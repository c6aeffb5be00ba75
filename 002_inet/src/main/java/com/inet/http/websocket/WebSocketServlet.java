package com.inet.http.websocket;

import com.inet.http.PluginServlet;
import com.inet.lib.json.Json;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.plugin.ServerPluginManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.websocket.DeploymentException;
import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerContainer;
import javax.websocket.server.ServerEndpointConfig;

/**
 * The servlet of the path of the {@link WebSocketEventHandler}. It deploys the {@link WebSocketEndpoint} in the
 * websocket container of the web server and serves the clients without websocket by polling: a GET returns the
 * pending events of the client as JSON list, a POST sends an event.
 */
public class WebSocketServlet extends HttpServlet implements PluginServlet
{
    /**
     * The logger of the websocket connections.
     */
    public static final Logger           LOGGER   = LogManager.getLogger( "WebSocket" );

    /**
     * The only instance.
     */
    public static final WebSocketServlet INSTANCE = new WebSocketServlet();

    /**
     * Only INSTANCE exists, so the path spec and the registration belong to one servlet.
     */
    private WebSocketServlet()
    {
    }

    /**
     * Register this servlet as extension.
     *
     * @param spm the plugin manager
     */
    public void register( @Nonnull ServerPluginManager spm )
    {
        spm.register( PluginServlet.class, this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getPathSpec()
    {
        return WebSocketEventHandler.getInstance().getPath();
    }

    /**
     * Deploy the endpoint if the web server has a websocket container. The endpoint gets the HTTP session of the
     * handshake in its user properties.
     */
    @Override
    public void init() throws ServletException
    {
        // A web server with JSR 356 support stores its container under this attribute name.
        Object container = getServletContext().getAttribute( ServerContainer.class.getName() );
        if( !(container instanceof ServerContainer) )
        {
            LOGGER.warn( "No websocket container, the clients use polling" );
            // Without a container the servlet still serves polling, so init does not fail.
            return;
        }
        ServerEndpointConfig config = ServerEndpointConfig.Builder.create( WebSocketEndpoint.class, getPathSpec() )
                                                                  .configurator( new ServerEndpointConfig.Configurator()
                                                                  {
                                                                      @Override
                                                                      public void modifyHandshake( ServerEndpointConfig sec, HandshakeRequest request,
                                                                                                   HandshakeResponse response )
                                                                      {
                                                                          // The HTTP session may be null if the handshake
                                                                          // request has none.
                                                                          sec.getUserProperties().put( HttpSession.class.getName(), request.getHttpSession() );
                                                                      }
                                                                  } ).build();
        try
        {
            ((ServerContainer)container).addEndpoint( config );
        }
        catch( DeploymentException ex )
        {
            // A failed deployment makes the init of the servlet fail.
            throw new ServletException( ex );
        }
    }

    /**
     * Serve a polling client. The parameter "id" identifies the client.
     */
    @Override
    protected void service( HttpServletRequest req, HttpServletResponse resp ) throws IOException
    {
        String pollingID = req.getParameter( "id" );
        if( pollingID == null || pollingID.isEmpty() )
        {
            resp.sendError( HttpServletResponse.SC_BAD_REQUEST, "Missing parameter id" );
            return;
        }
        WebSocketEventHandler handler = WebSocketEventHandler.getInstance();
        WebsocketConnection connection = handler.getConnection( pollingID );
        // An existing connection is reused only if it has no session; otherwise a new one with the
        // HTTP session is opened under the same id.
        if( connection == null || connection.getSession() != null )
        {
            connection = new WebsocketConnection( req.getSession(), pollingID );
            handler.connectionOpened( pollingID, connection );
        }
        if( "POST".equals( req.getMethod() ) )
        {
            // The event is handled before the pending events are collected, so events it queues
            // for this client come back in this response.
            handler.handleEvent( req.getReader(), connection );
        }
        List<WebSocketEventData> events = new ArrayList<>();
        List<WebSocketEventData> pending = connection.touchAndGetPendingEvents();
        if( pending != null )
        {
            // Copy and clear run under the list's lock, so an event added by a thread that also
            // locks the list is sent now or on the next poll, not lost or sent twice.
            synchronized( pending )
            {
                events.addAll( pending );
                pending.clear();
            }
        }
        resp.setContentType( "application/json" );
        // The encoding must be set before getWriter, otherwise the writer uses the default of the
        // container.
        resp.setCharacterEncoding( StandardCharsets.UTF_8.name() );
        resp.getWriter().write( new Json().toJson( events ) );
    }
}
