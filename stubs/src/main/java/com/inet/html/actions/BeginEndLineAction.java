/*
 * Stand-in for the HTML library's begin/end of line action: moves the caret to the start or end of the visual line,
 * optionally extending the selection.
 */
package com.inet.html.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

/**
 * Moves the caret to the start or the end of the line it is in.
 */
public class BeginEndLineAction extends TextAction
{
    private final boolean begin;

    private final boolean select;

    /**
     * Creates the action.
     * @param name the name, e.g. "caret-begin-line"
     * @param begin true for the start of the line, false for the end
     * @param select true to extend the selection
     */
    public BeginEndLineAction( String name, boolean begin, boolean select )
    {
        super( name );
        this.begin = begin;
        this.select = select;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        JTextComponent target = getTextComponent( e );
        if( target == null )
        {
            return;
        }
        try
        {
            int dot = target.getCaretPosition();
            int pos = begin ? Utilities.getRowStart( target, dot ) : Utilities.getRowEnd( target, dot );
            if( pos < 0 )
            {
                return;
            }
            if( select )
            {
                target.moveCaretPosition( pos );
            }
            else
            {
                target.setCaretPosition( pos );
            }
        }
        catch( BadLocationException ex )
        {
            target.getToolkit().beep();
        }
    }
}
