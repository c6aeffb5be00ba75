package com.inet.report.config.datasource.swing;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the rows of the driver list and shows the driver class, the vendor and the version of the row as tooltip.
 */
class DriverListRenderer extends DefaultTableCellRenderer {

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
        Component component = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
        StringBuilder tooltip = new StringBuilder();
        // the columns of the model: display name, class name, vendor, version
        for( int i = 1; i < table.getModel().getColumnCount(); i++ ) {
            // The row is a view index. It is converted so that sorting or filtering the table does
            // not mix up the tooltips of rows.
            Object cell = table.getModel().getValueAt( table.convertRowIndexToModel( row ), i );
            if( cell != null && cell.toString().length() > 0 ) {
                // The separator goes only between parts and empty cells are left out. For example
                // "Driver - Vendor - 2.1". If every part is empty, the tooltip is null, which
                // shows none.
                tooltip.append( tooltip.length() > 0 ? " - " : "" ).append( cell );
            }
        }
        ((JComponent)component).setToolTipText( tooltip.length() == 0 ? null : tooltip.toString() );
        return component;
    }
}
