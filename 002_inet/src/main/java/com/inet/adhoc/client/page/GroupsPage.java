/*
 * Swing page that lets the user build the grouping of a report. The left ColumnPanel lists the
 * available report fields held in dataModel, and the right panel holds a DragTable whose rows are
 * the GroupingField entries of groupList. Because dataModel has the table as drop target, a
 * dropped field is wrapped by the row model's toRowValue and inserted into groupList, which is the
 * only store of the table's rows. Clicks in the interval or sort column open a popup that edits
 * the clicked GroupingField, repaints the table and reports the change to the wizard. refreshView
 * refills the field list and locks the table for ready reports, while setModel and getModel2 pass
 * groupList to and from the wizard.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.GroupingField;
import com.inet.adhoc.base.model.GroupingField.IntervalType;
import com.inet.adhoc.base.model.GroupingField.SortOrder;
import com.inet.adhoc.base.model.GroupingField.TimePeriod;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.ClientIcons.SortStateProvider;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.gui.SplitPaneController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class GroupsPage extends BasePage {

    /**
     * Available fields shown in the left panel; refreshView fills it.
     */
    private FieldList dataModel = new FieldList();

    /**
     * Field initializers run in declaration order, so dataModel must stay declared above this line
     * or a null model would be passed in.
     */
    private ColumnPanel columnsPanel =
            new ColumnPanel(Messages.getMessage("Columns.data"), dataModel, true);

    private DragTable groupsTable;

    private ColumnPanel groupsPanel;

    /**
     * Grouping levels in table row order; the table model reads and edits this list directly, and
     * getModel2 hands it to the wizard.
     */
    private ValueObjectList<GroupingField> groupList = new ValueObjectList<>(new ArrayList<>());

    private String restrictedMessage;

    public GroupsPage(WizardPanel client) {
        super(PageType.Groups, client);

        // The table has to exist before groupsPanel is built around it.
        groupsTable = createGroupsTable();

        groupsPanel = new ColumnPanel(Messages.getMessage("Groups.groups"), groupsTable, false);
        restrictedMessage = Messages.getMessage("SumDialog.Groups.Restricted");

        setLayout(new BorderLayout());
        // the split pane
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        SplitPaneController.applySplitPaneStyle(splitPane);
        splitPane.setDividerLocation(200);
        splitPane.setLeftComponent(columnsPanel);
        splitPane.setRightComponent(groupsPanel);
        add(splitPane, BorderLayout.CENTER);

        // Registers the groups table as the target for fields taken from the field list.
        dataModel.addTarget(groupsTable);
        // Whether field aliases are shown follows the client's data view permission.
        dataModel.setShowAlias(client.isDataViewAllowed());
    }

    private DragTable createGroupsTable() {
        // Column indexes of the table model. The model also declares a fourth column at index 3,
        // which is passed to installDragColumn below.
        final int COLUMN_FIELD = 0;
        final int COLUMN_TIME = 1;
        final int COLUMN_SORT = 2;
        DragTable table = new DragTable(createTableModel(), this);
        TableColumnModel columnModel = table.getColumnModel();

        columnModel.getColumn(COLUMN_FIELD).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                // Column 0 holds the ReportField returned by getValueAt, shown with its node icon
                // and label.
                ReportField field = (ReportField)value;
                JLabel renderer = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                                                                              column);
                renderer.setIcon(ClientIcons.getNodeIcon(field));
                renderer.setText(field.getLabel(getClient().isDataViewAllowed()));
                // Indents each level 6 pixels deeper than the one above, capped after row 9: row 0
                // gets 1 pixel, row 3 gets 19, and row 12 stays at 55.
                renderer.setBorder(new EmptyBorder(1, 1 + 6 * Math.min(row, 9), 1, 1));
                return renderer;
            }
        });

        columnModel.getColumn(COLUMN_TIME).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                setHorizontalAlignment(SwingConstants.CENTER);
                // The model returns null for this column, so the group is looked up by row. Only
                // date fields show the interval icon; other rows get none so a reused renderer
                // does not keep an old icon.
                final GroupingField group = getGroupAt(row);
                if (column == COLUMN_TIME && group != null && group.isDateField()) {
                    setIcon(PageIcons.intervalIcon);
                } else {
                    setIcon(null);
                }
                return this;
            }
        });

        columnModel.getColumn(COLUMN_TIME).setMaxWidth(20);

        SortStateProvider valueProvider = new SortStateProvider() {
            @Override
            public SortOrder getSortState(JTable table, int row, int column) {
                GroupingField group = getGroupAt(row);
                // No sort icon is shown for rows outside groupList or for any other column.
                return (group == null || column != COLUMN_SORT) ? null : group.getSortOrder();
            }
        };
        columnModel.getColumn(COLUMN_SORT).setCellRenderer(ClientIcons.createSortRenderer(valueProvider));
        columnModel.getColumn(COLUMN_SORT).setMaxWidth(20);

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                final DragTable t = (DragTable)e.getSource();
                // rowAtPoint gives -1 below the last row, which getGroupAt turns into null, so
                // such clicks are ignored.
                final int row = t.rowAtPoint(e.getPoint());
                final int column = t.columnAtPoint(e.getPoint());
                if (column != COLUMN_TIME && column != COLUMN_SORT) {
                    return;
                }
                final GroupingField groupingField = getGroupAt(row);
                if (groupingField == null) {
                    return;
                }

                // Each popup item carries its choice in the KEY_VALUE client property. The value's
                // type decides whether the sort order, time period or interval type of the clicked
                // group is set.
                ActionListener listener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        JComponent item = (JComponent)ae.getSource();
                        Object value = item.getClientProperty("KEY_VALUE");
                        if (value instanceof SortOrder) {
                            groupingField.setSortOrder((SortOrder)value);
                        } else if (value instanceof TimePeriod) {
                            groupingField.setTimePeriod((TimePeriod)value);
                        } else if (value instanceof IntervalType) {
                            groupingField.setIntervalType((IntervalType)value);
                        }
                        // Repaints the rows so the new icons show, then tells the wizard the
                        // groups changed.
                        t.getRowModel().fireTableDataChanged();
                        notifyPageChanged();
                    }
                };

                OptionPopupMenu options = null;
                // Date fields get a popup for time period and interval type; in the interval
                // column a non-date field gets no popup at all.
                if (column == COLUMN_TIME && groupingField.isDateField()) {
                    options = OptionPopupMenu.create(listener, groupingField.getTimePeriod(),
                                                     groupingField.getIntervalType(),
                                                     groupingField.getField().getValueType());
                } else if (column == COLUMN_SORT) {
                    options = OptionPopupMenu.create(listener, groupingField.getSortOrder(), true);
                }
                if (options != null) {
                    Rectangle rect = t.getCellRect(row, column, true);
                    // Opens the menu just below the clicked cell.
                    options.show(t, rect.x, rect.y + rect.height);
                }
            }
        });

        table.installDragColumn(3);
        table.setDragColumn(COLUMN_FIELD);

        return table;
    }

    private RowListModel createTableModel() {
        return new RowListModel() {
            @Override
            public int getColumnCount() {
                return 4;
            }

            @Override
            public int getRowCount() {
                // One row per grouping level, so row indexes and groupList indexes match.
                return groupList.getSize();
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Only the field column has a value; the interval and sort renderers read the
                // GroupingField by row.
                if (columnIndex == 0) {
                    GroupingField field = getGroupAt(rowIndex);
                    return field == null ? null : field.getField();
                }
                return null;
            }

            @Override
            public Object toRowValue(ReportField field) {
                // A report field dropped into the table becomes a new GroupingField, which
                // insertRow then adds to groupList.
                return new GroupingField(field);
            }

            @Override
            public void insertRow(int index, Object value) {
                // Inserting and removing go straight to groupList's item list, so every drag edit
                // changes the page model itself.
                groupList.getItems().add(index, (GroupingField)value);
            }

            @Override
            public Object removeRow(int index) {
                return groupList.getItems().remove(index);
            }
        };
    }

    private GroupingField getGroupAt(int index) {
        // The bounds check turns out-of-range rows, such as -1 from rowAtPoint, into null for
        // every caller.
        if (index >= 0 && index < groupList.getSize()) {
            return groupList.getItems().get(index);
        }
        return null;
    }

    @Override
    public void refreshView(ModelElement model) {
        // check if report is allowed to change
        Object kv = getClientProperty("KEY_READY_REPORT");
        // Only an XMLBoolean client property that is true counts as a ready report; a missing or
        // other value leaves the table editable.
        boolean readyReport = kv instanceof XMLBoolean && ((XMLBoolean)kv).getValue();
        // A ready report locks the rows and shows the restricted message instead of the drop hint.
        groupsTable.getRowModel().setLocked(readyReport);
        groupsPanel.setHintText(readyReport ? restrictedMessage : ColumnPanel.DROP_HINT);
        ValueObjectList fieldsModel = (ValueObjectList)model;
        List<ReportField> fields = new ArrayList<>();
        // A null or empty model leaves the field list empty.
        if (fieldsModel != null && fieldsModel.getSize() > 0) {
            for (ReportField field : (List<ReportField>)fieldsModel.getItems()) {
                // Binary fields (value type 14) are not offered for grouping.
                if (!field.isValueType(14)) {
                    fields.add(field);
                }
            }
        }
        ReportField[] fieldList = fields.toArray(new ReportField[0]);
        // The filtered fields replace the list contents, with aliases shown according to the data
        // view permission.
        dataModel.setItems(fieldList, getClient().isDataViewAllowed());
    }

    @Override
    public ModelElement getModel2() {
        // Returns the live list, so later edits on the page show up in the object the wizard
        // holds.
        return groupList;
    }

    @Override
    public void setModel(ModelElement model) {
        ValueObjectList groups = (ValueObjectList)model;
        // A missing or empty model starts a fresh empty list; otherwise the given items become the
        // rows.
        groupList.setItems(groups == null || groups.getSize() == 0 ? new ArrayList<>() : groups.getItems());
    }
}
