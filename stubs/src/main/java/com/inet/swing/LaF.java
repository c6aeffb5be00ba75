/*
 * Stand-in for the Swing library's look and feel constants: colors, borders and small layout helpers of the
 * dialogs.
 */
package com.inet.swing;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Colors, borders and helpers of the look and feel.
 */
public class LaF
{
    /** Factory for buttons. */
    public static final ButtonFactory BUTTONFACTORY          = new ButtonFactory();

    /** Factory for dialogs. */
    public static final DialogFactory DIALOGFACTORY          = new DialogFactory();

    /** Color of gradients and of the tristate marking. */
    public static final Color         CLR_GRADIENT           = new Color( 0xB8CFE5 );

    /** A brighter color of gradients, the background of inputs in the tristate. */
    public static final Color         CLR_GRADIENT_BRIGTHER  = new Color( 0xDCE7F2 );

    /** Shadow color of titled borders. */
    public static final Color         TITELD_BORDER_SHADOW   = new Color( 0xA0A0A0 );

    /** Grey of icon borders. */
    public static final Color         iconGreyBorder         = new Color( 0x8C8C8C );

    /** Orange of icon markings. */
    public static final Color         iconOrange             = new Color( 0xF39C12 );

    /** Bright blue. */
    public static final Color         jfcBlueBright          = new Color( 0xCCCCFF );

    /** Dark blue. */
    public static final Color         jfcBlueDark            = new Color( 0x6363CE );

    /** Dark red. */
    public static final Color         jfcRedDark             = new Color( 0xB40000 );

    /** Border type: separator line above, with a margin; used above button bars. */
    private static final int          BORDER_TOP_SEPARATOR   = 1;

    /** Border type: line around. */
    private static final int          BORDER_LINE            = 2;

    /** Border type: line below. */
    private static final int          BORDER_BOTTOM_LINE     = 9;

    /** Border type: line on the right. */
    private static final int          BORDER_RIGHT_LINE      = 10;

    /**
     * Returns the background color of the report page in the editor.
     * @return the color
     */
    public static Color getEditorPageBGColor()
    {
        return Color.WHITE;
    }

    /**
     * Gives a window the size of its content and centers it on its owner, or on the screen if it has no owner.
     * @param window the window
     */
    public static void center( Window window )
    {
        window.pack();
        window.setLocationRelativeTo( window.getOwner() );
    }

    /**
     * Creates the title panel at the top of a dialog.
     * @param title the title
     * @param description the description
     * @param icon the icon, or null
     * @return the panel
     */
    public static InetTitlePanel createNorthPanel( String title, String description, Icon icon )
    {
        return new InetTitlePanel( title, description, icon );
    }

    /**
     * Returns a border of a type with the default margin.
     * @param type 1 a separator line above with a margin, 2 a line around, 9 a line below, 10 a line on the right
     * @return the border
     */
    public static Border getBorder( int type )
    {
        return getBorder( type, type == BORDER_TOP_SEPARATOR ? new Insets( 5, 5, 5, 5 ) : new Insets( 0, 0, 0, 0 ) );
    }

    /**
     * Returns a border of a type with a margin inside.
     * @param type 1 a separator line above, 2 a line around, 9 a line below, 10 a line on the right
     * @param margin the margin inside the line
     * @return the border
     */
    public static Border getBorder( int type, Insets margin )
    {
        Color color = UIManager.getColor( "Separator.foreground" );
        if( color == null )
        {
            color = TITELD_BORDER_SHADOW;
        }
        Border line;
        switch( type )
        {
            case BORDER_TOP_SEPARATOR:
                line = BorderFactory.createMatteBorder( 1, 0, 0, 0, color );
                break;
            case BORDER_LINE:
                line = BorderFactory.createLineBorder( color );
                break;
            case BORDER_BOTTOM_LINE:
                line = BorderFactory.createMatteBorder( 0, 0, 1, 0, color );
                break;
            case BORDER_RIGHT_LINE:
                line = BorderFactory.createMatteBorder( 0, 0, 0, 1, color );
                break;
            default:
                line = BorderFactory.createEmptyBorder();
        }
        return BorderFactory.createCompoundBorder( line, BorderFactory.createEmptyBorder( margin.top, margin.left, margin.bottom, margin.right ) );
    }
}
