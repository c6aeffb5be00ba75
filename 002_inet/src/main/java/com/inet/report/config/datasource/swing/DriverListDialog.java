/*
 * Lets the user pick a driver from a table and then hands off to the matching setup dialog,
 * returning the configuration that dialog produced. loadDrivers asks DriverFinder for the known
 * drivers and appends a user-defined entry. It feeds each row through the table model's addRow,
 * which drops duplicate class names, shortens bare class names and keeps the rows sorted by name.
 * The search button runs a ClassFinder behind a modal progress dialog and then rebuilds the table.
 * Choosing a row with OK or a double-click disposes this dialog and opens either a
 * stylesheet-based dialog or the generic configuration dialog; showDialog returns the result once
 * its modal setVisible call ends.
 */
package com.inet.report.config.datasource.swing;

import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DriverFinder;
import com.inet.report.config.datasource.widget.DriverStyleSheet;
import com.inet.report.config.datasource.widget.DriverStyleSheetFactory;
import com.inet.report.util.ClassFinder;
import com.inet.swing.JSortedTable;
import com.inet.swing.LaF;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Dialog for driver selection to start the simple setup session for a DataSourceConfiguration
 *
 */
public class DriverListDialog
    extends JDialog implements ActionListener {

    private DialogTexts messages = DialogTexts.getInstance(Locale.getDefault());

    /**
     * Four columns whose headers are set in initComponents; column 0 holds the display name and
     * column 1 the class name, and acceptSelection and chooseDriver read both back.
     */
    private DefaultTableModel driverTableModel = new DefaultTableModel(0, 4) {

        // Replaces plain appending with a sorted insert. A row whose name equals its class name is
        // skipped if any existing row already has that class name. Otherwise its display name is
        // cut to the part after the last dot, so "a.b.FooDriver" becomes "FooDriver". Rows with a
        // distinct name, such as the user-defined entry with an empty class name, keep their name
        // and are never deduplicated. The passed row array itself is modified.
        public void addRow(Object[] row) {
            String name = row[0].toString();
            String classname = row[1].toString();
            boolean loadedDriver = !name.equals(classname);

            int rows = getRowCount();
            if (!loadedDriver) {
                for (int i = 0; i < rows; i++) {
                    if (classname.equals(getValueAt(i, 1).toString())) {
                        // Driver already in list -> don't add again!
                        return;
                    }
                }
                // Name-setup: use simple name of class
                if (name.indexOf('.') != -1) {
                    name = name.substring(name.lastIndexOf('.') + 1, name.length());
                }
                row[0] = name;
            }

            // Insertion sort step: the row goes before the first row whose name is greater,
            // ignoring case. For example, "beta" inserted into "Alpha", "Gamma" lands at index 1.
            // If no name is greater the row is appended, so rows with equal names stay in arrival
            // order.
            for (int i = 0; i < rows; i++) {
                if (getValueAt(i, 0).toString().compareToIgnoreCase(name) > 0) {
                    super.insertRow(i, row);
                    return;
                }
            }
            super.addRow(row);
        }

        // Every cell is read-only; the table is used only for choosing a row.
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    private DataSourceConfiguration configuration;
    /**
     * Cleared, then refilled from DriverFinder's configured-driver map on each loadDrivers call.
     */
    private HashMap<String, String> driverMap = new HashMap<String, String>();
    private JTable driverTable = new JSortedTable(driverTableModel);
    private JScrollPane scrollPane;
    private JButton okButton = new JButton(messages.getText("ok"));
    private JButton cancelButton = new JButton(messages.getText("cancel"));
    private JButton helpButton = new JButton(messages.getText("help"));
    private JButton searchButton = new JButton(messages.getText("dl.searchInClasspath"));
    /**
     * Passed unchanged to whichever configuration dialog chooseDriver opens.
     */
    private int dialogMode = 0;

    /**
     * Creates a new DriverListDialog.
     * @param owner the parent frame to set the dialog relative position to.
     * @param mode the mode in which DataSourceConfiguration objects can be used
     */
    public DriverListDialog(Frame owner, int mode) {
        super(owner, true);
        initialize(mode);
    }

    /**
     * Creates a new DriverListDialog.
     * @param owner the parent dialog to set the dialog relative position to.
     * @param mode the mode in which DataSourceConfiguration objects can be used
     */
    public DriverListDialog(Dialog owner, int mode) {
        super(owner, true);
        initialize(mode);
    }

    private void initialize(int mode) {
        this.dialogMode = mode;
        setName("dldialog");
        initComponents();//initialisiert die ensprechenden Komponenten
    }

    /**
     * showProgress blocks until the search finishes or is cancelled, because its dialog is modal;
     * only then is the table emptied and rebuilt. setRowCount(0) makes addRow's duplicate check
     * start from an empty table. The progress dialog is owned by this dialog's parent, cast to
     * Window.
     */
    void reloadDrivers() {
        ClassFinder classFinder = ClassFinder.getClassFinderForDriverAndDatabaseClasses();
        ClassFinderProgressDialog.showProgress((Window) getParent(), classFinder);
        driverTableModel.setRowCount(0);
        loadDrivers();
    }

    private void initComponents() {
        // One listener serves all four buttons and dispatches on the event source; Cancel only
        // disposes, which leaves configuration null.
        ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    Object source = evt.getSource();
                    if (source == okButton) {
                        acceptSelection();
                    } else if (source == cancelButton) {
                        dispose();
                    } else if (source == helpButton) {
                        HelpDialog.showTopic(DriverListDialog.this, "DriverList");
                    } else if (source == searchButton) {
                        driverMap.clear();
                        reloadDrivers();
                    }
                }
            };

        cancelButton.addActionListener(listener);
        helpButton.addActionListener(listener);
        okButton.addActionListener(listener);
        searchButton.addActionListener(listener);

        cancelButton.setName("inet.lib.cancel"); // NOI18N
        helpButton.setName("inet.lib.help"); // NOI18N
        okButton.setName("inet.lib.ok"); // NOI18N
        searchButton.setName("dldialog.search");

        // Tabelle und driverTableModel -> mit bekannten Drivern füllen
        loadDrivers();

        scrollPane = new JScrollPane(driverTable);

        driverTable.setDefaultRenderer(Object.class, new DriverListRenderer());
        driverTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // Only the left button with a click count above 1 accepts, so triple clicks count
                // as well.
                if ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() > 1)) {
                    acceptSelection();
                }
            }
        });
        driverTable.setName("dldialog.table"); // NOI18N
        driverTable.setShowVerticalLines(false);
        driverTable.setShowHorizontalLines(false);
        driverTable.setIntercellSpacing(new Dimension(0, 0));
        driverTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        driverTable.setPreferredScrollableViewportSize(new Dimension(400, 260));

        //Drivertabelle vorbereiten
        driverTableModel.setColumnIdentifiers(new Object[] { messages.getText("driver"), //NOI18N
                                                             messages.getText("dl.className"), //NOI18N
                                                             messages.getText("dl.driverCompany"), //NOI18N
                                                             messages.getText("dl.driverVersion") }); //NOI18N

        TableColumnModel columnModel = driverTable.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(150);
        columnModel.getColumn(1).setPreferredWidth(130);
        columnModel.getColumn(2).setPreferredWidth(130);
        columnModel.getColumn(3).setPreferredWidth(50);

        setTitle(messages.getText("dl.title")); // NOI18N

        // erzeugt alles und fügt es dem Rahmen hinzu
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        // North
        contentPane.add(LaF.createNorthPanel(messages.getText("dl.subtitle"), // NOI18N
                                             messages.getText("dl.description"), // NOI18N
                                             messages.getIcon("defaultDriver.png")), // NOI18N
                        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                                               GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // Center
        scrollPane.getViewport().setBackground(driverTable.getBackground());
        scrollPane.setMinimumSize(new Dimension(300, 200));

        // Only the scroll pane has weighty 1.0 and fill BOTH, so it takes all extra height and
        // width when the dialog grows.
        contentPane.add(scrollPane,
                        new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

        // South
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPanel.setBorder(LaF.getBorder(1));
        buttonPanel.add(searchButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        contentPane.add(buttonPanel,
                        new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                                               GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
                                               0));
        // escape is the same as "cancel" for us
        buttonPanel.registerKeyboardAction(this, "escape",
                                           KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                           JComponent.WHEN_IN_FOCUSED_WINDOW);

        LaF.center(this);
    }

    /**
     * Clears driverMap and lets DriverFinder fill the row list and the configured-driver map. It
     * then appends the user-defined entry last and adds every row through the sorting addRow, so
     * the entry's final position follows its localized name. The table itself is not cleared here,
     * so any later caller must empty it first, as reloadDrivers does.
     */
    private void loadDrivers() {
        driverMap.clear();
        List<Object[]> rows = new ArrayList<Object[]>();
        HashMap<String, String> configuredDrivers = new HashMap<String, String>();

        DriverFinder.getInstance(Locale.getDefault()).loadAllDrivers(rows, configuredDrivers);

        // Eintrag für einen benutzerdefinierten Treiber
        Locale locale = Locale.getDefault();
        // Empty class name: accepting this row passes "" to chooseDriver, and because its name
        // differs from that class name, addRow never drops it.
        rows.add(new Object[] { DialogTexts.getInstance(locale).getText("dl.userDefinedDriver"), // NOI18N
                                "", "", "" }); // NOI18N

        Iterator<Object[]> iter = rows.iterator();
        while (iter.hasNext()) {
            driverTableModel.addRow(iter.next());
        }
        driverMap.putAll(configuredDrivers);
    }

    /**
     * Blocks in the modal setVisible until this dialog is disposed; the result is null unless
     * chooseDriver stored one, for example after Cancel, Escape or closing the window.
     */
    static DataSourceConfiguration showDialog(Window owner, int mode) {
        DriverListDialog dialog;
        if (owner instanceof Dialog) {
            dialog = new DriverListDialog((Dialog) owner, mode);
        } else {
            dialog = new DriverListDialog((Frame) owner, mode);
        }

        dialog.setVisible(true);
        return dialog.configuration;
    }

    void acceptSelection() {
        // -1 means no row is selected; then nothing happens and the dialog stays open.
        if (driverTable.getSelectedRow() != -1) {
            String driverClassName = driverTableModel.getValueAt(driverTable.getSelectedRow(), 1).toString();
            chooseDriver(driverClassName);
        }
    }

    void chooseDriver(String driverClassName) {
        // The table model and selection stay readable after dispose; the follow-up dialog is owned
        // by this dialog's owner, not by the disposed dialog.
        dispose();

        String logicalDriverName = driverTableModel.getValueAt(driverTable.getSelectedRow(), 0).toString();
        Locale locale = Locale.getDefault();
        // The stylesheet is looked up by the display name in column 0, not by the class name.
        DriverStyleSheet stylesheet = DriverStyleSheetFactory.getInstance(locale).getDriverStylesheet(logicalDriverName);
        DataSourceConfiguration dConfig = new DataSourceConfiguration("", 0);

        // Without a stylesheet, the table's class name goes to the generic dialog. With one, the
        // stylesheet supplies the class name and default values, and the table's class name is not
        // used.
        if (stylesheet == null) {
            // Kein Stylesheet gefunden, also den allgemeinen Konfigurationsdialog verwenden
            dConfig.setDriverClassname(driverClassName);
            configuration = DataSourceConfigurationDialog.showDialog(getOwner(), dConfig, dialogMode, true);
        } else {
            dConfig.setDriverClassname(stylesheet.getDriverClassName());
            dConfig.putStylesheetDefaultValues(stylesheet);
            configuration = DefaultPropertiesUtil.show(getOwner(), dConfig, dialogMode, stylesheet, true);
        }
    }

    /**
     * Escape clicks Cancel programmatically, so it runs the same listener path, which disposes the
     * dialog.
     */
    public void actionPerformed(ActionEvent e) {
        String evtname = e.getActionCommand();
        if (evtname.equals("escape")) {
            // escape means "cancel"
            cancelButton.doClick();
        }
    }
}
