package com.inet.designer.dialog;

import com.inet.classloader.LoaderUtils;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerMessages;
import com.inet.designer.HelpControl;
import com.inet.designer.InsertItemKind;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.lnf.InputPanel;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.report.Engine;
import com.inet.report.JavaBean;
import com.inet.swing.IconCache;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlManager;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * A Dialog to add and remove user defined Java Beans
 */
public class JavaBeanDialog extends ControlPanel {

    /** the table which shows all available beans */
    private JTable table = new JTable();

    /** the table model is just a collection we maintain internally */
    private static ArrayList<BeanEntry> beans = new ArrayList<BeanEntry>();

    /** the scroll pane that holds the table */
    private JScrollPane scrollPane = new JScrollPane(table);

    /**
     * Set when refreshBeans runs while no open editor has an engine; the next showDialog then
     * repeats the refresh once an engine may exist.
     */
    private static boolean pendingRefresh = false;

    /**
     * Static so the caller can read the chosen class after the modal dialog closes; it stays null
     * until commit runs with a selected row, and it keeps its value across later dialogs.
     */
    private static String selectedBeanClass;

    public static String getSelectedBeanClass() {
        return selectedBeanClass;
    }

    private Action addAction = new AbstractAction(null, DesignerIcons.getIcon("bean_add_16.png")) {
        {
            putValue(SHORT_DESCRIPTION, Messages.getString("DAddJavaBean.addBean.tooltip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            promptAddBean();
        }
    };

    private ControlManager manager;

    private Action deleteAction = new AbstractAction(null, DesignerIcons.getIcon("bean_del_16.png")) {
        {
            putValue(SHORT_DESCRIPTION, Messages.getString("DAddJavaBean.removeBean.tooltip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (table.getSelectedRow() == -1) {
                return;
            }
            // Zero is JOptionPane.YES_OPTION, so the bean is removed only on Yes; No or closing
            // the prompt leaves it registered.
            if (0 == JOptionPane.showConfirmDialog(JavaBeanDialog.this,
                                                   Messages.getString("DAddJavaBean.removeFromRegistryMessage"),
                                                   Messages.getString("DAddJavaBean.removeFromRegistryMessage"),
                                                   JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                // The view row is used directly as an index into beans, which holds because the
                // table is neither sorted nor filtered.
                removeBean((beans.get(table.getSelectedRow())).className);
            }
        }
    };

    /**
     * These classes are never listed or removable here, because addEntry silently drops any entry
     * whose class name is in this list.
     */
    private static final ArrayList<String> builtinBeans = new ArrayList<String>() {
        {
            add("com.inet.beans.Pdf417");
            add("com.inet.beans.Gauge");
            add("com.inet.beans.ZxingBarCodes");
            add("com.inet.beans.JavaCodeBox");
        }
    };

    /**
     * Creates a new dialog and loads the registered beans.
     */
    private JavaBeanDialog() {
        super(Messages.getString("DAddJavaBean.title"));
        // The bean list is static and shared, so every new dialog clears it and rebuilds it from
        // the preferences.
        loadBeans();
        try {
            initTable();
        } catch (Throwable e) {
            DesignerMessages.showError(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help() {
        return "ReportElements_JavaBeans";
    }

    /** A row in our table */
    private static class BeanEntry {

        /** the class which represent out bean class */
        private String className = null;

        /** the tooltip or description of this bean */
        private String description = null;

        /** the icon from the image */
        private Icon icon = null;

        /** if this bean could not be loaded we show the error message instead */
        private Throwable error = null;
    }

    /**
     * Add a bean to our table model, unless it is a built-in bean or already contained.
     *
     * @param entry the Bean to add
     */
    private static void addEntry(BeanEntry entry) {
        // Built-in beans are skipped even when they are stored in the preferences, so a stored
        // built-in class name never produces a row.
        if (builtinBeans.contains(entry.className)) {
            return;
        }
        // Deduplicates by class name, so registering a name twice keeps the first entry and its
        // error state.
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).className.equals(entry.className)) {
                return;
            }
        }
        beans.add(entry);
    }

    /**
     * Tries to load the class name and adds the loaded bean to the JavaBeanDialog model
     *
     * @param clazz the class to register
     */
    public static void registerBean(String clazz) {
        BeanEntry entry;
        try {
            entry = loadBeanInfo(clazz);
        } catch (Throwable t) {
            DesignerLog.logDebug(t);
            entry = new BeanEntry();
            entry.className = clazz;
            entry.error = t;
        }

        addEntry(entry);
    }

    /**
     * Reloads all registered beans and updates their error state
     */
    static void refreshBeans() {
        // Without an engine in an open editor the check is deferred, and the current error states
        // stay as they are until the next showDialog.
        if (findEngine() == null) {
            pendingRefresh = true;
            return;
        }
        for (int i = 0; i < beans.size(); i++) {
            BeanEntry entry = beans.get(i);
            try {
                loadBeanInfo(entry.className);
                // A bean that loads now loses its earlier error, and a bean that no longer loads
                // gains one; the entry itself is kept either way.
                entry.error = null;
            } catch (Throwable e) {
                entry.error = e;
            }
        }
    }

    /**
     * Create and show this dialog in a modal state.
     *
     * @param doc the parent component of the dialog
     */
    public static void showDialog(DesignerDocument doc) {
        JavaBeanDialog dialog2 = new JavaBeanDialog();
        // The panel needs its manager before verify runs, because verify fires the COMMIT enable
        // and disable events through it.
        ControlManager manager = new HelpControl(dialog2, null);
        dialog2.manager = manager;
        JDialog dialog = ControlDialog.create(manager, doc, Messages.getString("JavaBean"));
        // The panel is selected before bounds are applied and verify is requested, so the first
        // verify already reaches the manager.
        manager.setSelected(dialog2);
        Rectangle r = DesignerApp.getBounds(dialog2.getClass());
        // With no saved bounds the dialog opens at 600 x 400; whatever size it has when closed is
        // saved for next time.
        if (r == null) {
            dialog.setSize(600, 400);
        } else {
            dialog.setBounds(r);
        }
        dialog2.refreshPendingBeans();
        dialog2.requestVerify();
        // The dialog is modal, so this call blocks until it closes, and the bounds below are read
        // from the closed window.
        dialog.setVisible(true);
        DesignerApp.setBounds(dialog2.getClass(), dialog.getBounds());
    }

    /**
     * this method setup this dialog. init should be called only once.
     *
     * @throws Exception if an exception occurred.
     */
    private void initTable() throws Exception {
        deleteAction.setEnabled(false);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

        // Keeps rows at least 20 pixels high so the 16 pixel bean icons fit; a larger
        // look-and-feel default is kept.
        table.setRowHeight(Math.max(20, table.getRowHeight()));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);

        table.setModel(new BeanTableModel());

        // All three columns return the whole BeanEntry, so one renderer keyed on BeanEntry.class
        // draws icon, class name and description by column index.
        table.setDefaultRenderer(BeanEntry.class, new DefaultTableCellRenderer() {

            private Icon beanIcon = DesignerIcons.getIcon("bean_16.png");

            private Icon errorIcon = IconCache.getIcon("error_14.png");

            @Override
            public Component getTableCellRendererComponent(JTable t, Object v, boolean isSelected, boolean hasFocus,
                                                           int row, int column) {
                JLabel label = (JLabel)super.getTableCellRendererComponent(t, v, isSelected, hasFocus, row, column);
                BeanEntry entry = (BeanEntry)v;
                switch (column) {
                    case 0:
                        // Priority is error icon first, then the icon from the BeanInfo, then the
                        // generic bean icon.
                        label.setIcon(entry.error != null ? errorIcon : (entry.icon != null ? entry.icon : beanIcon));
                        label.setText("");
                        break;
                    case 1:
                        label.setText(entry.className);
                        label.setIcon(null);
                        break;
                    case 2:
                        label.setText(entry.description);
                        label.setIcon(null);
                        break;
                    default:
                        break;
                }

                if (isSelected) {
                    label.setForeground(t.getSelectionForeground());
                } else {
                    // Rows with a load error are drawn red unless selected, where the selection
                    // colour keeps the text readable.
                    label.setForeground(entry.error == null ? t.getForeground() : Color.RED);
                }
                return label;
            }
        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                requestVerify();
            }
        });

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evnt) {
                if (evnt.getClickCount() > 1) {
                    // A double click commits only when verify finds nothing to report, so a row
                    // with an error or no selection is not inserted.
                    if (verify(false) == null) {
                        firePropertyChange("COMMIT", null, "FIRE");
                    }
                }
            }
        });

        // The icon column is held at 20 pixels, matching the minimum row height.
        table.getColumnModel().getColumn(0).setMaxWidth(20);
        table.getColumnModel().getColumn(0).setPreferredWidth(20);

        table.setToolTipText("<html><b>Select a JavaBean to add to your report</b><br>Just "
            + "double-click an entry or select an entry and press <b>Ok</b> to add a JavaBean to "
            + "your report.</html>");
    }

    private void refreshPendingBeans() {
        if (pendingRefresh) {
            refreshBeans();
            // Cleared only after the refresh; if there is still no engine, refreshBeans sets it
            // again, so the retry is not lost.
            pendingRefresh = false;
        }
    }

    /**
     * Searches for the first engine from an open editor
     *
     * @return an engine or null
     */
    private static Engine findEngine() {
        // Returns the engine of the first open editor that has one; editors without an engine are
        // skipped.
        for (int i = 0; i < ActiveViews.getEditorCount(); i++) {
            ReportEditor editor = ActiveViews.getEditor(i);
            if (editor.getEngine() != null) {
                return editor.getEngine();
            }
        }
        return null;
    }

    /**
     * Reads the BeanInfo of the class and loads the image
     *
     * @param clazz class to load
     * @return the BeanEntry with the description and the icon of the bean
     * @throws Throwable if the bean could not be checked or loaded
     */
    private static BeanEntry loadBeanInfo(String clazz) throws Throwable {
        // Throws for a class that fails the check, and the caller records the throwable as the
        // entry's error instead.
        JavaBean.checkBean(clazz);
        BeanInfo info = Introspector.getBeanInfo(LoaderUtils.classForName(clazz, JavaBeanDialog.class));
        BeanEntry entry = new BeanEntry();
        entry.className = clazz;
        // The description comes from the bean's BeanInfo and may be null, which leaves the
        // description cell empty.
        entry.description = info.getBeanDescriptor().getShortDescription();
        Image image = info.getIcon(java.beans.BeanInfo.ICON_COLOR_16x16);
        if (image != null) {
            entry.icon = new ImageIcon(image);
        }
        return entry;
    }

    /**
     * Matches the exact string, so a class name that differs only by surrounding spaces is not
     * counted as registered.
     */
    boolean isRegistered(String pattern) {
        BeanTableModel model = (BeanTableModel)table.getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            if (model.getBeanAt(i).className.equals(pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Show a dialog to register a new Java Bean
     */
    void promptAddBean() {
        String newBeanClass = InputPanel.showDialog(this, Messages.getString("JavaBean"),
                                                            Messages.getString("DAddJavaBean.registerJavaBean"),
                                                            Messages.getString("DAddJavaBean.pleaseEnterClassName"),
                                                            new InputPanel.Validator() {
            @Override
            public Message validate(String pattern) {
                try {
                    // A blank input returns no message and is accepted here; an empty result is
                    // then ignored after the dialog.
                    if (pattern != null && pattern.trim().length() > 0) {
                        if (!isRegistered(pattern)) {
                            // Only confirms that the class can be found; the full check and the
                            // BeanInfo loading happen after the input dialog.
                            LoaderUtils.classForName(pattern, this);
                        } else {
                            return new Message(1, "Bean \"" + pattern + "\" already registered.");
                        }
                    }
                } catch (ClassNotFoundException e) {
                    return new Message(1, "Could not find class \"" + pattern + "\" in class path");
                }
                return null;
            }
        });

        if (newBeanClass == null || newBeanClass.length() == 0) {
            return;
        }

        // let's try to register this bean.
        try {
            // The bean is persisted only after this load succeeds, so a class that fails is shown
            // as an error and never stored.
            BeanEntry entry = loadBeanInfo(newBeanClass);

            // ok, the register call was successfull, so let's persist this and add this to the list of visible beans
            addEntry(entry);
            persistBean(entry);

            ((BeanTableModel)table.getModel()).fireTableDataChanged();
            // Selects the last row, meant to be the new bean; if addEntry dropped a built-in class
            // or a duplicate, the last row is some other existing bean.
            table.getSelectionModel()
                    .setSelectionInterval(table.getModel().getRowCount() - 1, table.getModel().getRowCount() - 1);
        } catch (Throwable e1) {
            DesignerMessages.showError(e1);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Message verify(boolean isShowing) {
        // Also updates the delete button, so it is only enabled while a row is selected.
        deleteAction.setEnabled(table.getSelectedRow() != -1);
        if (table.getSelectedRow() != -1) {
            BeanEntry entry = beans.get(table.getSelectedRow());
            if (entry.error != null) {
                // A selected bean with a load error blocks committing and shows its error text as
                // the message.
                manager.firePropertyChange("COMMIT", "DISABLE");
                return new Message(1, entry.error.getLocalizedMessage());
            }
            manager.firePropertyChange("COMMIT", "ENABLE");
            return null;
        }
        manager.firePropertyChange("COMMIT", "DISABLE");
        return new Message(0, Messages.getString("DAddJavaBean.pleaseSelectBean"));
    }

    /**
     * Sets the class that will be inserted
     */
    @Override
    public void commit() {
        final int selectedRow = table.getSelectedRow();
        if (selectedRow >= 0) {
            // Stores the class for the insert tool and switches the designer into bean-insert
            // mode; the bean is placed later in the editor.
            selectedBeanClass = beans.get(selectedRow).className;
            DesignerApp.setActiveTool(InsertItemKind.JAVABEAN);

            final ReportEditor activeEditor = DesignerFrame.instance.getModel().getActiveEditor();
            if (activeEditor instanceof EditorComponent) {
                final DesignerDocument ee = ((EditorComponent)activeEditor).getDocument();
                if (ee != null) {
                    // Refreshes the active document's view so the change to the insert mode shows
                    // immediately.
                    ee.getPage().repaint();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanUp() {
    }

    /**
     * {@inheritDoc}
     */
    public Icon getIcon() {
        return DesignerIcons.getIcon("large/bean_32.gif");
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        return Messages.getString("DAddJavaBean.description");
    }

    /**
     * {@inheritDoc}
     */
    public Action[] getAdditionalActions() {
        return new Action[]{addAction, deleteAction};
    }

    /**
     * TableModel to set our collection in the table
     */
    private class BeanTableModel extends DefaultTableModel {

        /**
         * Gets the beans at the specified index
         */
        BeanEntry getBeanAt(int row) {
            return beans.get(row);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getColumnCount() {
            return 3;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return " ";
                case 1:
                    return Messages.getString("DAddJavaBean.classNameTable");
                case 2:
                    return Messages.getString("DesignerUtils.Description");
                default:
                    break;
            }
            return null;
        }

        /**
         * the row count of this table
         */
        @Override
        public int getRowCount() {
            return beans.size();
        }

        @Override
        public Class<BeanEntry> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return BeanEntry.class;
                case 1:
                    return BeanEntry.class;
                case 2:
                    return BeanEntry.class;
                default:
                    break;
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getValueAt(int row, int column) {
            BeanEntry entry = getBeanAt(row);
            switch (column) {
                case 0:
                case 1:
                case 2:
                    return entry;
                default:
                    break;
            }
            return null;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    }

    /**
     * Removes the bean class from the preferences and reloads the list of beans.
     *
     * @param clazz the bean class to remove
     */
    private void removeBean(String clazz) {
        // remove the key from Druckerpreferences
        if (clazz != null && clazz.length() > 0) {
            // The key is the string of the class name's hashCode, matching the key used in
            // savePreference.
            DesignerPrefs.removeUserKey("prefs/beans", String.valueOf(clazz.hashCode()));
            // also remove entries with this class name that are stored under another key
            removeFromPrefs(clazz);
        }
        // now remove the item from the beans collection and notify listeners
        loadBeans();

        ((DefaultTableModel)table.getModel()).fireTableDataChanged();
    }

    private void removeFromPrefs(String clazz) {
        String[] keys = DesignerPrefs.getUserKeys("prefs/beans");
        for (String key : keys) {
            String value = DesignerPrefs.getUserString("prefs/beans", key, null);
            if (value != null && value.equals(clazz)) {
                DesignerPrefs.removeUserKey("prefs/beans", key);
            }
        }
    }

    /**
     * write the bean class name to preferences persistently so will loat this class automatically the next time, this dialog
     * is instantiated.
     * 
     * @param entry the bean entry to persist
     */
    private static void persistBean(BeanEntry entry) {
        savePreference(entry.className);
    }

    /**
     * write the bean class name to preferences persistently so will loat this class automatically the next time, this dialog
     * is instantiated.
     * 
     * @param className the bean class to persist
     */
    public static void savePreference(String className) {
        // The key is derived from the hashCode of the class name, so saving a class again
        // overwrites its earlier entry instead of adding a second key.
        DesignerPrefs.putUserString("prefs/beans", String.valueOf(className.hashCode()), className);
    }

    /**
     * retrieve all bean class names from preferences and tries to load it
     */
    private static void loadBeans() {
        // Clearing first keeps the shared static list equal to what is stored in the preferences.
        beans.clear();
        String[] keys = DesignerPrefs.getUserKeys("prefs/beans");
        for (int i = 0; i < keys.length; i++) {
            String clazz = DesignerPrefs.getUserString("prefs/beans", keys[i], null);
            if (clazz != null) {
                registerBean(clazz);
            }
        }
    }

}
