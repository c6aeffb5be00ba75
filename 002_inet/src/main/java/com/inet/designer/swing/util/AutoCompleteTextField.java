package com.inet.designer.swing.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A JTextField with powerful autocompletion.
 */
public class AutoCompleteTextField extends JTextField {
    /**
     * the listeners fired after the text was completed
     */
    private ArrayList completionListeners = new ArrayList();
    
    /**
     * the matcher to use
     */
    protected CompletionMatcher matcher;

    /**
     * Creates a JTextField with auto-completion.
     * 
     * @param columns the number of columns.
     * @param matcher the CompletionMatcher to use for completion.
     */
    public AutoCompleteTextField(int columns, CompletionMatcher matcher) {
        super(columns);
        
        setMatcher(matcher);
        
        // Enter moves the caret to the end, which drops the selected completion tail.
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setCaretPosition(getDocument().getLength());
            }
        });

        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                // A temporary focus loss keeps the selection, so typing can continue on the
                // completed text.
                if (!evt.isTemporary())
                        setCaretPosition(getDocument().getLength());
            }
        });
    }
    
    /**
     * Fügt einen ActionListener hinzu, der Event für die Completion eines Textes bekommt.
     * 
     * @param l the completion listener to add.
     */
    public void addCompletionListener(ActionListener l) {
        // Duplicates are ignored, so each listener gets one event per completion.
        if (completionListeners.indexOf(l) < 0) {
            completionListeners.add(l);
        }
    }

    /**
     * Sets the matcher to use for finding auto-completions.
     * 
     * @param matcher the matcher to use
     */
    public void setMatcher(CompletionMatcher matcher) {
        this.matcher = matcher;
    }

    /**
     * Replace the currently selected text with the given text.
     * 
     * @param str The text which the current selection should be replaced with.
     */
    public void replaceSelection(String str) {
        // The typed text is inserted first, so the matcher sees the whole resulting text.
        super.replaceSelection(str);

        // A field that is not editable or not enabled gets no completion.
        if (!isEditable() || !isEnabled()) {
            return;
        }

        Document doc = getDocument();
        if (doc != null && matcher != null) {
            try {
                String original = doc.getText(0, doc.getLength());
                String item = matcher.findMatchingItem(original);
                if (item != null) {
                    setText(item);
                    // Fires only if the text really changed. Because matching ignores case, typing
                    // "arial" against "Arial" still fires.
                    if (!original.equals(item)) {
                        // auto completion was made so fire the completion event.
                        for (int i = 0; i < completionListeners.size(); i++) {
                            // The action command carries the completed text that listeners select.
                            ActionEvent ce = new ActionEvent(this, ActionEvent.ACTION_FIRST, item);
                            ((ActionListener) completionListeners.get(i)).actionPerformed(ce);
                        }
                    }
                    // The caret goes to the end and the mark stays at the typed length, so the
                    // added part is selected and the next keystroke replaces it. For example, "Ar"
                    // completed to "Arial" selects "ial", positions 2 to 5.
                    setCaretPosition(item.length());
                    moveCaretPosition(original.length());
                }
            } catch (BadLocationException e) {
            }
        }
    }

    /**
     * The interfaces must be implemnt from the class which use the autocompletiontextfield.
     * The implementation find the item which match the text which the user type.
     */
    public static interface CompletionMatcher {

        /**
         * Finds a completion for the given text.
         * 
         * @param text The text to use as a base for finding new completions.
         * @return The new completion or null if none was found.
         */
        public String findMatchingItem(String text);
    }

}
