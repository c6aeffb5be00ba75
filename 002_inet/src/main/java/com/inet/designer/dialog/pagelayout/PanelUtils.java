package com.inet.designer.dialog.pagelayout;

import com.inet.lib.swing.widgets.TristateCheckBox;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Shared helpers of the panels of the page layout dialog.
 */
public class PanelUtils
{
    /**
     * The highlight color of the etched border of the sections.
     */
    public static Color ETCHED_HIGHLIGHT = Color.WHITE;

    /**
     * The shadow color of the etched border of the sections.
     */
    public static Color ETCHED_SHADOW = Color.GRAY;

    /**
     * Takes the border colors from the current look and feel. Called before the sections are created.
     */
    public static void initialize()
    {
        // Either key can be missing in a look and feel. A color is replaced only when the key
        // gives one, so a null never reaches the borders and the white and gray defaults stay.
        Color highlight = UIManager.getColor( "controlLtHighlight" );
        Color shadow = UIManager.getColor( "controlShadow" );
        if( highlight != null )
        {
            ETCHED_HIGHLIGHT = highlight;
        }
        if( shadow != null )
        {
            ETCHED_SHADOW = shadow;
        }
    }

    /**
     * Whether the text of the field gives the given value.
     * @param spinner the field
     * @param twips the value in twips
     * @return true if the field shows the value
     */
    public static boolean hasValue( MeasureSpinner spinner, int twips )
    {
        // This is an exact comparison of twips. A text that parses to a rounded value counts as a
        // different value.
        return spinner.parseTwips() == twips;
    }

    /**
     * Creates a check box with three states.
     * @param text the label of the check box
     * @return the new check box
     */
    public static TristateCheckBox createTristateCheckBox( String text )
    {
        return TristateCheckBox.create( text );
    }
}
