package com.inet.html;

/**
 * Stand-in for the HTML library's font factory.
 */
public interface InetHtmlFontFactory
{
}
