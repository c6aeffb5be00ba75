package com.inet.report.config.datasource.swing;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of the tables of the data source dialogs as text and shows the full text as tooltip, so that
 * values wider than the column can be read.
 */
class ObjectRenderer extends DefaultTableCellRenderer {

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
        Component component = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
        // The same renderer component serves every cell, so the tooltip is set for each cell.
        // Otherwise a cell would keep the previous cell's tooltip. Null and empty text clear it.
        String text = value == null ? null : value.toString();
        ((JComponent)component).setToolTipText( text == null || text.isEmpty() ? null : text );
        return component;
    }
}
