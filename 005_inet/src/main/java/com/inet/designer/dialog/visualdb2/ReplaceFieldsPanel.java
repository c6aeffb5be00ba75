/*
 * Shows a two-column table that pairs each source field with a replacement picked from a combo
 * box, and returns the picks in source order. The constructor sets up one empty replacement slot
 * per source field and puts a null "no replacement" entry at the front of the choice list. The
 * table model reads sourceFields and replacementFields by row index and writes only to column 1.
 * The renderers and the editor all format fields through updateLabel. commit sets the "OK" client
 * property, and getResult gives back the list only when that property is set, otherwise null.
 */
package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.client.AHClientUtils;
import com.inet.adhoc.client.page.TSComponent;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.lib.swing.control.ControlGroup;
import com.inet.swing.control.Control;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Allows replacing of fields in the Visual Database Linking.
 */
public class ReplaceFieldsPanel extends ControlPanel {

    /**
     * Canvas components captured at construction; updateLabel searches them to turn a field's
     * table source alias into the table source's name.
     */
    private TSComponent[] components;
    private List<FieldVO> sourceFields;
    /**
     * Same index as sourceFields; a null entry means the source field in that row keeps no
     * replacement.
     */
    private List<FieldVO> replacementFields;
    private List<FieldVO> choiceFields;
    private JTable fieldTable;

    private ReplaceFieldsPanel(VisualDbPane model, List<FieldVO> sourceFields, List<FieldVO> choiceFields) {
        super(LanguageMessages.getMessage("ReplaceFieldsDialog.Description.Title"));
        components = model.getCanvas().getTSComponents();
        this.sourceFields = sourceFields;
        // Arrays.asList over a fresh array gives a fixed-size list of nulls, so 3 source fields
        // give [null, null, null]; set works, add or remove would throw.
        replacementFields = Arrays.asList(new FieldVO[sourceFields.size()]);
        this.choiceFields = choiceFields;
        // Changes the caller's list, which must therefore be modifiable; the null at index 0 lets
        // the user clear a row's replacement.
        choiceFields.add(0, null);
        // Must run after the fields are assigned, because the renderers and editor built here read
        // choiceFields and sourceFields.
        buildLayout();
    }

    /**
     * Creates this panel as dialog, sets <code>sourceFields</code> as the list of fields to hand into this panel, sets
     * <code>choiceFields</code> as the fields to select from as replacement for each field.
     *
     * @param model The current canvas model to search for table sources.
     * @param sourceFields the field list to replace entries in.
     * @param choiceFields a list of available fields for replacement.
     * @return null if the user cancelled the dialog, otherwise the list of replacement fields.
     */
    public static List<FieldVO> showReplaceDialog(VisualDbPane model, List<FieldVO> sourceFields,
            List<FieldVO> choiceFields) {
        ReplaceFieldsPanel panel = new ReplaceFieldsPanel(model, sourceFields, choiceFields);
        ControlDialog dialog = ControlDialog.create(new ControlGroup(new Control[] { panel }), model,
                LanguageMessages.getMessage("ReplaceFieldsDialog.Title"));
        dialog.pack();
        dialog.setVisible(true);
        // Null unless commit ran before this point.
        return panel.getResult();
    }

    private void buildLayout() {
        setPreferredSize(new Dimension(500, 250));
        setLayout(new BorderLayout());
        initTable();
        add(new JScrollPane(fieldTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                BorderLayout.CENTER);
    }

    private void initTable() {
        fieldTable = new JTable(createTableModel());
        // display the source fields with their icons in the first column
        fieldTable.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int r, int c) {
                JLabel c2 = (JLabel)super.getTableCellRendererComponent(fieldTable, value, isSelected, hasFocus, r, c);
                // Source cells show the raw table source name (withAlias false) in bold HTML.
                updateLabel(c2, (FieldVO)value, true, false);
                return c2;
            }
        });

        // Paints column 1 as a combo box even when the cell is not being edited; editing goes
        // through a separate combo below.
        class TableComboRenderer extends JComboBox implements TableCellRenderer {
            TableComboRenderer() {
                super(choiceFields.toArray());
                setRenderer(new DefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList list, Object value, int index,
                            boolean isSelected, boolean cellHasFocus) {
                        JLabel c1 = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected,
                                cellHasFocus);
                        // Entries here resolve the alias to a table source name and are always
                        // drawn as valid, with no type filtering.
                        updateLabel(c1, (FieldVO)value, true, true);
                        return c1;
                    }
                });
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int r, int c) {
                // A null replacement selects the leading null entry, so the cell shows empty.
                setSelectedItem(value);
                return this;
            }
        }
        fieldTable.getColumnModel().getColumn(1).setCellRenderer(new TableComboRenderer());
        // A separate combo from the renderer's, so painting other rows cannot change the selection
        // in the cell being edited.
        final JComboBox choiceCombo = new JComboBox(choiceFields.toArray());
        choiceCombo.setMaximumRowCount(10);
        choiceCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Dimension getPreferredSize() {
                // list entries get the height of the table rows
                return new Dimension(super.getPreferredSize().width, fieldTable.getRowHeight());
            }

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                JLabel c = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // The editor stores this row each time editing starts, so every list entry is
                // checked against the source field of the row being edited.
                int row = (Integer)choiceCombo.getClientProperty("rowIndex");
                FieldVO this_ = (FieldVO)value;
                FieldVO sourcefield = (FieldVO)fieldTable.getValueAt(row, 0);
                // same value type as the source field
                boolean enabled = this_ == null || sourcefield.getValueType() == this_.getValueType();
                // but not one of the source fields
                enabled &= this_ == null || !sourceFields.contains(this_);
                // Greys out entries that fail either test; setValueAt checks the value type again
                // when a pick is stored.
                updateLabel(c, (FieldVO)value, enabled, true);
                setEnabled(enabled);
                return c;
            }
        });
        fieldTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(choiceCombo) {
            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                    int column) {

                JComboBox cellEditorComponent =
                        (JComboBox)super.getTableCellEditorComponent(table, value, isSelected, row, column);
                // Hands the row to the list renderer, which cannot get it from the JList it
                // receives.
                cellEditorComponent.putClientProperty("rowIndex", row);
                return cellEditorComponent;
            }
        });
        // Cells are edited only through the combo, so row selection and table focus are turned
        // off.
        fieldTable.setRowSelectionAllowed(false);
        fieldTable.setFocusable(false);
        // Raises a default height below 20 px, for example 16, to 20 so the combo box is not
        // clipped.
        fieldTable.setRowHeight(Math.max(20, fieldTable.getRowHeight())); // make it fit combobox
    }

    /**
     * With withAlias the field's table source name is taken as an alias and looked up in
     * components; if no alias matches, tsName stays empty and the text becomes ".name". A null
     * field clears both the text and the icon.
     */
    private void updateLabel(JLabel label, FieldVO field, boolean validField, boolean withAlias) {
        String tsName = "";
        if (field != null) {
            if (withAlias) {
                for (int j = 0; j < components.length; j++) {
                    TSComponent comp = components[j];
                    TableSourceVO ts = comp.getTableSourceVO();
                    // getTableSourceName must not be null here, because equals is called on it.
                    if (field.getTableSourceName().equals(ts.getAlias())) {
                        tsName = ts.getName();
                        break;
                    }
                }
            } else {
                tsName = field.getTableSourceName();
            }
        }
        if (validField) {
            // Valid fields get the table source name in bold HTML; invalid ones are plain text.
            label.setText(field == null ? "" : "<html><b>" + tsName + "</b>." + field.getDisplayName(true) + "</b></html>");
        } else {
            label.setText(field == null ? "" : tsName + "." + field.getDisplayName(true));
        }
        label.setIcon(field == null ? null : AHClientUtils.getIcon(field));
    }

    private TableModel createTableModel() {
        return new DefaultTableModel() {
            @Override
            public int getRowCount() {
                // One row per source field, read live from the list.
                return sourceFields.size();
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public String getColumnName(int column) {
                switch (column) {
                    case 0:
                        return LanguageMessages.getMessage("ReplaceFieldsDialog.Col1");
                    case 1:
                        return LanguageMessages.getMessage("ReplaceFieldsDialog.Col2");
                }
                return null;
            }

            @Override
            public Object getValueAt(int row, int col) {
                if (row == -1 || col == -1) {
                    // Negative indices skip the field lists and go to DefaultTableModel's own
                    // handling.
                    return super.getValueAt(row, col);
                }
                switch (col) {
                    case 0:
                        return sourceFields.get(row);
                    case 1:
                        return replacementFields.get(row);
                }
                return super.getValueAt(row, col);
            }

            @Override
            public void setValueAt(Object aValue, int row, int col) {
                if (row == -1 || col == -1) {
                    return;
                }
                switch (col) {
                    case 1:
                        FieldVO field = (FieldVO)aValue;
                        // Reads the source field through column 0 of this model, which is
                        // sourceFields at the same row.
                        FieldVO sourcefield = (FieldVO)getValueAt(row, 0);
                        // only fields of the same value type are accepted
                        if (field == null || sourcefield.getValueType() == field.getValueType()) {
                            // A value of a different type is dropped without notice, and the row
                            // keeps its previous value.
                            replacementFields.set(row, field);
                        }
                }
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the replacement column can be edited; source fields are read-only.
                return column == 1;
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit() {
        // Any non-null value marks acceptance; getResult checks only for presence.
        putClientProperty("OK", Boolean.TRUE);
    }

    /**
     * Gets the description text of this panel.
     *
     * @return the description.
     */
    public String getDescription() {
        return LanguageMessages.getMessage("ReplaceFieldsDialog.Description");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getButtons() {
        return 3;
    }

    /**
     * Gets the result of the replacement as field list or null if the user cancelled the dialog.
     *
     * @return the result.
     */
    public List<FieldVO> getResult() {
        // Returns the panel's own fixed-size list, not a copy; rows left empty hold null.
        return getClientProperty("OK") == null ? null : replacementFields;
    }

}
