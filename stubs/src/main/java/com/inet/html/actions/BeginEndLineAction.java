/*
 * Stand-in for the HTML library's begin/end of line action: moves the caret to the start or end of the visual line,
 * the row view that holds it, optionally extending the selection.
 */
package com.inet.html.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TextAction;
import javax.swing.text.View;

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
            // the line is the view whose children are the leaves, the one that holds the caret, not what stands at the
            // height of the caret: a letter of a Text rotated by 90 or 270 degrees has a height of its own; modelToView
            // lays the views out for the text as it is now
            int dot = target.getCaretPosition();
            if( target.modelToView2D( dot ) == null )
            {
                return;
            }
            View line = target.getUI().getRootView( target );
            View leaf = line;
            while( leaf.getViewCount() > 0 )
            {
                line = leaf;
                leaf = leaf.getView( leaf.getViewIndex( dot, Position.Bias.Forward ) );
            }
            // the line ends before its last character, the end of the paragraph or the break of a wrapped line
            int pos = begin ? line.getStartOffset() : line.getEndOffset() - 1;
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
