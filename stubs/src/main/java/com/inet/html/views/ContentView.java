package com.inet.html.views;

/**
 * Stand-in for the HTML library's content view.
 */
public class ContentView extends javax.swing.text.LabelView
{
}
