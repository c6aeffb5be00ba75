/*
 * Renders the cells of one prompt-value table column. It starts from the default label rendering,
 * then rewrites the text according to the value's kind and the column's type code. It also draws a
 * grid line on the cell's right edge unless the cell has focus. The constructor picks the date
 * format once from the type code. The table's last row is only italicized, and every other row
 * gets a formatted text.
 */
package com.inet.designer.dialog.prompt;

import com.inet.report.FormulaRange;
import com.inet.viewer.PromptValue;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer that handles all column specific renderings required.
 */
class CellValueRenderer extends DefaultTableCellRenderer
{
    /**
     * Null for every type code other than 9, 15 and 10; Date values in such columns fall through
     * to toString.
     */
    private final DateFormat dateFormat;

    /**
     * Supplies the grid colour for both the focus border and the right-edge line drawn by
     * GridLineBorder.
     */
    private final JTable table;

    /**
     * Compared against 6 and 7 when rendering, to decide whether numbers go through the shared
     * number format.
     */
    private final int columnType;

    CellValueRenderer( int columnType, JTable table )
    {
        this.columnType = columnType;
        this.table = table;
        if( columnType == 9 ) // date
        {
            dateFormat = DateFormat.getDateInstance( DateFormat.SHORT );
        }
        else if( columnType == 15 ) // date time
        {
            dateFormat = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM );
        }
        else if( columnType == 10 ) // time
        {
            dateFormat = DateFormat.getTimeInstance( DateFormat.MEDIUM );
        }
        else
        {
            dateFormat = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                    int row, int column )
    {
        // The superclass call resets font, colours, border and text from the table and the value,
        // so changes made below do not leak into the next cell drawn with this shared label.
        JLabel renderer = (JLabel)super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
        // The last row keeps the text the superclass set from toString and is only shown in
        // italics.
        if( row == table.getRowCount() - 1 )
        {
            renderer.setFont( renderer.getFont().deriveFont( Font.ITALIC ) );
        }
        else if( value instanceof FormulaRange )
        {
            // The HTML text makes the label draw the "range: " prefix in bold before the range's
            // own text.
            renderer.setText( "<html><b>range: </b>" + value.toString() + "</html>" );
        }
        else
        {
            if( value instanceof Date && dateFormat != null )
            {
                renderer.setText( dateFormat.format( (Date)value ) );
            }
            else if( value instanceof Number && ( columnType == 6 // number
                || columnType == 7 ) ) // currency
            {
                Number n = (Number)value;
                // Any Number is converted to double first, so a value is formatted the same
                // whatever its numeric class.
                renderer.setText( PromptValue.NUMBERFORMAT.format( n.doubleValue() ) );
            }
            else if( value != null )
            {
                renderer.setText( value.toString() );
            }
            else
            {
                // A null value shows the localized null word in angle brackets instead of an empty
                // cell.
                renderer.setText( "<" + com.inet.designer.i18n.Messages.getMessage( "prompt.null" ) + ">" );
            }
        }
        Border border;
        if( hasFocus )
        {
            border = BorderFactory.createLineBorder( table.getGridColor() );
        }
        else
        {
            // Wraps the unfocused border that the superclass just set, so the wrappers do not nest
            // across calls.
            border = new GridLineBorder( renderer.getBorder() );
        }

        renderer.setBorder( border );
        return renderer;
    }

    /**
     * Draws the wrapped border and then a one-pixel vertical line in the table's grid colour at
     * the cell's right edge.
     */
    private class GridLineBorder extends AbstractBorder
    {

        private Border innerBorder;

        GridLineBorder( Border border )
        {
            this.innerBorder = border;
        }

        public boolean isBorderOpaque()
        {
            return true;
        }

        public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
        {
            // Paint the inner border first
            if( innerBorder != null )
            {
                innerBorder.paintBorder( c, g, x, y, width, height );
            }
            // Paint the right grid line
            g.setColor( table.getGridColor() );
            // x + width - 1 is the last pixel column inside the cell, so the line stays within the
            // cell's bounds.
            g.drawLine( x + width - 1, y, x + width - 1, y + height - 1 );
        }
    }
}
