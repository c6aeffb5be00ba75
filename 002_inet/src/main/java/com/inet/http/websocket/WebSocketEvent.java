package com.inet.http.websocket;

/** TODO skeleton own-platform */
public abstract class WebSocketEvent<T>
{
}
