package com.inet.designer;

import com.inet.designer.editor.ReportEditor;
import com.inet.help.swing.HelpManager;
import com.inet.lib.swing.control.CompositeControl;
import com.inet.swing.control.Control;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * Default implementation for the Help Key support.
 */
public class HelpControl extends CompositeControl {

    private final String helpKey;

    /**
     * Subclass constructor without wrapped controls; the null help key means commit never shows
     * editor help.
     */
    protected HelpControl() {
        helpKey = null;
        addPropertyChangeListener(new HelpListener());
    }

    /**
     * Creates a new HelpControl with the specified {link Control} and Help Key.
     *
     * @param control For syncing the data model (see {@link #commit()}).
     * @param key Help key.
     */
    public HelpControl(Control control, String key) {
        this(new Control[]{control}, key);
    }

    /**
     * Creates a new HelpControl with the specified {link Control}s and Help Key.
     * 
     * @param control For syncing the data model (see {@link #commit()}).
     * @param key Help key.
     */
    public HelpControl(Control[] control, String key) {
        super(control);
        this.helpKey = key;
        addPropertyChangeListener(new HelpListener());
    }
    
    /**
     * Executes commit() of the controls. On success and if there is an active editor,
     * the helpKey is passed to that editor.
     * @return true if the commit succeeded, false otherwise
     */
    @Override
    public boolean commit() {
        if (super.commit()) {
            if (helpKey != null) {
                // Help is only pushed to the editor after every wrapped control committed; a null
                // key skips it.
                ReportEditor editor = DesignerFrame.instance.getModel().getActiveEditor();
                if(editor != null)
                    editor.addUndoStep(helpKey, true);
            }
            return true;
        } else {
            return false;
        }
    }

    class HelpListener implements PropertyChangeListener {

        /**
         * Called if propertyName == "HELP"
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("HELP")) {
                // The property value is passed as the help key and the old value as the component
                // whose window owns the help; a non-Component old value throws ClassCastException.
                HelpManager.showHelp((String)evt.getNewValue(), SwingUtilities.getWindowAncestor((Component)evt.getOldValue()));
            }
        }

    }
}
