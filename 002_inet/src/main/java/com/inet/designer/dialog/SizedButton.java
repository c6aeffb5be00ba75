package com.inet.designer.dialog;

import javax.swing.JButton;

/**
 * A button whose text has a given font size.
 */
public class SizedButton extends JButton
{
    /**
     * Creates the button.
     * @param text the text of the button
     * @param fontSize the size of the font in points
     */
    public SizedButton( String text, int fontSize )
    {
        super( text );
        // The float cast selects deriveFont(float size); an int would select the style overload.
        setFont( getFont().deriveFont( (float)fontSize ) );
    }
}
