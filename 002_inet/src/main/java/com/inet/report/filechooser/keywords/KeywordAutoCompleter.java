/*
 * Completes a keyword inline as the user types in an editable combo box whose model is a
 * KeywordComboModel. After each ordinary key release it narrows the model to keywords starting
 * with the typed text, shows the popup, and writes the first match into the editor with the
 * completed tail selected, so further typing replaces it. The constructor also wraps the editor's
 * backspace action so that one press removes the selected completion and one more character.
 */
package com.inet.report.filechooser.keywords;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class KeywordAutoCompleter implements KeyListener{

    private JComboBox combo;

    private KeywordComboModel model;

    private Action deleteAction;

    public KeywordAutoCompleter(final JComboBox combo) {
        this.combo = combo;
        model = (KeywordComboModel)combo.getModel();
        JTextField tf = ((JTextField) combo.getEditor().getEditorComponent() );
        // The stock action is kept before the replacement is installed, so the wrapper can call it
        // without calling itself.
        deleteAction = tf.getActionMap().get("delete-previous");
        tf.getActionMap().put("delete-previous", new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                ((JTextField) combo.getEditor().getEditorComponent()).replaceSelection( "" );
                // The selected completion has already been cleared, so the stock action now
                // removes the character before the caret; on its own it would only remove the
                // selection.
                deleteAction.actionPerformed( e );
            }
        });
    }

    @Override
    public void keyPressed(KeyEvent e){
        //do nothing
    }

    @Override
    public void keyReleased(KeyEvent evt){
        if( evt.getKeyCode()!=KeyEvent.VK_DELETE &&
            evt.getKeyCode()!=KeyEvent.VK_ENTER &&
            evt.getKeyCode()!=KeyEvent.VK_ESCAPE) {
            String text =combo.getEditor().getItem().toString();
            // Text that already equals an item of the current list is not completed again.
            if(model.getIndexOf( text ) >= 0) {
                return;
            }
            JTextField textField =(JTextField) combo.getEditor().getEditorComponent();
            int caretPosition =textField.getCaretPosition();
            int selectionStart =textField.getSelectionStart();
            int selectionEnd = textField.getSelectionEnd();
            model.filterKeywords(text);
            if(combo.isPopupVisible()) {
                combo.hidePopup();
            }
            if(model.getSize()>0)    {
                combo.showPopup();
            }
            Object firstSelectedObject = model.getElementAt( 0 );
            // Example: typing "rep" with the caret at 3 and first match "Report" sets the text to
            // "Report", puts the caret at 6 and moves it back to 3, which selects "ort".
            if(firstSelectedObject != null && text.length() > 0) {
                textField.setText(firstSelectedObject.toString());
                textField.setCaretPosition(firstSelectedObject.toString().length());
                textField.moveCaretPosition(caretPosition);
            }else {
                textField.setText(text);
                textField.setCaretPosition( caretPosition );
                if(selectionStart >= 0 && selectionEnd >= 0) {
                    textField.select(selectionStart, selectionEnd);
                }
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent e){
        //do nothing
    }

}
