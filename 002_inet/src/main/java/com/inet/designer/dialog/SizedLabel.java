package com.inet.designer.dialog;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * A label with a bold and sized font.
 */
class SizedLabel extends JLabel {

    private static final Color HEADING_COLOR = new Color( 0, 0, 102 );

    /**
     * Creates a bold label with the given font size.
     *
     * @param s the String of the label.
     * @param f the float for size of the font.
     */
    public SizedLabel( String s, float f ) {
        super( s );
        setForeground( HEADING_COLOR );
        // The size is derived first, then the style. deriveFont with an int style keeps the
        // current size, so the result is both bold and resized.
        setFont( getFont().deriveFont( f ) );
        setFont( getFont().deriveFont( Font.BOLD ) );
    }
}
