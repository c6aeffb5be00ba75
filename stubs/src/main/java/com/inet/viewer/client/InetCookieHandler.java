package com.inet.viewer.client;

/**
 * Stand-in for the viewer's cookie handler.
 */
public class InetCookieHandler extends java.net.CookieManager
{
}
