/*
 * Shows each file filter in the file type box by its description instead of the toString text that
 * the default list renderer would use.
 */
package com.inet.report.filechooser.locationbar;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.filechooser.FileFilter;

/**
 * Renderer which shows the description of the file filters in the file type box.
 */
public class FilterCellRenderer extends DefaultListCellRenderer {

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
        // The superclass sets the selection colors and a toString text; only the text is replaced
        // afterwards.
        Component component = super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
        // Any other value, null included, keeps the default text.
        if( component instanceof JLabel && value instanceof FileFilter ) {
            ((JLabel)component).setText( ((FileFilter)value).getDescription() );
        }
        return component;
    }
}
