/*
 * Shows an input dialog asking for a line number within 1..count, and keeps its OK button disabled
 * until the text is a valid number in that range. After construction it searches its own component
 * tree for the OK button and the input field. Each insert or remove in the field re-parses the
 * text and enables OK only for an integer in range. If either component is not found, no check is
 * installed and OK stays enabled.
 */
package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.designer.i18n.Messages;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class GoToLineDialog extends JOptionPane {

    public static final String GOTO_LINE_TITLE = Messages.getMessage( "LineNumTextPane.goToLine" );

    public GoToLineDialog( int count ) {
        super( Messages.getMessage( "LineNumTextPane.enterLineNumber" ) + " [1.." + count + "]", PLAIN_MESSAGE,
                OK_CANCEL_OPTION );
        setWantsInput( true );
        Object[] result = new Object[2];
        // result[0] receives the OK button and result[1] the text field.
        findButtonAndField( this, result );
        if (result[0] != null && result[1] != null) {
            final JButton okButton = (JButton)result[0];
            final JTextComponent textField = (JTextComponent)result[1];
            // Disabled at first because the field starts empty.
            okButton.setEnabled( false );
            okButton.setName( "GotoLineNumberPane_OK_Button" );
            textField.getDocument().addDocumentListener( new DocumentListener() {

                private boolean isInRange() {
                    try {
                        int number = Integer.parseInt( textField.getText() );
                        // Example with count 40: "12" enables OK, while "0", "41", "abc" or an
                        // empty field disable it.
                        return number >= 1 && number <= count;
                    } catch (Exception e1) {
                        return false;
                    }
                }

                public void removeUpdate( DocumentEvent e ) {
                    okButton.setEnabled( isInRange() );
                }

                public void insertUpdate( DocumentEvent e ) {
                    okButton.setEnabled( isInRange() );
                }

                // Attribute changes leave the text unchanged, so no check is needed.
                public void changedUpdate( DocumentEvent e ) {
                }
            } );
        }
    }

    private void findButtonAndField( Container container, Object[] result ) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component component = container.getComponent( i );
            if (component instanceof JButton
                    && ((JButton)component).getText().equals( UIManager.get( "OptionPane.okButtonText" ) )) {
                result[0] = component;
            } else if (component instanceof JTextComponent) {
                result[1] = component;
            } else if (component instanceof Container) {
                findButtonAndField( (Container)component, result );
            }
        }
    }
}
