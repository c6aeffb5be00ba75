package com.inet.html;

/**
 * Stand-in for the HTML library's document.
 */
public class InetHtmlDocument extends javax.swing.text.html.HTMLDocument
{
}
