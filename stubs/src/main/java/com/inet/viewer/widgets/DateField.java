package com.inet.viewer.widgets;

/**
 * Stand-in for the viewer's date input field.
 */
public class DateField extends javax.swing.JTextField
{
}
