package com.inet.html.views;

/**
 * Stand-in for the HTML library's root view.
 */
public class HtmlRootView extends javax.swing.text.BoxView
{
}
