package com.inet.html;

/**
 * Stand-in for the HTML library's view factory.
 */
public class InetHtmlFactory implements javax.swing.text.ViewFactory
{
}
