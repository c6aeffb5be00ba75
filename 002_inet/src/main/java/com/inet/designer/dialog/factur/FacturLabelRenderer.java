package com.inet.designer.dialog.factur;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Simple renderer for tree nodes as labels.
 */
public class FacturLabelRenderer extends JLabel implements TableCellRenderer {

    /**
     * Creates a new instance and initializes some fonts and appearance settings.
     */
    public FacturLabelRenderer() {
        // Fixed font, colour and border; the renderer is shared, so every cell gets the same look.
        setFont( new Font( "Consolas", Font.BOLD, 14 ) );
        setForeground( Color.BLUE );
        setBorder( BorderFactory.createEtchedBorder() );
        setMinimumSize( new Dimension( 100, 30 ) );
        setHorizontalAlignment( SwingConstants.CENTER );

    }

    /**
     * {@inheritDoc}
     * <b>Note:</b> The value which is rendered will be invoked with {@code toString()} to get the displayed text.
     */
    @Override
    public @Nonnull Component getTableCellRendererComponent( @Nullable JTable table, @Nullable Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
        // A null value shows an empty label rather than the text "null".
        setText( value != null ? value.toString() : "" );
        return this;
    }
}
