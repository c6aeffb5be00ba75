package com.inet.swing.widgets;

/**
 * Stand-in for the Swing library's expandable section.
 */
public class ExpandableComponent extends javax.swing.JPanel
{
}
