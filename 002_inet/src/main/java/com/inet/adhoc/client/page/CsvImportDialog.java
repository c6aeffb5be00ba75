/*
 * Modal dialog that shows the columns found in a parsed CSV data set and lets the user choose the
 * delimiter and the encoding. Each change to either combo box reparses the data set's raw data
 * through CsvReader.parse and swaps the result into the table model. In the table, column names
 * can be edited. OK or Cancel stores the current data set or null under the root pane client
 * property "result" and disposes the dialog. The dialog is modal, so the caller can read that
 * property after setVisible(true) returns.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.CsvDataModel;
import com.inet.adhoc.base.model.DataColumn;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.csv.CsvReader;
import com.inet.adhoc.client.csv.Separator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Dialog to configure and import CSV-Data
 */
public class CsvImportDialog extends JDialog {

    private JComboBox delimiterBox = new JComboBox(Separator.values());

    /**
     * Only these two encodings can be picked. A data set encoding outside the list cannot be
     * preselected.
     */
    private JComboBox encodingBox = new JComboBox(new String[]{"UTF-8", "cp1252"});

    private JButton cancelButton = new JButton(Messages.getMessage("Cancel"));

    private JButton okButton = new JButton(Messages.getMessage("OK"));

    private ColumnTableModel tableModel;

    /**
     * Creates a new Dialog for the given Frame with the given initial CSV parse-result
     *
     * @param owner   the Frame from which the dialog is displayed
     * @param csvData the initial parse result
     */
    public CsvImportDialog(Frame owner, CsvDataModel csvData) {
        super(owner, Messages.getMessage("csv.title"), true);
        delimiterBox.setName("cbDelimiters");
        encodingBox.setName("cbEncoding");
        initContent(csvData);
    }

    /**
     * Creates a new Dialog for the given Dialog with the given initial CSV parse-result
     *
     * @param owner   the Dialog from which the dialog is displayed
     * @param csvData the initial parse result
     */
    public CsvImportDialog(Dialog owner, CsvDataModel csvData) {
        super(owner, Messages.getMessage("csv.title"), true);
        delimiterBox.setName("cbDelimiters");
        encodingBox.setName("cbEncoding");
        initContent(csvData);
    }

    /**
     * The model is created first, because buildLayout both builds the table on it and reads its
     * data set to preselect the combo boxes. Listeners come last, so that preselection does not
     * start a reparse.
     */
    private void initContent(CsvDataModel csvData) {
        tableModel = new ColumnTableModel(csvData);
        buildLayout();
        addListeners();
    }

    private void buildLayout() {
        // Two equal columns and five rows; the last row is sized with f rather than p and holds
        // the column table across both columns.
        double p = -2, f = -1;
        TableLayoutPanel layout = new TableLayoutPanel(new double[]{.5f, .5f}, new double[]{p, p, p, p, f});
        layout.setHorizontalGap(10);
        layout.setVerticalGap(10);
        layout.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        layout.add(new JLabel(Messages.getMessage("csv.result")), "0,0,1,0,l,c");
        layout.add(new JLabel(Messages.getMessage("csv.delimiter")), "0,1,l,c");
        layout.add(delimiterBox, "1,1,f,c");
        layout.add(new JLabel(Messages.getMessage("csv.encoding")), "0,2,l,c");
        layout.add(encodingBox, "1,2,f,c");
        layout.add(new JLabel(Messages.getMessage("csv.columns")), "0,3,l,b");
        JTable resultTable = new JTable(tableModel);
        resultTable.getTableHeader().setReorderingAllowed(false);
        resultTable.setColumnSelectionAllowed(false);
        resultTable.setRowSelectionAllowed(false);
        JScrollPane scrollPane = new JScrollPane(resultTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getViewport().setBackground(Color.WHITE);
        layout.add(scrollPane, "0,4,1,4,f,f");
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);
        getContentPane().add(layout, BorderLayout.CENTER);
        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
        // The boxes are preselected from the incoming parse result, so the dialog opens showing
        // the settings the data was parsed with.
        CsvDataModel dataSet = tableModel.getDataSet();
        if (dataSet.getEncoding() != null) {
            // A non-editable JComboBox ignores an item that is not in its list, so an encoding
            // other than the two listed leaves the first entry selected.
            encodingBox.setSelectedItem(dataSet.getEncoding());

        }
        // '\0' stands for "no delimiter recorded". In that case, or if no Separator has the same
        // character, the box keeps its first entry.
        if (dataSet.getDelimiter() != '\0') {
            //search corresponding separator
            for (Separator separator : Separator.values()) {
                if (separator.getSeparatorChar() == dataSet.getDelimiter()) {
                    delimiterBox.setSelectedItem(separator);
                    break;
                }
            }
        }
        encodingBox.setBackground(Color.WHITE);
        delimiterBox.setBackground(Color.WHITE);
        // Replaces each Separator constant with a localized name. Any other value is shown
        // unchanged.
        delimiterBox.setRenderer(new DefaultListCellRenderer() {

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                if (value instanceof Separator) {
                    switch ((Separator)value) {
                        case comma:
                            value = Messages.getMessage("delimiter.comma");
                            break;
                        case pipe:
                            value = Messages.getMessage("delimiter.pipe");
                            break;
                        case semicolon:
                            value = Messages.getMessage("delimiter.semicolon");
                            break;
                        case space:
                            value = Messages.getMessage("delimiter.space");
                            break;
                        case tab:
                            value = Messages.getMessage("delimiter.tab");
                            break;
                    }
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            }

        });
        resultTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // The renderer component is reused for every cell, so the icon from a previous
                // type cell must be cleared before a name or date-format cell is drawn.
                setIcon(null);
                if (value instanceof DataColumn) {
                    // Type cells hold the DataColumn itself. The message key is the column's type
                    // appended to "type.adhoc.nr", and the icon depends on the same type.
                    setText(Messages.getMessage("type.adhoc.nr" + ((DataColumn)value).getType()));
                    setIcon(ClientIcons.getKindIcon(((DataColumn)value).getType()));
                }
                return this;
            }
        });

    }

    private void addListeners() {
        // Shared by both boxes, so a change to either one reparses with the current value of both.
        ActionListener delimiterListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                char delimiter = ((Separator)delimiterBox.getSelectedItem()).getSeparatorChar();
                String encoding = (String)encodingBox.getSelectedItem();
                CsvDataModel oldDataModel = tableModel.getDataSet();
                // Each reparse starts from the raw data and name kept in the current data set.
                // Successive changes therefore start from the same input instead of from each
                // other's results.
                CsvDataModel dataSet = CsvReader.parse(oldDataModel.getName(), oldDataModel.getData(), encoding, delimiter);
                tableModel.setDataSet(dataSet);
                // The column count can change between 2 and 3 with the new data set, so a
                // structure change is fired.
                tableModel.fireTableStructureChanged();
            }
        };

        delimiterBox.addActionListener(delimiterListener);
        encodingBox.addActionListener(delimiterListener);
        // OK stores the current data set and Cancel stores null. Closing the window by other means
        // sets no result.
        ActionListener resultListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                getRootPane().putClientProperty("result", actionEvent.getSource() == okButton ? tableModel
                                                        .getDataSet() : null);
                dispose();
            }
        };
        cancelButton.addActionListener(resultListener);
        okButton.addActionListener(resultListener);
    }

    /**
     * Table model with one row per parsed column. It shows type and name, plus the date format
     * when at least one column has one.
     */
    private class ColumnTableModel extends AbstractTableModel {

        private CsvDataModel dataSet;

        private boolean hasOptions;

        public ColumnTableModel(CsvDataModel csvData) {
            this.setDataSet(csvData);
        }

        /**
         * Scans for any column with a date format to decide the column count. It must run again on
         * every swap, because a new delimiter or encoding can change the detected formats.
         */
        void setDataSet(CsvDataModel csvData) {
            this.dataSet = csvData;
            hasOptions = false;
            for (DataColumn column : dataSet.getColumns()) {
                if (column.getDateFormat() != null) {
                    hasOptions = true;
                    break;
                }
            }
        }

        CsvDataModel getDataSet() {
            return dataSet;
        }

        public int getRowCount() {
            // A data set without a column list gives an empty table.
            return dataSet.getColumns() == null ? 0 : dataSet.getColumns().size();
        }

        public int getColumnCount() {
            return hasOptions ? 3 : 2;
        }

        /**
         * Column 0 returns the DataColumn itself and leaves formatting to the renderer, column 2
         * returns its date format; out of range rows give null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {

            if (rowIndex >= 0 && dataSet.getColumns() != null && rowIndex < dataSet.getColumns().size()) {
                DataColumn column = dataSet.getColumns().get(rowIndex);
                if (columnIndex == 1) {
                    return column.getName();
                } else if (columnIndex == 2) {
                    return column.getDateFormat();
                } else {
                    return column;
                }
            } else {
                return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Only the name column is written, and only with text that is not blank after
            // trimming. The name is stored untrimmed, so "  Price " stays as typed while "   " is
            // ignored. The change goes straight into the DataColumn of the current data set.
            if (columnIndex == 1 && aValue != null) {
                String name = aValue.toString();
                if (name.trim().length() > 0) {
                    DataColumn valueAt = (DataColumn)getValueAt(rowIndex, 0);
                    if (valueAt != null) {
                        valueAt.setName(name);
                    }
                }
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only names can be edited. Type and date format come from parsing.
            return columnIndex == 1;
        }

        /**
         * Index 2, and any higher index, gets the date-format header.
         */
        public String getColumnName(int i) {
            switch (i) {
                case 0:
                    return Messages.getMessage("store.upload.type");
                case 1:
                    return Messages.getMessage("store.upload.name");
                default:
                    return Messages.getMessage("store.upload.dateFormat");

            }
        }
    }
}
