package com.inet.report.filechooser.utils;

import com.inet.lib.core.OS;
import com.inet.report.filechooser.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameValidator implements DocumentListener{

    private final JTextField textField;

    private final boolean ignoreSeparator;

    /**
     * On Windows the separator is '\\' and on other systems '/'. With ignoreSeparator only that
     * one of the two is accepted.
     */
    private char[] INVALID_CHARS = new char[] { '<', '>', '?', '"', ':', '|', '\\', '/', '*' };

    // positions at which a character is allowed on Windows (the colon after a drive letter)
    private Map<Character, Integer> colonPositions=new HashMap<Character, Integer>();
    {
        // Allows a drive colon at index 1, for example "C:". A colon anywhere else is still
        // reported.
        colonPositions.put(':', 1);
    }

    /**
     * Creates a validator for the textField
     * 
     * @param textField the actual text-field
     * @param ignoreSeparator true, if the file-separator is allowed (Dialog for create folder) false otherwise (create
     *            file)
     */
    public NameValidator(final JTextField textField, boolean ignoreSeparator){
        this.textField = textField;
        this.ignoreSeparator = ignoreSeparator;
    }

    /**
     * Registers this class for the documentListener
     */
    public void install() {
        textField.getDocument().addDocumentListener( this );
    }

    /**
     * Deregister this class from the documentListener
     */
    public void uninstall() {
        textField.getDocument().removeDocumentListener( this );
    }

    /**
     * Helper method to check if the name is valid.
     * 
     * @param name the name to check
     * @return a report if the name is not valid, null otherwise
     */
    public String validate( String name ) {
        for( char invalidChar : INVALID_CHARS ) {
            //Invalid char are '<', '>', '?', '"', ':', '|', '\\', '/', '*' and space at start and end
            int pos = -1;
            do {
                pos = name.indexOf( invalidChar, pos+1 );
                if( pos != -1
                        && (!ignoreSeparator || invalidChar != File.separatorChar) ) {
                    Character invalidC = invalidChar;
                    if( OS.isWindows() 
                        && colonPositions.containsKey( invalidChar )
                        && colonPositions.get( invalidChar ) == pos ) {
                        // In a do-while, continue jumps to the while condition, so the search
                        // resumes after the allowed colon.
                        continue;
                    }
                    // The position is reported 1-based. A '*' at index 3 is reported as position
                    // 4.
                    return Messages.format( "filenamechecker.invalidchar", new Object[] { invalidC, pos+1 } );
                }
            }
            while(pos > 0);
        }

        //File or directory cannot end or start with space
        if( name.startsWith( " " ) || name.endsWith( " " ) ) {
            return Messages.get( "filenamechecker.whitespace" );
        }
        return null;
    }

    /**
     * A null error removes the tooltip. Any other text is shown at once instead of waiting for the
     * hover delay.
     */
    private void showError( String error ) {
        // reset tooltip
        ToolTipManager.sharedInstance().setEnabled( false );
        // Turning the shared manager off and on again hides any tooltip still showing, so the new
        // text is not displayed next to the old one.
        ToolTipManager.sharedInstance().setEnabled( true );
        if( error == null ) {
            textField.setToolTipText( null );
            return;
        }
        textField.setToolTipText( error );
        Action action = textField.getActionMap().get( "postTip" );
        if( action != null ) {
            // help java with fast positioning of tool tip
            action.actionPerformed( new ActionEvent( textField, ActionEvent.ACTION_PERFORMED, "" ) );
        } else {
            // otherwise send a Ctrl+F1 key event to show the tool tip
            textField.dispatchEvent( new KeyEvent( textField, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_MASK, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED ) );
        }
    }

    @Override
    public void changedUpdate( DocumentEvent e ) {
        // Every kind of document change validates the whole text again, so the tooltip always
        // matches the current content.
        showError( validate( textField.getText() ) );
    }

    @Override
    public void insertUpdate( DocumentEvent e ) {
        showError( validate( textField.getText() ) );
    }

    @Override
    public void removeUpdate( DocumentEvent e ) {
        showError( validate( textField.getText() ) );
    }
}
