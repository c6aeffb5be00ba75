/*
 * Keeps a static list of bean entries, loaded from the "prefs/beans" preference node and shared by
 * every dialog instance, and shows it in a three-column table where the user adds, removes and
 * picks a bean class. Each entry is built by checking the class with JavaBean.checkBean and
 * introspecting it; a failure is stored on the entry, which then shows in red with an error icon
 * and blocks commit. execute builds the dialog, wraps it in a HelpControl manager, restores saved
 * bounds, applies any reload that reloadBeans put off, verifies and shows it. commit records the
 * chosen class name in a static field and switches the designer to the JavaBean insert tool.
 */
package com.inet.designer.dialog;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.HelpControl;
import com.inet.designer.InsertItemKind;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.EngineEditor;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.lnf.InputPanel;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPreferences;
import com.inet.designer.util.UrlHelper;
import com.inet.lib.core.LibBase;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlManager;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;
import com.inet.report.Engine;
import com.inet.report.JavaBean;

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
 * Dialog for enabling new bean control elements in the control element toolbar.
 */
public class AddJavaBeanDialog extends ControlPanel
{

    /**
     * The model reads rows straight from registeredBeans, so a table row index is also an index
     * into that list; verify, commit and removeAction rely on this.
     */
    private JTable beanTable = new JTable();

    /**
     * Static, so it outlives each dialog; loadBeansFromPrefs clears and refills it every time a
     * dialog is constructed.
     */
    private static ArrayList<BeanEntry> registeredBeans = new ArrayList<BeanEntry>();

    private JScrollPane tableScrollPane = new JScrollPane( beanTable );

    /**
     * Set by reloadBeans when no open editor has an engine, and cleared by applyPendingReload when
     * the next dialog opens.
     */
    private static boolean reloadPending = false;

    /**
     * Written only by commit and read through getCurrentClassName; stays null until a bean has
     * been committed.
     */
    private static String currentClassName = null;

    /**
     * Creates a new dialog.
     */
    private AddJavaBeanDialog()
    {
        super( Messages.getMsg( "DAddJavaBean.title" ) );
        // The list must be filled before jbInit installs the table model, which reads its row
        // count from it.
        loadBeansFromPrefs();
        try
        {
            jbInit();
        }
        catch( Throwable e )
        {
            // Errors while building the GUI are shown to the user instead of thrown, so the
            // constructor still returns a dialog.
            DesignerMessages.showError( e );
        }
    }

    /**
     * Returns the class name of last selected Bean.
     *
     * @return a class name of a bean
     */
    public static String getCurrentClassName()
    {
        return currentClassName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help()
    {
        return "ReportElements_JavaBeans";
    }

    private static void addEntry( BeanEntry entry )
    {
        // Exact, case-sensitive match against defaultBeanClasses.
        if (defaultBeanClasses.contains(entry.className))
        {
            //we do not want to show one of the default beans since those exist as ControlElements on the "Report Elements" toolbar
            return;
        }

        // Linear scan on the exact class name keeps the list free of duplicates; the first entry
        // added for a name wins, and insertion order is row order.
        for( int i = 0; i < registeredBeans.size(); i++ )
        {
            if( registeredBeans.get( i ).className.equals( entry.className ) )
            {
                return;
            }
        }
        registeredBeans.add( entry );
    }

    /**
     * Adds a new bean entry to bean table in this dialog.
     *
     * @param className the class name of the bean
     */
    public static void addBean( String className )
    {
        BeanEntry entry;
        try
        {
            // A failure here is not rethrown: the entry keeps the class name and the throwable, so
            // a class missing from the class path still appears as a red error row and verify
            // refuses to commit it.
            entry = createEntry( className );
        }
        catch( Throwable e )
        {
            DesignerLog.logDebug( e );
            entry = new BeanEntry();
            entry.className = className;
            entry.throwable = e;
        }
        addEntry( entry );
    }

    /**
     * Reloads all registered beans, or defers the reload while no editor has an engine.
     */
    static void reloadBeans()
    {
        Engine engine = findEngine();
        // The engine only gates the reload; while no editor has one, the work is deferred through
        // reloadPending.
        if( engine == null )
        {
            reloadPending = true;
            return;
        }
        for( int i = 0; i < registeredBeans.size(); i++ )
        {
            BeanEntry entry = registeredBeans.get( i );
            try
            {
                // The new entry is discarded and only the error state of the stored entry is
                // updated, so a description and icon from an earlier load stay, and an entry that
                // first failed keeps no description even after it now loads.
                createEntry( entry.className );
                entry.throwable = null;
            }
            catch( Throwable e )
            {
                entry.throwable = e;
            }
        }
    }

    /**
     * Shows this dialog.
     *
     * @param owner owner of this dialog
     */
    public static void execute( DesignerFrame owner )
    {
        AddJavaBeanDialog dialog = new AddJavaBeanDialog();
        ControlManager manager = new HelpControl( dialog, null );
        // Must be assigned before requestVerify, because verify fires its COMMIT changes through
        // controlManager.
        dialog.controlManager = manager;
        JDialog controlDialog = ControlDialog.create( manager, owner, Messages.getMsg( "JavaBean" ) );
        manager.setSelected( dialog );
        // Bounds are stored per dialog class; without stored bounds the dialog opens at 600 by 400
        // pixels.
        Rectangle rectangle = DesignerApp.getBounds( dialog.getClass() );
        if( rectangle == null )
        {
            controlDialog.setSize( 600, 400 );
        }
        else
        {
            controlDialog.setBounds( rectangle );
        }
        // Runs before requestVerify so that verify and the renderer see refreshed error flags.
        dialog.applyPendingReload();
        dialog.requestVerify();
        controlDialog.setVisible( true );
        // Stores the bounds once setVisible returns, so the next execute reopens at the same place
        // and size.
        DesignerApp.setBounds( dialog.getClass(), controlDialog.getBounds() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanUp()
    {
    }

    /**
     * Init GUI components.
     *
     * @throws Exception if something goes wrong
     */
    private void jbInit() throws Exception
    {
        // Remove stays disabled until a row is selected; verify turns it on and off on each
        // selection change.
        this.removeAction.setEnabled( false );

        this.setLayout( new BorderLayout() );
        this.add( tableScrollPane, BorderLayout.CENTER );

        // At least 20 pixels so the 16 pixel bean icons fit.
        beanTable.setRowHeight( Math.max( 20, beanTable.getRowHeight() ) );
        beanTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        beanTable.getTableHeader().setReorderingAllowed( false );
        beanTable.setModel( new BeanTableModel() );
        // Every column reports BeanEntry as its class, so this one renderer draws every cell and
        // chooses the field from the column index.
        beanTable.setDefaultRenderer( BeanEntry.class, new DefaultTableCellRenderer()
        {
            private Icon defaultIcon = DesignerIcons.getIcon( "bean_16.png" );

            private Icon errorIcon = LibBase.getInstance().getIcon( "error_14.png" );

            @Override
            public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                            int row, int column )
            {
                JLabel label = (JLabel)super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
                BeanEntry entry = (BeanEntry)value;

                switch( column )
                {
                    case 0 :
                        // Icon priority is the error icon for a failed load, then the bean's own
                        // icon, then the default bean icon.
                        label.setIcon( entry.throwable != null ? errorIcon : entry.icon != null ? entry.icon : defaultIcon );
                        label.setText( "" );
                        break;
                    case 1 :
                        label.setText( entry.className );
                        label.setIcon( null );
                        break;
                    case 2 :
                        label.setText( entry.description );
                        label.setIcon( null );
                        break;
                }
                if( isSelected )
                {
                    label.setForeground( table.getSelectionForeground() );
                }
                else
                {
                    // Failed entries show in red, except while selected, when the selection colour
                    // is used so the text stays readable.
                    label.setForeground( entry.throwable == null ? table.getForeground() : Color.RED );
                }
                return label;
            }
        } );

        beanTable.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {
            @Override
            public void valueChanged( ListSelectionEvent e )
            {
                AddJavaBeanDialog.this.requestVerify();
            }
        } );

        beanTable.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                // A double-click commits only when verify returns null, that is when the selected
                // entry loaded without error.
                if( e.getClickCount() > 1 )
                {
                    if( verify( false ) == null )
                    {
                        firePropertyChange( "COMMIT", null, "FIRE" );
                    }
                }
            }
        } );

        // Column 0 holds just the icon, so it is capped at 20 pixels.
        beanTable.getColumnModel().getColumn( 0 ).setMaxWidth( 20 );
        beanTable.getColumnModel().getColumn( 0 ).setPreferredWidth( 20 );
        beanTable.setToolTipText( "<html><b>Select a JavaBean to add to your report</b><br>Just double-click an entry or select an entry and press <b>Ok</b> to add a JavaBean to your report.</html>" );
    }

    private void applyPendingReload()
    {
        // The flag is cleared after reloadBeans returns; if there is still no engine, reloadBeans
        // sets it again and this clear drops it.
        if( reloadPending )
        {
            reloadBeans();
            reloadPending = false;
        }
    }

    private static Engine findEngine()
    {
        // Returns the engine of the first editor in ActiveViews order that has one, or null when
        // there are no editors or none has an engine.
        for( int i = 0; i < ActiveViews.getEditorCount(); i++ )
        {
            EngineEditor editor = ActiveViews.getEditor( i );
            if( editor.getEngine() != null )
            {
                return editor.getEngine();
            }
        }
        return null;
    }

    private static BeanEntry createEntry( String className ) throws Throwable
    {
        // Throws for any class JavaBean.checkBean rejects, before introspection; callers decide
        // whether the failure is kept as an error row or reported.
        JavaBean.checkBean( className );
        BeanInfo beanInfo = Introspector.getBeanInfo( UrlHelper.classForName( className ) );
        BeanEntry entry = new BeanEntry();
        entry.className = className;
        // The short description comes from the bean descriptor; the 16x16 colour icon is optional
        // and stays null when BeanInfo supplies none.
        entry.description = beanInfo.getBeanDescriptor().getShortDescription();
        Image image = beanInfo.getIcon( BeanInfo.ICON_COLOR_16x16 );
        if( image != null )
        {
            entry.icon = new ImageIcon( image );
        }
        return entry;
    }

    boolean isRegistered( String className )
    {
        // The model's rows are registeredBeans, so this is an exact, case-sensitive lookup in the
        // shared list.
        BeanTableModel model = (BeanTableModel)beanTable.getModel();
        for( int i = 0; i < model.getRowCount(); i++ )
        {
            BeanEntry entry = model.getEntry( i );
            if( entry.className.equals( className ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback for "add" button.
     */
    void showAddBeanDialog()
    {
        Object value = null;
        String className = InputPanel.showDialog( this, Messages.getMsg( "JavaBean" ), Messages.getMsg( "DAddJavaBean.registerJavaBean" ),
                Messages.getMsg( "DAddJavaBean.pleaseEnterClassName" ), new InputPanel.Validator()
                {
                    // A blank input gives no message; a duplicate name or a class the class path
                    // cannot load gives a message that the input panel shows.
                    @Override
                    public Message validate(String value)
                    {
                        try
                        {
                            if (value == null || value.trim().length() <= 0)
                            {
                                return null;
                            }
                            if (isRegistered(value))
                            {
                                return new Message(1, "Bean \"" + value + "\" already registered.");
                            }
                            UrlHelper.classForName(value);
                            return null;
                        }
                        catch (ClassNotFoundException e)
                        {
                            return new Message(1, "Could not find class \"" + value + "\" in class path");
                        }
                    }
                } );
        // A null or empty result means the input was cancelled or left blank, and nothing changes.
        if( className != null && className.length() != 0 )
        {
            try
            {
                // Unlike addBean, a failing createEntry here shows the error and neither adds the
                // entry nor saves it to the preferences.
                BeanEntry entry = createEntry( className );
                addEntry( entry );
                // Saving after addEntry keeps the preferences in step with the list that the next
                // loadBeansFromPrefs will rebuild.
                saveBeanPref( entry );
                ( (BeanTableModel)beanTable.getModel() ).fireTableDataChanged();
                // Selects the last row, where addEntry appends a new entry, which in turn triggers
                // verify through the selection listener.
                beanTable.getSelectionModel().setSelectionInterval( beanTable.getModel().getRowCount() - 1, beanTable.getModel()
                        .getRowCount() - 1 );
            }
            catch( Throwable e )
            {
                DesignerMessages.showError( e );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Message verify( boolean checkOnly )
    {
        // Remove is enabled exactly when a row is selected.
        removeAction.setEnabled( beanTable.getSelectedRow() != -1 );

        if( beanTable.getSelectedRow() != -1 )
        {
            // Row index is used directly as a list index, which holds because the table neither
            // sorts nor filters.
            BeanEntry entry = registeredBeans.get( beanTable.getSelectedRow() );
            if( entry.throwable != null )
            {
                // Commit is disabled for a failed entry, and the returned message carries the
                // failure's localized text.
                this.controlManager.firePropertyChange( "COMMIT", "DISABLE" );
                return new Message( 1, entry.throwable.getLocalizedMessage() );
            }
            this.controlManager.firePropertyChange( "COMMIT", "ENABLE" );
            return null;
        }
        this.controlManager.firePropertyChange( "COMMIT", "DISABLE" );
        // With no selection, commit is disabled and a prompt to select a bean is returned.
        return new Message( 0, Messages.getMsg( "DAddJavaBean.pleaseSelectBean" ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit()
    {
        final int selectedRow = beanTable.getSelectedRow();
        if( selectedRow >= 0 )
        {
            // Stores the class name for later use through getCurrentClassName, then activates the
            // JavaBean insert tool.
            currentClassName = registeredBeans.get( selectedRow ).className;
            DesignerApp.setActiveTool( InsertItemKind.JAVABEAN );
            ReportEditor editor = DesignerFrame.instance.getModel().getActiveEditor();
            // Only an EditorComponent with a document gets its page repainted after the tool
            // change.
            if( editor instanceof EditorComponent )
            {
                DesignerDocument reportDocument = ( (EditorComponent)editor ).getDocument();
                if( reportDocument != null )
                {
                    reportDocument.getPage().repaint();
                }
            }
        }
    }

    /**
     * Data model for the bean table.
     */
    private class BeanTableModel extends DefaultTableModel
    {

        /**
         * Creates a new instance.
         */
        public BeanTableModel()
        {
        }

        /**
         * Returns a bean entry in table.
         *
         * @param index a table row index
         * @return a bean entry
         */
        BeanEntry getEntry( int index )
        {
            // Reads the shared static list, so every model instance shows the same rows.
            return registeredBeans.get( index );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getColumnCount()
        {
            // Columns are icon, class name and description.
            return 3;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getColumnName( int columnIndex )
        {
            switch( columnIndex )
            {
                case 0 :
                    // A single space gives the icon column a blank header.
                    return  " ";
                case 1 :
                    return Messages.getMsg( "DAddJavaBean.classNameTable" );
                case 2 :
                    return Messages.getMsg( "DesignerUtils.Description" );
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getRowCount()
        {
            return registeredBeans.size();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Class<BeanEntry> getColumnClass( int columnIndex )
        {
            switch( columnIndex )
            {
                case 0 :
                    return BeanEntry.class;
                case 1 :
                    return BeanEntry.class;
                case 2 :
                    return BeanEntry.class;
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getValueAt( int row, int column )
        {
            // Every valid column returns the whole entry; the renderer picks the field to show.
            BeanEntry entry = getEntry( row );
            switch( column )
            {
                case 0 :
                case 1 :
                case 2 :
                    return entry;
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isCellEditable( int row, int column )
        {
            // Cells are read-only; entries change only through the add and remove actions.
            return false;
        }
    }

    /**
     * A non-null throwable marks an entry whose class failed to load or check; such an entry holds
     * only the class name besides the error.
     */
    private static class BeanEntry
    {

        private String className = null;

        private String description = null;

        private Icon icon = null;

        private Throwable throwable = null;
    }

    /**
     * Removes a bean from registry and bean table.
     *
     * @param className a class name
     */
    private void removeBean( String className )
    {
        // Deletes the key made from the name's hash code, then any other key whose value equals
        // the name, so entries saved under other keys go as well.
        if( className != null && className.length() > 0 )
        {
            DesignerPreferences.removePref( "prefs/beans", String.valueOf( className.hashCode() ) );
            removeBeanPrefs( className );
        }
        // Rebuilds the whole list from the preferences, which introspects every remaining bean
        // again, then refreshes the table.
        loadBeansFromPrefs();
        ( (DefaultTableModel)beanTable.getModel() ).fireTableDataChanged();
    }

    /**
     * Returns the icon of this dialog.
     *
     * @return the icon
     */
    public Icon getIcon()
    {
        return DesignerIcons.getIcon( "large/bean_32.gif" );
    }

    /**
     * Returns the description of this dialog.
     *
     * @return the description
     */
    public String getDescription()
    {
        return Messages.getMsg( "DAddJavaBean.description" );
    }

    /**
     * Opens the class name input through showAddBeanDialog.
     */
    private Action addAction = new AbstractAction( null, DesignerIcons.getIcon( "bean_add_16.png" ) )
    {
        {
            putValue( SHORT_DESCRIPTION, Messages.getMsg( "DAddJavaBean.addBean.tooltip" ) );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            showAddBeanDialog();
        }
    };

    private Action removeAction = new AbstractAction( null, DesignerIcons.getIcon( "bean_del_16.png" ) )
    {
        {
            putValue( SHORT_DESCRIPTION, Messages.getMsg( "DAddJavaBean.removeBean.tooltip" ) );
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Does nothing without a selection, even if the action is triggered while disabled.
            if( beanTable.getSelectedRow() == -1 )
            {
                return;
            }
            int res = JOptionPane.showConfirmDialog( AddJavaBeanDialog.this, Messages.getMsg("DAddJavaBean.removeFromRegistryMessage"),
                    Messages.getMsg("DAddJavaBean.removeFromRegistryMessage"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );

            if (res == JOptionPane.YES_OPTION)
            {
                // Only a yes answer removes the bean; the selected row maps straight to
                // registeredBeans.
                removeBean(registeredBeans.get(beanTable.getSelectedRow()).className);
            }
        }
    };

    /**
     * Set by execute after construction; verify uses it to enable or disable commit.
     */
    private ControlManager controlManager;

    /**
     * Returns the additional actions to add and remove beans.
     *
     * @return the additional actions
     */
    public Action[] getAdditionalActions()
    {
        return new Action[]{addAction, removeAction};
    }

    /**
     * List of so called default beans. Those are beans that have associated ControlElements that are already displayed elsewhere.
     *
     * These beans must not be viewed in this dialog
     */
    private static final ArrayList<String> defaultBeanClasses = new ArrayList<String>(){{
        // addEntry drops these names whether they come from the preferences or from the add
        // dialog.
        add("com.inet.beans.Pdf417");
        add("com.inet.beans.Gauge");
        add("com.inet.beans.ZxingBarCodes");
        add("com.inet.beans.JavaCodeBox");
    }};

    private void removeBeanPrefs( String className )
    {
        // Compares each stored value with the class name, so the entry is removed whatever key it
        // was saved under.
        for( String n : DesignerPreferences.getPrefNodeKeys( "prefs/beans" ) )
        {
            String depRef = DesignerPreferences.getStringPref( "prefs/beans", n, null );
            if( depRef != null )
            {
                if( depRef.equals( className ) )
                {
                    DesignerPreferences.removePref( "prefs/beans", n );
                }
            }
        }
    }

    private static void saveBeanPref( BeanEntry beanEntry )
    {
        // The key is the decimal string of the class name's hash code and the value is the class
        // name itself, matching what removeBean deletes.
        DesignerPreferences.setStringPref( "prefs/beans", String.valueOf( beanEntry.className.hashCode() ),
                beanEntry.className );
    }

    private static void loadBeansFromPrefs()
    {
        // Clears first, so entries that are no longer in the preferences drop out of the table.
        registeredBeans.clear();
        String[] names = DesignerPreferences.getPrefNodeKeys( "prefs/beans" );
        for( int i = 0; i < names.length; i++ )
        {
            final String path = DesignerPreferences.getStringPref( "prefs/beans", names[i], null );
            if( path != null )
            {
                // Each name goes through addBean, so defaults and duplicates are skipped and
                // failing classes become error rows; null values are skipped.
                addBean( path );
            }
        }
    }
}
