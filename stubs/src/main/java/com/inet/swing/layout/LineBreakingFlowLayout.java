package com.inet.swing.layout;

/**
 * Stand-in for the Swing library's line breaking flow layout.
 */
public class LineBreakingFlowLayout extends java.awt.FlowLayout
{
}
