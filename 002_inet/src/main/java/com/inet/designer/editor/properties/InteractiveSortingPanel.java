/*
 * Lets the user choose the field an interactive-sorting element sorts by, and lets them edit the
 * sort fields of the current document's selected engine. The left side lists that engine's group
 * name fields and sort fields. refreshFieldList rebuilds this list after every change, and the add
 * and remove toolbar buttons write straight into the engine. The right side holds a FieldSelector
 * for the element's field, plus radio buttons, a checkbox and a formula editor that write the sort
 * mode and direction formula into the chosen SortField. loadSelection must run first, because it
 * fills the selector and list and registers the engine listener. commit copies the chosen field to
 * every selected element, and cleanUp unregisters the listener.
 */
package com.inet.designer.editor.properties;

import com.inet.adhoc.client.page.ColumnPanel;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.editor.EditorUpdateListener;
import com.inet.designer.editor.EngineChangeListener;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.dialog.FieldListSelection;
import com.inet.designer.dialog.FieldSelector;
import com.inet.designer.fieldbrowser.FieldBrowserPopup;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.util.ObjectTransferable;
import com.inet.designer.util.DesignerUtils;
import com.inet.lib.swing.SwingFunctions;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.GroupField;
import com.inet.report.InteractiveSorting;
import com.inet.report.ReportException;
import com.inet.report.SortField;
import com.inet.swing.ButtonFactory;
import com.inet.swing.InetTitleLine;
import com.inet.swing.LaF;
import com.inet.swing.control.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.Transient;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InteractiveSortingPanel extends PropertyEditorPanel {

    /**
     * Horizontal split with the field list panel on the left and currentPanel on the right.
     */
    private JSplitPane splitPane;

    /**
     * Entries are GroupField and SortField objects. The model is replaced as a whole by
     * refreshFieldList rather than edited in place.
     */
    private JList<Field> fieldList = new JList<Field>();

    /**
     * Never reassigned in this class, so the split pane always receives -1 when it is built.
     */
    private int dividerLocation = -1;

    /**
     * Right-hand side: title, field selector, sort mode buttons, alphanumeric checkbox and
     * direction formula editor.
     */
    private JPanel currentPanel;

    /**
     * Holds the field being edited. setSortMode, updateSortControls, commit and verify all read
     * the current field from here.
     */
    private FieldSelector fieldSelector;

    /**
     * Shows the sort direction formula of the selected SortField and creates a default one on its
     * first change.
     */
    private ChartAware sortDirectionEditor;

    /**
     * Makes the three sort radio buttons exclusive. updateSortControls clears it when no SortField
     * is selected.
     */
    private ButtonGroup sortModeGroup;

    private JRadioButton descendingButton;

    private JRadioButton ascendingButton;

    private JRadioButton originalOrderButton;

    /**
     * Combined with the ascending or descending button, it turns modes 0 and 1 into 16 and 17.
     */
    private JCheckBox alphaNumericCheck;

    private JButton addButton;

    private JButton removeButton;

    private JToolBar toolBar;

    private DragSource dragSource;

    /**
     * Registered in loadSelection and removed in cleanUp. It rebuilds the list whenever the engine
     * or report changes, so edits made elsewhere show up here.
     */
    private final EngineChangeListener selectionListener = new EditorUpdateListener() {

        @Override
        public void engineChanged() {
            refreshFieldList();
        }

        @Override
        public void reportChanged() {
            refreshFieldList();
        }
    };

    /**
     * Set only when every selected element shares one field. updateRemoveButton refuses to let
     * that field be removed from the list.
     */
    private Field originalField;

    /**
     * Every control is created before initComponents, because the layout code and the listeners
     * there reference these fields directly.
     */
    public InteractiveSortingPanel() {
        super(Messages.getMsg("InteractiveSorting"));
        currentPanel = new JPanel();
        sortDirectionEditor = new ChartAware((Engine) null, 6, "SortDirectionFormula");
        sortModeGroup = new ButtonGroup();
        descendingButton = new JRadioButton();
        ascendingButton = new JRadioButton();
        originalOrderButton = new JRadioButton();
        alphaNumericCheck = new JCheckBox();
        toolBar = ButtonFactory.createFixedToolBar(SwingConstants.HORIZONTAL);
        addButton = ButtonFactory.createToolBarButton(DesignerIcons.getIcon("chdColorAdd.png"),
                                                      Messages.getMsg("InteractiveSorting.AddSortField"));
        removeButton = ButtonFactory.createToolBarButton(DesignerIcons.getIcon("chdColorRemove.png"),
                                                         Messages.getMsg("InteractiveSorting.RemoveSortField"));
        initComponents();
        addChangeListener(this);
    }

    /**
     * Builds both halves of the split pane and wires all listeners. fieldSelector is created
     * before any listener that reads it can fire.
     */
    private void initComponents() {

        setLayout(new BorderLayout());
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new GridBagLayout());
        // The custom viewport hands itself and a drag hint message to ColumnPanel.paintStatus
        // after painting its children, so that drawing lands on top of the list items.
        JScrollPane fieldListPane = new JScrollPane(fieldList) {

            @Override
            protected JViewport createViewport() {
                JViewport viewPort = new JViewport() {

                    @Override
                    protected void paintChildren(Graphics arg0) {
                        super.paintChildren(arg0);
                        ColumnPanel.paintStatus(this, Messages.getMsg("Fieldsbrowser.DragFieldFromHere"), arg0);
                    }
                };
                return viewPort;
            };
        };
        InetTitleLine lblAllFields = new InetTitleLine(Messages.getMsg("InteractiveSorting.AllFields"));
        InetTitleLine lblCurrentElement = new InetTitleLine(Messages.getMsg("InteractiveSorting.CurrentElement"));
        // Rows 0 to 2 hold the title, toolbar and list. Only the list row has weighty 1.0, so it
        // takes all extra height.
        leftPanel.add(lblAllFields,
                      new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
        leftPanel.add(toolBar,
                      new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
        leftPanel.add(fieldListPane,
                      new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.BOTH, new Insets(0, 0, 10, 10), 0, 0));
        fieldListPane.setBorder(BorderFactory.createLineBorder(LaF.TITELD_BORDER_SHADOW));

        // Set up the conponents
        addButton.setName("InteractiveSorting_AddSortField");
        removeButton.setName("InteractiveSorting_RemoveSortField");
        fieldList.setName("InteractiveSorting_ListSortField");
        sortDirectionEditor.setName("InteractiveSorting_SortDirectionFormula");

        // initialize the field selector with the FieldList
        FieldListSelection checkable = new FieldListSelection(fieldList);
        // Only when the selected SortField has no direction formula yet, this creates one from the
        // editor's text. Later changes leave the existing formula object alone. A ReportException
        // is swallowed, leaving the field without a formula.
        sortDirectionEditor.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                SortField selectedField = (SortField)fieldSelector.getField();
                if(selectedField.getSortDirectionFormula() == null) {
                    // set the default formula
                    try {
                        selectedField.setSortDirectionFormula(createFormulaField(getFormulaText(sortDirectionEditor)));
                    } catch (final ReportException ex) {
                        //nothing to do
                    }
                    new InetTitleLine(Messages.getMsg("InteractiveSorting.AllFields"));
                    new InetTitleLine(Messages.getMsg("InteractiveSorting.CurrentElement"));
                }
            }
        });
        fieldSelector = new FieldSelector(checkable);
        // Any change of the chosen field re-syncs the sort controls to it. It then asks for
        // verification, since verify depends on whether a field is set.
        fieldSelector.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                updateSortControls();

                requestVerify();
            }
        });
        // Both the preferred and minimum heights are forced to the add button's preferred height,
        // so this label row matches the toolbar row on the left.
        JLabel lblSortingField = new JLabel(Messages.getMsg("InteractiveSorting.sorting_field")) {

            @Override
            @Transient
            public Dimension getPreferredSize() {
                Dimension preferredSize = super.getPreferredSize();
                preferredSize.height = addButton.getPreferredSize().height;
                return preferredSize;
            }

            @Override
            @Transient
            public Dimension getMinimumSize() {
                Dimension minimumSize = super.getMinimumSize();
                minimumSize.height = addButton.getPreferredSize().height;
                return minimumSize;
            }
        };

        // Rows 0 to 2 span both columns. Rows 3 to 6 put the buttons and checkbox in column 0, and
        // the formula editor sits unstretched in column 1 of row 3. The empty panel in row 7 has
        // weighty 1.0 and pushes everything to the top.
        currentPanel.setLayout(new GridBagLayout());
        currentPanel.add(lblCurrentElement, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
        currentPanel.add(lblSortingField, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
        currentPanel.add(fieldSelector, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 10), 0, 0));
        currentPanel.add(ascendingButton, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
        currentPanel.add(descendingButton, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
        currentPanel.add(originalOrderButton, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
        currentPanel.add(alphaNumericCheck, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
        currentPanel.add(sortDirectionEditor, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        currentPanel.add(new JPanel(), new GridBagConstraints(0, 7, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Grouping fires DESELECTED on the previously selected button. The radio listeners below
        // act only on SELECTED, so only the newly chosen button writes a mode.
        sortModeGroup.add(ascendingButton);
        sortModeGroup.add(descendingButton);
        sortModeGroup.add(originalOrderButton);

        descendingButton.setText(Messages.getMsg("SortRecordsDialog.Descending"));
        descendingButton.setName("Drb_SortDescending");
        // Descending writes mode 17 when the alphanumeric checkbox is ticked, otherwise 1. The
        // renderer labels these descending alphanumeric and descending.
        descendingButton.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (alphaNumericCheck.isSelected()) {
                        setSortMode(17);
                    } else {
                        setSortMode(1);
                    }
                }
            }
        });
        ascendingButton.setText(Messages.getMsg("SortRecordsDialog.Ascending"));
        ascendingButton.setName("Drb_SortAscending");
        // Ascending writes mode 16 with the checkbox ticked, otherwise 0.
        ascendingButton.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (alphaNumericCheck.isSelected()) {
                        setSortMode(16);
                    } else {
                        setSortMode(0);
                    }
                }
            }
        });
        originalOrderButton.setText(Messages.getMsg("SortRecordsDialog.Original"));
        originalOrderButton.setName("Drb_SortOriginal");
        // Original order clears the checkbox before writing mode 2. For a field at mode 16,
        // unticking first makes the checkbox listener write 0, and then mode 2 overwrites it, so
        // the field ends at 2.
        originalOrderButton.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    alphaNumericCheck.setSelected(false);
                    setSortMode(2);
                }
            }
        });
        alphaNumericCheck.setText(Messages.getMsg("SortRecordsDialog.AlphaNumeric"));
        alphaNumericCheck.setToolTipText(Messages.getMsg("SortRecordsDialog.AlphaNumeric.Tooltip"));
        alphaNumericCheck.setName("Chk_AlphaNumeric");
        // Converts the current mode rather than reading the radio buttons. Ticking turns 0 into
        // 16, 1 into 17, and 2 into 16 while also selecting ascending. Unticking turns 16 back
        // into 0 and 17 into 1. Any other combination, such as ticking at mode 16, writes nothing.
        alphaNumericCheck.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (fieldSelector.getField() instanceof SortField) {
                    switch (((SortField)fieldSelector.getField()).getSort()) {
                        case 0:
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                setSortMode(16);
                            }
                            break;
                        case 1:
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                setSortMode(17);
                            }
                            break;
                        case 2:
                            // From original order there is no direction to keep, so ascending
                            // alphanumeric is chosen. Selecting the ascending button then fires
                            // its listener, which writes 16 again because the checkbox is ticked.
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                setSortMode(16);
                                ascendingButton.setSelected(true);
                            }
                            break;
                        case 16:
                            if (e.getStateChange() == ItemEvent.DESELECTED) {
                                setSortMode(0);
                            }
                            break;
                        case 17:
                            if (e.getStateChange() == ItemEvent.DESELECTED) {
                                setSortMode(1);
                            }
                            break;
                    }
                }
            }
        });

        // The minimum sizes stop the divider from squeezing either side below them. A resize
        // weight of 0.0 gives all extra width to the right-hand panel.
        leftPanel.setMinimumSize(new Dimension(100, 200));
        currentPanel.setMinimumSize(new Dimension(200, 200));
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, leftPanel, currentPanel);
        splitPane.setDividerLocation(dividerLocation);
        splitPane.setResizeWeight(0.0);
        splitPane.setOneTouchExpandable(false);
        splitPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // For a SortField, the icon depends on the wrapped field's type: 13 gives the formula
        // icon, 14 a per-field icon and 17 the SQL icon. Any other type keeps the default
        // renderer's result. The text is "label (status)", where the status comes from the sort
        // mode, and an unknown mode leaves the parentheses empty.
        fieldList.setCellRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                JLabel component =
                        (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof SortField) {
                    SortField sortField = (SortField)value;
                    Field field = sortField.getField();
                    switch (field.getType()) {
                        case 13:
                            component.setIcon(DesignerIcons.getIcon("f_formula_16.png"));
                            break;
                        case 14:
                            component.setIcon(DesignerIcons.getFieldIcon(field));
                            break;
                        case 17:
                            component.setIcon(DesignerIcons.getIcon("f_sql_16.png"));
                            break;
                    }
                    String status = "";
                    switch (sortField.getSort()) {
                        case 0:
                            status = Messages.getMsg("ascending_order");
                            break;
                        case 1:
                            status = Messages.getMsg("descending_order");
                            break;
                        case 2:
                            status = Messages.getMsg("original_order_old");
                            break;
                        case 16:
                            status = Messages.getMsg("SortRecordsDialog.AscendingAlphaNumeric");
                            break;
                        case 17:
                            status = Messages.getMsg("SortRecordsDialog.DescendingAlphaNumeric");
                            break;
                    }
                    component.setText(DesignerUtils.getFieldLabel(field) + " (" + status + ")");
                } else if (value instanceof GroupField) {
                    GroupField groupField = (GroupField)value;
                    Field field = groupField.getField();
                    final String status;
                    switch (groupField.getGroup().getSort()) {
                        case 0:
                            status = Messages.getMsg("ascending_order");
                            break;
                        case 1:
                            status = Messages.getMsg("descending_order");
                            break;
                        case 2:
                            status = Messages.getMsg("original_order_old");
                            break;
                        case 3:
                            status = Messages.getMsg("SpecifiedSortOrderDialog.Specified_Sort_Order");
                            break;
                        case 4:
                            status = Messages.getMsg("BySummaryOrder.By_Summary_Sort_Order");
                            break;
                        case 5:
                            status = Messages.getMsg("original_order");
                            break;
                        default:
                            status = "";
                            break;
                    }
                    component.setIcon(DesignerIcons.getIcon("f_group_16.png"));
                    component.setText(DesignerUtils.getFieldLabel(field) + " (" + status + ")");
                }
                return component;
            }

        });
        // Dragging from the list copies all selected entries as one Field array inside an
        // ObjectTransferable. With an empty selection no drag starts.
        dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(fieldList, DnDConstants.ACTION_COPY,
                                                      new DragGestureListener() {

                                                          public void dragGestureRecognized(DragGestureEvent evt) {
                                                              ObjectTransferable t = null;
                                                              List<Field> sel = fieldList.getSelectedValuesList();
                                                              if (sel != null && sel.size() > 0) {
                                                                  Field[] toDrag = new Field[sel.size()];
                                                                  sel.toArray(toDrag);
                                                                  t = new ObjectTransferable(toDrag);
                                                              }
                                                              if (t != null) {
                                                                  dragSource.startDrag(evt, null, t, null);
                                                              }
                                                          }
                                                      });
        SwingFunctions.configureSplitPane(splitPane);
        // Opens a field browser just below the add button and waits for its "FieldsBrowserPopup"
        // property change, whose new value is the chosen field.
        addButton.addActionListener(new ActionListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(ActionEvent event) {
                FieldBrowserPopup popup = new FieldBrowserPopup(addButton, 7);

                popup.addPropertyChangeListener("FieldsBrowserPopup", new PropertyChangeListener() {

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void propertyChange(PropertyChangeEvent event) {
                        Field field = (Field)event.getNewValue();
                        // A null value means the popup closed without a choice.
                        if (field == null) {
                            return;
                        }
                        boolean ok = true;
                        // Formula fields whose evaluate time reads as 3 are rejected with a logged
                        // message. The local default is also 3, so a formula whose evaluate time
                        // cannot be read is rejected the same way.
                        if (field instanceof FormulaField) {
                            int evalTime = 3;
                            try {
                                evalTime = ((FormulaField)field).getEvaluateTime();
                            } catch (ReportException e) {
                                // keep the default evaluate time
                            }
                            if (evalTime == 3) {
                                String message = Messages.getMsg("GroupDialog.WrongEvaluateTime");
                                DesignerMessages.logWithDetail(message, message);
                                ok = false;
                            }
                        }
                        // Skips fields the list already contains. The cast needs the model
                        // installed by refreshFieldList, which loadSelection does before the panel
                        // is used.
                        if (ok && !((SortFieldListModel)fieldList.getModel()).contains(field)) {
                            // add the new field
                            try {
                                Engine engine = DesignerFrame.getCurrentDocument().getSelectedEngine();
                                Fields fields = engine.getFields();
                                try {
                                    // An IllegalArgumentException from the engine is dropped
                                    // silently, while a ReportException is shown to the user.
                                    // Either way the list is rebuilt and the field's selection is
                                    // attempted.
                                    fields.addSortField(field, 0);
                                } catch (IllegalArgumentException ex) {
                                    // ignored
                                } catch (ReportException ex) {
                                    DesignerMessages.showError(ex);
                                }
                                refreshFieldList();
                                fieldList.repaint();
                                fieldList.setSelectedValue(field, true);
                                // Syncs the controls to fieldSelector's field, not to the list
                                // entry just selected.
                                updateSortControls();
                            } catch (ReportException e) {
                                // ignored
                            }
                        }
                    }
                });
                Point popupLocation = addButton.getLocationOnScreen();
                popup.setLocation(popupLocation.x, popupLocation.y + addButton.getSize().height);
                popup.setVisible(true);
            }
        });

        // Removes the engine sort field at the position that the selected entry's indexOf reports.
        // If the entry is also the field in the selector, the selector is cleared so it does not
        // keep pointing at the removed field.
        removeButton.addActionListener(new ActionListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(ActionEvent event) {
                Field field = fieldList.getSelectedValue();
                if (field == null) {
                    return;
                }
                try {
                    Engine engine = DesignerFrame.getCurrentDocument().getSelectedEngine();
                    Fields fields = engine.getFields();
                    fields.removeSortField(field.indexOf());
                    if (field.equals(fieldSelector.getField())) {
                        fieldSelector.setField(null);
                    }
                } catch (ReportException e) {
                    // ignored
                }
                // The list is rebuilt even after a failed removal, so it always mirrors the
                // engine.
                refreshFieldList();
                fieldList.repaint();
                updateSortControls();
            }
        });

        // A selection change here only affects whether removal is allowed.
        fieldList.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateRemoveButton();
            }
        });
        toolBar.add(addButton);
        toolBar.add(removeButton);
        add(splitPane, BorderLayout.CENTER);
        // The list starts with no selection, so the remove button starts disabled.
        updateRemoveButton();
    }

    /**
     * Only a selected sort field can be removed. Nothing selected, the element's own original
     * field and any group entry all disable the button.
     */
    private void updateRemoveButton() {
        Field field = fieldList.getSelectedValue();
        if (field == null || field.equals(originalField) || field instanceof GroupField) {
            removeButton.setEnabled(false);
        } else {
            removeButton.setEnabled(true);
        }
    }

    /**
     * Pushes the selected SortField's state into the controls. Selecting buttons fires their
     * listeners, which write back through setSortMode; the order of steps in each case makes the
     * final mode equal the starting one.
     */
    private void updateSortControls() {
        boolean isSortField = fieldSelector.getField() instanceof SortField;
        if (isSortField) {
            // update info of the selected SortField
            SortField sortField = (SortField)fieldSelector.getField();
            switch (sortField.getSort()) {
                case 0:
                    alphaNumericCheck.setSelected(false);
                    ascendingButton.setSelected(true);
                    break;
                // If the checkbox is still ticked, selecting descending first writes 17. Unticking
                // it then makes the checkbox listener turn 17 back into 1.
                case 1:
                    descendingButton.setSelected(true);
                    alphaNumericCheck.setSelected(false);
                    break;
                case 2:
                    originalOrderButton.setSelected(true);
                    alphaNumericCheck.setSelected(false);
                    break;
                // For 16: unticking makes the checkbox listener write 0, and selecting ascending
                // writes 0 again. Ticking it finally converts 0 back to 16, so the field briefly
                // passes through 0 and ends at 16.
                case 16:
                    alphaNumericCheck.setSelected(false);
                    ascendingButton.setSelected(true);
                    alphaNumericCheck.setSelected(true);
                    break;
                case 17:
                    alphaNumericCheck.setSelected(false);
                    descendingButton.setSelected(true);
                    alphaNumericCheck.setSelected(true);
                    break;
            }
            // The checkbox is enabled only when the field's value type is 11. The radio buttons
            // follow isSortField instead.
            alphaNumericCheck.setEnabled(sortField.getValueType() == 11);
            FormulaField f = sortField.getSortDirectionFormula();
            sortDirectionEditor.setFormula(f);
        } else {
            // Clearing the group fires only DESELECTED, which the radio listeners ignore. The
            // checkbox keeps its tick state but is disabled.
            sortModeGroup.clearSelection();
            alphaNumericCheck.setEnabled(false);
        }
        ascendingButton.setEnabled(isSortField);
        descendingButton.setEnabled(isSortField);
        originalOrderButton.setEnabled(isSortField);
        sortDirectionEditor.setEnabled(isSortField);
    }

    /**
     * Writes the mode only when the selector holds a SortField, but always rebuilds the list so
     * the entry labels show the new status.
     */
    void setSortMode(int mode) {
        if (fieldSelector.getField() instanceof SortField) {
            SortField selectedField = (SortField)fieldSelector.getField();
            selectedField.setSort(mode);
        }
        refreshFieldList();
    }

    /**
     * A snapshot of the current document's selected engine, listing group name fields first and
     * then sort fields, each in engine order. An entry whose lookup throws is skipped. If
     * getFields throws, the model stays empty.
     */
    class SortFieldListModel extends DefaultListModel<Field> {

        SortFieldListModel() {
            Engine engine = DesignerFrame.getCurrentDocument().getSelectedEngine();
            try {
                Fields fields = engine.getFields();
                for (int i = 0; i < fields.getGroupNameFieldsCount(); i++) {
                    try {
                        super.addElement(fields.getGroupNameField(i));
                    } catch (ReportException e) {
                        // ignored
                    }
                }
                for (int i = 0; i < fields.getSortFieldsCount(); i++) {
                    try {
                        super.addElement(fields.getSortField(i));
                    } catch (ReportException e) {
                        // ignored
                    }
                }
            } catch (ReportException e) {
                // ignored
            }
        }
    }

    /**
     * Installing a new model also clears the list selection, so callers that need a selection,
     * such as the add action, must set it again afterwards.
     */
    private void refreshFieldList() {
        fieldList.setModel(new SortFieldListModel());
    }

    public Icon getIcon() {
        return DesignerIcons.getIcon("large/Sort_Int_32.png");
    }

    public String getDescription() {
        return Messages.getMsg("InteractiveSorting.description");
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public String help() {
        return "P_InteractiveSorting";
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void loadSelection(EditorSelection selection) {
        // Each selection value must be an InteractiveSorting. Fields are compared by identity, not
        // equals. With two elements on the same Field instance, the selector shows it; with
        // different fields, the selector is cleared and originalField keeps its earlier value. An
        // empty selection leaves sameField true and sets both to null.
        super.loadSelection(selection);
        Object[] o = selection.getValues();
        boolean sameField = true;
        Field field = null;
        InteractiveSorting[] elements = new InteractiveSorting[o.length];
        for (int i = 0; i < o.length; i++) {
            elements[i] = (InteractiveSorting)o[i];
            if (i == 0) {
                field = elements[i].getField();
            } else if (field != elements[i].getField()) {
                sameField = false;
            }
        }
        if (sameField) {
            originalField = field;
            fieldSelector.setField(field);
        } else {
            fieldSelector.setField(null);
        }
        // Keeps the list in step with engine changes until cleanUp removes this listener.
        DesignerFrame.getCurrentDocument().addEngineChangeListener(selectionListener);
        refreshFieldList();
        updateSortControls(); // align controls with selected element

        // Re-runs verification so a missing field is reported as soon as the selection loads.
        requestVerify();
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void commit() {
        // Every selected element receives the selector's field, so elements that had different
        // fields all end up sharing one.
        Object[] o = getSelection().getValues();
        InteractiveSorting[] elements = new InteractiveSorting[o.length];
        for (int i = 0; i < o.length; i++) {
            elements[i] = (InteractiveSorting)o[i];
            elements[i].setField(fieldSelector.getField());
        }
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void cleanUp() {
        // Undoes the registration made in loadSelection, so engine changes stop rebuilding this
        // list.
        DesignerFrame.getCurrentDocument().removeEngineChangeListener(selectionListener);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public Message verify(boolean onCommit) {
        // The only check is that a field is chosen. With one set, no message is returned.
        if (fieldSelector.getField() == null) {
            return new Message(1, Messages.getMsg("InteractiveSorting.field_required"));
        }
        return null;
    }

}
