package com.inet.viewer;

/**
 * Stand-in for the viewer's date picker window.
 */
public class DateWindow extends javax.swing.JDialog
{
}
