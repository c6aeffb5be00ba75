package com.inet.swing.widgets;

/**
 * Stand-in for the Swing library's number field.
 */
public class NumberField extends javax.swing.JTextField
{
}
