package com.inet.designer.dialog.translation;

import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import com.inet.designer.i18n.Messages;

/**
 * Model for the TranslationTable2. Holds one TranslationEntry for each language.
 */
class TranslationDocument extends DefaultTableModel {

    // contains all of the actual information belonging to the table
    // is a list<> because order is important
    private List<TranslationEntry> rows = new Vector<TranslationEntry>();

    /**
     * Five columns: tag, language name and three unnamed button columns for edit, export and
     * delete; TranslationTable2 addresses them by these indexes.
     */
    private String[] columnNames = {Messages.getMessage("Translations.shortcut"),
        Messages.getMessage("Translations.language"), "",
        "", ""};

    // the selection model of the table
    private ListSelectionModel selectionModel;

    TranslationDocument(ListSelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    /**
     * removes all rows from the model
     */
    public void clearRows() {
        // No table event is fired here.
        rows.clear();
    }

    /**
     * adds a new row with the given values to the table with the given locale and properties
     * 
     * @param locale
     * @param props
     * @return
     */
    public boolean addRow(Locale locale, Properties props) {
        boolean res;

        // The index is read before adding, so the insert event names the new last row.
        int row = rows.size();
        res = rows.add(new TranslationEntry(locale, props));
        fireTableRowsInserted(row, row);
        return res;
    }

    /**
     * Looks for a row that matches the provided Locale
     * 
     * @param locale
     * @return
     */
    public TranslationEntry findRow(Locale locale) {
        TranslationEntry[] rows = getRows();
        for (int i = 0; i < rows.length; i++) {
            // Rows without a locale are skipped, so searching for null returns null.
            if (rows[i].getLocale() != null && rows[i].getLocale().equals(locale)) {
                return rows[i];
            }
        }
        return null;
    }

    @Override
    public void removeRow(int row) {
        // The index must be valid, otherwise List.remove throws IndexOutOfBoundsException.
        rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public TranslationEntry getRow(int rowNr) {
        return rows.get(rowNr);
    }

    /**
     * 
     * @return an array representing the entries, the TranslationEntry will provide access to the
     *         locale and properties of the selected language
     */
    public TranslationEntry[] getRows() {
        return this.rows.toArray(new TranslationEntry[] {});
    }

    // Overridden DefaultTableModel methods
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public int getRowCount() {
        if (rows == null || rows.size() <= 0) {
            return 0;
        } else {
            return rows.size();
        }
    }

    /**
     * Sets the value of a cell. The value of the language column can be a LocaleItem or a String.
     * @param aValue
     * @param rowIndex
     * @param columnIndex
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        rows.get(rowIndex).setCellValue(columnIndex, aValue);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        switch (column) {
        case 0:
            // Only column 0 of a row whose LocaleItem reports isUnset can be edited; once a locale
            // is chosen it cannot be changed in the table.
            if (rows.get(row).entry.isUnset()) {
                return true;
            } else {
                return false;
            }
        default:
            return false;
        }
    }

    /**
     * Returns the value at the specified location in the table
     * 
     * @param rowInd
     * @param colInd
     * @return
     */
    @Override
    public Object getValueAt(int rowInd, int colInd) {
        return rows.get(rowInd).getCellValue(colInd);
    }

    /**
     * This class holds the locale and the properties of one language of the table.
     */
    class TranslationEntry {

        private LocaleItem entry;

        private Properties p;

        /**
         * Constructor <br>
         * NOTE: entry may be a null Locale and p may be null properties
         * 
         * @param entry
         */
        public TranslationEntry(Locale entry, Properties p) {
            // Even a null locale is wrapped, and setCellValue only assigns non-null LocaleItems,
            // so entry is never null and getCellValue can use it directly.
            this.entry = new LocaleItem(entry);
            this.p = p;
        }

        /**
         * 
         * @param columnIndex
         * @param aValue
         */
        public void setCellValue(int columnIndex, Object aValue) {
            if (columnIndex == 0) {
                //when editing a cell, the value can be either types of a LocaleItem or a String
                if (aValue instanceof LocaleItem) {
                    entry = (LocaleItem)aValue;
                } else {
                    LocaleItem li = new LocaleItem(aValue.toString());
                    // A typed tag is taken only if it parses to a locale that no other row uses;
                    // otherwise the previous value stays, but the table is still refreshed.
                    if (li.getLocale() != null && findRow(li.getLocale()) == null) {
                        entry = li;
                    }
                }

                //editing the cell, changes the model, so refresh it
                TranslationDocument.this.fireTableDataChanged();
            }
        }

        /**
         * Returns the value of the cell in the table
         * 
         * @param columnIndex
         * @return
         */
        public Object getCellValue(int columnIndex) {
            // Column 1 holds the language name, column 0 the tag and all others an empty string,
            // so the icon renderers show no text.
            if (columnIndex == 1) {
                return entry.getLanguageName();
            }
            if (columnIndex == 0) {
                return entry.getLocaleTag();
            } else {
                return "";
            }
        }

        public Locale getLocale() {
            return entry.getLocale();
        }

        /**
         * @return the properties object
         */
        public Properties getProperties() {
            return p;
        }

        /**
         * Sets the properties object to the new set
         */
        public void setProperties(Properties newProperties) {
            p = newProperties;
        }
    }

}
