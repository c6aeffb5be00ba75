package com.inet.designer.swing.util;

import com.inet.swing.LaF;
import com.inet.swing.widgets.TristateComponent;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * This is an enhanced combobox with auto-completion.
 */
public class AutoCompleteComboBox extends JComboBox implements AutoCompleteTextField.CompletionMatcher, TristateComponent {

    /**
     * The editor to use.
     */
    private AutoCompleteEditor editor = new AutoCompleteEditor(this);

    /**
     * Only the border depends on this flag; the item, editor and events behave the same in both
     * states.
     */
    private boolean tristate;

    /**
     * Taken from a plain JTextField, so the combo box is framed like the text fields around it.
     */
    private Border normalBorder;
    private Border tristateBorder;

    /**
     * While true, fireActionEvent drops every event, whatever its cause.
     */
    private boolean suppressActionEvents;

    /**
     * Fires an action event when this combo box loses the focus.
     */
    private FocusListener focusListener = new FocusListener() {

        /**
         * Focus lost fires an action event.
         */
        public void focusLost(FocusEvent e) {
            // This reaches listeners because the current event is a FocusEvent, which
            // fireActionEvent lets through.
            fireActionEvent();
        }

        /**
         * Nothing to do when the focus is gained.
         */
        public void focusGained(FocusEvent e) {
        }

    };

    /**
     * Creates a new AutoCompleteComboBox and initializes this component.
     */
    public AutoCompleteComboBox() {
        super(new DefaultComboBoxModel());

        setEditable(true);
        // Must follow setEditable(true) so the auto-completing field is the one installed for
        // editing.
        setEditor(editor);

        JTextField tf = new JTextField();
        normalBorder = tf.getBorder();
        tristateBorder = BorderFactory.createLineBorder(LaF.CLR_GRADIENT, 2);

        addFocusListener(focusListener);

        setBorder(normalBorder);
    }

    /**
     * updates UI
     */
    public void updateUI() {
        super.updateUI();
    }

    /**
     * Empfangen kann ActionEvents der ComboBox deaktiviert werden.
     */
    @SuppressWarnings("javadoc")
    protected void fireActionEvent() {
        // Only key, mouse, hierarchy and focus events lead to an action event. One fired with no
        // current AWT event, or from any other event type, is dropped.
        if (!isSuppressActionEvents()) {
            AWTEvent e = EventQueue.getCurrentEvent();

            if (e instanceof KeyEvent) {
                int keyCode = ((KeyEvent)e).getKeyCode();

                // don't fire ActionEvents when navigating in the dropdown list
                if (keyCode != KeyEvent.VK_DOWN && keyCode != KeyEvent.VK_UP
                    && keyCode != KeyEvent.VK_PAGE_DOWN
                    && keyCode != KeyEvent.VK_PAGE_UP
                    && keyCode != KeyEvent.VK_HOME && keyCode != KeyEvent.VK_END)
                {
                    super.fireActionEvent();
                }
            } else if (e instanceof MouseEvent || e instanceof HierarchyEvent
                       || e instanceof FocusEvent)
            {
                // make ActionEvents when clicking on the list or on removing
                // the component
                super.fireActionEvent();
            }
        }
    }

    /**
     * Gets the editor for this combo box.
     * 
     * @return the ComboBoxEditor
     */
    public ComboBoxEditor getEditor() {
        return this.editor;
    }

    /**
     * Sets the editor to use.
     * 
     * @param anEditor the new ComboBoxEditor.
     */
    public void setEditor(ComboBoxEditor anEditor) {
        // Editors of any other type are ignored. Null clears the editor in JComboBox, but
        // this.editor and getEditor still return the previous AutoCompleteEditor.
        if (anEditor instanceof AutoCompleteEditor) {
            super.setEditor(anEditor);
            this.editor = (AutoCompleteEditor)anEditor;
        } else if (anEditor == null) {
            super.setEditor(null);
        }
    }

    /**
     * Finds a matching item.
     * 
     * @param text the text to search.
     * @return the matchin item.
     */
    public String findMatchingItem(String text) {
        ComboBoxModel model = getModel();
        int size = model.getSize();
        // The first element in model order wins, compared case-insensitively as a prefix. For
        // example, "ar" returns "Arial" if it is listed before "Arial Black". An empty text
        // matches the first element, and an empty model gives null.
        for (int i = 0; i < size; i++) {
            String str = model.getElementAt(i).toString();
            if (str.toLowerCase().startsWith(text.toLowerCase())) {
                return str;
            }
        }
        return null;
    }

    /**
     * Sets the selected item.
     * 
     * @param item The item to select
     */
    public void setItem(Object item) {
        // Goes straight to the model. The model's change notice can make JComboBox fire an action
        // event, so callers that must stay silent set suppressActionEvents around this call.
        getModel().setSelectedItem(item);
        repaint();
    }

    /**
     * @return is this component in tristate?
     * @see com.inet.swing.widgets.TristateComponent#isTristate()
     */

    public boolean isTristate() {
        return tristate;
    }

    /**
     * Set this component to tristate. In this state a special color is used as border.
     * @see com.inet.swing.widgets.TristateComponent#setTristate(boolean)
     */
    public void setTristate(boolean tristate) {
        this.tristate = tristate;
        if (tristate) {
            setBorder(tristateBorder);
        } else {
            setBorder(normalBorder);
        }
    }

    /**
     * @return returns whether the action events should be suppressed
     */
    public boolean isSuppressActionEvents() {
        return suppressActionEvents;
    }

    /**
     * Sets if the action events will be suppressed for this component.
     * 
     * @param suppressActionEvents if true the action events will be suppressed (not fired).
     */
    public void setSuppressActionEvents(boolean suppressActionEvents) {
        this.suppressActionEvents = suppressActionEvents;
    }

}
