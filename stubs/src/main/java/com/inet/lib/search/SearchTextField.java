package com.inet.lib.search;

/**
 * Stand-in for the library's search field.
 */
public class SearchTextField extends javax.swing.JTextField
{
}
