package com.inet.http.websocket;

/** TODO skeleton own-platform */
public interface WebSocketConnectionListener
{
}
