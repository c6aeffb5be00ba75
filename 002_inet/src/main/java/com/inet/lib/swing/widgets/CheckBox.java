package com.inet.lib.swing.widgets;

import javax.swing.JCheckBox;

/**
 * A check box of the dialogs: transparent, so that it takes the background of its panel.
 */
public class CheckBox extends JCheckBox
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the check box.
     *
     * @param text the text
     */
    public CheckBox( String text )
    {
        // Starts unselected.
        this( text, false );
    }

    /**
     * Creates the check box.
     *
     * @param text the text
     * @param selected the state
     */
    public CheckBox( String text, boolean selected )
    {
        super( text, selected );
        // Without opacity the check box paints no background of its own, so the panel shows
        // through.
        setOpaque( false );
    }
}
