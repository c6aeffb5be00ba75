/*
 * Edits and draws a Color cell of a table. The renderer fills an opaque label with the cell's
 * color, and the editor shows a borderless button in that color whose click opens a modal color
 * chooser. The color field is set when editing starts and is returned as the edited value.
 * Choosing a color stops editing; cancelling the chooser cancels it, so the table keeps its old
 * value.
 */
package com.inet.designer.editor.properties.bean;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Cell editor and renderer for color bean properties. The cell shows the color; a click opens a color chooser.
 */
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer
{

    private final JButton button = new JButton();

    private final JLabel label = new JLabel();

    private Color color;

    /**
     * Creates the editor.
     */
    public ColorCellEditor()
    {
        button.setBorderPainted( false );
        button.addActionListener( e -> {
            // showDialog blocks until the chooser closes, starts from the current color, and
            // returns null when it is cancelled.
            Color chosen = JColorChooser.showDialog( button, null, color );
            if( chosen != null ) {
                color = chosen;
                stopCellEditing();
            } else {
                cancelCellEditing();
            }
        } );
        // A JLabel is transparent by default, so without this its background color would not be
        // painted.
        label.setOpaque( true );
    }

    @Override
    public Object getCellEditorValue()
    {
        return color;
    }

    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
        color = (Color)value;
        button.setBackground( color );
        return button;
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                    int row, int column )
    {
        Color c = (Color)value;
        // A null color shows the table's background and no tooltip.
        label.setBackground( c == null ? table.getBackground() : c );
        label.setToolTipText( c == null ? null : "RGB " + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue() );
        return label;
    }
}
