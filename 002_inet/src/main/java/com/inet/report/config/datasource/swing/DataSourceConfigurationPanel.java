/*
 * Shows the data source configurations of one scope in a sortable table and lets the user add,
 * edit or view, remove, duplicate, import and export them, and copy or move them to other scopes.
 * The constructor first reads whether the scope is writeable. It then calls initFields to build
 * the table model and the shared EventHandler, and only after that calls setupGUI, which wires the
 * table, popup menu, key bindings and buttons to them. EventHandler receives button clicks, mouse
 * events and selection changes: it dispatches to the private operations, keeps button enablement
 * in step with the selection, and forwards double-clicks and selection changes to registered
 * listeners on a later event-queue turn. Scope 3 gets a single-selection table with one edit-list
 * button; every other scope gets the six-button column, the copy/move popup and the Delete
 * binding.
 */
package com.inet.report.config.datasource.swing;

import com.inet.error.WrappedRuntimeException;
import com.inet.report.ReportException;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationChangeListener;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.DataSourceConfigurationXMLFileStore;
import com.inet.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * A panel which displays a list of the datasource configurations of a scope.
 */
public class DataSourceConfigurationPanel extends JPanel
{

    /** Used to translate the GUI texts */
    private DialogTexts strings = DialogTexts.getInstance( Locale.getDefault() );

    /** The button for editing all datasources at once */
    private JButton editListButton;

    /** The button for adding a configuration */
    private JButton addButton;

    /** The button for editing a configuration */
    private JButton editButton;

    /** The button for removing a configuration */
    private JButton removeButton;

    /** The button for importing one or more configurations */
    private JButton importButton;

    /** The button for exporting one or more configurations */
    private JButton exportButton;

    /** The button for duplicating a configuration */
    private JButton duplicateButton;

    /** This table displays the names of all configurations */
    private JSortedTable configurationTable;

    /** The model of the component */
    private DataSourceTableModel tableModel;

    /** Delegates the work of the component */
    private EventHandler eventHandler;

    /** The registered action listeners */
    private Vector<ActionListener> actionListeners;

    /** The registered selection listeners */
    private Vector<ListSelectionListener> selectionListeners;

    /** The action command of fired action events */
    private String selectedName;

    /** The scope of the preferences to display */
    private int preferenceScope;

    /** <code>true</code>, if the preferences can be edited */
    private boolean writeable;

    /** Used to move the focus if the tab key is pressed */
    private KeyboardFocusManager focusManager;

    /**
     * Directory last used by the import or export file chooser; being static, it is shared by
     * every panel in the process, so any panel's chooser opens where any panel last left off.
     */
    private static String lastDirectory = "";

    /** Passed to the table model of the displayed configurations */
    private final boolean hideSystemConfigurations;

    /**
     * Context menu with copy-to and move-to items for the other writeable scopes; it is built in
     * setupGUI and is only shown by the mouse listener added when the scope is not 3.
     */
    private JPopupMenu popupMenu;

    /**
     * Creates a new DataSourceConfigurationPanel for a given scope.
     * 
     * @param scope the scope of the configurations to display
     * @param hideSystemConfigurations passed to the table model
     */
    public DataSourceConfigurationPanel( int scope, boolean hideSystemConfigurations )
    {
        // The horizontal gap of 10 separates the table's scroll pane from the button column added
        // on the east side.
        super( new BorderLayout( 10, 0 ) );

        this.preferenceScope = scope;
        // Must be set before setupGUI, which uses it for the edit button label and the initial
        // enablement of add and import; EventHandler.valueChanged also reads it to enable remove
        // and duplicate.
        this.writeable = DataSourceConfigurationManager.isWriteable( scope );
        this.hideSystemConfigurations = hideSystemConfigurations;

        // initFields must run first: setupGUI hands tableModel to the table and registers
        // eventHandler as a listener, and both would still be null otherwise.
        initFields();
        setupGUI();
    }

    /**
     * Inits the fields of the class.
     */
    private void initFields()
    {
        tableModel = new DataSourceTableModel( preferenceScope, hideSystemConfigurations );
        eventHandler = new EventHandler();
        actionListeners = new Vector<ActionListener>();
        selectionListeners = new Vector<ListSelectionListener>();
        // Used as the action command of double-click events through getSelectedName.
        selectedName = "";
        // Captured once; the Tab and Shift+Tab actions use it to move focus out of the table.
        focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    }

    /**
     * Sets up the GUI.
     */
    private void setupGUI()
    {
        configurationTable = new JSortedTable( tableModel );
        configurationTable.setName( "config.datasource.configtable" );
        // The table is sorted by its first column from the start, so view order can differ from
        // model order; the type-ahead handler converts between them with getViewRow and
        // getModelRow.
        configurationTable.getSorter().setSortingStatus( 0, 1 );
        configurationTable.setShowGrid( false );
        configurationTable.setIntercellSpacing( new Dimension( 0, 0 ) );
        configurationTable.setDefaultRenderer( Object.class, new ObjectRenderer() );
        configurationTable.setPreferredScrollableViewportSize( new Dimension( 300, 200 ) );
        // Type-ahead: a key press selects the next row whose first-column text starts with the
        // typed character, compared in lower case.
        configurationTable.addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyPressed( KeyEvent e )
            {
                // Backspace jumps to the first row; the character matching below still runs
                // afterwards with the key's char.
                if( e.getKeyCode( ) == KeyEvent.VK_BACK_SPACE && tableModel.getRowCount( ) > 0 )
                {
                    configurationTable.getSelectionModel().setSelectionInterval( 0, 0 );
                    configurationTable.scrollRectToVisible( configurationTable.getCellRect( 0, 0, true ) );
                }

                char selectChar = e.getKeyChar();

                // i is the view row where the final search starts; it stays 0 unless the single
                // selected row already matches the typed character.
                int i = 0;
                if( configurationTable.getSelectedRowCount() == 1 )
                {
                    int selectedRow = configurationTable.getSelectedRow();
                    // If the selected row already matches, the search continues from the row after
                    // it, so repeated presses cycle through matches. Example: sorted rows Alpha,
                    // Apex, Beta with Alpha selected; pressing a sets i to 1 and the loop below
                    // selects Apex.
                    if( tableModel.getValueAt( selectedRow, 0 ).toString().toLowerCase().startsWith(
                                                                                                     String.valueOf(
                                                                                                                     selectChar )
                                                                                                            .toLowerCase() ) )
                    {
                        i = configurationTable.getViewRow( selectedRow ) + 1;
                        // When the next row is past the end or does not match, the cycle wraps:
                        // pressing a again on Apex sees Beta fail, resets i to 0 and the scan
                        // finds Alpha.
                        if( i >= tableModel.getRowCount() || !tableModel.getValueAt( configurationTable.getModelRow( i ), 0 ).toString().toLowerCase().startsWith(
                                                                                                                                  String.valueOf(
                                                                                                                                                  selectChar )
                                                                                                                                         .toLowerCase() ) )
                        {
                            i = 0;
                            // This loop only moves i to the first matching row; the loop below
                            // performs the actual selection.
                            for( ; i < tableModel.getRowCount(); i++ )
                            {
                                if( tableModel.getValueAt( configurationTable.getModelRow( i ), 0 ).toString().toLowerCase().startsWith(
                                                                                                                                          String.valueOf(
                                                                                                                                                          selectChar )
                                                                                                                                                 .toLowerCase() ) )
                                {

                                    break;
                                }
                            }
                        }
                    }
                }

                // Selects and scrolls to the first matching view row at or after i; if nothing
                // matches, the selection is left unchanged.
                for( ; i < tableModel.getRowCount(); i++ )
                {
                    if( tableModel.getValueAt( configurationTable.getModelRow( i ), 0 ).toString().toLowerCase().startsWith(
                                                                                                                              String.valueOf(
                                                                                                                                              selectChar )
                                                                                                                                     .toLowerCase() ) )
                    {
                        configurationTable.getSelectionModel().setSelectionInterval( i, i );
                        configurationTable.scrollRectToVisible( configurationTable.getCellRect( i, 0, true ) );
                        return;
                    }
                }
            }

        } );
        // Only scopes other than 3 get the context menu. popupMenu is assigned further down in
        // this method, which works because the listener reads the field only when a mouse event
        // arrives.
        if( preferenceScope != 3 )
            configurationTable.addMouseListener( new MouseAdapter()
            {

                @Override
                public void mouseReleased( MouseEvent e )
                {
                    // The popup trigger is checked on both press and release because platforms
                    // differ in which of the two reports it; the menu opens only when a row is
                    // selected, since every item acts on the selection.
                    if( e.isPopupTrigger() )
                    {
                        if( configurationTable.getSelectedRowCount() > 0 )
                        {
                            popupMenu.show( (Component)e.getSource(), e.getX(), e.getY() );
                        }
                    }
                    else
                    {
                        super.mouseReleased( e );
                    }
                }

                @Override
                public void mousePressed( MouseEvent e )
                {
                    if( e.isPopupTrigger() )
                    {
                        if( configurationTable.getSelectedRowCount() > 0 )
                        {
                            popupMenu.show( (Component)e.getSource(), e.getX(), e.getY() );
                        }
                    }
                    else
                    {
                        super.mousePressed( e );
                    }
                }
            } );

        // Copy and move items are offered for target scopes 1, 2 and 4; scopeNames holds the
        // display label for the scope at the same index.
        popupMenu = new JPopupMenu();
        JMenuItem item = null;
        int[] scopes = { 1, 2, 4 };
        String[] scopeNames = { strings.getText( "dsm.systemtab" ), strings.getText( "dsm.usertab" ),
                               strings.getText( "dsm.temptab" ) };
        // Each name serves as the suffix of the item's text key and as the item's component name,
        // which the shared action compares to tell copy from move.
        String[] names = { "copyTo", "moveTo" };

        // One action serves every popup item; the target scope and the operation both come from
        // the clicked item.
        AbstractAction al = new AbstractAction()
        {

            public void actionPerformed( ActionEvent e )
            {
                if( e.getSource() instanceof JMenuItem )
                {
                    JMenuItem sourceItem = (JMenuItem)e.getSource();
                    String cmd = sourceItem.getName();
                    // The target scope comes from the item's action command, set from the scopes
                    // array when the menu was built, and its writeability is checked again at
                    // click time.
                    int scope = Integer.parseInt( sourceItem.getActionCommand() );
                    if( !DataSourceConfigurationManager.isWriteable( scope ) )
                        return;
                    // The selected configurations are collected before any save, so later saves
                    // and removals do not change which entries this batch processes.
                    int[] rows = configurationTable.getSelectedRows();
                    ArrayList<DataSourceConfiguration> selectedConfigs = new ArrayList<DataSourceConfiguration>();
                    for( int row : rows )
                    {
                        selectedConfigs.add( tableModel.getConfigurationAt( row ) );
                    }
                    // resolution of a name conflict: 0 skips, 1 overwrites, 2 saves a duplicate
                    int resolution = 1;
                    // Once the conflict dialog sets applyToAll, the last chosen resolution is kept
                    // for every later conflict in this batch and no further dialog is shown.
                    boolean applyToAll = false;
                    for( DataSourceConfiguration source : selectedConfigs )
                    {
                        // A conflict is judged against the target scope, not the panel's own
                        // scope.
                        String conflictName = source.getConfigurationName();
                        boolean conflict = DataSourceConfigurationManager.exists( conflictName, scope );
                        // Without a remembered choice each entry starts from overwrite, which is
                        // also the path a non-conflicting entry takes.
                        if( !applyToAll )
                        {
                            resolution = 1;
                        }
                        if( conflict && !applyToAll )
                        {
                            // Long names are shortened for the dialog: a 25-character name shows
                            // its first 17 characters plus three dots, 20 characters in all.
                            if( conflictName.length() > 20 )
                            {
                                conflictName = conflictName.substring( 0, 17 ) + "...";
                            }
                            // The dialog is told whether the batch holds more than one
                            // configuration; its result and remembered flag drive the branches
                            // below.
                            ConfigExistsDialog conflictDialog = new ConfigExistsDialog( DataSourceConfigurationPanel.this,
                                                                               conflictName, selectedConfigs.size() > 1 );
                            resolution = conflictDialog.getResult();
                            applyToAll = conflictDialog.isRemembered();
                        }

                        // Skip leaves the target untouched and, through continue, also bypasses
                        // the removal at the end of the loop, so a skipped entry is not moved.
                        if( resolution == 0 && conflict )
                        {

                            // skip entry...
                            continue;
                        }
                        else if( resolution == 1 || !conflict )
                        {
                            // Overwrite, or a plain save when the name is free; listeners hear of
                            // an addition only when the name was new in the target scope, since an
                            // overwrite replaces an existing entry.
                            source.save( scope );
                            if( !conflict )
                            {
                                DataSourceConfigurationChangeListener[] configurationListeners = DataSourceConfigurationManager.getDataSourceConfigurationListeners();
                                for( DataSourceConfigurationChangeListener listener : configurationListeners )
                                {
                                    listener.addedDataSourceConfiguration( source );
                                }
                            }
                        }
                        else if( resolution == 2 && conflict )
                        {
                            // Keep both: a new configuration with a name made unique in the target
                            // scope receives the source's properties and is announced to the
                            // listeners as added.
                            DataSourceConfiguration config = new DataSourceConfiguration(
                                                                                          DataSourceConfigurationManager.getUniqueName(
                                                                                                                                        source.getConfigurationName(),
                                                                                                                                        scope ),
                                                                                          scope );
                            config.addProperties( source.getProperties() );
                            config.save();
                            DataSourceConfigurationChangeListener[] configurationListeners = DataSourceConfigurationManager.getDataSourceConfigurationListeners();
                            for( DataSourceConfigurationChangeListener listener : configurationListeners )
                            {
                                listener.addedDataSourceConfiguration( config );
                            }
                        }
                        // For move, the source is removed from this panel's scope after it was
                        // saved or duplicated into the target.
                        if( names[1].equals( cmd ) )
                        {
                            DataSourceConfigurationManager.removeDatasourceConfiguration( source.getConfigurationName(), preferenceScope );
                        }
                    }

                }
            }

        };
        // A separator divides the copy group from the move group; within each group the panel's
        // own scope and non-writeable scopes get no item.
        for( int i = 0; i < names.length; i++ )
        {
            if( i > 0 )
            {
                popupMenu.add( new JSeparator() );
            }
            for( int j = 0; j < scopes.length; j++ )
            {
                int scope = scopes[j];
                if( preferenceScope == scope || !DataSourceConfigurationManager.isWriteable( scope ) )
                    continue;
                // The label is looked up with the target scope's display name as second argument
                // to the text lookup.
                item = new JMenuItem( strings.getText( "dsc." + names[i], scopeNames[j] ) );
                item.setActionCommand( String.valueOf( scope ) );
                item.setName( names[i] );
                item.addActionListener( al );
                popupMenu.add( item );
            }
        }
        configurationTable.add( popupMenu );

        // WHEN_FOCUSED bindings on the table replace its own Tab, Shift+Tab and Enter handling,
        // which would otherwise move between cells and rows.
        InputMap dataConfigInputMap = configurationTable.getInputMap( JComponent.WHEN_FOCUSED );
        KeyStroke tab = KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0 );
        dataConfigInputMap.put( tab, "tab" );

        configurationTable.getActionMap().put( "tab", new AbstractAction()
        {

            public void actionPerformed( ActionEvent e )
            {
                // Tab leaves the table for the next focusable component instead of moving to the
                // next cell.
                focusManager.focusNextComponent( configurationTable );
            }
        } );
        KeyStroke shiftTab = KeyStroke.getKeyStroke( KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK );
        dataConfigInputMap.put( shiftTab, "tab_shift" );

        configurationTable.getActionMap().put( "tab_shift", new AbstractAction()
        {

            public void actionPerformed( ActionEvent e )
            {
                // Shift+Tab likewise leaves the table backwards instead of moving to the previous
                // cell.
                focusManager.focusPreviousComponent( configurationTable );
            }

        } );
        KeyStroke enter = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
        dataConfigInputMap.put( enter, "enter" );

        configurationTable.getActionMap().put( "enter", new AbstractAction()
        {

            public void actionPerformed( ActionEvent e )
            {
                // Enter clicks the root pane's default button, so the table has to sit in a root
                // pane that has a default button set.
                getRootPane().getDefaultButton().doClick();
            }
        } );

        // Delete is bound on the panel for any focused descendant and runs the same confirmed
        // removal as the remove button.
        if( preferenceScope != 3 )
        {
            InputMap inputMap = getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
            KeyStroke delete = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 );
            inputMap.put( delete, "remove" );
            getActionMap().put( "remove", new AbstractAction()
            {
                public void actionPerformed( ActionEvent e )
                {
                    removeConfigurations();
                }
            } );
        }

        JPanel buttonPanel;
        // scope 3 only offers editing the whole list
        if( preferenceScope != 3 )
        {
            addButton = new JButton( strings.getText( "add" ) );
            // In a read-only scope the edit button is labelled show; writeable is also passed on
            // to the configuration dialog.
            editButton = new JButton( writeable ? strings.getText( "edit" ) : strings.getText( "show" ) );
            removeButton = new JButton( strings.getText( "remove" ) );
            duplicateButton = new JButton( strings.getText( "duplicate" ) );
            importButton = new JButton( strings.getText( "import" ) );
            exportButton = new JButton( strings.getText( "export" ) );

            // Add and import depend only on writeability; edit, remove, duplicate and export start
            // disabled until EventHandler.valueChanged sees a selection.
            addButton.setEnabled( writeable );
            editButton.setEnabled( false );
            removeButton.setEnabled( false );
            duplicateButton.setEnabled( false );
            importButton.setEnabled( writeable );
            exportButton.setEnabled( false );

            // One EventHandler serves every button; its actionPerformed tells them apart by
            // comparing the event source.
            addButton.addActionListener( eventHandler );
            editButton.addActionListener( eventHandler );
            removeButton.addActionListener( eventHandler );
            duplicateButton.addActionListener( eventHandler );
            importButton.addActionListener( eventHandler );
            exportButton.addActionListener( eventHandler );

            addButton.setName( "dseditor.button.add" );
            editButton.setName( "dseditor.button.edit" );
            removeButton.setName( "dseditor.button.remove" );
            duplicateButton.setName( "dseditor.button.duplicate" );
            importButton.setName( "dseditor.button.import" );
            exportButton.setName( "dseditor.button.export" );

            // Six rows, one per button, with 10 pixels between rows.
            buttonPanel = new JPanel( new GridLayout( 6, 1, 3, 10 ) );
            buttonPanel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
            buttonPanel.add( addButton );
            buttonPanel.add( editButton );
            buttonPanel.add( removeButton );
            buttonPanel.add( duplicateButton );
            buttonPanel.add( importButton );
            buttonPanel.add( exportButton );
            // Multiple selection lets remove, export and the copy/move popup act on several
            // configurations at once.
            configurationTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        }
        else
        {
            // Only this button exists in scope 3; the other button fields stay null, which is why
            // valueChanged checks the scope before touching them.
            editListButton = new JButton( strings.getText( "editlist" ) );

            editListButton.addActionListener( eventHandler );

            editListButton.setName( "dseditor.button.editlist" );

            buttonPanel = new JPanel( new GridLayout( 1, 1, 3, 10 ) );
            buttonPanel.add( editListButton );
            // Single selection, since the edit-list action passes exactly one selected
            // configuration to the manager dialog.
            configurationTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        }

        // The button grid sits NORTH so its buttons keep their preferred height, while the empty
        // CENTER panel takes up the remaining vertical space.
        JPanel eastPanel = new JPanel( new BorderLayout( 0, 0 ) );
        eastPanel.add( buttonPanel, BorderLayout.NORTH );
        eastPanel.add( new JPanel(), BorderLayout.CENTER );

        JScrollPane listScrollPane = new JScrollPane( configurationTable );
        // Giving the viewport the table's background makes the empty area below the last row look
        // like part of the table.
        listScrollPane.getViewport().setBackground( configurationTable.getBackground() );
        add( listScrollPane, BorderLayout.CENTER );
        add( eastPanel, BorderLayout.EAST );

        // eventHandler gets double-clicks and off-row presses on the table, selection changes from
        // its model, and presses on the viewport area outside the table.
        configurationTable.addMouseListener( eventHandler );
        configurationTable.getSelectionModel().addListSelectionListener( eventHandler );
        listScrollPane.getViewport().addMouseListener( eventHandler );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean requestFocusInWindow()
    {
        // Focus goes to the table rather than to the panel itself, so a caller focusing the panel
        // lands on the list.
        return configurationTable.requestFocusInWindow();
    }

    /**
     * Returns the name used as action command of fired action events.
     * 
     * @return the action command
     */
    public String getSelectedName()
    {
        return selectedName;
    }

    /**
     * Adds an action listener. If a users double clicks a list item all listener are called with an
     * actionPerformed() event where the ActionCommand is {@link #getSelectedName()}.
     * The listener can retrieve the selected configuration with {@link #getSelectedConfiguration()}.
     */
    public void addActionListener( final ActionListener l )
    {
        // Listeners are called in order of registration; a listener added twice is called twice.
        actionListeners.add( l );
    }

    /**
     * Fires an action.
     * 
     * @param selectedEvent the event which pass the controller
     */
    private void fireActionEvent( final ActionEvent selectedEvent )
    {
        // The listener list is copied before queuing, so changes to it before the runnable
        // executes do not affect this delivery; invokeLater runs the listeners after the current
        // event has been handled.
        final Object[] listeners = actionListeners.toArray();
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                for( int i = 0; i < listeners.length; i++ )
                {
                    ( (ActionListener)listeners[i] ).actionPerformed( selectedEvent );
                }
            }
        } );
    }

    /**
     * Fires an ListSelectionEvent.
     * 
     * @param selectionEvent the event which pass the controller
     */
    private void fireSelectionChanged( final ListSelectionEvent selectionEvent )
    {
        // Same snapshot-then-invokeLater delivery as fireActionEvent, for selection listeners.
        final Object[] listeners = selectionListeners.toArray();
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                for( int i = 0; i < listeners.length; i++ )
                {
                    ( (ListSelectionListener)listeners[i] ).valueChanged( selectionEvent );
                }
            }
        } );
    }

    /**
     * Selects the given configuration which enforces the repaint the table and scroll it to the row with the
     * configuration.
     * 
     * @param config the configuration to select
     * @return false if the given configuration can not be shown in the table
     */
    public boolean selectConfiguration( final DataSourceConfiguration config )
    {
        // indexOf gives the table row of the configuration, or -1 when the model does not contain
        // it.
        final int row = tableModel.indexOf( config );
        if( row != -1 )
        {
            // Changing the selection fires valueChanged, which updates the buttons and notifies
            // the selection listeners.
            configurationTable.setRowSelectionInterval( row, row );

            configurationTable.scrollRectToVisible( configurationTable.getCellRect( row, 0, true ) );
            return true;
        }

        // Clearing the selection also fires valueChanged, which disables the selection-dependent
        // buttons.
        configurationTable.clearSelection();
        return false;
    }

    /**
     * Returns the selected configuration or <code>null</code> if nothing is selected.
     * 
     * @return the selected configuration
     */
    public DataSourceConfiguration getSelectedConfiguration()
    {
        // With several rows selected, getSelectedRow returns the first selected row, so only that
        // configuration is returned.
        int row = configurationTable.getSelectedRow();
        if( row != -1 )
        {
            return tableModel.getConfigurationAt( row );
        }
        return null;
    }

    /**
     * Create a new datasource configuration in the scope of the panel and selects it.
     */
    private void addConfiguration2()
    {
        DataSourceConfiguration config = null;

        // Scope 3 has no add button, so reaching this with scope 3 is rejected as invalid state.
        if( this.preferenceScope == 3 )
        {
            throw new IllegalArgumentException(
                                                "[DataSourceEditor - addConfiguration()] Invalid value for member 'preferenceScope'" );
        }

        // The dialog returns the created configuration, which is then selected and scrolled to;
        // when it returns null the selection is left as it was.
        config = DriverListDialog.showDialog( getOwnerWindow(), this.preferenceScope );
        if( config != null )
        {
            selectConfiguration( config );
        }
    }

    /**
     * Edit a selected datasource configuration.
     * 
     */
    void editConfiguration2()
    {
        // Edits only the first selected row; the edit button itself is enabled only when exactly
        // one row is selected.
        int selRow = configurationTable.getSelectedRow();
        if( selRow != -1 )
        {
            DataSourceConfiguration dsConfig = tableModel.getConfigurationAt( selRow );

            DataSourceConfiguration configuration = null;

            if( this.preferenceScope == 3 )
            {
                throw new IllegalArgumentException(
                                                    "[DataSourceEditor - editConfiguration()] Invalid value for member 'preferenceScope'" );
            }

            // writeable decides whether the dialog allows changes; a non-null result is selected
            // and scrolled into view.
            configuration = DataSourceConfigurationDialog.showDialog( getOwnerWindow(), dsConfig, this.preferenceScope,
                                                                     this.writeable );

            if( configuration != null )
            {
                selectConfiguration( configuration );
            }
        }
    }

    /**
     * Removes all selected configurations.
     */
    private void removeConfigurations()
    {
        // Configurations are resolved from the rows before the confirmation dialog, and nothing is
        // removed unless the user answers Yes; closing the dialog counts as not Yes.
        int[] rows = configurationTable.getSelectedRows();
        int len = rows.length;
        if( len == 0 )
        {
            return;
        }
        DataSourceConfiguration[] configs = new DataSourceConfiguration[len];

        for( int i = 0; i < len; i++ )
        {
            configs[i] = tableModel.getConfigurationAt( rows[i] );
        }
        if( JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog( this, strings.getText( "dsm.remove.text" ),
                                                                   strings.getText( "dsm.remove" ),
                                                                   JOptionPane.YES_NO_OPTION ) )
        {
            return;
        }

        // One call removes all the collected configurations from this panel's scope.
        DataSourceConfigurationManager.removeDatasourceConfigurations( configs, preferenceScope );
    }

    /**
     * Creates a duplicate of a selected configuration.
     */
    private void duplicateConfiguration()
    {
        int selRow = configurationTable.getSelectedRow();
        if( selRow != -1 )
        {
            DataSourceConfiguration dsConfig = tableModel.getConfigurationAt( selRow );

            // The copy is named with the localized copy-of prefix, a space and the original name,
            // made unique in this scope by the manager.
            String newConfigName = DataSourceConfigurationManager.getUniqueName( strings.getText( "dsc.copyof" ) + " "
                                                                                + dsConfig.getConfigurationName(),
                                                                                preferenceScope );
            DataSourceConfiguration config = DataSourceConfigurationManager.createDataSourceConfiguration(
                                                                                                          newConfigName,
                                                                                                          preferenceScope );
            config.addProperties( dsConfig.getProperties() );
            // After saving, indexOf looks the copy up in the table model so it can be selected;
            // selecting fires valueChanged like any other selection change.
            config.save( preferenceScope );
            selRow = tableModel.indexOf( config );
            configurationTable.setRowSelectionInterval( selRow, selRow );
            scrollToRow( selRow );
        }
    }

    /**
     * Scrolls to column 0 of a given row.
     * 
     * @param row the row to scroll to
     */
    private void scrollToRow( final int row )
    {
        // One row height is used for every row, so the rectangle's top is view row times height.
        // Example: a model row shown at view row 5 with height 16 gives a 1 by 16 rectangle at y
        // 80.
        final int height = configurationTable.getRowHeight();
        configurationTable.scrollRectToVisible( new Rectangle( 0, configurationTable.getViewRow( row ) * height, 1,
                                                               height ) );
    }

    /**
     * Imports datasource configurations.
     */
    @SuppressFBWarnings(value = { "PATH_TRAVERSAL_IN" }, justification = "Only used on client side")
    private void importConfigurations()
    {
        try
        {
            // Only one file may be chosen; directories pass the filter so the user can navigate,
            // and files pass when their lowercased name ends with xml.
            JFileChooser ofc = new JFileChooser();
            ofc.setFileFilter( new FileFilter()
            {
                @Override
                public boolean accept( File f )
                {
                    if( f.isDirectory() )
                    {
                        return true;
                    }
                    else
                    {
                        return f.getName().toLowerCase().endsWith( "xml" );
                    }
                }

                @Override
                public String getDescription()
                {
                    return "XML File";
                }
            } );
            ofc.setMultiSelectionEnabled( false );
            ofc.setCurrentDirectory( new File( lastDirectory ) );
            // 0 is JFileChooser.APPROVE_OPTION; any other answer leaves everything unchanged.
            if( 0 == ofc.showOpenDialog( getOwnerWindow() ) )
            {
                File file = ofc.getSelectedFile();
                // Remembered for the next import or export chooser of any panel.
                lastDirectory = file.getParentFile().getAbsolutePath();

                // Snapshot of the table before importing; it is compared with the table afterwards
                // to find and select the newly added rows.
                DataSourceConfiguration[] existentConfig = tableModel.getConfigurations();
                DataSourceConfigurationXMLFileStore store = new DataSourceConfigurationXMLFileStore();
                // The parsed configurations are created for this panel's scope.
                DataSourceConfiguration[] importedConfigs = store.readDataSourceConfigurationFromXML( new FileInputStream( file ),
                                                                                                      preferenceScope );

                // resolution of a name conflict: 0 skips, 1 overwrites, 2 saves a duplicate
                int resolution = 1;
                // Same conflict handling as the copy/move action: a remembered choice covers every
                // later conflict of this import.
                boolean applyToAll = false;
                for( DataSourceConfiguration imported : importedConfigs )
                {
                    String conflictName = imported.getConfigurationName();
                    // Conflicts are checked in this panel's scope, where the imported
                    // configurations will be saved.
                    boolean conflict = DataSourceConfigurationManager.exists( conflictName, preferenceScope );
                    if( !applyToAll )
                    {
                        resolution = 1;
                    }
                    if( conflict && !applyToAll )
                    {
                        if( conflictName.length() > 20 )
                        {
                            conflictName = conflictName.substring( 0, 17 ) + "...";
                        }
                        ConfigExistsDialog conflictDialog = new ConfigExistsDialog( this, conflictName, importedConfigs.length > 1 );
                        resolution = conflictDialog.getResult();
                        applyToAll = conflictDialog.isRemembered();
                    }

                    // Skip leaves the stored configuration unchanged.
                    if( resolution == 0 && conflict )
                    {

                        // Eintrag überspringen
                    }
                    else if( resolution == 1 || !conflict )
                    {

                        // Originaldaten auf Platte überschreiben
                        imported.save( preferenceScope );
                        // Listeners are told of an addition only for names that were new; an
                        // overwrite replaces an existing configuration.
                        if( !conflict )
                        {
                            DataSourceConfigurationChangeListener[] configurationListeners = DataSourceConfigurationManager.getDataSourceConfigurationListeners();
                            for( DataSourceConfigurationChangeListener listener : configurationListeners )
                            {
                                listener.addedDataSourceConfiguration( imported );
                            }
                        }
                    }
                    else if( resolution == 2 && conflict )
                    {
                        // Keep both: the imported properties are saved under a name made unique in
                        // this scope, and the new configuration is announced as added.
                        DataSourceConfiguration config = new DataSourceConfiguration(
                                                                                      DataSourceConfigurationManager.getUniqueName(
                                                                                                                                    imported.getConfigurationName(),
                                                                                                                                    preferenceScope ),
                                                                                      preferenceScope );
                        config.addProperties( imported.getProperties() );
                        config.save();
                        DataSourceConfigurationChangeListener[] configurationListeners = DataSourceConfigurationManager.getDataSourceConfigurationListeners();
                        for( DataSourceConfigurationChangeListener listener : configurationListeners )
                        {
                            listener.addedDataSourceConfiguration( config );
                        }
                    }

                }

                // Every configuration now in the table that equals none in the snapshot is added
                // to the selection and scrolled to, so after several new imports all are selected
                // and the view ends at the last one.
                DataSourceConfiguration[] newDataSources = tableModel.getConfigurations();
                dsloop: for( DataSourceConfiguration ds : newDataSources )
                {
                    for( DataSourceConfiguration dss : existentConfig )
                    {
                        if( ds.equals( dss ) )
                        {
                            // Already present before the import, so it is neither selected nor
                            // scrolled to.
                            continue dsloop;
                        }
                    }

                    // new data source
                    int row = tableModel.indexOf( ds );
                    configurationTable.addRowSelectionInterval( row, row );
                    scrollToRow( row );
                }
            }
        }
        catch( Throwable t )
        {
            // Any failure from the chooser, the file, parsing or saving is reported to the user
            // through the localized texts instead of leaving the button handler; configurations
            // saved before the failure stay saved.
            strings.showError( this, t );
        }
    }

    /**
     * Exports seleted datasource configurations.
     */
    @SuppressFBWarnings(value = { "PATH_TRAVERSAL_IN" }, justification = "Only used on client side")
    private void exportConfigurations()
    {
        // Every selected row is exported, and export is only enabled while at least one row is
        // selected.
        final int[] rows = configurationTable.getSelectedRows();
        final int len = rows.length;

        final DataSourceConfiguration[] configs = new DataSourceConfiguration[len];

        for( int i = 0; i < len; i++ )
        {
            configs[i] = tableModel.getConfigurationAt( rows[i] );
        }

        JFileChooser ofc = new JFileChooser();
        ofc.setFileFilter( new FileFilter()
        {
            @Override
            public boolean accept( File f )
            {
                if( f.isDirectory() )
                {
                    return true;
                }
                // This filter compares the name as it is, so only names ending in lowercase xml
                // are listed.
                if( f.getName().endsWith( "xml" ) )
                {
                    return true;
                }
                return false;
            }

            @Override
            public String getDescription()
            {
                return "XML File";
            }
        } );
        ofc.setMultiSelectionEnabled( false );
        // One configuration proposes its own name as the file name; several propose a fixed
        // generic name.
        final String initialName = len == 1 ? configs[0].getConfigurationName() : "MultipleDataSources";
        ofc.setSelectedFile( new File( lastDirectory, initialName ) );
        // The save dialog reopens each time the user declines to overwrite an existing file; the
        // loop ends by break after a successful export or by return when the prompt is cancelled
        // or closed.
        while( 0 == ofc.showSaveDialog( getOwnerWindow() ) )
        {
            File file = ofc.getSelectedFile();
            lastDirectory = file.getParentFile().getAbsolutePath();
            String abs = file.getAbsolutePath();

            // Adds .xml unless the path already ends with it in any case: report becomes
            // report.xml, while data.XML is kept as it is.
            file = new File( abs.toLowerCase().endsWith( ".xml" ) ? abs : abs + ".xml" );

            // Yes falls through to the export, No shows the chooser again, and Cancel or closing
            // the prompt abandons the export.
            if( file.exists() )
            {
                int r = JOptionPane.showConfirmDialog( this, strings.getText( "emi.file_exists_overwrite" ),
                                                      strings.getText( "export" ), JOptionPane.YES_NO_CANCEL_OPTION );
                if( r == JOptionPane.NO_OPTION )
                {
                    continue;
                }
                if( r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION )
                {
                    return;
                }
            }
            try
            {
                DataSourceConfigurationManager.exportDataSourceConfigurations( configs, file );
            }
            catch( ReportException e )
            {
                // The checked exception is wrapped in an unchecked one so it can leave this method
                // and the button handler.
                throw new WrappedRuntimeException( e );
            }
            break;
        }
    }

    private Window getOwnerWindow()
    {
        // Nearest enclosing Window, used as owner for dialogs and file choosers; it is null while
        // the panel is not inside a window.
        return (Window)SwingUtilities.getAncestorOfClass( Window.class, this );
    }

    /**
     * Class for delegating the GUI work.
     */
    private class EventHandler extends MouseAdapter implements ActionListener, ListSelectionListener
    {
        /**
         * A left double-click on an existing row notifies the action listeners; the first click of
         * the pair has already selected the row.
         */
        @Override
        public void mouseClicked( MouseEvent evt )
        {
            if( evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() > 1 )
            {
                int row = configurationTable.rowAtPoint( evt.getPoint() );
                if( row != -1 )
                {
                    fireActionEvent( new ActionEvent( DataSourceConfigurationPanel.this, ActionEvent.ACTION_PERFORMED,
                                                      getSelectedName() ) );
                }
            }
        }

        @Override
        public void mouseReleased( MouseEvent evt )
        {
            // Release reuses the press logic, so a release off any row also clears the selection.
            mousePressed( evt );
        }

        @Override
        public void mousePressed( MouseEvent evt )
        {
            // On the table, a press below the last row clears the selection; a press that reaches
            // the viewport is outside the table, so it clears too.
            if( evt.getSource() == configurationTable )
            {
                int rowIdx = configurationTable.rowAtPoint( evt.getPoint() );

                if( rowIdx == -1 )
                {
                    configurationTable.getSelectionModel().clearSelection();
                }
            }
            else
            {
                configurationTable.getSelectionModel().clearSelection();
            }
        }

        public void actionPerformed( ActionEvent evt )
        {
            Object source = evt.getSource();
            // The cursor is saved first and restored at the end, so the wait cursor shown for
            // remove, duplicate, import and export lasts only while they run.
            Cursor defaultCursor = getCursor();

            if( source == addButton )
            {
                addConfiguration2();
            }
            else if( source == editButton )
            {
                editConfiguration2();
            }
            else if( source == removeButton )
            {
                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                removeConfigurations();
            }
            else if( source == duplicateButton )
            {
                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                duplicateConfiguration();
            }
            else if( source == editListButton )
            {
                DataSourceConfiguration config = getSelectedConfiguration();
                // The manager dialog takes a Dialog or a Frame as owner; any owner that is not a
                // Dialog is cast to Frame.
                if( getOwnerWindow() instanceof Dialog )
                {
                    DataSourceManagerDialog.show( (Dialog)getOwnerWindow(), config );
                }
                else
                {
                    DataSourceManagerDialog.show( (Frame)getOwnerWindow(), config );
                }
            }
            else if( source == importButton )
            {
                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                importConfigurations();
            }
            else if( source == exportButton )
            {
                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                exportConfigurations();
            }

            setCursor( defaultCursor );
        }

        @Override
        public void valueChanged( ListSelectionEvent evt )
        {
            // In scope 3 only editListButton exists, so the other buttons, null there, are not
            // touched.
            if( preferenceScope != 3 )
            {
                int selectedCount = configurationTable.getSelectedRows().length;

                // Exactly one row enables edit and export, plus duplicate and remove when
                // writeable; several rows enable remove when writeable and export; no selection
                // disables all four.
                if( selectedCount == 1 )
                {
                    editButton.setEnabled( true );
                    duplicateButton.setEnabled( writeable );
                    removeButton.setEnabled( writeable );
                    exportButton.setEnabled( true && true );
                }
                else if( selectedCount > 1 )
                {
                    removeButton.setEnabled( writeable );
                    exportButton.setEnabled( true && true );

                    editButton.setEnabled( false );
                    duplicateButton.setEnabled( false );
                }
                else
                {
                    removeButton.setEnabled( false );
                    exportButton.setEnabled( false && false );

                    editButton.setEnabled( false );
                    duplicateButton.setEnabled( false );
                }

            }

            // Re-fired with the panel as source, keeping the original index range and adjusting
            // flag, and delivered later on the event queue.
            fireSelectionChanged( new ListSelectionEvent( DataSourceConfigurationPanel.this, evt.getFirstIndex(),
                                                          evt.getLastIndex(), evt.getValueIsAdjusting() ) );
        }
    }
}
