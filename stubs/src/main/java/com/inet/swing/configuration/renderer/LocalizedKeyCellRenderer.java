/*
 * Stand-in for the Swing library's list renderer of localized keys: shows the display text of a key.
 */
package com.inet.swing.configuration.renderer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders list entries that are localized keys with their display text, the string form of the key.
 */
public class LocalizedKeyCellRenderer extends DefaultListCellRenderer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus )
    {
        return super.getListCellRendererComponent( list, value == null ? "" : value.toString(), index, isSelected, cellHasFocus );
    }
}
