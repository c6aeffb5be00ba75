/*
 * Edits which report fields form the rows, columns and summarized values of the selected cross
 * tab, as one page of a property dialog. Three lists mirror the cross tab's row headers, column
 * headers and body summary fields. Buttons, drag and drop and a field browser change the cross tab
 * directly, then rebuild the affected list model from it, so the list models are disposable views
 * of the cross tab. Each change ends with requestVerify. loadSelection must run before any list
 * action, because every model operation reads the cross tab from getSelection(); cleanUp and
 * rollback detach the listeners that loadSelection registers.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.dialog.CrossTabGroupDialog;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.editor.EditorUpdateListener;
import com.inet.designer.editor.EngineChangeListener;
import com.inet.designer.editor.FieldVerifierRegistry;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.SummaryOperationPanel;
import com.inet.designer.swing.util.ObjectTransferable;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.ReportUtils;
import com.inet.report.BaseUtils;
import com.inet.report.CrossTab;
import com.inet.report.CrossTabBody;
import com.inet.report.CrossTabHeader;
import com.inet.report.CrossTabHeaderList;
import com.inet.report.Field;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.SummaryField;
import com.inet.swing.ButtonFactory;
import com.inet.swing.control.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Property panel for the cross tabs data property page.
 */
public class CrossTabDataProperties extends PropertyEditorPanel {

    private JButton columnsAddButton;

    private JButton columnsRemoveButton;

    private JButton columnsOptionsButton;

    private JButton columnsRotateButton;

    private JPanel columnButtonsPanel;

    private JList<Object> columnsList;

    /**
     * Current model of columnsList. Every rebuild replaces it with a fresh ColumnListModel, and
     * removeColumnField reads its size to decide whether anything can be removed.
     */
    private ColumnListModel columnsListModel;

    private JPanel columnsPanel;

    /**
     * Source of fields for the add buttons and for drops. CrossTabActionHandler keeps its
     * selection apart from the selections in the three lists.
     */
    private FieldBrowser fieldBrowser;

    private JPanel contentPanel;

    private JButton rowsAddButton;

    private JButton rowsOptionsButton;

    private JButton rowsRemoveButton;

    private JButton rowsRotateButton;

    private JPanel rowButtonsPanel;

    private JList<Object> rowsList;

    private RowListModel rowsListModel;

    private JPanel rowsPanel;

    private JButton summaryAddButton;

    private JPanel summaryButtonsPanel;

    private JList<Object> summaryList;

    private SummaryOperationPanel summaryFieldEditor;

    private SummaryListModel summaryListModel;

    private JPanel summaryPanel;

    private JButton summaryRemoveButton;

    /**
     * Tree root that receives one placeholder child on each loadSelection; cleanUp removes all
     * children again.
     */
    private DefaultMutableTreeNode rootNode;

    private CrossTabActionHandler actionHandler;

    /**
     * Listener that loadFields registers on the selected engine's fields. It is kept so that the
     * next loadFields, rollback and cleanUp can unregister the same instance.
     */
    private RDC.FieldsRefreshListener fieldsListener;
    /**
     * Undo listener added by registerEditorListener. Each reported modification re-runs
     * loadFields, which rebinds the field browser and the summary editor to the engine selected at
     * that moment.
     */
    private EngineChangeListener editorListener = new EditorUpdateListener(){

        @Override
        public void onModified() {
            loadFields();
        }

    };

    /**
     * Common base for the three list models, so that the add buttons and drop handling can change
     * the cross tab through one interface without knowing which list is the target. The methods
     * change the cross tab itself and then rebuild, which installs a new model on the list instead
     * of editing this one.
     */
    private abstract class HeaderListModel extends DefaultListModel<Object> {
        abstract void addField(Field f);
        abstract void insertField(Field f, int index);
        abstract void moveItem(int index1, int index2);
    }

    /**
     * Model for the summary list; its elements are the SummaryField objects of the cross tab body,
     * in body order.
     */
    private class SummaryListModel extends HeaderListModel {

        @Override
        void addField(Field f) {
            // Each model method takes the cross tab from the first value of the current selection.
            // It therefore only works after loadSelection has set a selection whose first value is
            // a CrossTab.
            CrossTab crossTab = (CrossTab)getSelection().getValues()[0];
            // choose the default summary operation by the value type of the field
            switch (ReportUtils.getValueType(f)) {
                // Value types 6 and 7 get summary operation 0. Every other value type reaches the
                // default branch and gets operation 6.
                case 6:
                case 7:
                    // The default operation depends only on the value type.
                    crossTab.getBody().addSummaryField(f, 0);
                    break;
                default:
                    crossTab.getBody().addSummaryField(f, 6);
                    break;
            }
            // The rebuild installs a new SummaryListModel on summaryList, so this instance is no
            // longer shown afterwards and the list selection is cleared.
            rebuildSummaryModel();
            requestVerify();
        }

        @Override
        void moveItem(int fromIndex, int toIndex) {
            // A target equal to fromIndex or fromIndex + 1 is the item's own insert gap or the gap
            // just below it, so the order would not change and nothing is done. A target below the
            // item is reduced by one, because taking the item out shifts later positions up. For
            // example, fromIndex 0 and toIndex 3 calls moveSummaryField(0, 2).
            if (fromIndex != toIndex && fromIndex != toIndex - 1) {
                CrossTab crossTab = (CrossTab)getSelection().getValues()[0];
                crossTab.getBody().moveSummaryField(fromIndex, toIndex < fromIndex ? toIndex : toIndex - 1);
                rebuildSummaryModel();
                requestVerify();
            }
        }

        @Override
        void insertField(Field f, int index) {
            // Summary fields are always appended. The drop position is ignored, and the field goes
            // through addField, which also picks its default operation.
            addField(f);
        }

    }

    /**
     * Model for the column list; its elements are CrossTabHeader objects. For list index i, its
     * methods address position i + 1 in the cross tab's column header list.
     */
    private class ColumnListModel extends HeaderListModel {

        @Override
        void addField(Field f) {
            CrossTab crossTab = (CrossTab)getSelection().getValues()[0];
            crossTab.getColumns().add(f);
            rebuildColumnsModel();
            requestVerify();
        }

        @Override
        void moveItem(int fromIndex, int toIndex) {
            CrossTab ctab = (CrossTab)getSelection().getValues()[0];
            try {
                // The list index is shifted by one to reach the header list, matching the index +
                // 1 used by removeColumnField and dragDropEnd. For example, fromIndex 0 and
                // toIndex 2 calls move(1, 2), and fromIndex 2 and toIndex 0 calls move(3, 1). A
                // failed move is only logged in debug mode, and the list is rebuilt either way.
                ctab.getColumns().move(fromIndex + 1, toIndex < fromIndex ? toIndex + 1 : toIndex);
            } catch (ReportException e) {
                if (BaseUtils.isDebug()) {
                    BaseUtils.debug(e);
                }
            }
            rebuildColumnsModel();
            requestVerify();
        }

        @Override
        void insertField(Field f, int index) {
            CrossTab ctab = (CrossTab)getSelection().getValues()[0];
            try {
                // The new header is appended at header position size and then moved to index + 1,
                // the position that belongs to list index index. No move is made when index is at
                // or past size, or when the header already sits at index + 1. For example, size 3
                // and index 0 gives move(3, 1), while size 3 and index 2 leaves the header at 3.
                int size = ctab.getColumns().size();
                ctab.getColumns().add(f);
                if (size > index && size != index + 1) {
                    ctab.getColumns().move(size, index + 1);
                }
            } catch (ReportException e) {
                if (BaseUtils.isDebug()) {
                    BaseUtils.debug(e);
                }
            }
            rebuildColumnsModel();
            requestVerify();
        }
    }

    /**
     * Model for the row list, mirroring ColumnListModel against the cross tab's row header list.
     */
    private class RowListModel extends HeaderListModel {

        @Override
        void addField(Field f) {
            CrossTab crossTab = (CrossTab)getSelection().getValues()[0];
            crossTab.getRows().add(f);
            rebuildRowsModel();
            requestVerify();
        }

        @Override
        void moveItem(int fromIndex, int toIndex) {
            // Same one-position shift as ColumnListModel.moveItem: list index i addresses row
            // header position i + 1.
            CrossTab ctab = (CrossTab)getSelection().getValues()[0];
            try {
                ctab.getRows().move(fromIndex + 1, toIndex < fromIndex ? toIndex + 1 : toIndex);
            } catch (ReportException e) {
                if (BaseUtils.isDebug()) {
                    BaseUtils.debug(e);
                }
            }
            rebuildRowsModel();
            requestVerify();
        }

        @Override
        void insertField(Field f, int index) {
            CrossTab ctab = (CrossTab)getSelection().getValues()[0];
            try {
                // Same append-then-move placement as ColumnListModel.insertField, applied to rows.
                // For example, size 2 and index 0 appends at position 2 and then calls move(2, 1).
                int size = ctab.getRows().size();
                ctab.getRows().add(f);
                if (size > index && size != index + 1) {
                    ctab.getRows().move(size, index + 1);
                }
            } catch (ReportException e) {
                if (BaseUtils.isDebug()) {
                    BaseUtils.debug(e);
                }
            }
            rebuildRowsModel();
            requestVerify();
        }

    }

    /**
     * Renderer for columns, rows and summaries
     */
    private class FieldCellRenderer extends DefaultListCellRenderer {

        /**
         * The default renderer sets up the label first; this method then replaces its text with
         * the label of the underlying field and takes colours, font and enabled state from the
         * list. Header lists hold CrossTabHeader elements, whose field is used. Summary elements
         * are cast to Field, and their getField() result is shown. The returned component is this
         * renderer, the same object as cell.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean hasFocus) {

            Field field;
            JLabel cell = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);

            if (value instanceof CrossTabHeader) {
                field = ((CrossTabHeader)value).getField();
            } else {
                field = ((Field)value).getField();
            }
            cell.setText(DesignerUtils.getFieldLabel(field));

            cell.setOpaque(true);
            if (isSelected) {
                cell.setBackground(list.getSelectionBackground());
                cell.setForeground(list.getSelectionForeground());
            } else {
                cell.setBackground(list.getBackground());
                cell.setForeground(list.getForeground());
            }
            cell.setEnabled(list.isEnabled());
            cell.setFont(list.getFont());
            return this;
        }
    }

    /**
     * Starts drags of fields out of a list and removes moved fields from the cross tab after a successful drop.
     */
    class FieldDragSource implements DragGestureListener, DragSourceListener {

        private DragSource dragSource = new DragSource();

        private final JList list;

        /**
         * Registers this object as the gesture listener of a default move-only recognizer on the
         * list. The recognizer keeps the reference, which is why initComponents can create
         * instances without storing them.
         */
        public FieldDragSource(JList list) {
            this.list = list;
            dragSource.createDefaultDragGestureRecognizer(list, DnDConstants.ACTION_MOVE, this);
        }

        /* Methods for DragGestureListener */
        /**
         * A Drag gesture has been initiated.
         */
        public void dragGestureRecognized(DragGestureEvent dge) {
            // Only the single selected element is dragged. Headers are unwrapped to their field,
            // so the transferable carries a Field, the type importData handles. The
            // LIST_DRAG_START_OBJECT client property marks this list as the drag origin: a drop on
            // the same list sees the mark and reorders instead of inserting.
            Object f = null;
            int index = list.getSelectedIndex();
            if (index != -1) {
                f = list.getModel().getElementAt(index);
                // Resolve the CrossTabHeader in case we are moving within list.
                if (f instanceof CrossTabHeader) {
                    f = ((CrossTabHeader)f).getField();
                }
                if (f instanceof Field) {
                    ObjectTransferable ft = new ObjectTransferable(f);
                    list.putClientProperty("LIST_DRAG_START_OBJECT", Boolean.TRUE);
                    dragSource.startDrag(dge, DragSource.DefaultMoveDrop, ft, this);
                }
            }
        }

        /* Methods for DragSourceListener */
        public void dragEnter(DragSourceDragEvent dsde) {
        }

        public void dragOver(DragSourceDragEvent dsde) {
        }

        public void dragExit(DragSourceEvent dse) {
        }

        /**
         * The origin mark is cleared first, whatever the outcome. After a successful drop, the
         * dragged field is removed from this list and from the cross tab, which completes a move
         * into another list. importData reports a reorder within one list as unsuccessful, so that
         * case skips this removal.
         */
        public void dragDropEnd(DragSourceDropEvent dsde) {
            list.putClientProperty("LIST_DRAG_START_OBJECT", null);
            if (dsde.getDropSuccess()) {
                // Each data flavor of the flavor map is tried on the transferable. Flavors the
                // transferable does not offer throw UnsupportedFlavorException and are skipped.
                Map<DataFlavor, String> m = dragSource.getFlavorMap().getNativesForFlavors(null);
                Transferable t = dsde.getDragSourceContext().getTransferable();
                for (DataFlavor df : m.keySet()) {
                    try {
                        Object f = t.getTransferData(df);
                        if (f instanceof Field) {
                            // The first element holding the dragged field is removed, and then the
                            // method returns. For headers, the cross tab row or column at i + 1 is
                            // removed, matching the one-position shift of the header lists;
                            // summary fields use i directly. The cross tab is changed only after
                            // removeElement has succeeded on the list model.
                            for (int i = 0; i < list.getModel().getSize(); i++) {
                                Object cmp = list.getModel().getElementAt(i);
                                CrossTab crossTab = (CrossTab)getSelection().getValues()[0];
                                if (cmp instanceof CrossTabHeader) {
                                    if (f.equals(((CrossTabHeader)cmp).getField())) {
                                        if (((HeaderListModel)list.getModel()).removeElement(cmp)) {
                                            if (list.equals(columnsList)) {
                                                crossTab.getColumns().remove(i + 1);
                                                return;
                                            }
                                            if (list.equals(rowsList)) {
                                                crossTab.getRows().remove(i + 1);
                                                return;
                                            }
                                        }
                                    }
                                } else if (cmp instanceof SummaryField) {
                                    if (f.equals(cmp)) {
                                        if (((HeaderListModel)list.getModel()).removeElement(cmp) && list.equals(summaryList)) {
                                            crossTab.getBody().removeSummaryField(i);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (UnsupportedFlavorException exc) {
                        // the transferable does not support this flavor
                    } catch (Exception e) {
                        if (BaseUtils.isDebug()) {
                            BaseUtils.debug(e);
                        }
                    }
                }
            }
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

    }

    /**
     * Imports dropped fields into the rows, columns and summary lists.
     */
    class FieldTransferHandler extends TransferHandler {

        @Override
        public boolean canImport(TransferHandler.TransferSupport support) {
            // A drop is accepted only if the transfer offers the JVM-local object reference MIME
            // type, which passes objects by reference within one Java VM, and only if the drop
            // location has an insert index. If building the flavor fails, localFieldFlavor stays
            // null and the failure is only logged in debug mode.
            DataFlavor localFieldFlavor = null;
            try {
                localFieldFlavor = new DataFlavor("application/x-java-jvm-local-objectref");
            } catch (ClassNotFoundException e) {
                if (BaseUtils.isDebug()) {
                    BaseUtils.debug(e);
                }
            }
            // the data flavor must be supported
            if (!support.isDataFlavorSupported(localFieldFlavor)) {
                return false;
            }

            // The cast assumes the handler is installed only on JList components, as
            // initComponents does. With DropMode.INSERT the index is the gap the item would go
            // into, from 0 up to the list size.
            int index = ((JList.DropLocation)support.getDropLocation()).getIndex();
            if (index == -1) {
                return false;
            }

            return true;
        }

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            if (!canImport(support)) {
                return false;
            }

            // Flavors are scanned in order, and the payload decides the action. A Field array
            // inserts only its first element and ends the import. A single Field dragged from
            // another list, so without the origin mark on this list, is inserted at the drop
            // index. A field dropped back on its origin list is moved instead, and false is
            // returned so the drag source sees a failed drop and keeps the moved item.
            DataFlavor[] fields = support.getDataFlavors();
            // get the field transferable
            Transferable transWindow = support.getTransferable();
            for (int i = 0; i < fields.length; i++) {
                DataFlavor field = fields[i];
                try {
                    Object data = transWindow.getTransferData(field);

                    int index = ((JList.DropLocation)support.getDropLocation()).getIndex();

                    JList list = (JList)support.getComponent();
                    HeaderListModel listModel = (HeaderListModel)list.getModel();
                    if (data instanceof Field[]) {
                        listModel.insertField(((Field[])data)[0], index);
                        return true;
                    } else if (data instanceof Field) {
                        // A dropped summary field is reduced to its report field, so the target
                        // list adds a new header or summary built from that field.
                        if (data instanceof SummaryField) {
                            // Store the field of a summary field.
                            data = ((SummaryField)data).getField();
                        }
                        // For a drag that started in this list, its selected index is the dragged
                        // element. If that index or the drop index is negative, the field is
                        // appended instead of moved.
                        int initialIndex = list.getSelectedIndex();
                        if (list.getClientProperty("LIST_DRAG_START_OBJECT") == null) {
                            listModel.insertField((Field)data, index);
                        } else if (initialIndex < 0 || index < 0) {
                            listModel.addField((Field)data);
                        } else {
                            listModel.moveItem(initialIndex, index);
                            return false;
                        }
                    }
                } catch (Exception e) {
                    if (BaseUtils.isDebug()) {
                        BaseUtils.debug(e);
                    }
                    // Any exception from any flavor ends the import with false, so the drag source
                    // keeps its item.
                    return false;
                }

            }
            return true;
        }
    }

    private class CrossTabActionHandler implements ActionListener, ListSelectionListener, TreeSelectionListener {

        /**
         * While the user works in the field browser, all three list selections are cleared. The
         * list listeners are detached during the clearing, because a list selection event would
         * call fieldBrowser.clearSelection() and undo the browser selection; they are reattached
         * afterwards. updateButtonStates then sets the buttons for the new selection state.
         */
        @Override
        public void valueChanged(TreeSelectionEvent e) {
            if (fieldBrowser.isFocusOwner() || fieldBrowser.getSelectedField() != null) {
                columnsList.removeListSelectionListener(this);
                rowsList.removeListSelectionListener(this);
                summaryList.removeListSelectionListener(this);
                columnsList.clearSelection();
                rowsList.clearSelection();
                summaryList.clearSelection();
                updateButtonStates();
                columnsList.addListSelectionListener(this);
                rowsList.addListSelectionListener(this);
                summaryList.addListSelectionListener(this);
            }
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // A selection in the summary list loads the selected summary field, or null, into the
            // summary editor and leaves the other selections alone. A selection in the row or
            // column list clears the field browser and the other two lists. This handler is
            // detached around each clear, so the cleared lists do not re-enter here.
            Object src = e.getSource();
            if (src == summaryList) {
                if (summaryList.getSelectedValue() == null) {
                    summaryFieldEditor.setSummaryField(null);
                } else {
                    summaryFieldEditor.setSummaryField((SummaryField)summaryList.getSelectedValue());
                }
                updateButtonStates();
            } else {
                JList list = (JList)src;
                JList[] others = {rowsList, columnsList, summaryList};
                fieldBrowser.clearSelection();
                for (int i = 0; i < others.length; i++) {
                    if (list != others[i]) {
                        others[i].removeListSelectionListener(actionHandler);
                        others[i].clearSelection();
                        others[i].addListSelectionListener(actionHandler);
                    }
                }
                updateButtonStates();
            }

        }

        /**
         * Dispatches on the button that fired. The add buttons take the field selected in the
         * field browser, and a null field is ignored inside the add methods. After adding a row or
         * column, the last entry is selected and the browser is cleared, so the remove and options
         * buttons apply to the new entry.
         */
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            if (source == summaryRemoveButton) {
                removeSummaryField();
                updateButtonStates();
            } else if (source == summaryAddButton) {
                Field f = fieldBrowser.getSelectedField();
                addSummaryField(f);
                updateButtonStates();
            } else if (source == rowsRemoveButton) {
                removeRowField();
                updateButtonStates();
            } else if (source == rowsAddButton) {
                Field f = fieldBrowser.getSelectedField();
                addRowField(f);
                rowsOptionsButton.setEnabled(true);
                rowsList.setSelectedIndex(rowsList.getModel().getSize() - 1);
                fieldBrowser.clearSelection();
                updateButtonStates();
            } else if (source == columnsRemoveButton) {
                removeColumnField();
                updateButtonStates();
            } else if (source == columnsAddButton) {
                Field f = fieldBrowser.getSelectedField();
                addColumnField(f);
                columnsOptionsButton.setEnabled(true);
                columnsList.setSelectedIndex(columnsList.getModel().getSize() - 1);
                fieldBrowser.clearSelection();
                updateButtonStates();
            } else if (source == rowsOptionsButton) {
                CrossTabHeader ctTabHeader = (CrossTabHeader)rowsList.getSelectedValue();
                if (ctTabHeader == null) {
                    return;
                }
                // isLastField tells the group dialog whether the header is the last entry of the
                // list. That is the entry whose totals and group labels the rebuilds always keep
                // unsuppressed.
                boolean isLastField = rowsList.getSelectedIndex() == rowsList.getModel().getSize() - 1;
                CrossTab crossTab = (CrossTab)getSelection().getValues()[0];
                // The panel must sit in a Dialog whose parent is a Frame, otherwise these casts
                // throw ClassCastException.
                Dialog parent = (Dialog)SwingUtilities.getWindowAncestor(CrossTabDataProperties.this);
                Dialog gd = new CrossTabGroupDialog((Frame)parent.getParent(), ctTabHeader, crossTab, isLastField);
                gd.validate();
                gd.setVisible(true);
            } else if (source == columnsOptionsButton) {
                CrossTabHeader ctTabHeader = (CrossTabHeader)columnsList.getSelectedValue();
                if (ctTabHeader == null) {
                    return;
                }
                boolean isLastField = columnsList.getSelectedIndex() == columnsList.getModel().getSize() - 1;
                Dialog parent = (Dialog)SwingUtilities.getWindowAncestor(CrossTabDataProperties.this);
                CrossTab crossTab = (CrossTab)getSelection().getValues()[0];
                Dialog gd = new CrossTabGroupDialog((Frame)parent.getParent(), ctTabHeader, crossTab, isLastField);
                gd.validate();
                gd.setVisible(true);
            } else if (source == columnsRotateButton || source == rowsRotateButton) {
                // swapHeaders exchanges rows and columns in the cross tab. The list models are
                // swapped as well, but both rebuilds then install fresh models read from the cross
                // tab, so the lists match the swapped headers either way. Both rotate buttons have
                // the same effect.
                CrossTab ctab = (CrossTab)getSelection().getValues()[0];
                ctab.swapHeaders();
                ListModel columnsModel = columnsList.getModel();
                columnsList.setModel(rowsList.getModel());
                rowsList.setModel(columnsModel);
                rebuildColumnsModel();
                rebuildRowsModel();
            }

        }
    }

    /**
     * Creates a new instance of CrossTabDataProperties
     */
    public CrossTabDataProperties() {
        // The page title comes from the Data message. All components are created and wired in
        // initComponents, while the cross tab content only arrives with loadSelection.
        super(Messages.getMessage("Data"));
        initComponents();
    }

    /**
     * A null field means nothing is selected in the field browser and is ignored. The model is
     * taken from the list, so the call goes to the model that the last rebuild installed.
     */
    private void addColumnField(Field f) {
        if (f == null) {
            return;
        }
        HeaderListModel model = (HeaderListModel)columnsList.getModel();
        model.addField(f);
    }

    private void addRowField(Field f) {
        if (f == null) {
            return;
        }
        HeaderListModel model = (HeaderListModel)rowsList.getModel();
        model.addField(f);
    }

    /**
     * Adds the field as a new summary through SummaryListModel, which chooses the default
     * operation from the field's value type.
     */
    private void addSummaryField(Field f) {
        if (f == null) {
            return;
        }
        HeaderListModel model = (HeaderListModel)summaryList.getModel();
        model.addField(f);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.designer.editor.properties.PropertyEditorPanel#verify(boolean)
     */
    @Override
    public Message verify(boolean onCommit) {
        // At least one summary field is required. An empty list yields a Message with code 1
        // without consulting the summary editor.
        if (summaryList.getModel().getSize() == 0) {
            return new Message(1, Messages.getMessage("crosstab.summaryFieldEmpty"));
        }

        Message message = null;
        ListModel model = summaryList.getModel();
        int selectedIndex = summaryList.getSelectedIndex();
        // Summary fields are checked in list order: the selected one through validateField, the
        // others through validate with their stored nth value. On the first failure that field is
        // selected, the editor is flagged with an nth error, and the message is returned without
        // checking later fields. When all pass, the flag is cleared, a COMMIT property change with
        // value ENABLE is fired, and null is returned.
        for (int i = 0; i < model.getSize(); i++) {
            SummaryField child = (SummaryField)summaryList.getModel().getElementAt(i);

            if (i == selectedIndex) {
                message = summaryFieldEditor.validateField(child);
            } else {
                message = summaryFieldEditor.validate(child, child.getSummaryNth());

            }
            if (message != null) {
                summaryList.setSelectedIndex(i);
                summaryFieldEditor.setNthError(true);
                return message;
            }
        }
        summaryFieldEditor.setNthError(false);
        firePropertyChange("COMMIT", null, "ENABLE");
        return message;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.designer.editor.properties.PropertyEditorPanel#help()
     */
    @Override
    public String help() {
        return "CTP_Data"; //$NON-NLS-1$
    }

    /**
     * Builds a two-by-two grid holding the field browser, columns, rows and summary panels, each
     * list in a scroll pane above its row of buttons. All buttons and list selections report to
     * the single actionHandler. It is created first because every listener registration below
     * needs it.
     */
    private void initComponents() {
        actionHandler = new CrossTabActionHandler();
        columnsAddButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("chdColorAdd.png"), Messages.getMessage("Add")); //$NON-NLS-1$//$NON-NLS-2$
        columnsRemoveButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("chdColorRemove.png"), Messages.getMessage("Remove")); //$NON-NLS-1$ //$NON-NLS-2$
        columnsOptionsButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("action.gif"), Messages.getMessage("Group_Options")); //$NON-NLS-1$ //$NON-NLS-2$
        columnsRotateButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("refresh_16.png"), Messages.getMessage("DPropertiesCrossTabData.Rotate")); //$NON-NLS-1$ //$NON-NLS-2$
        columnButtonsPanel = new JPanel();
        columnsList = new JList();
        columnsPanel = new JPanel(new GridBagLayout());
        fieldBrowser = new FieldBrowser(3);
        contentPanel = new JPanel(new GridLayout(2, 2));
        rootNode = new DefaultMutableTreeNode(""); //$NON-NLS-1$
        rowsAddButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("chdColorAdd.png"), Messages.getMessage("Add")); //$NON-NLS-1$ //$NON-NLS-2$
        rowsOptionsButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("action.gif"), Messages.getMessage("Group_Options")); //$NON-NLS-1$ //$NON-NLS-2$
        rowsRemoveButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("chdColorRemove.png"), Messages.getMessage("Remove")); //$NON-NLS-1$ //$NON-NLS-2$
        rowsRotateButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("refresh_16.png"), Messages.getMessage("DPropertiesCrossTabData.Rotate")); //$NON-NLS-1$  //$NON-NLS-2$
        rowButtonsPanel = new JPanel();
        rowsList = new JList();
        rowsPanel = new JPanel(new GridBagLayout());
        summaryAddButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("chdColorAdd.png"), Messages.getMessage("Add")); //$NON-NLS-1$//$NON-NLS-2$
        summaryButtonsPanel = new JPanel();
        summaryList = new JList();
        // Stays null until the SummaryOperationPanel is created further down, after the row and
        // column panels are laid out.
        summaryFieldEditor = null;
        summaryPanel = new JPanel(new GridBagLayout());
        summaryRemoveButton = ButtonFactory.createPlainButton(DesignerIcons.getIcon("chdColorRemove.png"), Messages.getMessage("Remove")); //$NON-NLS-1$ //$NON-NLS-2$
        columnsAddButton.setName("CrosstabPropertiesColumnsAddBtn"); //$NON-NLS-1$
        columnsRemoveButton.setName("CrosstabPropertieColumnsRemoveBtn"); //$NON-NLS-1$
        columnsOptionsButton.setName("CrosstabPropertiesColumnOptionsBtn"); //$NON-NLS-1$
        columnsList.setName("CrosstabPropertiesColumnsList"); //$NON-NLS-1$
        rowsAddButton.setName("CrosstabPropertiesRowsAddBtn"); //$NON-NLS-1$
        rowsOptionsButton.setName("CrosstabPropertiesRowOptionsBtn"); //$NON-NLS-1$
        rowsRemoveButton.setName("CrosstabPropertiesRowsRemoveBtn"); //$NON-NLS-1$
        rowsList.setName("CrosstabPropertiesRowsList"); //$NON-NLS-1$
        summaryList.setName("CrosstabPropertiesSummaryValuesList"); //$NON-NLS-1$
        summaryAddButton.setName("CrosstabPropertiesSummaryValuesAddBtn"); //$NON-NLS-1$
        summaryRemoveButton.setName("CrosstabPropertiesSummaryValuesRemoveBtn"); //$NON-NLS-1$
        setSize(new Dimension(661, 492));
        setLayout(new BorderLayout());

        contentPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        rowsPanel.setBorder(new TitledBorder(Messages.getMessage("Rows"))); //$NON-NLS-1$
        columnsPanel.setBorder(new TitledBorder(Messages.getMessage("Columns"))); //$NON-NLS-1$
        summaryPanel.setBorder(new TitledBorder(Messages.getMessage("Summarized_Values"))); //$NON-NLS-1$

        // Each list is both a drop target, through FieldTransferHandler inserting between items,
        // and a drag source, through FieldDragSource. The three lists get the same setup and
        // differ only in the models the rebuilds install.
        rowsList.setFixedCellHeight(15);
        rowsList.setAlignmentY(0.8F);
        rowsList.setDragEnabled(true);
        rowsList.setDropMode(DropMode.INSERT);
        rowsList.setTransferHandler(new FieldTransferHandler());
        new FieldDragSource(rowsList);
        rowsList.setCellRenderer(new FieldCellRenderer());

        columnsList.setFixedCellHeight(15);
        columnsList.setAlignmentY(0.8F);
        columnsList.setDragEnabled(true);
        columnsList.setDropMode(DropMode.INSERT);
        columnsList.setTransferHandler(new FieldTransferHandler());
        new FieldDragSource(columnsList);
        columnsList.setCellRenderer(new FieldCellRenderer());

        summaryList.setFixedCellHeight(15);
        summaryList.setAlignmentY(0.8F);
        summaryList.setDragEnabled(true);
        summaryList.setDropMode(DropMode.INSERT);
        summaryList.setTransferHandler(new FieldTransferHandler());
        new FieldDragSource(summaryList);
        summaryList.setCellRenderer(new FieldCellRenderer());

        summaryRemoveButton.addActionListener(actionHandler);
        summaryAddButton.addActionListener(actionHandler);
        rowsRemoveButton.addActionListener(actionHandler);
        rowsAddButton.addActionListener(actionHandler);
        columnsRemoveButton.addActionListener(actionHandler);
        columnsAddButton.addActionListener(actionHandler);
        columnsList.addListSelectionListener(actionHandler);
        rowsList.addListSelectionListener(actionHandler);
        summaryList.addListSelectionListener(actionHandler);

        fieldBrowser.setSelectionMode2(1);

        fieldBrowser.addTreeSelectionListener(actionHandler);

        JPanel innerPanel = new JPanel(new GridBagLayout());
        innerPanel.setBorder(new TitledBorder(Messages.getMessage("PropertiesCrossTabData.Fields")));
        innerPanel.add(new JScrollPane(fieldBrowser), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        contentPanel.add(innerPanel);
        contentPanel.add(columnsPanel);
        contentPanel.add(rowsPanel);
        contentPanel.add(summaryPanel);

        rowsPanel.add(new JScrollPane(rowsList), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        rowsPanel.add(rowButtonsPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        rowButtonsPanel.setLayout(new BoxLayout(rowButtonsPanel, BoxLayout.X_AXIS));
        rowButtonsPanel.add(Box.createHorizontalGlue());
        rowButtonsPanel.add(rowsAddButton);
        rowButtonsPanel.add(rowsRemoveButton);
        rowsOptionsButton.setEnabled(false);
        rowButtonsPanel.add(rowsOptionsButton);
        rowButtonsPanel.add(rowsRotateButton);

        columnsPanel.add(new JScrollPane(columnsList), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        columnsPanel.add(columnButtonsPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        columnButtonsPanel.setLayout(new BoxLayout(columnButtonsPanel, BoxLayout.X_AXIS));
        columnButtonsPanel.add(Box.createHorizontalGlue());
        columnButtonsPanel.add(columnsAddButton);
        columnButtonsPanel.add(columnsRemoveButton);
        columnsOptionsButton.setEnabled(false);
        columnButtonsPanel.add(columnsOptionsButton);
        columnButtonsPanel.add(columnsRotateButton);

        // Changes to the nth value in the summary editor trigger verification when text is
        // inserted or removed. Attribute-only document changes are ignored.
        summaryFieldEditor = new SummaryOperationPanel();
        summaryFieldEditor.addNthListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                // nothing
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                requestVerify();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                requestVerify();
            }
        });
        summaryPanel.add(summaryFieldEditor, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        summaryPanel.add(new JScrollPane(summaryList), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        summaryPanel.add(summaryButtonsPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        summaryButtonsPanel.setLayout(new BoxLayout(summaryButtonsPanel, BoxLayout.X_AXIS));
        summaryButtonsPanel.add(Box.createHorizontalGlue());
        summaryButtonsPanel.add(summaryAddButton);
        summaryButtonsPanel.add(summaryRemoveButton);

        add(contentPanel, BorderLayout.CENTER);

        rowsOptionsButton.addActionListener(actionHandler);
        columnsOptionsButton.addActionListener(actionHandler);

        // Single selection matches the handlers, which only read getSelectedIndex and
        // getSelectedValue.
        columnsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rowsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        summaryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        summaryList.addListSelectionListener(actionHandler);

        columnsRotateButton.addActionListener(actionHandler);
        rowsRotateButton.addActionListener(actionHandler);

    }

    /**
     * Registers a fields refresh listener and binds the field browser and the summary editor to the current engine.
     */
    private void loadFields() {
        // Also runs on every modification reported through editorListener. Each call replaces the
        // previous fields listener with a new one, kept in fieldsListener.
        ReportEditor editor = DesignerFrame.getCurrentDocument();
        if (editor != null) {
            // A ReportException while reaching the engine's fields silently skips the remaining
            // steps of this call.
            try {
                if (fieldsListener != null) {
                    editor.getSelectedEngine().getFields().removeListener(fieldsListener);
                }
                fieldsListener = new RDC.FieldsRefreshListener() {

                    /*
                     * (non-Javadoc)
                     * 
                     * @see
                     * com.inet.report.RDC.FieldsRefreshListener#refresh(com.inet.report.RDC.FieldsRefreshEvent)
                     */
                    @Override
                    public void refresh(RDC.FieldsRefreshEvent evt) {
                        // The rebuild is handed to invokeLater, so the Swing list models are
                        // always rebuilt on the event dispatch thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                refreshModels();
                            }
                        });
                    }
                };
                editor.getSelectedEngine().getFields().addListener(fieldsListener);
                // The field browser and the summary editor are rebound to the current document's
                // engine on every call, not only on the first.
                fieldBrowser.setFieldValidator(editor.getFieldRegistry());
                summaryFieldEditor.setEngine(editor.getSelectedEngine());
            } catch (ReportException e1) {

            }
        }
    }

    /**
     * Removing the listener before adding it avoids a second registration when loadSelection runs
     * more than once. loadFields then binds the fields listener for the current document.
     */
    private void registerEditorListener() {
        ReportEditor editor = DesignerFrame.getCurrentDocument();
        if (editor != null) {
            editor.removeUndoListener(editorListener);
            editor.addUndoListener(editorListener);
            loadFields();
        }
    }

    /**
     * Rebuilds the rows, columns and summary lists from the cross tab.
     */
    public void refreshModels() {
        // Rebuilds all three lists from the cross tab, which also drops any list selection, and
        // then requests verification. It is called from loadSelection and, through invokeLater,
        // from the fields refresh listener.
        rebuildRowsModel();
        rebuildColumnsModel();
        rebuildSummaryModel();
        requestVerify();
    }

    private void rebuildSummaryModel() {
        // Copies the body's summary fields in order into a new model. The model is kept in
        // summaryListModel, so removeSummaryField reads the same size the list shows.
        CrossTab crossTab = (CrossTab)getSelection().getValues()[0];
        summaryListModel = new SummaryListModel();
        CrossTabBody summaryBody = crossTab.getBody();
        for (int i = 0; i < summaryBody.getSummaryFieldsCount(); i++) {
            SummaryField summary = summaryBody.getSummaryField(i);
            summaryListModel.addElement(summary);
        }
        summaryList.setModel(summaryListModel);
    }

    /**
     * Only headers that have a field are listed. Besides building the view, the rebuild writes to
     * the cross tab: the header at the last position of the header list has its suppression flags
     * and formulas reset whenever it has a field.
     */
    private void rebuildColumnsModel() {
        CrossTab crossTab = (CrossTab)getSelection().getValues()[0];
        columnsListModel = new ColumnListModel();
        final CrossTabHeaderList list = crossTab.getColumns();
        for (int i = 0; i < list.size(); i++) {
            final CrossTabHeader head = list.get(i);
            if (head.getField() != null) {
                columnsListModel.addElement(head);
                // Never suppress the total or the group label of the last header
                if (i == list.size() - 1) {
                    head.setSuppressTotal(false);
                    head.setSuppressTotalFormula(null);
                    head.setSuppressGroupLabel(false);
                    head.setSuppressGroupLabelFormula(null);
                }
            }
        }
        columnsList.setModel(columnsListModel);
    }

    private void rebuildRowsModel() {
        // Same as rebuildColumnsModel, but for the row headers, including the reset of the last
        // header's suppression settings. Rotating therefore also clears those settings on
        // whichever headers end up last.
        CrossTab crossTab = (CrossTab)getSelection().getValues()[0];
        rowsListModel = new RowListModel();
        final CrossTabHeaderList list = crossTab.getRows();

        for (int i = 0; i < list.size(); i++) {
            final CrossTabHeader head = list.get(i);
            if (head.getField() != null) {
                rowsListModel.addElement(head);
                // Never suppress the total or the group label of the last header
                if (i == list.size() - 1) {
                    head.setSuppressTotal(false);
                    head.setSuppressTotalFormula(null);
                    head.setSuppressGroupLabel(false);
                    head.setSuppressGroupLabelFormula(null);
                }
            }
        }
        rowsList.setModel(rowsListModel);
    }

    /**
     * Adds one child labelled with the Bar message under rootNode; it is called once per
     * loadSelection.
     */
    private void addPlaceholderNode() {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(Messages.getMessage("Bar"));
        rootNode.add(node);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.designer.editor.properties.PropertyEditorPanel#commit()
     */
    @Override
    public void commit() {
        // Every list action has already changed the cross tab, so commit only tells the field
        // registry that the fields were reset.
        ReportEditor editor = DesignerFrame.getCurrentDocument();
        if (editor != null) {
            FieldVerifierRegistry verifier = editor.getFieldRegistry();
            if (verifier != null) {
                verifier.notifyFieldsReset();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.designer.editor.properties.PropertyEditorPanel#rollback()
     */
    @Override
    public void rollback() {
        // Both listeners are detached before super.rollback, so changes made during the rollback
        // do not trigger loadFields or refreshModels. The current document is restored after
        // super.rollback has run.
        ReportEditor editor = DesignerFrame.getCurrentDocument();
        if (editor != null) {
            editor.removeUndoListener(editorListener);
            editorListener = null;
            try {
                editor.getSelectedEngine().getFields().removeListener(fieldsListener);
            } catch (ReportException e1) {
            }
        }
        super.rollback();
        if (editor != null) {
            // The document is restored only when an editor was open at the start of rollback.
            DesignerFrame.getCurrentDocument().restore();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.designer.editor.properties.PropertyEditorPanel#loadSelection(com.inet.designer.editor.EditorSelection)
     */
    @Override
    public void loadSelection(EditorSelection selection) {
        // super.loadSelection must come first, because every model method reads the cross tab from
        // getSelection(). The field browser and summary editor are bound before refreshModels.
        // Registering the editor listener last also runs loadFields, which binds both again to the
        // current document's engine.
        super.loadSelection(selection);
        CrossTab sourceCt = (CrossTab)getSelection().getValues()[0];
        CrossTab ct = (CrossTab)selection.getValues()[0];
        ReportEditor currentModel = DesignerFrame.instance.getModel().getActiveEditor();
        fieldBrowser.setFieldValidator(currentModel.getFieldRegistry());
        summaryFieldEditor.setEngine(ct.getEngine());
        addPlaceholderNode();
        refreshModels();
        updateButtonStates();
        registerEditorListener();
    }

    /**
     * Add buttons need a field selected in the field browser; remove and options buttons need a
     * selected row in their own list. The rotate buttons are never changed here. The method ends
     * with a verification request, so every selection change revalidates the page.
     */
    private void updateButtonStates() {
        boolean selection = fieldBrowser.getSelectedField() != null;
        columnsAddButton.setEnabled(selection);
        rowsAddButton.setEnabled(selection);
        summaryAddButton.setEnabled(selection);

        selection = columnsList.getSelectedIndex() >= 0;
        columnsRemoveButton.setEnabled(selection);
        columnsOptionsButton.setEnabled(selection);

        selection = rowsList.getSelectedIndex() >= 0;
        rowsRemoveButton.setEnabled(selection);
        rowsOptionsButton.setEnabled(selection);

        selection = summaryList.getSelectedIndex() >= 0;
        summaryRemoveButton.setEnabled(selection);

        requestVerify();
    }

    /**
     * The selection listener is detached while the field is removed and the list is rebuilt, so
     * the intermediate selection changes do not reach actionHandler. It is reattached before the
     * deferred reselection runs, so selecting the same position afterwards, which now holds the
     * next field, does update the summary editor. A failed removal shows an error dialog, and the
     * list is still rebuilt.
     */
    private void removeSummaryField() {
        CrossTab crossTab = (CrossTab)getSelection().getValues()[0];
        summaryList.removeListSelectionListener(actionHandler);
        int listLength = summaryListModel.getSize();
        final int index = summaryList.getSelectedIndex();
        if (listLength != 0 && index != -1) {
            try {
                crossTab.getBody().removeSummaryField(index);
            } catch (ReportException e) {
                DesignerMessages.showError(e);
            }

            rebuildSummaryModel();
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // After the last entry is removed, index equals the new size.
                    // JList.setSelectedIndex ignores indexes at or past the size, so nothing is
                    // selected in that case.
                    if (index >= 0 && index <= summaryList.getModel().getSize()) {
                        summaryList.setSelectedIndex(index);
                    }
                }
            });
            summaryList.addListSelectionListener(actionHandler);
        }
    }

    /**
     * Same flow as removeSummaryField, applied to rows. The cross tab row is addressed at index +
     * 1, one past the list position, as in the other header operations.
     */
    private void removeRowField() {
        CrossTab cTab = (CrossTab)getSelection().getValues()[0];
        rowsList.removeListSelectionListener(actionHandler);
        int listLength = rowsListModel.getSize();
        final int index = rowsList.getSelectedIndex();
        if (listLength != 0 && index != -1) {
            try {
                cTab.getRows().remove(index + 1);
            } catch (ReportException e) {
                DesignerMessages.showError(e);
            }
            rebuildRowsModel();
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if (index >= 0 && index <= rowsList.getModel().getSize()) {
                        rowsList.setSelectedIndex(index);
                    }
                }
            });
            rowsList.addListSelectionListener(actionHandler);
        }
    }

    /**
     * Same flow as removeRowField, applied to the column header list, again at index + 1.
     */
    private void removeColumnField() {
        CrossTab crossTab = (CrossTab)getSelection().getValues()[0];
        columnsList.removeListSelectionListener(actionHandler);
        int listLength = columnsListModel.getSize();
        final int index = columnsList.getSelectedIndex();
        if (listLength != 0 && index != -1) {
            try {
                crossTab.getColumns().remove(index + 1);
            } catch (ReportException e) {
                DesignerMessages.showError(e);
            }

            rebuildColumnsModel();
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if (index >= 0 && index <= columnsList.getModel().getSize()) {
                        columnsList.setSelectedIndex(index);
                    }
                }
            });
            columnsList.addListSelectionListener(actionHandler);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.designer.editor.properties.PropertyEditorPanel#cleanUp()
     */
    @Override
    public void cleanUp() {
        // Undoes what loadSelection set up. It detaches both listeners and unbinds the field
        // browser and summary editor. It then installs empty plain models, so the lists no longer
        // show or refer to cross tab content, and removes the placeholder children of rootNode.
        ReportEditor editor = DesignerFrame.getCurrentDocument();
        if (editor != null) {
            editor.removeUndoListener(editorListener);
            try {
                editor.getSelectedEngine().getFields().removeListener(fieldsListener);
            } catch (ReportException e1) {
            }
        }
        fieldsListener = null;
        fieldBrowser.setFieldValidator(null);
        summaryFieldEditor.setEngine(null);
        columnsList.setModel(new DefaultListModel());
        rowsList.setModel(new DefaultListModel());
        summaryList.setModel(new DefaultListModel());
        rootNode.removeAllChildren();
    }

    public String getDescription() {
        return Messages.getMessage("DPropertiesCrosstabData.description"); //$NON-NLS-1$
    }

    public Icon getIcon() {
        return DesignerIcons.getIcon("large/crosstab_data_32.gif");
    }
}
