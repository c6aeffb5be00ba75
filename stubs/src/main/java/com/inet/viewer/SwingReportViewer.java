package com.inet.viewer;

/**
 * Stand-in for the report viewer component.
 */
public class SwingReportViewer extends javax.swing.JPanel
{
}
