package com.inet.swing.layout;

/**
 * Stand-in for the Swing library's tool bar layout.
 */
public class ToolBarLayout implements java.awt.LayoutManager2
{
}
