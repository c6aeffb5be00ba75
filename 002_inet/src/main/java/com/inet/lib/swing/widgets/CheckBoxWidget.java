package com.inet.lib.swing.widgets;

/**
 * A check box of the chart dialogs.
 */
public class CheckBoxWidget extends CheckBox
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the check box.
     *
     * @param text the text
     */
    public CheckBoxWidget( String text )
    {
        // Only passes on the text; the transparency comes from CheckBox.
        super( text );
    }

    /**
     * Creates the check box.
     *
     * @param text the text
     * @param selected the state
     */
    public CheckBoxWidget( String text, boolean selected )
    {
        super( text, selected );
    }
}
