package com.inet.designer.swing.util;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ComboBoxEditor;
import javax.swing.border.EmptyBorder;

/**
 * The editor component for an AutoCompleteComboBox.
 */
public class AutoCompleteEditor implements ComboBoxEditor {

    /**
     * The editor component. 
     */
    private AutoCompleteTextField editorField;
    // the editor listeners.
    private ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();

    /**
     * Konstruktor initiale the editor component with autocompletion. 
     */
    public AutoCompleteEditor(final AutoCompleteComboBox comboBox) {
        // The combo box itself is the matcher, so completions come from its current model.
        editorField = new AutoCompleteTextField(10, comboBox);
        editorField.putClientProperty("KEY_FONT_COMPONENT", Boolean.TRUE);
        
        // replace the border by an empty border with the same insets
        Insets borderInsets = editorField.getBorder().getBorderInsets(editorField);
        // Only the border's insets are kept, so the text stays in the same place while the combo
        // box draws the visible frame.
        EmptyBorder border = new EmptyBorder(borderInsets);
        editorField.setBorder(border);

        // Passes the field's events on to the listeners the combo box registered through
        // addActionListener.
        editorField.addActionListener(new ActionListener() {

            /**
             * run all listeners
             */
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < actionListeners.size(); i++) {
                    actionListeners.get(i).actionPerformed(e);
                }
            }
        });

        // this will update the selected item in the combo box.
        editorField.addCompletionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Selecting the completed item must not fire an action event for each typed key.
                // Suppression is switched off again right after.
                comboBox.setSuppressActionEvents(true);
                comboBox.setItem(e.getActionCommand());
                comboBox.setSuppressActionEvents(false);
            }
        });
    }

    /**
     * @see ComboBoxEditor#addActionListener(ActionListener)
     */
    @Override
    public void addActionListener(ActionListener l) {
        // A listener that is already registered is not added again, so it runs once per event.
        if (actionListeners.indexOf(l) < 0)
            actionListeners.add(l);
    }

    /**
     * @see ComboBoxEditor#getEditorComponent()
     */
    @Override
    public Component getEditorComponent() {
        // With a provider, the field is handed over for wrapping along with the current text.
        if (componentProvider != null) {
            return componentProvider.createEditorComponent(editorField, getItem());
        }
        return editorField;
    }

    /**
     * @see ComboBoxEditor#getItem()
     */
    @Override
    public Object getItem() {
        // Always the field's text as a String, never the model element that was selected.
        return editorField.getText();
    }

    /**
     * @see ComboBoxEditor#removeActionListener(ActionListener)
     */
    @Override
    public void removeActionListener(ActionListener l) {
        actionListeners.remove(l);
    }

    /**
     * @see ComboBoxEditor#selectAll()
     */
    @Override
    public void selectAll() {
        editorField.selectAll();
    }

    /**
     * @see ComboBoxEditor#setItem(Object)
     */
    @Override
    public void setItem(Object anObject) {
        // Null shows as an empty field.
        if (anObject != null)
            editorField.setText(anObject.toString());
        else
            editorField.setText("");
    }

    public interface EditorComponentProvider {

        public Component createEditorComponent(Component editorField, Object value);
    }

    /**
     * the component provide which allows to add some special component instead the editor field
     */
    private EditorComponentProvider componentProvider = null;


}
