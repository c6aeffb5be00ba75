/*
 * Keeps a shared, static list of registered JavaBean classes and shows it in a three-column table
 * from which the user picks a bean to place in a report. The list is rebuilt from designer
 * preferences each time the dialog is built, where each class name is stored under the text of its
 * hash code; classes on the built-in default list are left out. Each entry is checked and
 * introspected when loaded; a class that fails keeps its error and is shown in red, and selecting
 * it disables commit. Committing stores the chosen class name statically and starts the report
 * panel's JavaBean insert mode.
 */
package com.inet.designer.dialog;

import com.inet.designer.DesignerControlManager;
import com.inet.designer.DesignerErrorHandler;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMain;
import com.inet.designer.DesignerState;
import com.inet.designer.EditorRegistry;
import com.inet.designer.ElementType;
import com.inet.designer.editor.EngineEditor;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.editor.ReportPanel;
import com.inet.designer.i18n.Msg;
import com.inet.designer.lnf.InputDialog;
import com.inet.designer.util.DesignerLogger;
import com.inet.designer.util.DesignerPreferences;
import com.inet.designer.util.UrlRewriter;
import com.inet.lib.core.LibBase;
import com.inet.lib.swing.control.ControlDialog;
import com.inet.lib.swing.control.ControlManager;
import com.inet.lib.swing.control.ControlPanel;
import com.inet.lib.swing.control.Message;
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
 * Dialog for adding a java bean into a report.
 */
public class AddJavaBeanDialog extends ControlPanel
{

    /**
     * Preference node that holds one string per registered bean, keyed by the text of the class
     * name's hash code.
     */
    private static final String prefsNodeName = "prefs/beans";

    private JTable table = new JTable();

    /**
     * Static, so every dialog instance and the static helpers share the same list; table row i
     * always shows beans.get(i) because the model reads this list directly.
     */
    private static ArrayList<BeanEntry> beans = new ArrayList<BeanEntry>();

    private JScrollPane tableScrollPane = new JScrollPane( table );

    /**
     * Set by reloadAllBeans when no editor has an engine and cleared only by applyPendingRefresh,
     * which execute calls before showing the dialog.
     */
    private static boolean refreshPending = false;//postpones reloading all beans until a report is open

    /**
     * Written by commit from the selected row and kept after the dialog closes, so it still holds
     * the last committed bean for getCurrentClassName.
     */
    private static String currentClassName = null;

    private Action addAction = new AbstractAction( null, DesignerIcons.getIcon( "bean_add_16.png" ) )
    {

        {
            putValue( Action.SHORT_DESCRIPTION, Msg.getMsg( "DAddJavaBean.addBean.tooltip" ) );
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Asks for a class name, validates it, then adds it to the list and the preferences.
            promptAndAddBean();
        }
    };

    private ControlManager controlManager;

    private Action removeAction = new AbstractAction( null, DesignerIcons.getIcon( "bean_del_16.png" ) )
    {

        {
            putValue( Action.SHORT_DESCRIPTION, Msg.getMsg( "DAddJavaBean.removeBean.tooltip" ) );
        }

        @Override
        public void actionPerformed( ActionEvent e )
        {
            // With no row selected there is nothing to remove, so no confirmation is shown.
            if( table.getSelectedRow() == -1 )
            {
                return;
            }
            if( JOptionPane.showConfirmDialog( AddJavaBeanDialog.this, Msg.getMsg( "DAddJavaBean.removeFromRegistryMessage" ),
                                               Msg.getMsg( "DAddJavaBean.removeFromRegistryMessage" ),
                                               JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION )
            {
                // The selected row index indexes the shared bean list directly, matching what the
                // table model shows.
                removeBean( beans.get( table.getSelectedRow() ).className );
            }
        }
    };

    /**
    * builds an instance
    */
    private AddJavaBeanDialog()
    {
        super( Msg.getMsg( "DAddJavaBean.title" ) );
        // Loading before initComponents means the table model already sees the refreshed list when
        // it is attached.
        loadBeansFromPrefs();
        try
        {
            initComponents();
        }
        catch( Throwable e )
        {
            // A failure while building the components is reported but not rethrown, so the panel
            // is still returned to execute.
            DesignerErrorHandler.showError( e );
        }
    }

    public static String getCurrentClassName()
    {
        return currentClassName;
    }

    /**
     * Returns the help ID
     */
    @Override
    public String help()
    {
        return "ReportElements_JavaBeans";
    }

    /**
     * Appends an entry unless its class is one of the default bean classes or an entry with the
     * same class name is already listed; both cases return silently and leave the list unchanged.
     */
    private static void addToList( BeanEntry entry )
    {
        if( defaultBeanClasses.contains( entry.className ) )
        {
            return;
        }
        for( int i = 0; i < beans.size(); i++ )
        {
            if( beans.get( i ).className.equals( entry.className ) )
            {
                return;
            }
        }
        beans.add( entry );
    }

    /**
     * Adds a bean to the list of the dialog.
     *
     * @param beanClassName the name of the bean
     */
    public static void addBean( String beanClassName )
    {

        // A class that fails to load or introspect still gets an entry, carrying only its name and
        // the error, so it stays visible and selectable but cannot be committed.
        BeanEntry newEntry;
        try
        {
            newEntry = createBeanEntry( beanClassName );
        }
        catch( Throwable e1 )
        {
            DesignerLogger.error( e1 );
            newEntry = new BeanEntry();
            newEntry.className = beanClassName;
            newEntry.loadError = e1;
        }

        addToList( newEntry );
    }

    /**
     * Checks each listed class again and updates only its load error; the new entry built by
     * createBeanEntry is discarded, so description and icon keep their earlier values.
     */
    static void reloadAllBeans()
    {
        Engine eng = findActiveEngine();
        // Without an open report the check is deferred instead of run, and the entries keep their
        // current error state until the next execute.
        if( eng == null )
        {
            // no report is open
            refreshPending = true;
            return;
        }
        for( int i = 0; i < beans.size(); i++ )
        {
            BeanEntry entry = beans.get( i );
            try
            {
                createBeanEntry( entry.className );
                entry.loadError = null;
            }
            catch( Throwable e )
            {
                entry.loadError = e;
            }
        }
    }

    /**
     * @param reportPanel the panel the dialog belongs to
     */
    public static void execute( ReportPanel reportPanel )
    {
        // Each call builds a new panel, which reloads the shared bean list from the preferences in
        // its constructor.
        final AddJavaBeanDialog abd = new AddJavaBeanDialog();
        ControlManager cm = new DesignerControlManager( abd, null );
        abd.controlManager = cm;
        JDialog dlg = ControlDialog.create( cm, reportPanel, Msg.getMsg( "JavaBean" ) );
        cm.setSelected( abd );
        // Reuses the bounds saved from a previous run of this dialog class; with none saved, the
        // dialog opens at 600 by 400.
        Rectangle r = DesignerState.getDialogBounds( abd.getClass() );
        if( r == null )
        {
            dlg.setSize( 600, 400 );
        }
        else
        {
            dlg.setBounds( r );
        }
        // A refresh deferred earlier runs here, before the first verify, so the selection state
        // reflects current load errors.
        abd.applyPendingRefresh();
        abd.requestVerify();
        dlg.setVisible( true );
        // Records the bounds once setVisible returns so the next execute can restore them.
        DesignerState.storeDialogBounds( abd.getClass(), dlg.getBounds() );
    }

    private void initComponents() throws Exception
    {
        removeAction.setEnabled( false );
        setLayout( new BorderLayout() );

        add( tableScrollPane, BorderLayout.CENTER );

        // Keeps rows at least 20 pixels high so the 16-pixel bean icons fit.
        table.setRowHeight( Math.max( 20, table.getRowHeight() ) );
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        table.getTableHeader().setReorderingAllowed( false );
        table.setModel( new BeanTableModel() );
        // Every column reports BeanEntry as its class, so this one renderer receives the whole
        // entry for each cell and picks the field by column index.
        table.setDefaultRenderer( BeanEntry.class, new DefaultTableCellRenderer()
        {

            private Icon beanIcon = DesignerIcons.getIcon( "bean_16.png" );

            private Icon errorIcon = LibBase.getInstance().getIcon( "error_14.png" );

            @Override
            public Component getTableCellRendererComponent( JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int col )
            {
                JLabel label = (JLabel)super.getTableCellRendererComponent( tbl, value, isSelected, hasFocus, row, col );
                BeanEntry entry = (BeanEntry)value;
                switch( col )
                {
                    case 0 :
                        // Icon priority is error icon, then the bean's own 16x16 icon, then the
                        // generic bean icon; the text is cleared so column 0 shows only the icon.
                        label.setIcon( entry.loadError != null ? errorIcon : (entry.icon != null ? entry.icon : beanIcon) );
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
                    default :
                        break;
                }
                if( isSelected )
                {
                    label.setForeground( tbl.getSelectionForeground() );
                }
                else
                {
                    // Rows with a load error are drawn in red unless selected, where the selection
                    // color wins.
                    label.setForeground( entry.loadError == null ? tbl.getForeground() : Color.RED );
                }
                return label;
            }
        } );
        table.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {

            @Override
            public void valueChanged( ListSelectionEvent evnt )
            {
                // Re-verifying on each selection change keeps the remove action and the commit
                // state in step with the selected row.
                requestVerify();
            }
        } );
        table.addMouseListener( new MouseAdapter()
        {

            @Override
            public void mouseClicked( MouseEvent evnt )
            {
                // A double click commits only when verify reports no message, that is, when a
                // loadable bean is selected.
                if( evnt.getClickCount() > 1 )
                {
                    if( verify( false ) == null )
                    {
                        firePropertyChange( "COMMIT", null, "FIRE" );
                    }
                }
            }
        } );
        // Column 0 holds only the icon, so it is capped at 20 pixels.
        table.getColumnModel().getColumn( 0 ).setMaxWidth( 20 );
        table.getColumnModel().getColumn( 0 ).setPreferredWidth( 20 );

        table.setToolTipText(
                             "<html><b>Select a JavaBean to add to your report</b><br>Just double-click an entry or select an entry and press <b>Ok</b> to add a JavaBean to your report.</html>" );
    }

    private void applyPendingRefresh()
    {
        if( refreshPending )
        {
            reloadAllBeans();
            refreshPending = false;
        }
    }

    /**
     * Returns the engine of the first registered editor that has one, or null when none does.
     */
    private static Engine findActiveEngine()
    {
        for( int i = 0; i < EditorRegistry.getEditorCount(); i++ )
        {
            EngineEditor editor = EditorRegistry.getEditor( i );
            if( editor.getEngine() != null )
            {
                return editor.getEngine();
            }
        }
        return null;
    }

    /**
     * Throws when JavaBean.checkBean rejects the class, when it cannot be loaded through
     * UrlRewriter, or when introspection fails; callers store the throwable as the entry's load
     * error.
     */
    private static BeanEntry createBeanEntry( String className ) throws Throwable
    {
        JavaBean.checkBean( className );
        final BeanInfo bi = Introspector.getBeanInfo( UrlRewriter.loadClass( className ) );
        BeanEntry newEntry = new BeanEntry();
        newEntry.className = className;
        newEntry.description = bi.getBeanDescriptor().getShortDescription();
        // The icon is optional; a bean whose BeanInfo has no 16x16 color icon keeps a null icon
        // and the renderer falls back to the generic one.
        Image image = bi.getIcon( BeanInfo.ICON_COLOR_16x16 );
        if( image != null )
        {
            Icon icon = new ImageIcon( image );
            newEntry.icon = icon;
        }
        return newEntry;
    }

    /**
     * Compares against the rows of the table model, which are the entries of the shared bean list.
     */
    boolean isRegistered( String className )
    {
        BeanTableModel model = (BeanTableModel)table.getModel();
        for( int i = 0; i < model.getRowCount(); i++ )
        {
            if( model.getEntry( i ).className.equals( className ) )
            {
                return true;
            }
        }
        return false;
    }

    void promptAndAddBean()
    {

        String className = InputDialog.showInputDialog( this, Msg.getMsg( "JavaBean" ),
                                                      Msg.getMsg( "DAddJavaBean.registerJavaBean" ),
                                                      Msg.getMsg( "DAddJavaBean.pleaseEnterClassName" ), new InputDialog.Validator()
                                                      {
                                                          @Override
                                                          public Message validate( String txt )
                                                          {
                                                              try
                                                              {
                                                                  // An empty or blank name returns no message.
                                                                  if( txt == null || txt.trim().length() <= 0 )
                                                                  {
                                                                      return null;
                                                                  }
                                                                  else if( !isRegistered( txt ) )
                                                                  {
                                                                      // Loading the class only proves it is on the class
                                                                      // path; a missing class is reported through the
                                                                      // ClassNotFoundException handler below.
                                                                      UrlRewriter.loadClass( txt );
                                                                      return null;
                                                                  }
                                                                  else
                                                                  {
                                                                      // A name already in the list is refused here, before
                                                                      // it reaches addToList, whose duplicate check would
                                                                      // otherwise ignore it silently.
                                                                      return new Message( 1,
                                                                                          "Bean \"" + txt + "\" already registered." ); //$NON-NLS-1$ //$NON-NLS-2$
                                                                  }
                                                              }
                                                              catch( ClassNotFoundException ex )
                                                              {
                                                                  return new Message(
                                                                                     1,
                                                                                     "Could not find class \"" + txt + "\" in class path" ); //$NON-NLS-1$ //$NON-NLS-2$
                                                              }
                                                          }
                                                      } );
        // A null or empty result returns without adding anything.
        if( className == null || className.length() == 0 )
        {
            return;
        }
        try
        {
            // Any failure while building the entry is shown to the user, and the bean is then
            // neither listed nor stored in the preferences.
            BeanEntry newEntry = createBeanEntry( className );
            addToList( newEntry );
            registerBean( newEntry );

            ( (BeanTableModel)table.getModel() ).fireTableDataChanged();
            // Selects the last row, where addToList appends a new entry.
            table.getSelectionModel().setSelectionInterval( table.getModel().getRowCount() - 1,
                                                            table.getModel().getRowCount() - 1 );
        }
        catch( Throwable e1 )
        {
            DesignerErrorHandler.showError( e1 );
        }
    }

    @Override
    public Message verify( boolean onCommit )
    {
        // The remove action follows the selection on every verify call.
        removeAction.setEnabled( table.getSelectedRow() != -1 );
        if( table.getSelectedRow() != -1 )
        {
            BeanEntry entry = beans.get( table.getSelectedRow() );
            if( entry.loadError != null )
            {
                // A bean that failed to load cannot be committed; its error text becomes the
                // message, at level 1.
                controlManager.firePropertyChange( "COMMIT", "DISABLE" );
                return new Message( 1, entry.loadError.getLocalizedMessage() );
            }
            else
            {
                controlManager.firePropertyChange( "COMMIT", "ENABLE" );
                return null;
            }
        }
        // With no selection commit is disabled and a level 0 message asks the user to pick a bean.
        controlManager.firePropertyChange( "COMMIT", "DISABLE" );
        return new Message( 0, Msg.getMsg( "DAddJavaBean.pleaseSelectBean" ) );
    }

    @Override
    public void commit()
    {
        // Committing with no row selected does nothing.
        if( table.getSelectedRow() >= 0 )
        {
            AddJavaBeanDialog.currentClassName = beans.get( table.getSelectedRow() ).className;
            // Insert mode is set before the inserter starts, and the inserter only starts when the
            // selected editor is a report editor with a panel.
            DesignerState.setInsertMode( ElementType.JAVABEAN );

            EngineEditor editor = DesignerMain.instance.getEditorPane().getSelectedEditor();
            if( editor instanceof ReportEditor )
            {
                ReportEditor rep = (ReportEditor)editor;
                ReportPanel area = rep.getReportPanel();
                if( area != null )
                {
                    area.getElementInserter().startInsert();
                }
            }
        }
    }

    /**
     * A read-only view over the shared static bean list; it keeps no rows of its own, so callers
     * must fire fireTableDataChanged after changing the list.
     */
    private class BeanTableModel extends DefaultTableModel
    {

        /**
         * returns the corresponding entry
         */
        BeanEntry getEntry( int index )
        {
            return beans.get( index );
        }

        @Override
        public int getColumnCount()
        {
            return 3;
        }

        /**
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        @Override
        public String getColumnName( int column )
        {
            // Column 0 gets a single space as its header because it holds only the icon.
            switch( column )
            {
                case 0 :
                    return " ";
                case 1 :
                    return Msg.getMsg( "DAddJavaBean.classNameTable" );
                case 2 :
                    return Msg.getMsg( "DesignerUtils.Description" );
                default :
                    return null;
            }
        }

        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        @Override
        public int getRowCount()
        {
            return beans.size();
        }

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
                default :
                    return null;
            }
        }

        @Override
        public Object getValueAt( int row, int column )
        {
            // Each of the three columns returns the whole entry; the renderer chooses the icon,
            // class name or description from it.
            BeanEntry entry = getEntry( row );
            switch( column )
            {
                case 0 :
                case 1 :
                case 2 :
                    return entry;
                default :
                    return null;
            }
        }

        @Override
        public boolean isCellEditable( int row, int col )
        {
            return false;
        }
    }

    /**
     * Removes the preference under the name's hash key, then any other key whose value equals the
     * name, and rebuilds the list from what remains.
     */
    private void removeBean( String beanName )
    {
        if( beanName != null && beanName.length() > 0 )
        {
            DesignerPreferences.removePref( prefsNodeName, String.valueOf( beanName.hashCode() ) );
            removeBeanPrefs( beanName );
        }
        // The list is rebuilt even for a null or empty name, so the table always ends in sync with
        // the preferences.
        loadBeansFromPrefs();
        ( (DefaultTableModel)table.getModel() ).fireTableDataChanged();
    }

    private void removeBeanPrefs( String beanName )
    {
        // Scans all keys because a name may be stored under a key other than its own hash, for
        // example one written elsewhere with a different key.
        String[] keys = DesignerPreferences.getPrefNodeKeys( prefsNodeName );
        for( String key : keys )
        {
            String path = DesignerPreferences.getStringPref( prefsNodeName, key, null );
            if( path != null && path.equals( beanName ) )
            {
                DesignerPreferences.removePref( prefsNodeName, key );
            }
        }
    }

    private static void registerBean( BeanEntry beanEntry )
    {
        addBeanToRegistry( beanEntry.className );
    }

    /**
     * Stores the bean class name in the preferences.
     */
    public static void addBeanToRegistry( String className )
    {
        // The same class name always maps to the same key, so registering a name twice overwrites
        // one preference instead of adding a second.
        DesignerPreferences.setStringPref( prefsNodeName, String.valueOf( className.hashCode() ), className );
    }

    private static void loadBeansFromPrefs()
    {
        // Clears first so entries removed from the preferences disappear; each stored name then
        // goes through addBean, which drops defaults and duplicates.
        beans.clear();
        String[] keys = DesignerPreferences.getPrefNodeKeys( prefsNodeName );
        for( int i = 0; i < keys.length; i++ )
        {
            String beanName = DesignerPreferences.getStringPref( prefsNodeName, keys[i], null );
            // Keys whose value reads as null are skipped.
            if( beanName != null )
            {
                addBean( beanName );
            }
        }
    }

    /**
     * simple bean entry class that stores all the relevant info given within our dialog
     */
    private static class BeanEntry
    {

        /**
         * fully qualified class name
         */
        private String className = null;

        /**
         * description, obtained with Introspector.getBeanInfo( c ).getBeanDescriptor().getShortDescription()
         */
        private String description = null;

        /**
         * icon
         */
        private Icon icon = null;

        /**
         * null if the class is ok, a throwable otherwise
         */
        private Throwable loadError = null;

    }

    /**
     * Nothing to release; the bean list is static and persists across dialogs.
     */
    @Override
    public void cleanUp()
    {
    }

    public Icon getIcon()
    {
        return DesignerIcons.getIcon( "large/bean_32.gif" );
    }

    public String getDescription()
    {
        return Msg.getMsg( "DAddJavaBean.description" );
    }

    //List of default beans that will be ignored if loaded from prefs
    private static final ArrayList<String> defaultBeanClasses = new ArrayList<String>()
    {
        {
            // Class names listed here are never added to the list by addToList, even when found in
            // the preferences; this field is initialised during class initialisation, before any
            // method of the class can run.
            add( "com.inet.beans.Pdf417" );
            add( "com.inet.beans.Gauge" );
            add( "com.inet.beans.ZxingBarCodes" );
            add( "com.inet.beans.JavaCodeBox" );
        }
    };

    public Action[] getAdditionalActions()
    {
        // Exposes the add and remove actions beside the table; remove starts disabled until verify
        // sees a selection.
        return new Action[]{addAction, removeAction};
    }
}
