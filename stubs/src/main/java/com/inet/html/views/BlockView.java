package com.inet.html.views;

/**
 * Stand-in for the HTML library's block view.
 */
public class BlockView extends javax.swing.text.BoxView
{
}
