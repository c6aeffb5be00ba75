package com.inet.editor;

/**
 * Stand-in for the HTML editor component.
 */
public class BaseEditor extends javax.swing.JPanel
{
}
