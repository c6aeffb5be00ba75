package com.inet.viewer;

/**
 * Stand-in for the viewer's Swing report view.
 */
public class SwingReportView extends javax.swing.JPanel implements ReportView
{
}
