package com.inet.designer.dialog;

import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.report.Field;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * {@link FieldSource} implementation that use a tree.
 */
public class TreeFieldSource implements FieldSource {

    /**
     * Adapts a field browser's tree selection to FieldSource.
     */
    private FieldBrowser fieldBrowser;

    /**
     * Creates a new instance.
     * @param fieldBrowser the field browser that provides the selection
     */
    public TreeFieldSource(FieldBrowser fieldBrowser) {
        this.fieldBrowser = fieldBrowser;
    }

    /**
     * {@inheritDoc}
     */
    public Field getSelectedField() {
        return fieldBrowser.getSelectedField();
    }

    /**
     * {@inheritDoc}
     */
    public void addSelectionListener(final SelectionListener listener) {
        // Each call adds a new tree listener that wraps the given one and passes the tree event on
        // as the event object. Nothing here removes it.
        fieldBrowser.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                listener.selectionChanged(e);
            }
        });
    }
}
