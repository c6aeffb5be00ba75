package com.inet.http.websocket;

/**
 * Listener for the connections of the clients, see {@link WebSocketEventHandler#addConnectionListener(WebSocketConnectionListener)}.
 */
public interface WebSocketConnectionListener
{
    /**
     * Called after a client has connected.
     *
     * @param pollingID the id of the client connection
     */
    public void connectionOpened( String pollingID );

    /**
     * Called when the connection of a client is closed.
     *
     * @param pollingID the id of the client connection
     */
    public void connectionClosed( String pollingID );
}
