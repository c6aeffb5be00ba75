package com.inet.html;

/**
 * Stand-in for the HTML library's editor kit.
 */
public class InetHtmlEditorKit extends javax.swing.text.html.HTMLEditorKit
{
}
