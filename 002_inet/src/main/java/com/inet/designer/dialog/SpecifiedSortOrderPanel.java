/*
 * Lets the user build an explicit sort order for a report field. A table lists the named formula
 * entries of a SpecifiedOrder, toolbar buttons add, edit and remove entries through the formula
 * editor, and arrow buttons reorder the selected rows. Entry changes are applied to the order at
 * once, while the handling of values that match no entry is chosen with three radio buttons and
 * written only by commit. The constructor snapshots the order into a backup that rollback copies
 * back, so discarding restores both the entries and the others settings. showDialog builds the
 * panel, wraps it in a help-enabled dialog and remembers the dialog bounds per class.
 */
package com.inet.designer.dialog;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.HelpControl;
import com.inet.designer.dialog.formulaeditor2.EditorContext;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.ReportUtils;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.ReportException;
import com.inet.report.SpecifiedOrder;
import com.inet.swing.ButtonFactory;
import com.inet.swing.LaF;
import com.inet.swing.SwingFunctions;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Panel to allow specifying a custom sort order.
 */
public class SpecifiedSortOrderPanel extends ControlPanel
{
    /**
     * Backed by SpecifiedOrderTableModel over order, which keeps no copy of its own, so every
     * change to order must be followed by fireTableDataChanged for the table to pick up new row
     * counts.
     */
    private JTable table;
    /**
     * All four move buttons start disabled and are switched only by the selection listener,
     * depending on whether the selection touches the first or last row.
     */
    private JButton moveUpButton = LaF.BUTTONFACTORY.createPlainButton(DesignerIcons.getIcon("arrow_up_16.png"));
    private JButton moveDownButton = LaF.BUTTONFACTORY.createPlainButton(DesignerIcons.getIcon("arrow_down_16.png"));
    private JButton moveTopButton = LaF.BUTTONFACTORY.createPlainButton(DesignerIcons.getIcon("top.gif"));
    private JButton moveBottomButton = LaF.BUTTONFACTORY.createPlainButton(DesignerIcons.getIcon("bottom.gif"));
    private JButton addButton = ButtonFactory.createToolBarButton(DesignerIcons.getIcon("new_field.gif"), Messages.getMessage("Add"));
    private JButton editButton = ButtonFactory.createToolBarButton(DesignerIcons.getIcon("edit_field_16.png"), Messages.getMessage("Edit"));
    private JButton removeButton = ButtonFactory.createToolBarButton(DesignerIcons.getIcon("delete_field_16.png"), Messages.getMessage("Remove"));
    private JLabel othersNameLabel =
        new JLabel(Messages.getMessage("SpecifiedSortOrderDialog.Name_For_Others"));
    private JPanel othersPanel = new JPanel();
    private JPanel tablePanel = new JPanel();
    private JToolBar toolBar = ButtonFactory.createFixedToolBar(SwingConstants.HORIZONTAL);
    private JTextField othersNameField = new JTextField();
    private JRadioButton discardOthersRadio = new JRadioButton(
            Messages.getMessage("SpecifiedSortOrderDialog.Discard_Others"));
    private JRadioButton createGroupForEachRadio = new JRadioButton(
            Messages.getMessage("SpecifiedSortOrderDialog.Create_Group_For_Each"));
    private JRadioButton createOneOthersGroupRadio = new JRadioButton(
            Messages.getMessage("SpecifiedSortOrderDialog.Create_One_Others_Group"));
    private JScrollPane tableScrollPane;
    /**
     * The field being sorted, used only to prefill the formula editor with a sample comparison;
     * when null the editor gets an empty default text.
     */
    private Field field = null;
    /**
     * Snapshot taken in the constructor; rollback copies it back into order.
     */
    private SpecifiedOrder backupOrder = null;
    /**
     * The live order that add, edit, remove and move change in place.
     */
    private SpecifiedOrder order = null;

    /**
     * Static, so one value is shared by every panel; the four-argument showDialog sets it and help
     * reads it to choose the help topic, while the three-argument overload leaves it as it was.
     */
    private static boolean chartMode = false;

    /**
     * The backup must be taken before initComponents and before any edit, so it reflects the order
     * as it was when the dialog opened; a failed copy is reported but the panel is still built.
     */
    private SpecifiedSortOrderPanel(SpecifiedOrder order, Field field)
    {
        super(Messages.getMessage("SpecifiedSortOrderDialog.Specified_Sort_Order"));
        this.field = field;
        this.order = order;
        this.backupOrder = new SpecifiedOrder();
        try
        {
            copyOrder(this.order, this.backupOrder);
        }
        catch (ReportException e)
        {
            DesignerMessages.showError(e);
        }
        initComponents();
    }

    /**
     * Stores chartMode before the panel is built, opens the dialog with the bounds saved for this
     * class if there are any, and stores the dialog's bounds again after setVisible so the next
     * opening reuses its size and position.
     */
    public static void showDialog(DesignerDocument document, SpecifiedOrder order,
                                  Field field, boolean chartMode)
    {
        SpecifiedSortOrderPanel.chartMode = chartMode;
        SpecifiedSortOrderPanel editor = new SpecifiedSortOrderPanel(order, field);
        JDialog dlg = ControlDialog.create(new HelpControl(editor, null), document,
                Messages.getMessage("SpecifiedSortOrderDialog.Specified_Sort_Order"));
        Rectangle dialogBounds = DesignerApp.getBounds(editor.getClass());
        if (dialogBounds != null)
        {
            dlg.setBounds(dialogBounds);
        }
        dlg.setVisible(true);
        DesignerApp.setBounds(editor.getClass(), dlg.getBounds());
    }

    /**
     * Same steps as the other overload, without touching chartMode.
     */
    public static void showDialog(DesignerDocument document, SpecifiedOrder order, Field field)
    {
        SpecifiedSortOrderPanel editor = new SpecifiedSortOrderPanel(order, field);
        JDialog dlg = ControlDialog.create(new HelpControl(editor, null), document,
                Messages.getMessage("SpecifiedSortOrderDialog.Specified_Sort_Order"));
        Rectangle dialogBounds = DesignerApp.getBounds(editor.getClass());
        if (dialogBounds != null)
        {
            dlg.setBounds(dialogBounds);
        }
        dlg.setVisible(true);
        DesignerApp.setBounds(editor.getClass(), dlg.getBounds());
    }

    private void initComponents()
    {
        this.setLayout(new GridBagLayout());
        this.table = new JTable(new SpecifiedOrderTableModel(order));
        this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Enables actions from the selection: with none everything is off; with one row edit and
        // remove are on, up and top are off on the first row and down and bottom off on the last;
        // with several rows edit is off, and a selected first or last row disables that direction
        // for the whole group.
        this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                int[] selectedRows = table.getSelectedRows();
                switch (selectedRows.length)
                {
                    case 0:
                    {
                        moveTopButton.setEnabled(false);
                        moveDownButton.setEnabled(false);
                        moveUpButton.setEnabled(false);
                        moveBottomButton.setEnabled(false);
                        editButton.setEnabled(false);
                        removeButton.setEnabled(false);
                        break;
                    }
                    case 1:
                    {
                        boolean canUp = selectedRows[0] != 0;
                        // Example: with 4 rows and only row 3 selected, canUp is true and canDown
                        // is false, so top and up are enabled and down and bottom are not.
                        boolean canDown = selectedRows[0] != order.getCount() - 1;
                        moveTopButton.setEnabled(canUp);
                        moveDownButton.setEnabled(canDown);
                        moveUpButton.setEnabled(canUp);
                        moveBottomButton.setEnabled(canDown);
                        editButton.setEnabled(true);
                        removeButton.setEnabled(true);
                        break;
                    }
                    default:
                    {
                        boolean canUp = true;
                        boolean canDown = true;
                        // Example: with 4 rows and rows 0 and 2 selected, row 0 clears canUp, no
                        // row equals 3, so only down and bottom stay enabled.
                        for (int i = 0; i < selectedRows.length; ++i)
                        {
                            if (selectedRows[i] == 0)
                            {
                                canUp = false;
                            }
                            if (selectedRows[i] == order.getCount() - 1)
                            {
                                canDown = false;
                            }
                        }
                        moveTopButton.setEnabled(canUp);
                        moveDownButton.setEnabled(canDown);
                        moveUpButton.setEnabled(canUp);
                        moveBottomButton.setEnabled(canDown);
                        editButton.setEnabled(false);
                        removeButton.setEnabled(true);
                        break;
                    }
                }
            }
        });

        // the first column only holds digits, so keep it narrow
        TableColumn column = this.table.getColumnModel().getColumn(0);
        // Preferred, maximum and minimum width are all pinned to 30 pixels so neither layout nor
        // user dragging can resize the column.
        column.setPreferredWidth(30);
        column.setMaxWidth(30);
        column.setMinWidth(30);

        tableScrollPane = new JScrollPane(this.table);
        tableScrollPane.setPreferredSize(new Dimension(300, 200));
        tablePanel.setBorder(new TitledBorder(""));
        moveTopButton.setText("");
        moveTopButton.setName("Dbtn_SortTop");
        moveTopButton.setMargin(new Insets(2, 2, 2, 2));
        // Each arrow button calls a move method that works on all selected rows at once.
        moveTopButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                moveToTop();
            }
        });

        moveUpButton.setText("");
        moveUpButton.setName("Dbtn_SortUp");
        moveUpButton.setMargin(new Insets(2, 2, 2, 2));
        moveUpButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                moveUp();
            }
        });

        moveDownButton.setText("");
        moveDownButton.setName("Dbtn_SortDown");
        moveDownButton.setMargin(new Insets(2, 2, 2, 2));
        moveDownButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                moveDown();
            }
        });

        moveBottomButton.setText("");
        moveBottomButton.setName("Dbtn_Bottom");
        moveBottomButton.setMargin(new Insets(2, 2, 2, 2));
        moveBottomButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                moveToBottom();
            }
        });

        tablePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        tablePanel.setName("Dpnl_SortTable");
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        // The scroll pane spans the four button rows in column 0 and takes all extra space; the
        // buttons sit in column 1.
        gbc.gridheight = 4;
        gbc.fill = GridBagConstraints.BOTH;
        tablePanel.add(tableScrollPane, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        tablePanel.add(moveTopButton, gbc);
        gbc.gridy = 1;
        // Extra height goes only to the up and down rows, with up anchored north and down anchored
        // south, so top and up stay together at the top and down and bottom at the bottom.
        gbc.weighty = 1;
        tablePanel.add(moveUpButton, gbc);
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.SOUTH;
        tablePanel.add(moveDownButton, gbc);
        gbc.gridy = 3;
        gbc.weighty = 0;
        tablePanel.add(moveBottomButton, gbc);

        toolBar.setName("Dpnl_SortToolBar");
        addButton.setName("Dbtn_SortAdd");
        addButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                addItem();
            }
        });
        editButton.setName("Dbtn_SortEdit");
        editButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                editItem();
            }
        });
        removeButton.setName("Dbtn_SortRemove");
        removeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                removeSelected();
            }
        });
        toolBar.add(addButton);
        toolBar.add(editButton);
        toolBar.add(removeButton);

        othersPanel.setLayout(new GridBagLayout());
        othersPanel.setBorder(BorderFactory.createTitledBorder(""));
        othersPanel.setName("Dpnl_OthersPanel");
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridx = 0;
        gbc2.insets = new Insets(2, 2, 2, 2);
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.gridy = 0;
        othersPanel.add(discardOthersRadio, gbc2);
        gbc2.gridy = 1;
        discardOthersRadio.setName("Drb_DiscardOthers");
        createGroupForEachRadio.setName("Drb_CreateGroupForEach");
        othersPanel.add(createGroupForEachRadio, gbc2);
        gbc2.gridy = 2;
        createOneOthersGroupRadio.setName("Drb_CreateOneOthersGroup");
        othersPanel.add(createOneOthersGroupRadio, gbc2);
        gbc2.gridy = 3;
        othersPanel.add(this.othersNameLabel, gbc2);
        gbc2.gridy = 4;
        othersPanel.add(this.othersNameField, gbc2);
        this.othersNameField.setName("Dtf_OthersName");

        // Set some defaults
        moveUpButton.setToolTipText(Messages.getMessage("SpecifiedSortOrderDialog.Move_Up"));
        moveDownButton.setToolTipText(Messages.getMessage("SpecifiedSortOrderDialog.Move_Down"));
        moveTopButton.setToolTipText(Messages.getMessage("SpecifiedSortOrderDialog.Move_To_Top"));
        moveBottomButton.setToolTipText(Messages.getMessage("SpecifiedSortOrderDialog.Move_To_Bottom"));
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
        moveTopButton.setEnabled(false);
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        moveBottomButton.setEnabled(false);

        // Selects the radio matching the stored other type with the same codes commit writes back:
        // 2 for one group per value, 0 for a single others group whose name field is enabled and
        // filled, 1 for discarding; any other code is logged and leaves no radio selected.
        switch (order.getOtherType())
        {
            case 2:
                createGroupForEachRadio.setSelected(true);
                othersNameField.setEnabled(false);
                break;
            case 0:
                createOneOthersGroupRadio.setSelected(true);
                othersNameField.setEnabled(true);
                othersNameField.setText(order.getOtherName());
                break;
            case 1:
                discardOthersRadio.setSelected(true);
                othersNameField.setEnabled(false);
                break;
            default:
                DesignerMessages.logWithDetail("Unknown value",
                    "Unknown value found for SpecifiedOrder.otherType (\"" + order.getOtherType() + "\")");
                break;
        }
        SwingFunctions.mutex(createGroupForEachRadio, createOneOthersGroupRadio, discardOthersRadio);
        // These listeners only switch the name field, which is editable just while the single
        // others group is chosen.
        discardOthersRadio.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                othersNameField.setEnabled(false);
            }
        });
        createGroupForEachRadio.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                othersNameField.setEnabled(false);
            }
        });
        createOneOthersGroupRadio.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                othersNameField.setEnabled(true);
            }
        });

        // The toolbar spans both columns on top; below it the table panel takes the extra width
        // and the others panel keeps its preferred width.
        GridBagConstraints gb1 = new GridBagConstraints();
        gb1.gridx = 0;
        gb1.insets = new Insets(2, 2, 2, 2);
        gb1.gridy = 0;
        gb1.gridwidth = 2;
        gb1.fill = GridBagConstraints.BOTH;
        gb1.weighty = 0;
        add(toolBar, gb1);
        gb1.gridy = 1;
        gb1.gridwidth = 1;
        gb1.weightx = 1.0;
        gb1.weighty = 1.0;
        add(tablePanel, gb1);
        gb1.gridx = 1;
        gb1.weightx = 0.0;
        add(othersPanel, gb1);
    }

    static String wrapFieldName(String name, int fieldType)
    {
        String result = "{ }";
        if (fieldType == 14)
        {
            result = " {" + name + "} ";
        }
        else if (fieldType == 16)
        {
            result = " {?" + name + "} ";
        }
        else if (fieldType == 13)
        {
            result = " {@" + name + "} ";
        }
        else if (fieldType == 17)
        {
            result = " {%" + name + "} ";
        }
        else if (fieldType == 12)
        {
            result = " GroupName ({" + name + "}) ";
        }
        else if (fieldType == 11)
        {
            result = " {#" + name + "} ";
        }
        return result;
    }

    /**
     * Get the text of the default value for the field set as constructor argument.
     *
     * @return the default value.
     */
    private String getDefaultValueText()
    {
        // Without a field there is nothing to compare against, so the formula editor starts empty.
        if (field == null)
        {
            return "";
        }

        // Appends a sample literal chosen by the field's value type; for name "x", type 14 and
        // value type 6 the result is " {x}  = 123". Value types not listed leave the text ending
        // in " = ".
        String defaultText = wrapFieldName(field.getName(), field.getType()) + " = ";
        switch (ReportUtils.getValueType(field))
        {
            case 6:
                defaultText += "123";
                break;

            case 11:
                defaultText += '"' + "123" + '"';
                break;

            case 9:
                defaultText += "Date(2004,9,17)";
                break;

            case 15:
                defaultText += "DateTime(2004,9,17,14,30,0)";
                break;

            case 10:
                defaultText += "Time(14,30,0)";
                break;

            case 7:
                defaultText += "CCur(1.00)";
                break;

            case 8:
                defaultText += "true";
                break;

            default:
                break;
        }
        return defaultText;
    }

    /**
     * Provides the names of all items in reverse order. The name of the selected item is left out unless
     * includeSelected is true.
     *
     * @param includeSelected if true then the selected formula name is included in the list
     * @return the names
     */
    private String[] getAvailableNames(boolean includeSelected)
    {
        // Fills the array from its end, so names come out reversed. Example with names A, B, C,
        // row 1 selected and includeSelected false: the length is 2, A goes to index 1, B is
        // skipped, C goes to index 0, giving [C, A]. With no selection getSelectedRow returns -1
        // and nothing is skipped.
        int currentSelected = table.getSelectedRow();
        int count = order.getCount();
        // One slot fewer is reserved only when a row is selected and is to be left out, the same
        // condition the loop uses to skip, so count reaches exactly 0 at the end.
        if (currentSelected >= 0 && !includeSelected)
        {
            count--;
        }
        String[] retVal = new String[count];
        for (int i = 0; i < order.getCount(); i++)
        {
            if (currentSelected != i || includeSelected)
            {
                count--;
                retVal[count] = order.getName(i);
            }
        }
        return retVal;
    }

    void addItem()
    {
        // Opens the formula editor with no existing formula, the sample comparison and all current
        // names; a null result adds nothing, otherwise the returned formula's name becomes the new
        // entry name.
        FormulaField formulaField = EditorContext.openFieldFormulaEditor(DesignerFrame.instance.getModel().getActiveEditor(), null,
                                                                         this.field, getDefaultValueText(), getAvailableNames(true),
                                                                         8, true);
        if (formulaField != null)
        {
            // The model refresh after adding is needed because the table reads rows straight from
            // order.
            order.add(formulaField.getName(), formulaField);
            ((SpecifiedOrderTableModel)table.getModel()).fireTableDataChanged();
        }
    }

    void editItem()
    {
        FormulaField f = null;
        try
        {
            // The stored entry name is put on the formula before the editor opens, and the current
            // name is left out of the name list passed in. The edit button is enabled only for a
            // single selected row, so getSelectedRow names the row being edited.
            f = order.getFormulaField(table.getSelectedRow());
            f.setName(order.getName(table.getSelectedRow()));
            f = EditorContext.openFieldFormulaEditor(DesignerFrame.instance.getModel().getActiveEditor(), f, this.field, null,
                                                     getAvailableNames(false), 8, true);
            // A null result from the editor removes the selected entry through removeSelected;
            // otherwise the possibly renamed formula's name is written back.
            if (f == null)
            {
                removeSelected();
            }
            else
            {
                order.setName(table.getSelectedRow(), f.getName());
            }

            // A repaint is enough here because renaming keeps the row count; the removal branch
            // already refreshed the model.
            table.repaint();
        }
        catch (IllegalStateException e)
        {
            // Errors raised inside the edit arrive wrapped in an IllegalStateException, so its
            // cause is what gets shown.
            DesignerMessages.showError(e.getCause());
        }
    }

    void removeSelected()
    {
        int[] selected = table.getSelectedRows();
        // Removes from the highest index down so earlier removals don't shift rows still waiting;
        // with rows 1 and 3 selected, 3 goes first, then 1.
        for (int i = selected.length - 1; i >= 0; --i)
        {
            order.remove(selected[i]);
        }
        ((SpecifiedOrderTableModel)table.getModel()).fireTableDataChanged();
    }

    void moveUp()
    {
        int[] selected = table.getSelectedRows();
        // Ascending order keeps a block intact with a step of -1: with rows 2 and 3 selected, 2
        // moves to 1, then 3 moves to 2, and the selection is set to 1..2. The up button is off
        // when row 0 is selected, so selected[0] - 1 stays at least 0.
        for (int i = 0; i < selected.length; ++i)
        {
            order.move(selected[i], -1);
        }
        ((SpecifiedOrderTableModel)table.getModel()).fireTableDataChanged();
        table.getSelectionModel().setSelectionInterval(selected[0] - 1, selected[selected.length - 1] - 1);
    }

    void moveDown()
    {
        int[] selected = table.getSelectedRows();
        // Descending order for the mirror reason: rows 2 and 3 move as 3 to 4, then 2 to 3, and
        // the selection shifts to 3..4.
        for (int i = selected.length - 1; i >= 0; --i)
        {
            order.move(selected[i], +1);
        }
        ((SpecifiedOrderTableModel)table.getModel()).fireTableDataChanged();
        table.getSelectionModel().setSelectionInterval(selected[0] + 1, selected[selected.length - 1] + 1);
    }

    void moveToTop()
    {
        int[] selected = table.getSelectedRows();
        for (int i = 0; i < selected.length; ++i)
        {
            // Every row moves by the same offset, minus the first selected index, so the first
            // lands at 0 and gaps between selected rows are kept; rows 2 and 3 move by -2 to 0 and
            // 1, and 0..1 is selected.
            order.move(selected[i], -selected[0]);
        }
        ((SpecifiedOrderTableModel)table.getModel()).fireTableDataChanged();
        table.getSelectionModel().setSelectionInterval(selected[0] - selected[0], selected[selected.length - 1]
            - selected[0]);
    }

    void moveToBottom()
    {
        int[] selected = table.getSelectedRows();
        for (int i = selected.length - 1; i >= 0; --i)
        {
            // The offset is the distance from the last selected row to the last row and is the
            // same in each pass because moving keeps the count; with 5 rows and rows 1 and 2
            // selected it is 2, moving 2 to 4 and then 1 to 3, and 3..4 becomes selected.
            order.move(selected[i], order.getCount() - selected[selected.length - 1] - 1);
        }
        ((SpecifiedOrderTableModel)table.getModel()).fireTableDataChanged();
        table.getSelectionModel()
            .setSelectionInterval(selected[0] + order.getCount() - selected[selected.length - 1] - 1,
                                  selected[selected.length - 1] + order.getCount() - selected[selected.length - 1] - 1);
    }

    @Override
    public Message verify(boolean dataVerification)
    {
        // Returns null when the input is acceptable, otherwise a message with level 1: an order
        // without entries is refused, and the single others group needs a non-empty name.
        if (table.getModel().getRowCount() == 0)
        {
            return new Message(1, Messages.getMessage("SpecifiedSortOrderDialog.Specify_Item"));
        }
        if (createOneOthersGroupRadio.isSelected() &&
            (othersNameField.getText() == null || othersNameField.getText().length() == 0))
        {
            return new Message(1, Messages.getMessage("SpecifiedSortOrderDialog.Specify_Other"));
        }
        return null;
    }

    @Override
    public String help()
    {
        // Chooses the help topic key from the static chartMode flag.
        if (chartMode)
        {
            return "ChartProps_Data_Sort_Specified";
        }
        else
        {
            return "SpecifiedOrder";
        }
    }

    @Override
    public void commit()
    {
        // Only the others settings are written here, since entry changes were already applied to
        // order. A name is stored only for the single others group, so a name stored earlier stays
        // in place when another option is chosen.
        if (discardOthersRadio.isSelected())
        {
            order.setOtherType(1);
        }
        else
        {
            if (createGroupForEachRadio.isSelected())
            {
                order.setOtherType(2);
            }
            else
            {
                order.setOtherType(0);
                order.setOtherName(othersNameField.getText());
            }
        }
    }

    /**
     * Reads straight from the SpecifiedOrder without caching, so row count and names always
     * reflect the current order; column 0 shows the row position and column 1 the editable entry
     * name.
     */
    class SpecifiedOrderTableModel extends AbstractTableModel
    {
        private SpecifiedOrder o;

        public SpecifiedOrderTableModel(SpecifiedOrder o)
        {
            super();
            this.o = o;
        }

        @Override
        public String getColumnName(int column)
        {
            return column == 0 ? "ID" : "Name";
        }

        @Override
        public int getRowCount()
        {
            return o.getCount();
        }

        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if (columnIndex == 0)
            {
                // The ID is just the row index, so IDs renumber after every move or removal.
                return new Integer(rowIndex);
            }
            try
            {
                return o.getName(rowIndex);
            }
            catch (Exception e)
            {
                // A failing name lookup is logged at debug level and the cell gets null.
                DesignerLog.logDebug(e);
            }
            return null;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return columnIndex != 0;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            try
            {
                if (columnIndex == 1)
                {
                    // Edits in column 1 rename the entry in order directly, and other columns are
                    // ignored; String.valueOf turns a null value into the text "null".
                    o.setName(rowIndex, String.valueOf(aValue));
                }
            }
            catch (Exception e)
            {
                DesignerLog.logDebug(e);
            }
        }

    }

    @Override
    public void rollback()
    {
        try
        {
            // Restores entries and others settings from the snapshot into the same order object
            // the caller holds, undoing the edits that the table applied live.
            copyOrder(this.backupOrder, this.order);
        }
        catch (ReportException e)
        {
            DesignerMessages.showError(e);
        }
    }

    private static void copyOrder(SpecifiedOrder from, SpecifiedOrder to) throws ReportException
    {
        // The destination is emptied first so it ends with exactly the source's entries in source
        // order rather than having them appended; the others type and name follow.
        while (to.getCount() > 0)
        {
            to.remove(0);
        }
        for (int i = 0; i < from.getCount(); i++)
        {
            FormulaField field = from.getFormulaField(i);
            field.setReferences();
            to.add(from.getName(i), field);
        }
        to.setOtherType(from.getOtherType());
        to.setOtherName(from.getOtherName());
    }

    @Override
    public void cleanUp()
    {
        // Drops the references to the field and both orders, and swaps in an empty
        // DefaultTableModel so the table no longer reads from order.
        field = null;
        backupOrder = null;
        order = null;
        table.setModel(new DefaultTableModel());
    }

    public String getDescription()
    {
        // Short localized text describing the panel.
        return Messages.getMessage("SpecifiedSortOrderDialog.description");
    }
}
