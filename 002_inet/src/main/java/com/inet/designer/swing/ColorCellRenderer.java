/*
 * Renders list and table cells as a JLabel whose text and icon depend on the cell value. Strings
 * are shown centred as plain text. Color values get a small bordered swatch plus a localized name
 * for a fixed set of common colours, or the hex ARGB value otherwise. Anything else shows a "none"
 * message with a white swatch. Both renderer entry points pass the owning component's normal and
 * selection colours to one shared preparation method, which configures and returns this same
 * label.
 */
package com.inet.designer.swing;

import com.inet.designer.i18n.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * This class is used for rendering cell entries that have the <code>Color</code> class type. The entries are displayed
 * with a sample of the color they represent and its name.
 * 
 */
public class ColorCellRenderer extends JLabel implements ListCellRenderer, TableCellRenderer
{

    /**
     * One 20x10 swatch image is shared by every call and redrawn each time. This works because
     * Swing paints a renderer's result before it asks for the next cell.
     */
    private BufferedImage image = new BufferedImage( 20, 10, BufferedImage.TYPE_3BYTE_BGR );

    /**
     * Constructor
     */
    public ColorCellRenderer()
    {
        super();
        // A JLabel does not paint its background unless it is opaque, so without this the cell and
        // selection colours set below would not show.
        setOpaque( true );
    }

    /**
     * Configures this label for one cell and returns it. A selected or focused cell uses the
     * selection colours, and any other cell uses the normal ones.
     */
    private Component prepareRenderer( Object value, boolean isSelected, boolean hasFocus,
            Color bg, Color fg, Color select_bg, Color select_fg )
    {
        if( value instanceof String )
        {
            setHorizontalAlignment( SwingConstants.CENTER );
            // Clearing the icon matters because the label is reused, so a swatch from an earlier
            // Color cell would otherwise stay beside the text.
            setIcon( null );
            setText( ( String )value );
        }
        else
        {
            setHorizontalAlignment( SwingConstants.LEFT );
            Graphics g = image.getGraphics();
            // Covers null and any object that is neither String nor Color; the swatch is filled
            // white under the "none" text.
            if( value == null || !( value instanceof Color ) )
            {
                setText( Messages.getMessage( "Nonee" ) );
                g.setColor( Color.white );
            }
            else if( value instanceof Color )
            {
                g.setColor( ( Color )value );
                // getRGB includes the alpha byte, so only fully opaque colours can match the named
                // cases, and a semi-transparent colour falls through to the hex text.
                int hexValue = ( ( Color )value ).getRGB();
                // Handle common colors
                switch( hexValue )
                {
                    case 0xFF000000: //Color.black.getRGB():
                        setText( Messages.getMessage( "DColorRenderer.Black" ) );
                        break;
                    case 0xFF000080:
                        setText( Messages.getMessage( "DColorRenderer.Navy" ) );
                        break;
                    case 0xFF0000FF: //Color.blue.getRGB():
                        setText( Messages.getMessage( "DColorRenderer.Blue" ) );
                        break;
                    case 0xFF008000:
                        setText( Messages.getMessage( "DColorRenderer.Green" ) );
                        break;
                    case 0xFF008080:
                        setText( Messages.getMessage( "DColorRenderer.Teal" ) );
                        break;
                    case 0xFF00FF00:
                        setText( Messages.getMessage( "DColorRenderer.Lime" ) );
                        break;
                    case 0xFF00FFFF: //Color.cyan.getRGB():
                        setText( Messages.getMessage( "DColorRenderer.Cyan" ) );
                        break;
                    case 0xFF404040: //Color.darkGray.getRGB():
                        setText( Messages.getMessage( "DColorRenderer.DarkGray" ) );
                        break;
                    case 0xFF800000:
                        setText( Messages.getMessage( "DColorRenderer.Maroon" ) );
                        break;
                    case 0xFF800080:
                        setText( Messages.getMessage( "DColorRenderer.Purple" ) );
                        break;
                    case 0xFF808000:
                        setText( Messages.getMessage( "DColorRenderer.Olive" ) );
                        break;
                    case 0xFF808080: //Color.gray.getRGB():
                        setText( Messages.getMessage( "DColorRenderer.Gray" ) );
                        break;
                    case 0xFFC0C0C0: //Color.lightGray.getRGB():
                        setText( Messages.getMessage( "DColorRenderer.LightGray" ) );
                        break;
                    case 0xFFFF0000: //Color.red.getRGB():
                        setText( Messages.getMessage( "DColorRenderer.Red" ) );
                        break;
                    case 0xFFFF00FF: //Color.magenta.getRGB():
                        setText( Messages.getMessage( "DColorRenderer.Magenta" ) );
                        break;
                    case 0xFFFFAFAF: //Color.pink.getRGB():
                        setText( Messages.getMessage( "DColorRenderer.Pink" ) );
                        break;
                    case 0xFFFFC800: //Color.orange.getRGB():
                        setText( Messages.getMessage( "DColorRenderer.Orange" ) );
                        break;
                    case 0xFFFFFF00: //Color.yellow.getRGB():
                        setText( Messages.getMessage( "DColorRenderer.Yellow" ) );
                        break;
                    case 0xFFFFFFFF: //Color.white.getRGB():
                        setText( Messages.getMessage( "DColorRenderer.White" ) );
                        break;
                    default:
                        // Example: an opaque colour with red 0x12, green 0x34 and blue 0x56 has
                        // getRGB 0xFF123456 and is labelled "FF123456". Because alpha is part of
                        // the value, an opaque colour always yields eight digits.
                        setText( Integer.toHexString( hexValue ).toUpperCase() );
                }
            }
            // The fill covers pixels 0..18 by 0..8. The outline drawn after it runs along the
            // image's outer edge pixels, 0..19 by 0..9, so it frames the swatch in black.
            g.fillRect( 0, 0, 19, 9 );
            g.setColor( Color.black );
            g.drawRect( 0, 0, 19, 9 );
            // A Graphics obtained from getGraphics has to be disposed. The new ImageIcon wraps the
            // same image that was just redrawn.
            g.dispose();
            setIcon( new ImageIcon( image ) );
        }

        setBackground( isSelected || hasFocus ? select_bg : bg );
        setForeground( isSelected || hasFocus ? select_fg : fg );
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getListCellRendererComponent( JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus )
    {
        return prepareRenderer(
            value,
            isSelected,
            cellHasFocus,
            list.getBackground(),
            list.getForeground(),
            list.getSelectionBackground(),
            list.getSelectionForeground() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column )
    {
        return prepareRenderer(
            value,
            isSelected,
            hasFocus,
            table.getBackground(),
            table.getForeground(),
            table.getSelectionBackground(),
            table.getSelectionForeground() );
    }

}
