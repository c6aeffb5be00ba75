package com.inet.designer.editor.text;

import com.inet.designer.i18n.Messages;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * A popup with special characters that are not on the keyboard. A click on a character inserts it into the text
 * component at the caret, replacing the selection.
 */
public class SymbolPopup extends JPopupMenu
{

    /**
     * The characters that the popup offers.
     */
    static final String SYMBOLS = "\u00a9\u00ae\u2122\u20ac\u00a3\u00a5\u00a2\u00a7\u00b6\u00b0\u00b1\u00d7\u00f7\u00b5"
        + "\u00bd\u00bc\u00be\u2022\u2026\u2013\u2014\u00ab\u00bb\u2030\u221e\u2264\u2265\u2260\u2248\u221a\u2211\u03c0"
        + "\u03a9\u03b1\u03b2\u2190\u2192\u2191\u2193\u2713";

    /**
     * Creates the popup for the given text component.
     * 
     * @param component the text component to insert into
     */
    public SymbolPopup( final JTextComponent component )
    {
        // Eight columns; the rows grow with the number of symbols.
        setLayout( new GridLayout( 0, 8 ) );
        for( int i = 0; i < SYMBOLS.length(); i++ ) {
            // Each char of SYMBOLS becomes one button that inserts exactly that char.
            final String symbol = SYMBOLS.substring( i, i + 1 );
            JButton button = new JButton( new AbstractAction( symbol )
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    // The popup is hidden before the insert. Focus then goes back to the text so
                    // typing continues at the new caret.
                    setVisible( false );
                    component.replaceSelection( symbol );
                    component.requestFocusInWindow();
                }
            } );
            button.setMargin( new Insets( 2, 2, 2, 2 ) );
            // Buttons that cannot take the focus leave the caret and the selection of the text as
            // they are, so replaceSelection replaces what was selected when the popup opened.
            button.setFocusable( false );
            add( button );
        }
    }

    /**
     * Creates the action that shows the popup at the caret of the text component.
     * 
     * @param component the text component
     * @return the action
     */
    public static Action createSymbolAction( final JTextComponent component )
    {
        return new AbstractAction( Messages.getMessage( "EditActions.InsertSymbol" ) )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The default is the left edge just below the component. It is used when the caret
                // position has no view or is rejected.
                int x = 0;
                int y = component.getHeight();
                try {
                    Rectangle caret = component.modelToView( component.getCaretPosition() );
                    if( caret != null ) {
                        x = caret.x;
                        // The popup opens just below the caret line.
                        y = caret.y + caret.height;
                    }
                } catch( BadLocationException ex ) {
                    // show the popup below the component
                }
                // A new popup is built on every call; nothing is kept between uses.
                new SymbolPopup( component ).show( component, x, y );
            }
        };
    }
}
