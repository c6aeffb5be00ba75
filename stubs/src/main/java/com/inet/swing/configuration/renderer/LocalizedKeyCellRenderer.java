package com.inet.swing.configuration.renderer;

/**
 * Stand-in for the Swing library's list renderer of localized keys.
 */
public class LocalizedKeyCellRenderer extends javax.swing.DefaultListCellRenderer
{
}
