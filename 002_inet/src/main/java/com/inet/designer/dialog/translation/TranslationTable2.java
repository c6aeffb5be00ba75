package com.inet.designer.dialog.translation;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.designer.HelpControl;
import com.inet.designer.dialog.translation.TranslationDocument.TranslationEntry;
import com.inet.designer.i18n.Messages;
import com.inet.report.translation.Translations;
import com.inet.swing.control.ControlDialog;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TranslationTable2 extends JTable {

    private TranslationDocument model;

    // this is the translation object stored in the report
    private Translations translations;

    // the locales that can still be chosen in the combo box of the language column
    private Vector<LocaleItem> locales = new Vector<LocaleItem>();

    private TranslationTableListener mouseListener = new TranslationTableListener();

    private Set<String> labelNames;

    private LanguageCellEditor cellEditor = new LanguageCellEditor();

    private PropertiesConverter transfer = new PropertiesConverter();

    private static final String editTooltip = Messages.getMessage("Translations.editTooltip");

    private static final String exportTooltip = Messages.getMessage("Translations.exportTooltip");

    private static final String deleteTooltip = Messages.getMessage("Translations.deleteTooltip");

    /**
     * Constructor <br>
     * The constructor is package protected.
     */
    TranslationTable2() {
        model = new TranslationDocument(getSelectionModel());
        // setModel builds the five table columns from the model, so it must come before
        // getColumn(0) to getColumn(4) below.
        this.setModel(model);

        // remove the possibility to reorder columns
        this.getTableHeader().setReorderingAllowed(false);

        TableColumn column = this.getColumnModel().getColumn(0);
        int iconWidth = 20;
        column.setCellEditor(cellEditor);

        // make a column for the edit button that is differently sized than the flag column
        column = this.getColumnModel().getColumn(2);
        // Equal min and max width pin the icon column at 20 pixels; with resizing off it cannot be
        // dragged.
        column.setMaxWidth(iconWidth);
        column.setMinWidth(iconWidth);
        column.setResizable(false);
        column.setCellRenderer(createIconRenderer(DesignerIcons.getIcon("edit_field_16.png")));

        // make a column for the export button that is differently sized than the flag column
        column = this.getColumnModel().getColumn(3);
        column.setMaxWidth(iconWidth);
        column.setMinWidth(iconWidth);
        column.setCellRenderer(createIconRenderer(DesignerIcons.getIcon("arrow_down_16.png")));
        column.setResizable(false);

        // make a column for the delete button (which is differently sized than the flag column)
        column = this.getColumnModel().getColumn(4);
        column.setMaxWidth(iconWidth);
        column.setMinWidth(iconWidth);
        column.setCellRenderer(createIconRenderer(DesignerIcons.getIcon("delete_16.png")));
        column.setResizable(false);

        // add a mouse and keyboard listener to handle button presses
        addMouseListener(mouseListener);
        // A row height equal to the icon column width gives square button cells.
        this.setRowHeight(20);
        this.setRowSelectionAllowed(true);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The same listener handles keys, so space behaves like a mouse click.
        addKeyListener(mouseListener);

        // fill the list of selectable locales
        refreshLocales();

    }

    /**
     * Columns 2 to 4 show only this icon; their cell value is an empty string.
     */
    public TableCellRenderer createIconRenderer(Icon icon) {
        DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        cellRenderer.setIcon(icon);
        return cellRenderer;
    }

    /**
     * Sets the Translations object to be used to determine the availability of translations
     * 
     * @param translations
     */
    public void setTranslations(Translations translations) {
        this.translations = translations;

        // Rows are rebuilt in the order of getAvailableLocales; translations must not be null
        // here.
        model.clearRows();
        List availableLanguages = this.translations.getAvailableLocales();
        for (int i = 0; i < availableLanguages.size(); i++) {
            Locale key = (Locale) availableLanguages.get(i);
            Properties p = this.translations.getTranslation(key);

            model.addRow(key, p);
        }
        // Remove all locales that already have a row
        refreshLocales();
    }

    /**
     * Sets the names of the translatable labels of the report
     * 
     * @param labelNames
     */
    public void setLabelNames(Set<String> labelNames) {
        this.labelNames = labelNames;
    }

    /**
     * Re-fills the locales list with possible locales that could be added, without the locales
     * of the existing rows
     */
    private void refreshLocales() {
        this.locales.clear();
        locales.add(new LocaleItem(new Locale("")));
        locales.add(new LocaleItem(new Locale("en")));
        locales.add(new LocaleItem(new Locale("es")));
        locales.add(new LocaleItem(new Locale("ru")));
        locales.add(new LocaleItem(new Locale("fr")));
        locales.add(new LocaleItem(new Locale("de")));

        //remove all locales already available
        for (int i = 0; i < model.getRowCount(); i++) {
            Locale locale = model.getRow(i).getLocale();
            // A row without a locale also builds an item and is passed to remove.
            locales.remove(new LocaleItem(locale));
        }

        // The combo must get the new list after every change, or it would still offer locales that
        // already have a row.
        cellEditor.refreshChoices();
    }

    /**
     * This method takes two operations: <br>
     * - Add a new row at the end of the table <br>
     * - Display a cell editor in the new row with the first combo box expanded.
     */
    public void addRow() {
        //re-fill the locales
        refreshLocales();
        // The index is taken before appending, so it names the row that addRow adds at the end.
        int newRowIndex = model.getRowCount();
        // At most one row without a locale exists at a time: if one is found it is edited again
        // instead of appending another.
        for (int i = 0; i < model.getRowCount(); i++) {
            if (model.getRow(i).getLocale() == null) {
                // if there are existing rows that doesnt have locale selected,
                // don't add a new one -> only edit that cell.
                editCellAt(i, 0);
                return;
            }
        }

        if (model.addRow(null, new Properties())) {
            //edit the newly created field
            editCellAt(newRowIndex, 0);
        }

    }

    /**
     * @param locale
     *            The new locale
     * @param properties
     *            the Property set of the locale
     */
    public void updateTranslation(Locale locale, Properties properties) {
        TranslationEntry row = findRow(locale);
        if (row == null) {
            // Imported data is merged: a new locale is appended, an existing one gets the imported
            // keys added, and equal keys are overwritten.
            model.addRow(locale, properties);
        } else {
            // if the locale already exists, add the properties to the row
            row.getProperties().putAll(properties);
        }

    }

    /**
     * Searches the model for a row that matches the locale of the provided row
     * 
     * @param locale
     *            the locale of the row that should be found
     * @return null if not match was found
     */
    public TranslationEntry findRow(Locale locale) {
        // Rows without a locale never match, so a null locale returns null.
        return model.findRow(locale);
    }

    @Override
    public int getRowCount() {
        return model.getRowCount();
    }

    public TranslationEntry getRow(int row) {
        return model.getRow(row);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
        if (c instanceof JComponent) {
            JComponent jc = (JComponent)c;

            switch (vColIndex) {
                case 0:
                case 1:
                    TranslationEntry row = getRow(rowIndex);
                    if (row != null && row.getLocale() != null) {
                        // The language name comes from getDisplayName, so it is shown in the
                        // default display locale.
                        jc.setToolTipText(row.getLocale().getDisplayName());
                    }
                    break;
                case 2: // edit button
                    jc.setToolTipText(editTooltip);
                    break;
                case 3: // export button
                    jc.setToolTipText(exportTooltip);
                    break;
                case 4: // delete button
                    jc.setToolTipText(deleteTooltip);
                    break;
                default:
                    jc.setToolTipText(null);
                    break;
            }
        }
        return c;
    }

    /**
     * Calls the Translation dialog for the specified row
     * 
     * @param row
     */
    private void editRow(int row) {
        // Rows without a chosen locale cannot be edited. The dialog gets all rows plus the index,
        // and its bounds are stored under the panel class to be reused next time.
        if (model.getRow(row).getLocale() != null) {
            String title = Messages.getMessage("Translations.LanguageEditorTitle");

            TranslationPanel panel = new TranslationPanel(title);
            panel.load(labelNames, model.getRows(), row);
            final HelpControl help = new HelpControl(panel, title);
            JDialog dialog = ControlDialog.create(help, this, title);
            Rectangle bounds = DesignerApp.getBounds(panel.getClass());
            if (bounds != null) {
                dialog.setBounds(bounds);
            }
            dialog.setVisible(true);
            DesignerApp.setBounds(panel.getClass(), dialog.getBounds());
        }
    }

    /**
     * Deletes the selected row after confirmation
     */
    private void removeRow(int row) {
        int ex = JOptionPane.showConfirmDialog(this,
                Messages.getMessage("Translations.deleteLanguageMessage"),
                Messages.getMessage("Translations.deleteLanguage"), JOptionPane.OK_CANCEL_OPTION);
        // Only OK removes the row; cancel or closing the dialog keeps it.
        if (ex == JOptionPane.OK_OPTION) {
            model.removeRow(row);
        }
    }

    /**
     * This is the cell editor for the first column of the table
     */
    public class LanguageCellEditor extends DefaultCellEditor {
        /**
         * Constructor <br>
         * Initializes the JComboBox and sets it as editable <br>
         * Sets the "locales" list as possible selections
         */
        public LanguageCellEditor() {
            // The super constructor needs a combo box; its initial model is replaced right below
            // by one built on the locales vector.
            super(new JComboBox(locales.toArray()));

            JComboBox comboBox = ((javax.swing.JComboBox)editorComponent);
            // Editable so a locale tag can be typed; the model then receives a String instead of a
            // LocaleItem.
            comboBox.setEditable(true);

            // having editable and a list of selections on a combo box leads to a look where you can
            // see what you have written.
            comboBox.setModel(new DefaultComboBoxModel<LocaleItem>(locales));

        }

        /**
         * Sets the options in the combo box to the right choices after the list of Locales has
         * changed
         */
        public void refreshChoices() {
            JComboBox comboBox = ((javax.swing.JComboBox)editorComponent);
            comboBox.setEditable(true);

            // having editable and a list of selections on a combo box leads to a look where you can
            // see what you have written.
            comboBox.setModel(new DefaultComboBoxModel<LocaleItem>(locales));
        }
    }

    /**
     * This Listener object determines which cell a mouse click or key press refers to and handles
     * the button columns of the table.
     */
    class TranslationTableListener extends MouseAdapter implements KeyListener {
        /**
         * Holds the pressed cell as x = column, y = row. An action runs only when press and
         * release hit the same cell, so dragging off a button cancels it.
         */
        private Point pressedCell = null;

        /**
         * on press, add the cell that is now pressed to the variable.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            if (!isEnabled()) {
                return;
            }
            int column = columnAtPoint(e.getPoint());
            int row = rowAtPoint(e.getPoint());
            // Presses below the last row are not recorded.
            if (row >= 0) {
                pressedCell = new Point(column, row);
            }
        }

        /**
         * Handles the click when the mouse is released on the pressed cell
         */
        @Override
        public void mouseReleased(MouseEvent e) {
        	if(!isEnabled()) {
        		return;
        	}
            int columnIn = columnAtPoint(e.getPoint());
            int rowIn = rowAtPoint(e.getPoint());
            Point newReleasePoint = new Point(columnIn, rowIn);
            // Perform operation on the pressed button
            if (pressedCell == null || !pressedCell.equals(newReleasePoint)) {
                // the mouse was released at a different cell than the one it was pressed at
                return;
            }
            handleCellClick(columnIn, rowIn);
            pressedCell = null;
        }

        /**
         * this method handles the mouse button click on the table. It takes care of the column and
         * row of the clicked cell.
         * 
         * @param column
         * @param row
         */
        private void handleCellClick(int column, int row) {
            // A row of -1 comes from a point outside all rows or from a key press with no selected
            // row.
            if (row < 0) {
                return;
            }
            switch (column) {
                case 4:
                    // the third button must have been pressed
                    removeRow(row);
                    refreshLocales();
                    model.fireTableDataChanged();
                    break;
                case 2:
                    editRow(row);
                    break;
                case 3:
                    // Export needs both a locale and properties; rows without either are ignored.
                    Locale locale = model.getRow(row).getLocale();
                    if (locale != null) {
                        Properties props = model.getRow(row).getProperties();
                        if (props != null) {
                            transfer.saveTranslations(locale, props);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void keyPressed(KeyEvent key) {

        }

        @Override
        public void keyReleased(KeyEvent key) {
            if (key.getKeyCode() == KeyEvent.VK_SPACE) {
                // Selecting a cell should actually be like a mouse click. Everthing is the same
                int row = getSelectedRow();

                // Space acts as a click on the selected cell; an unselected column of -1 falls to
                // the default case and does nothing.
                handleCellClick(getSelectedColumn(), row);
            } else if (key.getKeyCode() == KeyEvent.VK_F2) {
                int row = getSelectedRow();
                if (row >= 0) {
                    editRow(row);
                }
            } else if (key.getKeyCode() == KeyEvent.VK_DELETE) {
                // Press the delete button
                int row = getSelectedRow();
                if (row >= 0) {
                    // Delete only asks for confirmation and removes the row; the locale list is
                    // rebuilt the next time refreshLocales runs.
                    removeRow(row);
                }
            }
        }

        @Override
        public void keyTyped(KeyEvent key) {

        }
    }

}
