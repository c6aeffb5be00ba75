package com.inet.html.actions.search;

/**
 * Stand-in for the HTML library's search dialog.
 */
public class DefaultSearchDialog extends javax.swing.JDialog
{
}
