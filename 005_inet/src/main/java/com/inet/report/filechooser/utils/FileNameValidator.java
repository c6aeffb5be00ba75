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

/**
 * Checks a filename in a {@link JTextField} for invalid chars.
 */
public class FileNameValidator implements DocumentListener
{

    /**
     * These chars are checked on every OS. Only the platform separator may be exempted, via
     * allowSeparator.
     */
    private char[] invalidChars = new char[]{ '<', '>', '?', '"', ':', '|', '\\', '/', '*' };

    /** On Windows these chars are valid at the given index only, e.g. the colon after a drive letter **/
    private Map<Character, Integer> invalidCharIndex = new HashMap<Character, Integer>();

    private final JTextField textField;

    private final boolean allowSeparator;

    /**
     * Checks for invalid chars in a File name in a {@link JTextField}
     *
     * @param textField {@link JTextField}
     * @param allowSeparator if <code>true</code> than seperators like '/' in the file name will not be reported as
     *            invalid
     */
    public FileNameValidator( JTextField textField, boolean allowSeparator )
    {
        // On Windows a colon is accepted only at index 1, so "C:report" passes while "ab:c" fails
        // at position 3.
        invalidCharIndex.put( Character.valueOf( ':' ), Integer.valueOf( 1 ) );
        this.textField = textField;
        this.allowSeparator = allowSeparator;
    }

    public void install()
    {
        textField.getDocument().addDocumentListener( this );
    }

    public void uninstall()
    {
        textField.getDocument().removeDocumentListener( this );
    }

    public String validate( String filename )
    {
        for( char i : invalidChars )
        {
            int strIndex = -1;
            // we need to check for all occurances of every invalid char
            do
            {
                // Each search starts just past the previous hit, so every occurrence of the char
                // is visited.
                int charIndex = filename.indexOf( i, strIndex + 1 );
                // if we allow separators then a found separator is not invalid
                if( charIndex != -1 && ( !allowSeparator || i != File.separatorChar ) )
                {
                    Character c = Character.valueOf( i );
                    // the index of the invalid char is not allowed for this char -> invalid
                    if( !OS.isWindows() || !invalidCharIndex.containsKey( c ) || invalidCharIndex.get( c ).intValue() != charIndex )
                        return Messages.format( "filenamechecker.invalidchar", new Object[]{ c, Integer.valueOf( charIndex + 1 ) } );
                }
                strIndex = charIndex;
            }
            while( strIndex > 0 );
        }

        // Leading or trailing spaces are checked only after all chars pass. A null return means
        // the name is valid.
        if( filename.startsWith( " " ) || filename.endsWith( " " ) )
            return Messages.get( "filenamechecker.whitespace" );

        return null;
    }

    @SuppressWarnings("deprecation")
    private void showTip( String tip )
    {
        // Switching the shared manager off and on drops any tip already shown, so the new text can
        // appear.
        ToolTipManager.sharedInstance().setEnabled( false );
        ToolTipManager.sharedInstance().setEnabled( true );
        if( tip != null )
        {
            textField.setToolTipText( tip );
            // The "postTip" action shows the tip at once. Otherwise a Ctrl+F1 press (modifier 2)
            // is dispatched, which Swing binds to posting the tip.
            Action actionStartTip = textField.getActionMap().get( "postTip" );
            if( actionStartTip != null )
                actionStartTip.actionPerformed( new ActionEvent( textField, ActionEvent.ACTION_PERFORMED, "" ) );
            else
                // so that the tip get always displayed show the dispached event as KeyEvent
                textField.dispatchEvent( new KeyEvent( textField, KeyEvent.KEY_PRESSED, 0, 2, KeyEvent.VK_F1,
                                                      KeyEvent.CHAR_UNDEFINED ) );
        }
        else
        {
            textField.setToolTipText( null );
        }
    }

    @Override
    public void changedUpdate( DocumentEvent e )
    {
        // Every document change revalidates the whole text and updates or clears the tip.
        showTip( validate( textField.getText() ) );
    }

    @Override
    public void insertUpdate( DocumentEvent e )
    {
        showTip( validate( textField.getText() ) );
    }

    @Override
    public void removeUpdate( DocumentEvent e )
    {
        showTip( validate( textField.getText() ) );
    }

}
