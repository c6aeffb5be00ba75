package com.inet.designer.editor.text;

import com.inet.designer.actions.DesignerAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Installs the key binding that opens the {@link SymbolPopup} in a text component.
 */
public class SymbolPalette
{

    /**
     * Only the static install is used; no instances.
     */
    private SymbolPalette()
    {
    }

    /**
     * Binds menu shortcut plus shift plus S to the popup of special characters.
     * 
     * @param component the text component
     */
    public static void install( JTextComponent component )
    {
        // The popup action gets the same key stroke as its accelerator below, so a menu item built
        // from it shows the key that the input map binds.
        KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_S, DesignerAction.getMenuShortcutMask() | InputEvent.SHIFT_MASK );
        Action action = SymbolPopup.createSymbolAction( component );
        action.putValue( Action.ACCELERATOR_KEY, keyStroke );
        component.getInputMap( JComponent.WHEN_FOCUSED ).put( keyStroke, "InsertSymbol" );
        // The action key "InsertSymbol" must match the entry put into the input map above.
        component.getActionMap().put( "InsertSymbol", action );
    }
}
