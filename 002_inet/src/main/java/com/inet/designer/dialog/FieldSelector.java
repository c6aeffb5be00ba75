package com.inet.designer.dialog;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.summary.IconTextField;
import com.inet.designer.dialog.summary.SummaryFieldFilter;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.i18n.Messages;
import com.inet.report.Field;
import com.inet.report.SortField;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Component that allows the user to select a field from the tree of the field browser.
 */
public class FieldSelector extends JPanel {
    /**
     * Shows the chosen field in a read-only text field. A field is set either with the arrow
     * button, which takes the source's current selection, or by dropping it on the text field.
     */
    private final JButton addButton = LaF.BUTTONFACTORY.createPlainButton(DesignerIcons.getIcon("arrow_right_16.png")); //$NON-NLS-1$
    private final IconTextField textField = new IconTextField();
    private final FieldDropTarget dropTarget = new FieldDropTarget();
    private FieldSource source;
    private SummaryFieldFilter filter = null;
    private ArrayList<ChangeListener> listeners;
    private String dropText = Messages.getMessage("SummaryEditor.DropFieldHere");
    private Font normalFont;
    private Color normalColor;
    private ImageIcon grayIcon;
    /**
     * The selected field is held as a reference from the active tab, so getField returns that
     * reference's current value.
     */
    private EngineSource<Field> fieldRef = null;

    /**
     * Creates a new field selector.
     * @param source the field source
     */
    public FieldSelector(FieldSource source) {
        listeners = new ArrayList<ChangeListener>();
        this.source = source;
        init();
    }

    /**
     * Initializes the components.
     */
    private void init() {
        ImageIcon icon = (ImageIcon)DesignerIcons.getIcon("f_16.png"); //$NON-NLS-1$
        grayIcon = new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
        normalFont = textField.getFont();
        normalColor = textField.getForeground();
        setLayout(new BorderLayout());
        add(addButton, BorderLayout.WEST);
        addButton.setEnabled(false);
        addButton.setName("AddField"); //$NON-NLS-1$
        textField.setName("IconTextField"); //$NON-NLS-1$
        add(textField, BorderLayout.CENTER);
        textField.setEditable(false);
        textField.setDropTarget(dropTarget);

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Field selectedField = FieldSelector.this.source.getSelectedField();
                if (isAccepted(selectedField)) {
                    setField(selectedField);
                }
            }

        });
        source.addSelectionListener(new FieldSource.SelectionListener() {
            public void selectionChanged(EventObject eventObject) {
                Field selectedField = FieldSelector.this.source.getSelectedField();
                addButton.setEnabled(isAccepted(selectedField));
            }
        });

        textField.setBackground(Color.WHITE);
        addButton.setPreferredSize(new Dimension(25, textField.getHeight() - 1));
        // Starting with null puts the text field into the italic drop-text state. It also notifies
        // the listeners, though none are registered yet.
        setField(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
    }

    /**
     * Adds the given change listener.
     * @param listener the listener to add
     */
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * @param txt the text to show when no field was selected.
     */
    public void setDropText(String txt) {
        dropText = txt;
        // The drop text is shown only while no field is selected; otherwise it is only stored for
        // the next clear.
        if (fieldRef == null || fieldRef.getValue() == null) {
            textField.setText(txt);
        }
    }

    /**
     * Sets the field to edit.
     * @param field the field to edit
     */
    public void setField(Field field) {
        if (field != null) {
        	fieldRef = ActiveViews.getActiveTab(false).createReference(field);
            textField.setFont(normalFont);
            textField.setForeground(normalColor);
            textField.setText(field.getName());
            if (field instanceof SortField) {
                textField.setLeadingIcon(DesignerIcons.getFieldValueIcon(field));
            } else {
                textField.setLeadingIcon(DesignerIcons.getFieldIcon(field));
            }
            textField.setDisabledIcon(grayIcon);
        } else {
            fieldRef = null;
            // Empty state uses an italic font, the disabled text color and no icons, so the text
            // reads as a placeholder.
            textField.setFont(normalFont.deriveFont(Font.ITALIC));
            textField.setForeground(textField.getDisabledTextColor());
            textField.setText(dropText);
            textField.setLeadingIcon(null);
            textField.setDisabledIcon(null);
        }
        // Listeners are notified on every call, including when the field is cleared or set to the
        // same field again.
        notifyListeners();
    }

    /**
     * Notifies the change listeners about a changed field.
     */
    private void notifyListeners() {
        for (ChangeListener listener : listeners) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Checks if the given field is accepted.
     * @param field the field to check
     * @return <code>true</code> if the given field is accepted or <code>false</code> otherwise
     */
    protected boolean isAccepted(Field field) {
        // Without a filter every field is accepted, null included.
        if (filter != null) {
            return filter.accepts(field);
        }
        return true;
    }

    /**
     * Sets the summary field filter.
     * @param filter the filter to set
     */
    public void setFilter(SummaryFieldFilter filter) {
        this.filter = filter;
        Field field = fieldRef != null ? fieldRef.getValue() : null;
        // A field that the new filter rejects is cleared, which notifies the listeners. The button
        // state is then recomputed for the source's current selection.
        if (field != null && !isAccepted(field)) {
            // clear field if the field is not accepted
            setField(null);
        }
        addButton.setEnabled(isAccepted(source.getSelectedField()));
    }

    /**
     * @return the selected field or <code>null</code>
     */
    public Field getField() {
        return fieldRef != null ? fieldRef.getValue() : null;
    }

    /**
     * Drop target for a field.
     */
    class FieldDropTarget extends DropTarget {
        /**
         * Determines if the given drop event is accepatble.
         * @param dtde the drag & drop event
         * @return the result
         */
        private boolean isAcceptable(DropTargetDragEvent dtde) {
            DataFlavor[] flavors = dtde.getCurrentDataFlavors();
            Transferable transferable = dtde.getTransferable();
            // Only the first flavor and the first array element are checked. Data that is not a
            // Field array, an empty array or a failing transfer all reject the drag.
            if (flavors.length > 0) {
                DataFlavor flavor = flavors[0];
                try {
                    Object o = transferable.getTransferData(flavor);
                    if (!(o instanceof Field[])) {
                        return false;
                    }
                    Field f = ((Field[])o)[0];
                    return isAccepted(f);
                } catch (Exception e) {
                    return false;
                }
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        public synchronized void dragOver(DropTargetDragEvent dtde) {
            // Called repeatedly while dragging, so the transfer data is read again for each event.
            if (!isAcceptable(dtde)) {
                dtde.rejectDrag();
            }
        }

        /**
         * {@inheritDoc}
         */
        public void drop(DropTargetDropEvent ev) {
            DropTargetContext context = ev.getDropTargetContext();
            DataFlavor[] flavors = ev.getCurrentDataFlavors();
            Transferable transferable = ev.getTransferable();
            if (flavors.length > 0) {
                DataFlavor flavor = flavors[0];
                try {
                    Object o = transferable.getTransferData(flavor);
                    if (o instanceof Field[]) {
                        Field f = ((Field[])o)[0];
                        if (isAccepted(f)) {
                            // The drop is accepted before the field is set, and completion is
                            // reported after it.
                            ev.acceptDrop(ev.getDropAction());
                            setField(f);
                            context.dropComplete(true);
                        } else {
                            context.dropComplete(false);
                        }
                        return;
                    }
                } catch (Exception e) {
                    // On an exception the drop is reported as failed and super.drop is skipped.
                    context.dropComplete(false);
                    return;
                }
            }
            // Reached only when there is no flavor or the data is
            // not a Field array.
            super.drop(ev);
        }
    }
}
