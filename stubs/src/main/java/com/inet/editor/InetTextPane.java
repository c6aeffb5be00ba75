package com.inet.editor;

/**
 * Stand-in for the HTML editor's text pane.
 */
public class InetTextPane extends javax.swing.JEditorPane
{
}
