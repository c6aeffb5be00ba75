package com.inet.swing.search;

/**
 * Stand-in for the Swing library's highlight pane.
 */
public class HighlightPane extends javax.swing.JComponent
{
}
