package com.inet.swing.configuration.util;

/**
 * Stand-in for the Swing library's flowing page layout.
 */
public class PageLayout implements java.awt.LayoutManager2
{
}
