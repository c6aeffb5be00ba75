/*
 * Modal Swing dialog that edits one data source configuration. fillFields copies the
 * configuration's values into text fields and a two-column property table, buildLayout places them
 * and wires buttons and keys, and DialogActionHandler routes OK, Cancel, Help and Check
 * Connection. OK first commits any open table edit, then saveConfiguration checks the name and
 * database class, writes the fields back through copyFieldsTo and commitConfiguration, sets saved
 * and disposes. showDialog returns the configuration only when saved was set. Check Connection
 * copies the same fields into a throwaway configuration of type 4, validates it and removes it
 * again.
 */
package com.inet.report.config.datasource.swing;

import com.inet.classloader.LoaderUtils;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.widget.DriverStyleSheet;
import com.inet.report.config.datasource.widget.DriverStyleSheetFactory;
import com.inet.swing.JSortedTable;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Holds the edited configuration, the widgets bound to it and the saved flag that showDialog reads
 * after the modal dialog closes.
 */
public class DataSourceConfigurationDialog extends JDialog {

    /**
     * Property table that chooses the cell editor by the class of the cell value.
     */
    class PropertyTable extends JSortedTable {

        PropertyTable(PropertyTableModel model) {
            super(model);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            // Chooses the editor by the runtime class of the cell value rather than by the column.
            // A Boolean cell, made from a "true" or "false" property, gets the registered
            // BooleanCellEditor, while a String falls back through JTable's class lookup to the
            // Object editor. Cell values must therefore not be null.
            return super.getDefaultEditor(getValueAt(row, column).getClass());
        }
    }

    /**
     * Table model with property names in column 0 and values in column 1, plus one trailing
     * placeholder row whose name is addPropertyText. That row is not editable, is skipped by
     * getProperties, and is where a double click inserts new properties.
     */
    class PropertyTableModel extends DefaultTableModel {

        /**
         * Kept as one String instance because getProperties recognizes the placeholder row by
         * identity (!=), not by equals.
         */
        private final String addPropertyText = texts.getText("dsc.addNewProperty");

        /**
         * Moves configName, if present in keys, to index 0 and shifts the entries before it one
         * place right, keeping their order; absent names leave the array unchanged. Example: [a,
         * host, z] with "host" becomes [host, a, z].
         */
        private void moveToFront(Object[] keys, String configName) {
            for (int i = 0; i < keys.length; i++) {
                if (configName.equals(keys[i].toString())) {
                    for (int j = i; j > 0; j--) {
                        keys[j] = keys[j - 1];
                    }
                    keys[0] = configName;
                    return;
                }
            }
        }

        /**
         * Replaces all rows: it clears the model, fixes two columns, then adds one row per
         * property in the order below and finally the placeholder row.
         */
        void setProperties(Properties properties) {
            super.setRowCount(0);
            super.setColumnCount(2);

            Object[] propertyNames = properties.keySet().toArray();
            Arrays.sort(propertyNames);
            // move the following properties to the front
            moveToFront(propertyNames, "schema");
            // Each call puts its name in front of the earlier ones, so the final order is host,
            // service, catalog, database, schema (those present), then the rest alphabetically.
            // Example: sorted [a, catalog, host, z] becomes [catalog, a, host, z] after catalog
            // and [host, catalog, a, z] after host.
            moveToFront(propertyNames, "database");
            moveToFront(propertyNames, "catalog");
            moveToFront(propertyNames, "service");
            moveToFront(propertyNames, "host");

            for (int i = 0; i < propertyNames.length; i++) {
                Object value = properties.get(propertyNames[i]);
                // The strings "true" and "false" become Boolean objects so PropertyTable picks the
                // BooleanCellEditor for them; getProperties turns them back into strings.
                if (value.equals("true")) {
                    value = Boolean.TRUE;
                } else if (value.equals("false")) {
                    value = Boolean.FALSE;
                }
                super.addRow(new Object[] {propertyNames[i], value});
            }
            // The placeholder row always comes last, with an empty value.
            super.addRow(new Object[] {addPropertyText, ""});
            fireTableDataChanged();
        }

        /**
         * Rebuilds a Properties object from every row except the placeholder, turning Boolean
         * values back into "true" or "false".
         */
        Properties getProperties() {
            Properties properties = new Properties();
            for (int i = 0; i < getRowCount(); i++) {
                Object propertyName = getValueAt(i, 0);
                Object propertyValue = getValueAt(i, 1);
                if (propertyValue.equals(Boolean.TRUE)) {
                    propertyValue = "true";
                } else if (propertyValue.equals(Boolean.FALSE)) {
                    propertyValue = "false";
                }
                // Identity check on the placeholder instance. A user-typed name equal to the
                // placeholder text never gets here, because setValueAt refuses it as a duplicate.
                if (propertyName != addPropertyText) {
                    properties.put(propertyName, propertyValue);
                }
            }
            return properties;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return texts.getText("property_name");
                case 1:
                    return texts.getText("property_value");
                default:
                    return null;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            // The last row is the placeholder; it changes only through the double-click handler
            // and is never edited directly.
            if (row == getRowCount() - 1) {
                return false;
            }
            return super.isCellEditable(row, column);
        }

        /**
         * For column 0, any other row with an equal name, the placeholder included, makes this
         * show a message and throw IllegalArgumentException before the model changes, so the old
         * name stays. Values in column 1 are not checked.
         */
        @Override
        public void setValueAt(Object aValue, int row, int column) {
            // check if an other property has same name
            if (column == 0) {
                for (int i = 0; i < getRowCount(); i++) {
                    if (i != row && aValue.equals(getValueAt(i, 0))) {
                        String errorText = texts.getText("emi.duplproperty", String.valueOf(aValue));
                        texts.showMessage(DataSourceConfigurationDialog.this, errorText);
                        // reject the duplicate property name
                        throw new IllegalArgumentException(errorText);
                    }
                }
            }
            super.setValueAt(aValue, row, column);
        }
    }

    /**
     * Shared per language through DialogTexts.getInstance and used for all labels and messages. It
     * is declared before the buttons below because field initializers run in declaration order and
     * those buttons read it.
     */
    private DialogTexts texts = DialogTexts.getInstance(Locale.getDefault());

    private JTextField configNameField = new JTextField();

    private JTextField driverClassField = new JTextField();

    private JTextField databaseClassField = new JTextField();

    private JTextField urlField = new JTextField();

    private JTextField userField = new JTextField();

    private JPasswordField passwordField = new JPasswordField();

    private JCheckBox savePasswordCheckBox = new JCheckBox();

    private JTextField catalogField = new JTextField();

    private PropertyTableModel propertyModel = new PropertyTableModel();

    /**
     * The model is created first so the table can wrap it; being an inner class, the model reads
     * this dialog's texts.
     */
    private PropertyTable propertyTable = new PropertyTable(propertyModel);

    private KeyboardFocusManager focusManager;

    private JButton okButton = new JButton(texts.getText("ok"));

    private JButton cancelButton = new JButton(texts.getText("cancel"));

    private JButton helpButton = new JButton(texts.getText("help"));

    private JButton checkConnectionButton = new JButton(texts.getText("dsc.checkConnection"));

    /**
     * Configuration being edited. saveConfiguration replaces it with a newly created one under the
     * entered name, and showDialog returns this reference.
     */
    private DataSourceConfiguration configuration;

    /**
     * Throwaway configuration used only while testing a connection; it is set only between
     * createTempConfiguration and removeTempConfiguration.
     */
    private DataSourceConfiguration tempConfiguration;

    /**
     * Set only by commitConfiguration. Cancel, Escape and the window's close button leave it
     * false, so showDialog returns null.
     */
    private boolean saved = false;

    private DialogActionHandler actionHandler;

    /**
     * Type passed to the manager for exists, create, remove and save; the temporary test
     * configuration uses type 4 instead.
     */
    private int configType;

    /**
     * When false, the title gets a read-only suffix and OK is disabled; Check Connection still
     * works.
     */
    private boolean editable;

    /**
     * Default url string prefix by driver name.
     */
    private static Properties driverUrlPrefixes = new Properties();

    static {
        // Read by fillFields and copyFieldsTo only when the URL is empty and a driver class is
        // set. Example: org.postgresql.Driver with no URL yields "jdbc:postgresql:", while an
        // unlisted driver yields an empty URL.
        driverUrlPrefixes.put("com.inet.tds.TdsDriver", "jdbc:inetdae7:");
        driverUrlPrefixes.put("com.inet.ora.OraDriver", "jdbc:inetora:");
        driverUrlPrefixes.put("com.inet.syb.SybDriver", "jdbc:inetsyb:");
        driverUrlPrefixes.put("com.inet.drda.DRDADriver", "jdbc:inetdb2:");

        driverUrlPrefixes.put("com.sunopsis.jdbc.driver.xml.SnpsXmlDriver", "jdbc:snps:xml");
        driverUrlPrefixes.put("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:");
        driverUrlPrefixes.put("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@");
        driverUrlPrefixes.put("com.inet.csv.CsvDriver", "jdbc:csv:");
        driverUrlPrefixes.put("com.merant.datadirect.jdbc.informix.InformixDriver", "jdbc:informix-sqli:");
        driverUrlPrefixes.put("com.informix.jdbc.IfxDriver", "jdbc:informix-sqli:");
        driverUrlPrefixes.put("org.postgresql.Driver", "jdbc:postgresql:");
        driverUrlPrefixes.put("com.ibm.db2.jcc.DB2Driver", "db2j:net:");
        driverUrlPrefixes.put("com.microsoft.jdbc.sqlserver.SQLServerDriver", "jdbc:microsoft:sqlserver:");
    }

    /**
     * Creates new dialog to edit data source configuration.
     * 
     * @param frame Parent frame window.
     * @param configuration Data source configuration.
     * @param configType Configuration type.
     * @param editable Whether the configuration may be changed.
     */
    private DataSourceConfigurationDialog(final Frame frame, final DataSourceConfiguration configuration, final int configType,
                                          boolean editable) {
        // true makes the dialog modal, so setVisible in showDialog blocks until dispose.
        super(frame, true);
        init(configuration, configType, editable);
    }

    /**
     * Creates new dialog to edit data source configuration.
     * 
     * @param dialog Parent dialog window.
     * @param configuration Data source configuration.
     * @param configType Configuration type.
     * @param editable Whether the configuration may be changed.
     */
    private DataSourceConfigurationDialog(final Dialog dialog, final DataSourceConfiguration configuration, final int configType,
                                          boolean editable) {
        super(dialog, true);
        init(configuration, configType, editable);
    }

    /**
     * Initializes the dialog with the given configuration.
     */
    private void init(final DataSourceConfiguration configuration, final int configType, boolean editable) {
        // These fields must be set before fillFields and buildLayout, which read configuration,
        // configType and editable.
        this.configType = configType;
        this.configuration = configuration;
        this.editable = editable;
        actionHandler = new DialogActionHandler();
        // Captured once for the Tab and Shift+Tab actions that move focus out of the property
        // table.
        focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

        // Fields are filled before the layout is built, because buildLayout computes the initial
        // Check Connection state from the driver fields' text.
        fillFields();
        buildLayout();
    }

    /**
     * Show dialog.
     * 
     * @param parent Parent window.
     * @param configuration Data source configuration.
     * @param configType Configuration type.
     * @param editable Whether the configuration may be changed.
     * @return edited configuration if user press OK, null otherwise.
     */
    public static DataSourceConfiguration showDialog(Window parent, DataSourceConfiguration configuration, int configType,
                                             boolean editable) {
        // A style sheet found for the configuration means its driver has a dedicated dialog, and
        // that dialog's result is returned instead of this one's.
        DriverStyleSheet ss = DriverStyleSheetFactory.getInstance(Locale.getDefault())
                .getDriverStylesheetByDataSourceConfiguration(configuration);
        if (ss != null) {
            // the driver has its own style sheet dialog
            return DefaultPropertiesUtil.show(parent, configuration, configType, ss, editable);
        }

        DataSourceConfigurationDialog dlg;
        // The parent decides which JDialog constructor is used; any parent that is not a Dialog is
        // cast to Frame.
        if (parent instanceof Dialog) {
            dlg = new DataSourceConfigurationDialog((Dialog)parent, configuration, configType, editable);
        } else {
            dlg = new DataSourceConfigurationDialog((Frame)parent, configuration, configType, editable);
        }
        dlg.pack();
        dlg.validate();
        // Blocks because the dialog is modal, and returns once saveConfiguration, Cancel, Escape
        // or the close button disposes it.
        dlg.setVisible(true);
        // saved is true only after commitConfiguration, and configuration then refers to the newly
        // created and saved instance.
        if (dlg.saved) {
            return dlg.configuration;
        }
        return null;
    }

    /**
     * Fills texts to components.
     */
    private void fillFields() {
        // Installs a LimitedLengthDocument built with 80 before setting the text, so the initial
        // name already goes into that document.
        configNameField.setDocument(new LimitedLengthDocument(80));
        configNameField.setText(configuration.getConfigurationName());
        databaseClassField.setText(configuration.getProperty("databaseClassName"));
        String driver = configuration.getProperty("driverClassName");
        driverClassField.setText(driver);
        String url = configuration.getProperty("url");
        // Same default-URL rule as copyFieldsTo: an empty URL with a known driver shows that
        // driver's prefix, for example "jdbc:inetora:" for com.inet.ora.OraDriver.
        if (url.length() == 0 && driver.length() > 0) {
            // create default url
            url = driverUrlPrefixes.getProperty(driver, "");
        }
        urlField.setText(url);

        userField.setText(configuration.getProperty("user"));
        passwordField.setText(configuration.getProperty("password"));
        savePasswordCheckBox.setText(texts.getText("savingpassword"));
        savePasswordCheckBox.setSelected(configuration.isSavePassword());
        catalogField.setText(configuration.getCatalog());

        // Keys edited through dedicated fields are removed so the table lists only the remaining
        // properties; copyFieldsTo writes the fields and the table back separately.
        Properties p = configuration.getProperties();
        // remove not visible properties from configuration
        p.remove("databaseClassName");
        p.remove("driverClassName");
        p.remove("password");
        p.remove("savePassword");
        p.remove("url");
        p.remove("user");
        p.remove("catalog");
        propertyModel.setProperties(p);
        // set custom cell editor and renderer
        propertyTable.setDefaultEditor(Boolean.class, new BooleanCellEditor());
        // BooleanCellEditor serves the Boolean cells picked by PropertyTable.getCellEditor;
        // ObjectRenderer renders cells of every class.
        propertyTable.setDefaultRenderer(Object.class, new ObjectRenderer());
    }

    /**
     * Initializes dialog's layout.
     */
    private void buildLayout() {
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        String title = texts.getText("dds.title");
        if (!editable) {
            title += " (" + texts.getText("readonly") + ")";
        }
        setTitle(title);

        // create dialog top panel
        JPanel top = new JPanel(new BorderLayout());

        JLabel configLabel = new JLabel(texts.getText("dsc.config_name"));
        JLabel driverLabel = new JLabel(texts.getText("dsc.driver_name"));
        JLabel destinationLabel = new JLabel(texts.getText("dsc.database_name"));
        JLabel urlLabel = new JLabel(texts.getText("dsc.url"));
        JLabel userLabel = new JLabel(texts.getText("user"));
        JLabel passwordLabel = new JLabel(texts.getText("password"));
        JLabel catalogLabel = new JLabel(texts.getText("catalog"));

        JPanel northPanel =
                LaF.createNorthPanel(texts.getText("dds.subtitle"), texts.getText("dds.description"),
                                     texts.getIcon("defaultDriver.png"));
        top.add(northPanel, BorderLayout.NORTH);

        // create main center panel
        JPanel centerPanel = new JPanel(new GridBagLayout());

        // The center panel asks for 460 by 480 pixels. Labels go in grid column 0 and fields span
        // columns 1 and 2, on grid rows 1 to 10 with row 4 unused.
        int width = 460;
        centerPanel.setPreferredSize(new Dimension(width, 480));

        Insets labelInsets = new Insets(10, 10, 0, 10);
        Insets textInsets = new Insets(10, 0, 0, 10);

        centerPanel.add(configLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                            labelInsets, 0, 0));
        centerPanel.add(configNameField, new GridBagConstraints(1, 1, 2, 1, 1., 0, GridBagConstraints.EAST,
                                                                GridBagConstraints.HORIZONTAL, textInsets, 0, 0));
        centerPanel.add(driverLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                            labelInsets, 0, 0));
        centerPanel.add(driverClassField, new GridBagConstraints(1, 2, 2, 1, 1., 0, GridBagConstraints.EAST,
                                                                 GridBagConstraints.HORIZONTAL, textInsets, 0, 0));
        centerPanel.add(destinationLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                                 GridBagConstraints.NONE, labelInsets, 0, 0));
        centerPanel.add(databaseClassField, new GridBagConstraints(1, 3, 2, 1, 1., 0, GridBagConstraints.EAST,
                                                                   GridBagConstraints.HORIZONTAL, textInsets, 0, 0));
        centerPanel.add(urlLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                         labelInsets, 0, 0));
        centerPanel.add(urlField, new GridBagConstraints(1, 5, 2, 1, 1., 0, GridBagConstraints.EAST,
                                                         GridBagConstraints.HORIZONTAL, textInsets, 0, 0));
        centerPanel.add(userLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                          labelInsets, 0, 0));
        centerPanel.add(userField, new GridBagConstraints(1, 6, 2, 1, 1., 0, GridBagConstraints.EAST,
                                                          GridBagConstraints.HORIZONTAL, textInsets, 0, 0));
        centerPanel.add(passwordLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                              GridBagConstraints.NONE, labelInsets, 0, 0));
        centerPanel.add(passwordField, new GridBagConstraints(1, 7, 2, 1, 1., 0, GridBagConstraints.EAST,
                                                              GridBagConstraints.HORIZONTAL, textInsets, 0, 0));
        centerPanel.add(savePasswordCheckBox, new GridBagConstraints(1, 8, 2, 1, 1., 0, GridBagConstraints.EAST,
                                                                     GridBagConstraints.HORIZONTAL, textInsets, 0, 0));
        centerPanel.add(catalogLabel, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                             labelInsets, 0, 0));
        centerPanel.add(catalogField, new GridBagConstraints(1, 9, 2, 1, 1., 0, GridBagConstraints.EAST,
                                                             GridBagConstraints.HORIZONTAL, textInsets, 0, 0));
        JScrollPane pane = new JScrollPane(propertyTable);
        pane.getViewport().setBackground(propertyTable.getBackground());
        // Only the property table has vertical weight, so it takes the extra height when the
        // dialog grows.
        centerPanel.add(pane, new GridBagConstraints(0, 10, 3, 1, 1., 1., GridBagConstraints.EAST, GridBagConstraints.BOTH,
                                                     new Insets(10, 10, 0, 10), 0, 0));

        top.add(centerPanel, BorderLayout.CENTER);

        // create bottom button panel
        JPanel bottom = new JPanel();
        bottom.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        bottom.setBorder(LaF.getBorder(1));

        bottom.add(checkConnectionButton);
        checkConnectionButton.setName("btnCheckConnection");

        bottom.add(okButton);
        okButton.setName("inet.lib.ok");

        bottom.add(cancelButton);
        cancelButton.setName("inet.lib.cancel");

        bottom.add(helpButton);

        top.add(bottom, BorderLayout.SOUTH);

        content.add(top, BorderLayout.CENTER);

        // register listeners
        okButton.addActionListener(actionHandler);
        cancelButton.addActionListener(actionHandler);
        helpButton.addActionListener(actionHandler);
        checkConnectionButton.addActionListener(actionHandler);
        // The same handler also receives mouse clicks on the table, for the double click that adds
        // a property.
        propertyTable.addMouseListener(actionHandler);
        // enable tab key to navigate
        InputMap inputMap = propertyTable.getInputMap(JComponent.WHEN_FOCUSED);
        // JTable binds Tab to moving between cells. These bindings replace that, so Tab and
        // Shift+Tab move focus to the next or previous component instead.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tab");
        propertyTable.getActionMap().put("tab", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                focusManager.focusNextComponent(propertyTable);
            }
        });
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK), "tab_shift");
        propertyTable.getActionMap().put("tab_shift", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                focusManager.focusPreviousComponent(propertyTable);
            }
        });

        // add feature to remove property
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "del");
        propertyTable.getActionMap().put("del", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (propertyTable.getSelectedRowCount() == 0) {
                    return;
                }
                // The sorted table hands out model rows, in the order shown.
                int[] rows = propertyTable.getSelectedRows();
                // Sorted ascending so the loop below can walk from the highest index down.
                Arrays.sort(rows);
                // Read before any removal; rowCount - 1 is the placeholder's index.
                int rowCount = propertyModel.getRowCount();
                // properties of the configuration that are not driver specific can not be removed
                List<String> names = new ArrayList<String>();
                // names holds the original configuration's property keys minus the driver-specific
                // ones, and rows with those names stay. Example: keys {host, port, foo} with
                // driver-specific {port, foo} leave names = {host}, so host cannot be deleted
                // while port and foo can.
                for (Object name : configuration.getProperties().keySet()) {
                    names.add(name.toString());
                }
                String[] restored = configuration.getDriverSpecificProperties();
                for (String element : restored) {
                    names.remove(element);
                }
                // Model rows are removed from the last to the first so that the earlier indices
                // stay valid. The placeholder row is skipped.
                for (int i = rows.length - 1; i >= 0; i--) {
                    // Because removal runs downwards, every index still to be checked is below all
                    // removed rows, so rowCount - 1 keeps marking the placeholder.
                    if (rows[i] < rowCount - 1
                            && !names.contains(propertyModel.getValueAt(rows[i], 0).toString())) {
                        propertyModel.removeRow(rows[i]);
                    }
                }
            }
        });

        // Set the Action to be performed when user hits escape (simulate cancel)
        top.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                                           "escape");
        // Escape disposes without saving, so showDialog returns null just as with Cancel.
        top.getActionMap().put("escape", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // One listener on both the driver and the database class fields keeps Check Connection
        // enabled only while at least one of them has non-blank text.
        DocumentListener l = new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                updateCheckButton();
            }

            public void insertUpdate(DocumentEvent e) {
                updateCheckButton();
            }

            public void removeUpdate(DocumentEvent e) {
                updateCheckButton();
            }

            private void updateCheckButton() {
                // if no driver -> no check
                boolean enabled =
                        driverClassField.getText().trim().length() > 0 || databaseClassField.getText().trim().length() > 0;
                checkConnectionButton.setEnabled(enabled);
            }
        };
        driverClassField.getDocument().addDocumentListener(l);
        databaseClassField.getDocument().addDocumentListener(l);
        // Called once by hand with null, an event the method ignores, to set the initial button
        // state from the filled fields.
        l.changedUpdate(null);

        okButton.setEnabled(editable);
        // Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);
        // Closing through the window frame disposes without saving.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // pop up window in the middle of screen
        LaF.center(this);
    }

    /**
     * Saves update changes to configuration in data source manager.
     */
    private void saveConfiguration() {
        // Any Throwable from the checks, the manager calls or saving is shown as an error and
        // leaves the dialog open; dispose runs only when every step completes.
        try {
            // check if configuration name is correct
            String newName = configNameField.getText();
            // An empty name shows a message and keeps the dialog open; a name of only spaces
            // passes this check.
            if (newName.length() == 0) {
                texts.showMessage(this, "dsc.enterConfigName");
                return;
            }
            String databaseName = databaseClassField.getText();
            // check if database name is a database connection.
            if (databaseName != null && databaseName.trim().length() > 0) {
                try {
                    // The class named in the database field must extend or implement
                    // com.inet.report.database.DataFactory. A class that loads but does not match
                    // stops the save with a message.
                    Class database = LoaderUtils.classForName(databaseName, this);
                    Class dataFactoryClass =
                            LoaderUtils.classForName("com.inet.report.database.DataFactory", this);
                    if (!dataFactoryClass.isAssignableFrom(database)) {
                        texts.showMessage(this, "dsc.classIsNoDatabase");
                        return;
                    }
                } catch (ClassNotFoundException exc) {
                    // a class that can not be found is accepted
                }
            }
            // set changed data from controls to data source configuration
            if (configuration == null || configuration.getConfigurationName().length() == 0) {
                // A configuration that has no name yet may not take a name that already exists for
                // configType.
                if (DataSourceConfigurationManager.exists(newName, configType)) {
                    texts.showMessage(this, "dsc.configNameAlreadyExists");
                    configNameField.requestFocus();
                    return;
                }
                configuration = DataSourceConfigurationManager.createDataSourceConfiguration(newName, configType);
                commitConfiguration();
            } else {
                // A clash is checked only when the name changed, so saving under the same name is
                // allowed.
                if (!configuration.getConfigurationName().equals(newName) && DataSourceConfigurationManager.exists(newName, configType)) {
                    texts.showMessage(this, "dsc.configNameAlreadyExists");
                    configNameField.requestFocus();
                    return;
                }
                // remove old configuration and create a new one with the new name
                DataSourceConfigurationManager.removeDatasourceConfiguration(configuration.getConfigurationName(), configType);
                // The old entry is removed before a fresh configuration is created under newName.
                // Even an unchanged name therefore yields a new object, filled only from the
                // dialog's fields and table.
                configuration = DataSourceConfigurationManager.createDataSourceConfiguration(newName, configType);
                commitConfiguration();
            }
            dispose();
        } catch (Throwable e) {
            texts.showError(this, e);
        }
    }

    /**
     * Creates temporary data source configuration useful to test and saves it.
     */
    @SuppressFBWarnings(justification = "No security critical contexts", value = "PREDICTABLE_RANDOM")
    private DataSourceConfiguration createTempConfiguration() {
        // A leftover temporary configuration is removed first, so the dialog tracks only one at a
        // time.
        if (tempConfiguration != null) {
            removeTempConfiguration();
        }
        // type 4 is used for the temporary configuration
        tempConfiguration =
                DataSourceConfigurationManager.createDataSourceConfiguration(
                                                                             Long.toHexString(System.currentTimeMillis())
                                                                                     + Integer.toHexString(new Random().nextInt()),
                                                                             4);
        // The name is the current time in hex followed by a random int in hex, which makes clashes
        // between temporary entries unlikely. The entry is filled from the current fields and
        // table and saved as type 4 before it is validated.
        copyFieldsTo(tempConfiguration);
        tempConfiguration.save(4);
        return tempConfiguration;
    }

    /**
     * Removes generated temporary configuration.
     */
    private void removeTempConfiguration() {
        // Deletes by name under type 4 and clears the field, which testConnection's finally block
        // checks.
        DataSourceConfigurationManager.removeDatasourceConfiguration(tempConfiguration.getConfigurationName(),
                                                                     4);
        tempConfiguration = null;
    }

    /**
     * Copies fields to given DataSourceConfiguration.
     * 
     * @param config configuration on which data from relevant field should be copied.
     */
    private void copyFieldsTo(DataSourceConfiguration config) {
        // Writes every field, then the table properties, into config. The real save and the
        // temporary test configuration both use it, so both see the same values.
        config.setDatabaseClassname(databaseClassField.getText());
        String driver = driverClassField.getText();
        config.setDriverClassname(driver);
        String url = urlField.getText();
        if (url.length() == 0 && driver.length() > 0) {
            // create default url
            url = driverUrlPrefixes.getProperty(driver, "");
        }
        config.setUrl(url);
        config.setUser(userField.getText());
        // JPasswordField hands out a char array, turned into a String for the configuration.
        config.setPassword(new String(passwordField.getPassword()));
        config.setSavePassword(savePasswordCheckBox.isSelected());
        config.setCatalog(catalogField.getText());
        // Table properties are added after the named setters; getProperties leaves out the
        // placeholder row.
        config.addProperties(propertyModel.getProperties());
    }

    /**
     * Saves changes to configuration in data source manager.
     */
    private void commitConfiguration() {
        // set changed data from controls to data source configuration
        copyFieldsTo(configuration);
        // save configuration to data source manager
        configuration.save(configType);
        // Marks success for showDialog; it is reached only after save returned without throwing.
        saved = true;
    }

    /**
     * Tests database connection.
     */
    private void testConnection() {
        // create temp data source
        tempConfiguration = createTempConfiguration();
        try {
            // ask for the password if it is needed but not given
            String password = tempConfiguration.getPassword();
            // The password is asked for only when it is empty, not marked for saving, and reported
            // as needed by the configuration; otherwise validate runs with what was entered.
            if ((password == null || password.equals("")) && !tempConfiguration.isSavePassword() && tempConfiguration.isNeedPassword()) {
                String passWord = PasswordPrompt.requestPassword(this, configNameField.getText());
                // Cancelling the prompt removes the temporary entry at once, and the finally block
                // then finds tempConfiguration null and does nothing.
                if (passWord == null) {
                    removeTempConfiguration();
                    return;
                }
                tempConfiguration.setPassword(passWord);
            }
            // test database connection
            tempConfiguration.validate();
            // Reached only when validate returned without throwing; any failure goes to showError
            // below.
            String message = texts.getText("dsc.connectionValid");
            texts.showMessage(this, message);
        } catch (Throwable e) {
            texts.showError(this, e);
        } finally {
            // Runs after validate succeeds or fails and removes the temporary entry.
            if (tempConfiguration != null) {
                removeTempConfiguration();
            }
        }
    }

    /**
     * Stop cell editing of properties to apply selected value.
     */
    private void stopTableEditing() {
        // A cell still being edited has not reached the model yet. Stopping the editor commits it,
        // so OK and Check Connection read the value just typed.
        if (propertyTable.isEditing()) {
            TableCellEditor editor = propertyTable.getCellEditor();
            if (editor != null) {
                editor.stopCellEditing();
            }
        }
    }

    /**
     * Internal action listener.
     */
    private class DialogActionHandler extends MouseAdapter implements ActionListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent ev) {
            // Dispatches by comparing the event source with each button; OK and Check Connection
            // first commit any open table edit.
            Object source = ev.getSource();
            if (source == okButton) {
                stopTableEditing();
                saveConfiguration();
            } else if (source == cancelButton) {
                dispose();
            } else if (source == helpButton) {
                HelpDialog.showTopic(DataSourceConfigurationDialog.this, "DefaultDataSource");
            } else if (source == checkConnectionButton) {
                stopTableEditing();
                testConnection();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void mouseClicked(MouseEvent ev) {
            // Only a double click with the left button on the placeholder row adds a property;
            // other clicks are ignored.
            if (ev.getButton() == MouseEvent.BUTTON1) {
                if (ev.getClickCount() > 1) {
                    // add new row in table if clicked on fixed row
                    int row = propertyTable.rowAtPoint(ev.getPoint());
                    // rowAtPoint gives a view row, which is converted to a model row to compare
                    // with the placeholder's model index.
                    row = propertyTable.getModelRow(row);
                    final int newRow = propertyModel.getRowCount() - 1;
                    if (row == newRow) {
                        // row is new row
                        String newProperty = '<' + texts.getText("property_name") + '>';
                        // Inserting at the placeholder's index puts the new row before it, so the
                        // placeholder stays last. Example: with 3 properties the placeholder is
                        // row 3, the new row becomes row 3 and the placeholder moves to row 4.
                        propertyModel.insertRow(newRow, new Object[] {newProperty, ""});
                        propertyTable.setRowSelectionInterval(newRow, newRow);
                        // start editing of new property and select initial text of property name
                        if (propertyTable.editCellAt(propertyTable.getViewRow(newRow), 0)) {
                            Component editor = propertyTable.getEditorComponent();
                            editor.requestFocus();
                            if (editor instanceof JTextField) {
                                ((JTextField)editor).setSelectionStart(0);
                                ((JTextField)editor).setSelectionEnd(newProperty.length());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An editor which uses a combobox with values trueText and falseText and has a boolean value.
     */
    private static class BooleanCellEditor extends DefaultCellEditor {

        /**
         * Looked up once for the default locale when the class is loaded, and shared by every
         * instance.
         */
        private static DialogTexts texts = DialogTexts.getInstance(Locale.getDefault());

        private static final String trueText = texts.getText("valueTrue");

        private static final String falseText = texts.getText("valueFalse");

        /**
         * Creates a BooleanCellEditor.
         */
        public BooleanCellEditor() {
            // The combo holds the two localized texts; the setSelectedItem override below maps the
            // Boolean cell value to the matching text when editing starts.
            super(new JComboBox<Object>(new Object[] {trueText, falseText}) {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void setSelectedItem(Object anObject) {
                    if (anObject instanceof Boolean) {
                        if (((Boolean)anObject).booleanValue()) {
                            super.setSelectedItem(trueText);
                        } else {
                            super.setSelectedItem(falseText);
                        }
                    } else {
                        // Non-Boolean items, such as the texts picked from the list, pass through
                        // unchanged.
                        super.setSelectedItem(anObject);

                    }
                }
            });
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getCellEditorValue() {
            // Any selection other than trueText counts as false.
            if (super.getCellEditorValue().equals(trueText)) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
    }

}
