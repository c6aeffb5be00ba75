/*
 * Stand-in for the HTML library's search dialog: finds a text in a text component and selects the next match.
 */
package com.inet.html.actions.search;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * A dialog that searches a text in a text component.
 */
public class DefaultSearchDialog extends JDialog
{
    private final JTextComponent component;

    private final JTextField searchField = new JTextField( 20 );

    private DefaultSearchHighlighter highlighter;

    /**
     * Creates the dialog.
     * @param component the text component to search in
     */
    public DefaultSearchDialog( JTextComponent component )
    {
        super( (Window)null, "Find" );
        this.component = component;
        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        JButton next = new JButton( "Find Next" );
        next.addActionListener( e -> findNext( true ) );
        JButton previous = new JButton( "Find Previous" );
        previous.addActionListener( e -> findNext( false ) );
        JButton close = new JButton( "Close" );
        close.addActionListener( e -> close() );
        buttons.add( previous );
        buttons.add( next );
        buttons.add( close );
        searchField.addActionListener( e -> findNext( true ) );
        getContentPane().add( searchField, BorderLayout.CENTER );
        getContentPane().add( buttons, BorderLayout.SOUTH );
        getRootPane().setDefaultButton( next );
        pack();
    }

    /**
     * Sets the highlighter that marks all matches.
     * @param highlighter the highlighter
     */
    void setHighlighter( DefaultSearchHighlighter highlighter )
    {
        this.highlighter = highlighter;
    }

    /**
     * Clears the search text.
     */
    public void clear()
    {
        searchField.setText( "" );
    }

    /**
     * Shows the dialog beside the text component.
     */
    public void open()
    {
        clear();
        Window owner = SwingUtilities.getWindowAncestor( component );
        setLocationRelativeTo( owner );
        setVisible( true );
        searchField.requestFocusInWindow();
    }

    /**
     * Hides the dialog.
     */
    public void close()
    {
        setVisible( false );
    }

    /**
     * Selects the next or previous match of the search text, starting at the caret; the search wraps around.
     * @param forward true to search forward
     */
    public void findNext( boolean forward )
    {
        String needle = searchField.getText().toLowerCase();
        if( needle.isEmpty() )
        {
            return;
        }
        String content;
        try
        {
            content = component.getDocument().getText( 0, component.getDocument().getLength() ).toLowerCase();
        }
        catch( BadLocationException e )
        {
            return;
        }
        if( highlighter != null )
        {
            highlighter.highlight( needle );
        }
        int i;
        if( forward )
        {
            i = content.indexOf( needle, component.getSelectionEnd() );
            if( i < 0 )
            {
                i = content.indexOf( needle );
            }
        }
        else
        {
            i = content.lastIndexOf( needle, component.getSelectionStart() - 1 );
            if( i < 0 )
            {
                i = content.lastIndexOf( needle );
            }
        }
        if( i < 0 )
        {
            getToolkit().beep();
            return;
        }
        component.select( i, i + needle.length() );
    }
}
