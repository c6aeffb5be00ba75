package com.inet.swing.search;

/**
 * Stand-in for the Swing library's search field.
 */
public class SearchTextField extends javax.swing.JTextField
{
}
