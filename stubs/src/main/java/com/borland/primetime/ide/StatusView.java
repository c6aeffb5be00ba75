// Stand-in for the JBuilder OpenTools API's status bar of the IDE window: shows a message of a type.
package com.borland.primetime.ide;

import javax.swing.JLabel;

/**
 * The status bar of a browser.
 */
public class StatusView extends JLabel
{
    private static final long serialVersionUID = 1L;

    private int               type;

    /**
     * Shows a message.
     *
     * @param text the message
     * @param type the type of the message (for example 2 for an error)
     */
    public void setText( String text, int type )
    {
        this.type = type;
        setText( text );
    }

    /**
     * Returns the type of the shown message.
     *
     * @return the type
     */
    public int getType()
    {
        return type;
    }
}
