/*
 * An editor pane for one report Text element, built on TextEditorKit, so its document is the
 * TextDocumentAdapter that kit creates from that Text. The constructor sets up a transparent,
 * initially disabled pane with a rotation-aware caret, the shared transfer handler and the symbol
 * and field-insert helpers. Key events are rewritten before the standard handling runs.
 * Shift+Enter is passed on without modifiers, and arrow keys are remapped by the text rotation so
 * the caret follows the arrow as seen on screen.
 */
package com.inet.designer.editor.text;

import com.inet.report.Text;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JEditorPane;

/**
 * JEditorPane for the TextElementEditor
 */
public class TextEditorPane extends JEditorPane {

    /**
     * Create instance
     * 
     * @param text the text element to edit
     */
    public TextEditorPane( Text text ) {
        super();

        setEditorKit( new TextEditorKit( text ) );
        // The caret the superclass installed is handed to RotatedCaret, so this must run after
        // super() and before any other caret is set.
        setCaret( new RotatedCaret( getCaret() ) );
        setTransferHandler( TextTransferHandler.instance );
        setDragEnabled( true );

        setOpaque( false );
        setEnabled( false );
        setBackground( new Color( 0, 0, 0, 0 ) );
        setBorder( null );
        setMargin( new Insets( 0, 0, 0, 0 ) );
        SymbolPalette.install( this );
        FieldBrowserPopup.installInsertFieldAction( this );
    }

    @Override
    protected void processKeyEvent( KeyEvent e ) {

        char character = e.getKeyChar();
        // The whole modifier mask is compared, so only Shift alone matches. The event is re-sent
        // with no modifiers, so Shift+Enter is handled as a plain Enter.
        if( character == '\n' && e.getModifiers() == InputEvent.SHIFT_MASK ) {
            e.consume();
            super.processKeyEvent(
                    new KeyEvent( (Component)e.getSource(), e.getID(), e.getWhen(), 0, e.getKeyCode(), character ) );
            return;
        }

        // The cast holds because TextEditorKit.createDefaultDocument returns a
        // TextDocumentAdapter.
        int rotation = ((TextDocumentAdapter)getDocument()).getReportText().getTextRotation();
        if( rotation == 0 ) {
            super.processKeyEvent( e );
            return;
        }
        int keyCode = e.getKeyCode();
        // Each case maps an arrow to the one that points the same way on screen after the
        // rotation; e.g. at 90, Left becomes Up. Other keys and other angles keep their key code
        // but are still re-sent as a new event with the original modifiers.
        switch( rotation ) {
            case 90:
                if( keyCode == KeyEvent.VK_LEFT ) {
                    keyCode = KeyEvent.VK_UP;
                } else if( keyCode == KeyEvent.VK_RIGHT ) {
                    keyCode = KeyEvent.VK_DOWN;
                } else if( keyCode == KeyEvent.VK_UP ) {
                    keyCode = KeyEvent.VK_RIGHT;
                } else if( keyCode == KeyEvent.VK_DOWN ) {
                    keyCode = KeyEvent.VK_LEFT;
                }
                break;
            case 180:
                if( keyCode == KeyEvent.VK_LEFT ) {
                    keyCode = KeyEvent.VK_RIGHT;
                } else if( keyCode == KeyEvent.VK_RIGHT ) {
                    keyCode = KeyEvent.VK_LEFT;
                } else if( keyCode == KeyEvent.VK_UP ) {
                    keyCode = KeyEvent.VK_DOWN;
                } else if( keyCode == KeyEvent.VK_DOWN ) {
                    keyCode = KeyEvent.VK_UP;
                }
                break;
            case 270:
                if( keyCode == KeyEvent.VK_LEFT ) {
                    keyCode = KeyEvent.VK_DOWN;
                } else if( keyCode == KeyEvent.VK_RIGHT ) {
                    keyCode = KeyEvent.VK_UP;
                } else if( keyCode == KeyEvent.VK_UP ) {
                    keyCode = KeyEvent.VK_LEFT;
                } else if( keyCode == KeyEvent.VK_DOWN ) {
                    keyCode = KeyEvent.VK_RIGHT;
                }
                break;
            default:
                break;
        }
        e.consume();
        super.processKeyEvent( new KeyEvent( (Component)e.getSource(), e.getID(), e.getWhen(), e.getModifiers(),
                keyCode, character ) );
    }
}
