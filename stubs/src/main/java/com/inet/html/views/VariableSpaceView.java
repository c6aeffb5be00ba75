package com.inet.html.views;

/**
 * Stand-in for the HTML library's paragraph view.
 */
public class VariableSpaceView extends javax.swing.text.ParagraphView
{
}
