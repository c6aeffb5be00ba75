package com.inet.guilib;

/**
 * Stand-in for the GUI library's glass pane that locks a window while a job runs.
 */
public class LockPane extends javax.swing.JComponent
{
}
