package com.inet.http.websocket;

/** TODO skeleton own-platform */
public class WebSocketEventData
{
}
