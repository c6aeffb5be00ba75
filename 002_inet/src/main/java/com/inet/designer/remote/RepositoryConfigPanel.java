/*
 * Settings panel that lists the configured repository locations in a four-column table (location,
 * user, edit icon, delete icon) with one extra empty row at the end for adding a location. init
 * loads the locations, marks each one "U" in a status map and builds the table, then creates a
 * validator that receives both that map and the table. select starts the validator on a daemon
 * thread; rollback and commit interrupt it. Edits go through a modal-style dialog whose result is
 * copied into the shared list, marked "U" and revalidated. commit rewrites the "repository"
 * preference node with one newline-separated entry per location.
 */
package com.inet.designer.remote;

import com.inet.designer.DesignerIcons;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.json.RemoteRepository;
import com.inet.swing.control.InitializableControlPanel;
import com.inet.swing.image.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class RepositoryConfigPanel extends InitializableControlPanel
{
    /**
     * Read once at construction and returned unchanged by getDescription.
     */
    private String description = Messages.getMsg( "SetRepositoryLocation.description" );

    /**
     * List of all configured locations. This is base for the table.
     */
    private List<Repository> locations = new ArrayList<>();

    /**
     * Validation state per location: "U" not yet validated, "R" validation running, any other value is an error
     * message. Locations without an entry have been validated.
     */
    private ConcurrentHashMap<Repository, String> validationStatus = new ConcurrentHashMap<>();

    /**
     * async location validator to check the availability of the storages.
     */
    private RepositoryValidator validator;

    /**
     * Thread that runs the validator.
     */
    private Thread validatorThread;

    /**
     * table that displays the locations.
     */
    private JTable table;

    /**
     * With init false, nothing is loaded or built here, so init must run before the table, the
     * locations or the validator exist.
     */
    public RepositoryConfigPanel( boolean init )
    {
        super( Messages.getMsg( "SetRepositoryLocation.name" ) );

        if( init )
        {
            init();
        }
    }

    /**
     * Synchronized and guarded by isInit, so a second call does nothing; without the guard
     * loadLocations would append every location a second time.
     */
    public synchronized void init()
    {
        if( !isInit() )
        {
            setInit();
            loadLocations();
            for( Repository repositoryConfiguration : locations )
            {
                // Every loaded location starts as "U", so the renderer shows gray icons until the
                // validator reports on it.
                validationStatus.put( repositoryConfiguration, "U" );
            }

            buildUi();
            // Created after buildUi because the validator is handed the table, which is still null
            // before that.
            validator = new RepositoryValidator( validationStatus, table );

        }
    }

    private void loadLocations()
    {
        locations.addAll( RemoteConnections.loadRepositories() );
    }

    @Override
    public void select()
    {
        super.select();
        // Runs on every selection of the panel; startValidation only creates a new thread when
        // none is alive.
        startValidation();
    }

    @Override
    public void rollback()
    {
        // The validator is stopped before the base class discards the changes.
        stopValidation();
        super.rollback();
    }

    @Override
    public void commit()
    {
        // Validation is stopped even when the panel was never initialized; the early return then
        // leaves the preferences untouched.
        stopValidation();
        if( !isInit() )
        {
            return;
        }

        // The node is cleared first so that entries for locations deleted in the table do not
        // survive, and keys are renumbered from "repository1" upwards.
        DesignerPrefs.clearUserNode( "repository" );
        int i = 1;
        for( Repository loc : locations )
        {
            try
            {
                URL u = new URL( loc.getUrl().toString() );
                String value = u.getProtocol() + "://" + u.getHost() + "\n" + u.getPort() + "\n" + u.getPath() + "\n"
                    + ( loc.getUser() == null ? "" : loc.getUser() ) + "\n"
                    + ( loc.getPassword() == null ? "" : loc.getPassword() );
                DesignerPrefs.putUserString( "repository", "repository" + i, value );
                // The counter only advances after a successful write, so a location whose URL
                // fails to parse is logged and dropped without leaving a gap in the key numbers.
                i++;
            }
            catch( MalformedURLException e )
            {
                DesignerLog.logError( e );
            }
        }
        // RemoteConnections is set from a fresh loadRepositories call made after the preferences
        // were rewritten, not from this panel's own list.
        RemoteConnections.setRepositories( RemoteConnections.loadRepositories() );
        super.commit();
    }

    /**
     * Starts the validator thread if it is not already running.
     */
    private void startValidation()
    {
        // A thread that has ended is replaced by a new one running the same validator instance;
        // daemon status keeps it from holding the JVM open.
        if( validatorThread == null || !validatorThread.isAlive() )
        {
            validatorThread = new Thread( validator, "AsyncRepositoryValidator" );
            validatorThread.setDaemon( true );
            validatorThread.start();
        }
    }

    /**
     * Interrupts the validator thread if it is running.
     */
    private void stopValidation()
    {
        if( validatorThread != null && validatorThread.isAlive() )
        {
            // Only requests interruption; the reference is kept, and startValidation replaces the
            // thread once it is no longer alive.
            validatorThread.interrupt();
        }
    }

    /**
     * Creates the table, its renderers and the key and mouse bindings.
     */
    private void buildUi()
    {
        // general layout
        setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
        setLayout( new BorderLayout() );

        // build table that displays the configuration.
        table = new JTable( new RepositoryTableModel( locations ) );
        // The model wraps the same locations list as this panel, so adding to or removing from
        // that list followed by fireTableDataChanged is all it takes to update the view.
        table.setShowVerticalLines( false );
        table.setShowHorizontalLines( false );
        table.setIntercellSpacing( new Dimension( 0, 0 ) );
        table.getTableHeader().setReorderingAllowed( false );
        table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // Renderers are picked through the model's getColumnClass: column 0 is Repository, column
        // 1 String, columns 2 and 3 Boolean; the location renderer reads the same status map the
        // validator writes.
        table.setDefaultRenderer( Repository.class, new LocationCellRenderer( validationStatus ) );
        table.setDefaultRenderer( String.class, new StringCellRenderer() );
        table.setDefaultRenderer( Boolean.class, new BooleanCellRenderer() );
        TableColumnModel tcm = table.getColumnModel();
        // The user column may vary between 200 and 350 pixels, leaving the rest to the location
        // column.
        tcm.getColumn( 1 ).setMinWidth( 200 );
        tcm.getColumn( 1 ).setMaxWidth( 350 );
        tcm.getColumn( 1 ).setWidth( 300 );
        // Both icon columns are pinned to 25 pixels by equal minimum and maximum widths.
        tcm.getColumn( 2 ).setMinWidth( 25 );
        tcm.getColumn( 2 ).setMaxWidth( 25 );
        tcm.getColumn( 2 ).setWidth( 25 );
        tcm.getColumn( 3 ).setMinWidth( 25 );
        tcm.getColumn( 3 ).setMaxWidth( 25 );
        tcm.getColumn( 3 ).setWidth( 25 );

        add( new JScrollPane( table ), BorderLayout.CENTER );

        // table inputs action bindings
        {
            // Enter is rebound to a key this code registers no action for, which takes it away
            // from the table's default Enter handling.
            InputMap inputMap = table.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "doNothing" );
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_N, DesignerAction.getMenuShortcutMask() ), "createNew" );
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0 ), "edit" );
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ), "delete" );
        }
        {
            // The same bindings are repeated in the focused-window map, so the shortcuts also work
            // while another component of the window has focus.
            InputMap inputMap = table.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "doNothing" );
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_N, DesignerAction.getMenuShortcutMask() ), "createNew" );
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0 ), "edit" );
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ), "delete" );
        }

        ActionMap actionMap = table.getActionMap();
        actionMap.put( "createNew", new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The last row is always the empty add row, so editRow finds no Repository there
                // and appends a new location.
                editRow( table, table.getRowCount() - 1 );
            }
        } );
        actionMap.put( "edit", new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                int row = table.getSelectedRow();
                // Edit is allowed on every row, including the add row, where it creates a
                // location.
                if( row >= 0 && row < table.getRowCount() )
                {
                    editRow( table, row );
                }
            }
        } );
        actionMap.put( "delete", new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                int row = table.getSelectedRow();
                // The upper bound excludes the last row, so Delete does nothing on the add row;
                // the last column index is passed because that is the delete column.
                if( row >= 0 && row < table.getRowCount() - 1 )
                {
                    deleteRow( table, row, table.getColumnCount() - 1 );
                }
            }
        } );

        table.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseReleased( MouseEvent e )
            {
                // the boolean columns act as edit (true) and delete (false) buttons
                Object source = e.getSource();
                if( source instanceof JTable )
                {
                    JTable tableComponent = (JTable)source;

                    // Both indices are -1 when the release happens outside the rows or columns.
                    int row = tableComponent.rowAtPoint( e.getPoint() );
                    int column = tableComponent.columnAtPoint( e.getPoint() );

                    if( row == -1 || column == -1 )
                    {
                        return;
                    }

                    // Only real rows hold a Repository in column 0; on the add row every column is
                    // null, so releases there are ignored and adding is left to the double-click
                    // handler.
                    Object value = tableComponent.getValueAt( row, 0 );
                    if( value instanceof Repository )
                    {
                        Repository location = (Repository)value;
                        Object cellValue = tableComponent.getValueAt( row, column );
                        // Only columns 2 and 3 yield Boolean values; clicks on the location or
                        // user column fall through here.
                        if( cellValue instanceof Boolean )
                        {
                            if( ( (Boolean)cellValue ).booleanValue() )
                            {
                                RepositoryLocationDialog rld;
                                // The dialog is parented to whichever window holds the table,
                                // using the Dialog or Frame constructor to match.
                                if( SwingUtilities.getWindowAncestor( (Component)source ) instanceof Dialog )
                                {
                                    rld = new RepositoryLocationDialog( (Dialog)SwingUtilities.getWindowAncestor(
                                        (Component)source ), locations, location );
                                }
                                else
                                {
                                    rld = new RepositoryLocationDialog( (Frame)SwingUtilities.getWindowAncestor(
                                        (Component)source ), locations, location );
                                }

                                rld.setVisible( true );
                                Repository result = rld.getCreatedRepository();
                                if( result != null )
                                {
                                    // The result's values are copied into the existing object
                                    // instead of replacing it, so it keeps its position in
                                    // locations; reset precedes the new "U" status and the restart
                                    // of validation.
                                    location.setUrl( result.getUrl() );
                                    location.setUser( result.getUser() );
                                    location.setPassword( result.getPassword() );
                                    location.reset();
                                    validationStatus.put( location, "U" );
                                    startValidation();

                                    ( (AbstractTableModel)tableComponent.getModel() ).fireTableDataChanged();
                                }
                            }
                            else if( e.getClickCount() == 1 )
                            {
                                // Deleting only on a single-click release keeps the second release
                                // of a double click from removing the row that moved up into this
                                // position.
                                deleteRow( tableComponent, row, column );
                            }
                        }
                    }
                }
            }

            @Override
            public void mouseClicked( MouseEvent e )
            {
                // only left mouse button
                if( e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && e.getSource() instanceof JTable )
                {
                    // A left double click anywhere except the delete column opens the editor,
                    // including on the add row.
                    int row = ( (JTable)e.getSource() ).rowAtPoint( e.getPoint() );
                    int column = ( (JTable)e.getSource() ).columnAtPoint( e.getPoint() );
                    if( row == -1 || column == ( (JTable)e.getSource() ).getColumnCount() - 1 )
                    {
                        return;
                    }
                    // This can run alongside mouseReleased for a double click in the edit column,
                    // since both handlers react to it.
                    editRow( (JTable)e.getSource(), row );
                }
            }
        } );
    }

    @Override
    public String help()
    {
        return "RepositoryConfig";
    }

    public Icon getIcon()
    {
        return DesignerIcons.getIcon( "large/drive_32.png" );
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Opens the location dialog for the given row. A row without a location adds a new one.
     * @param table the table with the locations
     * @param row the row to edit
     */
    private void editRow( JTable table, int row )
    {
        // Column 0 is null on the add row, leaving original null so that a dialog result is
        // appended rather than merged.
        Object value = table.getValueAt( row, 0 );
        Repository original = null;
        if( value instanceof Repository )
        {
            original = (Repository)value;
        }
        RepositoryLocationDialog rld;
        Window parent = SwingUtilities.getWindowAncestor( table );
        if( parent instanceof Dialog )
        {
            rld = new RepositoryLocationDialog( (Dialog)parent, locations, original );
        }
        else
        {
            rld = new RepositoryLocationDialog( (Frame)parent, locations, original );
        }

        rld.setVisible( true );
        // A null result leaves the list, the statuses and the table unchanged.
        Repository result = rld.getCreatedRepository();
        if( result != null )
        {
            if( original != null )
            {
                original.setUrl( result.getUrl() );
                original.setUser( result.getUser() );
                original.setPassword( result.getPassword() );
                original.reset();
                validationStatus.put( original, "U" );
            }
            else
            {
                // Appended at the end of the list, which places the new row just above the add row
                // because getRowCount is size plus one.
                locations.add( result );
                validationStatus.put( result, "U" );
            }
            startValidation();

            ( (AbstractTableModel)table.getModel() ).fireTableDataChanged();
        }
    }

    /**
     * Removes the location of the given row.
     * @param table the table with the locations
     * @param row the row to remove
     * @param column the clicked column
     */
    private void deleteRow( JTable table, int row, int column )
    {
        Object value = table.getValueAt( row, 0 );
        if( value instanceof Repository )
        {
            table.getValueAt( row, column );

            // Removal is by equality on the shared list; the change event then makes the table
            // re-read the shorter list.
            locations.remove( value );
            ( (AbstractTableModel)table.getModel() ).fireTableDataChanged();
        }
    }

    /**
     * Read-only model over the shared location list; AbstractTableModel's default isCellEditable
     * returns false, so clicks never start cell editing and are handled only by the listeners.
     */
    private static class RepositoryTableModel extends AbstractTableModel
    {
        private final List<Repository> locations;

        public RepositoryTableModel( List<Repository> locations )
        {
            this.locations = locations;
        }

        @Override
        public Class<?> getColumnClass( int columnIndex )
        {
            // The Boolean columns do not hold data; they only carry constant markers that select
            // the edit and delete icons.
            switch( columnIndex )
            {
                case 0:
                    return Repository.class;
                case 1:
                    return String.class;
                case 2:
                    return Boolean.class;
                case 3:
                    return Boolean.class;
                default:
                    return Object.class;
            }
        }

        @Override
        public int getColumnCount()
        {
            return 4;
        }

        @Override
        public String getColumnName( int columnIndex )
        {
            switch( columnIndex )
            {
                case 0:
                    return Messages.getMsg( "SetRepositoryLocation.location" );
                case 1:
                    return Messages.getMsg( "SetRepositoryLocation.username" );
                // The two icon columns get empty headers.
                default:
                    return "";
            }
        }

        @Override
        public int getRowCount()
        {
            // one extra row to add a new location
            return locations.size() + 1;
        }

        @Override
        public Object getValueAt( int rowIndex, int columnIndex )
        {
            // The add row and any column index beyond 3 yield null, which the renderers turn into
            // the hint text or an empty cell.
            if( rowIndex < locations.size() )
            {
                Repository loc = locations.get( rowIndex );

                switch( columnIndex )
                {
                    case 0:
                        return loc;
                    case 1:
                        return loc.getUser();
                    case 2:
                        return Boolean.TRUE;
                    case 3:
                        return Boolean.FALSE;
                }
            }
            return null;
        }

    }

    /**
     * Renders column 0: the location URL with an icon and tooltip that follow the validation
     * status, or an italic hint on the add row.
     */
    private static class LocationCellRenderer extends DefaultTableCellRenderer
    {
        private final ConcurrentHashMap<Repository, String> statuses;

        /**
         * Icons are loaded once, when the class is initialized, and shared by every renderer
         * instance.
         */
        private static final ImageIcon loadingIcon = ImageUtils.getImageIcon( LocationCellRenderer.class
            .getResource( "/com/inet/report/filechooser/images/loader_single.png" ) );

        private static final ImageIcon repositoryIcon = ImageUtils.getImageIcon( LocationCellRenderer.class
            .getResource( "/com/inet/report/filechooser/images/repository_16.png" ) );

        private static final ImageIcon driveIcon = (ImageIcon)DesignerIcons.getIcon( "drive_16.png" );

        private static final ImageIcon errorIcon = ImageUtils.getImageIcon( LocationCellRenderer.class
            .getResource( "/com/inet/report/filechooser/images/error_14.png" ) );

        /**
         * Derived during static initialization, so these must stay declared after repositoryIcon
         * and driveIcon, which would otherwise still be null here.
         */
        private static final ImageIcon grayRepositoryIcon = toGrayIcon( repositoryIcon );

        private static final ImageIcon grayDriveIcon = toGrayIcon( driveIcon );

        /**
         * @param statuses table cells have a access to the status map.
         */
        public LocationCellRenderer( ConcurrentHashMap<Repository, String> statuses )
        {
            this.statuses = statuses;
        }

        /**
         * @param image {@link ImageIcon} Image
         * @return {@link ImageIcon} gray image icon.
         */
        private static ImageIcon toGrayIcon( ImageIcon image )
        {
            // The icon is painted into a fixed 16x16 ARGB buffer, so a larger icon would be
            // cropped; GrayFilter with brighter true and 55 percent gray gives the washed-out
            // look, and a throwaway JLabel serves as the Component that turns the filtered
            // producer into an Image.
            BufferedImage newImage = new BufferedImage( 16, 16, BufferedImage.TYPE_4BYTE_ABGR );
            image.paintIcon( null, newImage.getGraphics(), 0, 0 );
            GrayFilter filter = new GrayFilter( true, 55 );
            FilteredImageSource source = new FilteredImageSource( newImage.getSource(), filter );
            return new ImageIcon( new JLabel().createImage( source ) );
        }

        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                        boolean hasFocus, int row, int column )
        {
            // Focus is passed as false so the focus border is never drawn on a cell.
            Component component =
                super.getTableCellRendererComponent( table, value, isSelected, false, row, column );

            if( component instanceof JLabel )
            {
                JLabel label = (JLabel)component;
                // The same label is reused for every cell, so tooltip, font and icon are reset on
                // each call to avoid carrying over another row's state.
                label.setToolTipText( null );

                if( value instanceof Repository )
                {
                    label.setText( ( (Repository)value ).getUrl().toString() );
                    label.setFont( label.getFont().deriveFont( Font.PLAIN ) );
                    // A missing entry means validation finished for that location; isLoaded then
                    // decides between the error icon without tooltip and the normal icon with the
                    // "valid" tooltip.
                    String status = statuses.get( value );

                    if( status != null )
                    {
                        // "U" shows the gray variant that matches the type: repository icon for
                        // RemoteRepository, drive icon otherwise.
                        if( "U".equals( status ) )
                        {
                            if( ( (Repository)value ) instanceof RemoteRepository )
                            {
                                label.setIcon( grayRepositoryIcon );
                            }
                            else
                            {
                                label.setIcon( grayDriveIcon );
                            }
                        }
                        else if( "R".equals( status ) )
                        {
                            label.setIcon( loadingIcon );
                            label.setToolTipText( Messages.getMsg( "SetRepositoryLocation.validatingConnection" ) );
                        }
                        else
                        {
                            // Any value other than "U" or "R" is treated as the error message and
                            // shown as the tooltip.
                            label.setIcon( errorIcon );
                            label.setToolTipText( status );
                        }
                    }
                    else if( !( ( (Repository)value ).isLoaded() ) )
                    {
                        label.setIcon( errorIcon );
                    }
                    else
                    {
                        if( ( (Repository)value ) instanceof RemoteRepository )
                        {
                            label.setIcon( repositoryIcon );
                        }
                        else
                        {
                            label.setIcon( driveIcon );
                        }
                        label.setToolTipText( Messages.getMsg( "SetRepositoryLocation.valid" ) );
                    }
                }
                else
                {
                    // The hint is built from the same keystroke as the createNew binding, so the
                    // displayed shortcut matches the real one; with a Ctrl mask and the default
                    // separator it reads "Ctrl+N".
                    label.setFont( label.getFont().deriveFont( Font.ITALIC ) );
                    String modifiersAccess = "";
                    KeyStroke stroke =
                        KeyStroke.getKeyStroke( KeyEvent.VK_N, DesignerAction.getMenuShortcutMask() );
                    String modifiersSeparator = UIManager.getString( "MenuItem.acceleratorDelimiter" );
                    if( modifiersSeparator == null )
                    {
                        // Falls back to "+" when the look and feel defines no accelerator
                        // delimiter.
                        modifiersSeparator = "+";
                    }
                    int mod = stroke.getModifiers();
                    if( mod > 0 )
                    {
                        modifiersAccess = KeyEvent.getKeyModifiersText( mod ) + modifiersSeparator;
                    }
                    int keyCode = stroke.getKeyCode();
                    String acceleratorText;
                    if( keyCode != 0 )
                    {
                        acceleratorText = modifiersAccess + KeyEvent.getKeyText( keyCode );
                    }
                    else
                    {
                        acceleratorText = modifiersAccess + stroke.getKeyChar();
                    }

                    label.setText( Messages.getMsg( "SetRepositoryLocation.addByDoubleClick", acceleratorText ) );
                    // The icon is cleared because the reused label may still hold one from a
                    // location row.
                    label.setIcon( null );
                }
            }

            return component;
        }
    }

    /**
     * Replaces the Boolean text with an icon: TRUE shows the edit icon and FALSE the delete icon;
     * null on the add row leaves the cell blank.
     */
    private static class BooleanCellRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                        boolean hasFocus, int row, int column )
        {
            JLabel c =
                (JLabel)super.getTableCellRendererComponent( table, value, isSelected, false, row, column );

            // Text and icon are cleared first so the reused label never shows "true" or "false" or
            // an icon left over from another cell.
            c.setText( null );
            c.setIcon( null );
            c.setHorizontalAlignment( SwingConstants.CENTER );
            if( value instanceof Boolean )
            {
                if( ( (Boolean)value ).booleanValue() )
                {
                    c.setIcon( DesignerIcons.getIcon( "edit_field_16.png" ) );
                }
                else
                {
                    c.setIcon( DesignerIcons.getIcon( "delete_16.png" ) );
                }
            }
            return c;
        }
    }

    /**
     * Differs from the default renderer only in always passing false for focus, so the user column
     * draws no focus border either.
     */
    private static class StringCellRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                        boolean hasFocus, int row, int column )
        {
            JLabel c =
                (JLabel)super.getTableCellRendererComponent( table, value, isSelected, false, row, column );
            return c;
        }
    }

}
