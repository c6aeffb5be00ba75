package com.inet.html.actions.search;

/**
 * Stand-in for the HTML library's search action.
 */
public class SearchAction extends javax.swing.AbstractAction
{
}
