package com.inet.designer.swing.configuration;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.BadLocationException;

/**
 * The entry field for typing new tokens.
 */
public class TokenEntryField extends JTextField implements FocusListener, KeyListener {

    private LicenseKeyPanel factory;
    /**
     * Set when backspace at caret 0 pulls the last token's text back in; keyReleased then restores
     * savedText once and clears the flag.
     */
    private boolean restoreText = false;
    private String  savedText;

    /**
     * The token created last from the entered text
     */
    private LicenseKeyLabel token = null;
    /**
     * True when tokens changed and the panel must refresh them on focus loss; reset to false on
     * every focus gain.
     */
    private boolean                   committed   = false;
    private boolean          requestFocusOnSelect;

    private Action pasteAction = null;

    /**
     * Creates the entry field. Pasted text is committed as a token right after it was inserted.
     *
     * @param factory the LicenseKeyPanel where this field is instantiated
     * @param requestFocusOnSelect whether a newly created token requests the focus
     */
    public TokenEntryField( LicenseKeyPanel factory, boolean requestFocusOnSelect ) {
        super();
        this.factory = factory;
        this.requestFocusOnSelect = requestFocusOnSelect;
        setUI( new javax.swing.plaf.basic.BasicTextFieldUI() );
        setMargin( new Insets( 0, 0, 0, 0 ) );
        setForeground( factory.getTextForeground() );
        setSelectedTextColor( factory.getSelectedTextColor() );
        setSelectionColor( factory.getSelectionColor() );
        setOpaque( false );
        addFocusListener( this );
        addKeyListener( this );

        // remember the default paste action so that it can run before the pasted
        // text is committed as a token
        int menuShortcutKeyMask;
        // getMenuShortcutKeyMask needs a display, so headless runs fall back to Ctrl as the paste
        // modifier.
        if( !GraphicsEnvironment.isHeadless() ) {
            menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        } else {
            menuShortcutKeyMask = InputEvent.CTRL_MASK;
        }
        Object actionKey = getInputMap().get( KeyStroke.getKeyStroke( KeyEvent.VK_V, menuShortcutKeyMask ) );
        // Some look-and-feels bind paste only to Ctrl+V even where the menu shortcut differs, so
        // that binding is tried second.
        if( actionKey == null ) {
            actionKey = getInputMap().get( KeyStroke.getKeyStroke( KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK ) );
        }
        if( actionKey != null ) {
            pasteAction = getActionMap().get( actionKey );
        }
        // The menu shortcut now points to the wrapping action; the original paste action was
        // captured above, before this rebinding replaced it.
        getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_V, menuShortcutKeyMask ), "LicensePaste" );

        /*
         * Handle pasting text into the token entry field. The ordinary paste
         * action runs first, then the text of the field is committed as a token.
         */
        getActionMap().put( "LicensePaste", new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // Without a captured paste action, only the text already in the field is
                // committed.
                if( pasteAction != null ) {
                    pasteAction.actionPerformed( e );
                }

                // remove the new token from the entry field and add
                // a LicenseKeyLabel to the token list
                commitToken();

                if( token != null ) {
                    if( TokenEntryField.this.requestFocusOnSelect ) {
                        token.requestFocus();
                    } else {
                        factory.scrollVisible( token.getBounds(), true );
                    }
                    factory.fireLicenseChanged();
                } else {
                    // No token was created, so the view scrolls back to the origin.
                    factory.scrollVisible( new Rectangle( 0, 0, 0, 0 ), true );
                }
            }
        } );
    }

    @Override
    public void keyPressed( KeyEvent ke ) {
        // These keys separate tokens; the typed separator itself is cleared again in keyReleased.
        if( ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_COMMA || ke.getKeyCode() == KeyEvent.VK_SEMICOLON
            || ke.getKeyCode() == KeyEvent.VK_SPACE ) {
            commitToken();
        }

        // check for left arrow
        if( ke.getKeyCode() == KeyEvent.VK_LEFT ) {
            // Only a plain left arrow at the start moves into the token list; Shift+Left keeps
            // extending the text selection.
            if( ke.getModifiersEx() != KeyEvent.SHIFT_DOWN_MASK && getCaretPosition() == 0 ) {
                factory.focusPreviousKey();
            }
        }

        // check for backspace.  If deleting at beginning of field, need to merge
        // previous token with the string fragment in the entry field
        if( ke.getKeyCode() == KeyEvent.VK_BACK_SPACE ) {
            if( getCaretPosition() == 0 ) {
                // Backspace at the start merges the previous token back into the field for
                // editing.
                savedText = factory.removeLastKey();
                setText( savedText );
                restoreText = true;

                // Marks that the token list changed, so focusLost refreshes the tokens even if the
                // field ends up empty.
                committed = true;
            }
        }

        if( ke.getKeyCode() == KeyEvent.VK_HOME ) {
            if( getCaretPosition() == 0 && ke.getModifiersEx() != KeyEvent.SHIFT_DOWN_MASK ) {
                factory.focusKeyAt( 0 );
            }
        }

        // Relayout first so the caret bounds below are measured on the current size.
        validate();     // to avoid text cropping in field
        updateCaretBounds();
    }

    private void commitToken() {
        // fetch the text from the token entry field
        String text = getText().trim();

        // strip off a trailing comma or semicolon
        if( text.endsWith( "," ) || text.endsWith( ";" ) ) {
            // Only one trailing separator is removed; "a,," becomes "a,".
            text = text.substring( 0, text.length() - 1 );
        }
        // A single space rather than empty text; keyReleased sets the text to "" after the
        // separator key is released.
        setText( " " );

        // clear out fields
        token = null;

        // Empty or whitespace-only input creates no token and leaves token null.
        if( text.length() > 0 ) {
            token = factory.addLicenseKeys( text, false );
        }
    }

    private void updateCaretBounds() {
        // report the caret bounds to the panel so that it stays visible
        try {
            int caretPos = getCaretPosition();
            // Clamped, since modelToView rejects negative offsets.
            if( caretPos < 0 )
                caretPos = 0;

            Rectangle r = getUI().modelToView( this, caretPos );
            Rectangle bounds = getBounds();
            if( r != null ) {
                // The x value is made relative to the panel by adding the field's x; y stays
                // relative to the field.
                bounds = new Rectangle( r.x + bounds.x, r.y, r.width, r.height );
            }
            if( bounds != null ) {
                factory.scrollVisible( bounds, false );
            }
        } catch( BadLocationException ble ) {
            ble.printStackTrace( System.err );
        }

    }

    @Override
    public void keyReleased( KeyEvent ke ) {
        if( ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_COMMA || ke.getKeyCode() == KeyEvent.VK_SEMICOLON
            || ke.getKeyCode() == KeyEvent.VK_SPACE ) {
            // Removes the separator character the key inserted after commitToken ran in
            // keyPressed.
            setText( "" );

            if( token != null ) {
                factory.fireLicenseChanged();
            }
        }

        if( ke.getKeyCode() == KeyEvent.VK_BACK_SPACE ) {
            if( restoreText ) {
                // Setting the text again replaces the character the default backspace handling
                // deleted from the restored text.
                setText( savedText );
                restoreText = false;
            }
        }

        updateCaretBounds();
    }

    @Override
    public void keyTyped( KeyEvent ke ) {
        // Example: text "ab" plus typed "c" is measured as "abc ", so the field is one character
        // wider than its content.
        String text = getText() + ke.getKeyChar() + ' ';  // allow for one character on the right when measuring string size.
        // getGraphics returns null until the field is displayable; this handler assumes it is
        // shown.
        int width = getGraphics().getFontMetrics().stringWidth( text );
        int height = getGraphics().getFontMetrics().getHeight();
        Dimension dimension = new Dimension( width, height );
        setPreferredSize( dimension );
        setMinimumSize( dimension );
        setSize( dimension );
        validate();
        factory.validate();

        // only update the caret bounds if the caret is not at the end of the text
        if( getCaretPosition() == getText().length() ) {
            factory.scrollToEnd();
        } else {
            updateCaretBounds();
        }
        factory.fireLicenseEvent();
    }

    @Override
    public void focusGained( FocusEvent fe ) {
        factory.syncIndexToEnd();
        committed = false;
        updateCaretBounds();
    }

    @Override
    public void focusLost( FocusEvent fe ) {
        // Uncommitted text is turned into a token when focus leaves the field.
        if( getText().length() > 0 ) {
            select( 0, 0 );
            commitToken();

            // select the new token, if any
            if( token != null ) {
                if( requestFocusOnSelect ) {
                    token.requestFocus();
                }
                // Requests a refresh below even though focus may go to the new token.
                committed = true;
            }

            setText( "" );
        }
        if( committed ) {
            factory.fireLicenseChanged();
        }
    }

    /**
     * Handle setCaretPosition to avoid invalid caret position(negative)
     */
    @Override
    public void setCaretPosition( int n ) {
        // Negative positions are clamped to 0 instead of letting the superclass throw.
        if( n < 0 ) {
            n = 0;
        }
        super.setCaretPosition( n );
    }
}
