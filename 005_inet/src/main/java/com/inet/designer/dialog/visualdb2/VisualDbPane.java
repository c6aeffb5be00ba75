/*
 * Builds the visual database editor: a tree of datasources and their table sources on the left,
 * and a canvas of table source components and their joins on the right. Engine work goes through
 * the IVLCommand field; most user actions build an AsyncCallback whose call() queries or changes
 * the engine and whose onSuccess or onFailure then rebuilds tree nodes and canvas components from
 * the returned value objects, or shows the error. A refresh or replace of a datasource reloads its
 * tree node and then re-runs every canvas table source bound to it, prompting for stored procedure
 * parameters and for replacements of columns that vanished. Three static maps, shared by all
 * instances, keep expanded tree paths, sort states and entered stored procedure parameter values
 * between uses of the panel. Toolbar buttons and the status line are looked up by command key in
 * toolComponents, so those entries must exist before the listeners fire.
 */
package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.model.DatabaseVO;
import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.base.model.Parameter;
import com.inet.adhoc.base.model.RefreshResultVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.client.page.DragDropComponent;
import com.inet.adhoc.client.page.TSComponent;
import com.inet.adhoc.client.page.VLComponent;
import com.inet.adhoc.server.database.NeedParametersException;
import com.inet.adhoc.server.visualdb.IVLCommand;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.dialog.prompt.PromptDialogs;
import com.inet.designer.dialog.visualdb2.DbTreeNode.NodeType;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.guilib.GUIUtilities;
import com.inet.guilib.LockPane;
import com.inet.report.Fields;
import com.inet.report.PromptField;
import com.inet.report.ReportException;
import com.inet.swing.ButtonFactory;
import com.inet.viewer.JErrorDialog;
import com.inet.viewer.PromptData;
import com.inet.viewer.SwingPromptDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Panel with the datasource tree and the canvas of the table sources.
 * <ul>
 * <li>Drag and drop of tables into the canvas.</li>
 * <li>Status line to show changes in the canvas (tables, links) and inform the user of existing errors.</li>
 * </ul>
 */
public class VisualDbPane extends JPanel implements VisualDbResources, ActionListener {

    /**
     * Progress text shown while a datasource structure is read; returned by getMessage of the add
     * and replace callbacks and set explicitly in the refresh callback after the password check.
     */
    private final String                             readingMessage           = LanguageMessages.getMessage("ReadDBStructure");

    /**
     * Expanded tree paths per datasource name, written by saveTreeState and read by updateTreeNode
     * when a loaded database node is inserted again. Being static, the state outlives this pane
     * and is seen by every later instance.
     */
    private static Map<String, Set<String>>          expandedPaths            = new HashMap<String, Set<String>>();
    /**
     * Sort states keyed by datasource name; within this class an entry is only removed, in
     * reloadDatabaseNode, and the map is exposed through getSortStates.
     */
    private static Map<String, HashMap<String, Boolean>> sortStates           = new HashMap<String, HashMap<String, Boolean>>();
    /**
     * Stored procedure parameter values keyed by the table source's database identifier. Written
     * after a successful parameter prompt and read when a stored procedure is added or when tables
     * are loaded, so entered values are offered again later.
     */
    private static Map<String, List<ParameterValues>>    storedProcParams     = new HashMap<String, List<ParameterValues>>();
    /**
     * Toolbar and status line components keyed by command string. Lookups for COMMAND_ADD,
     * COMMAND_REMOVE, COMMAND_REFRESH, COMMAND_REPLACE, COMMAND_SHOW_SQL, COMMAND_TO_SQL and
     * COMMAND_STATUS_LINE use the result directly, so a missing entry ends in a
     * NullPointerException. No entries are added in this class; the map is handed out by
     * getToolComponents.
     */
    private HashMap<String, Component>               toolComponents           = new HashMap<String, Component>();

    private VLComponent                              canvas;
    private JTree                                    tree;
    /**
     * Engine facade used for every load, add, remove, replace and refresh; inside actionPerformed
     * and addCommand a local variable of the same name hides it, which is why those places use
     * this.command.
     */
    private IVLCommand                               command;
    /**
     * True after an unsaved change was reported through updateStatusLine(true), false after the
     * initial load and after a location change; read from outside through isStatusPending.
     */
    private boolean                                  statusPending            = false;



    /**
     * Create pane
     */
    public VisualDbPane( IVLCommand command ) {
        // The order matters: initLayout creates the canvas and tree that initListeners attaches
        // to, and loadTables comes last so table sources it adds already reach the container
        // listener that wires popup menus and status updates.
        super( new BorderLayout() );
        this.command = command;
        setName( "VLContent" );

        // initial layout
        initLayout();
        initListeners();
        loadTables();
    }

    /**
     * The canvas is created before the tree because createDbTree receives it; the tree panel with
     * its toolbar and the canvas scroll pane are then joined in a split pane that fills the centre
     * of this panel.
     */
    private void initLayout() {

        // init left component (database explorer)
        canvas = VisualDbUtils.createTableSourceComponent( command );
        tree = VisualDbUtils.createDbTree( canvas );
        JComponent treePanel = new JPanel( new BorderLayout() );
        treePanel.add( createToolBar(), BorderLayout.NORTH );
        // Horizontal scrolling is disabled for the tree, and the scroll pane replaces its viewport
        // so the drag hint can be painted over the tree.
        JScrollPane scrollPane = new JScrollPane( tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER ) {
            @Override
            protected JViewport createViewport() {
                return new JViewport() {
                    @Override
                    protected void paintChildren( Graphics g ) {
                        super.paintChildren( g );
                        // The hint is painted after the children, on top of the tree, and only
                        // once the root has at least one datasource node; with an empty tree
                        // nothing is drawn.
                        if( ( (DbTreeNode)tree.getModel().getRoot() ).getChildCount() > 0 ) {
                            DragDropComponent.drawGradientText( this, DragDropComponent.DRAG_TEXT, g );
                        }
                    }
                };
            }
        };
        scrollPane.getViewport().setBackground( Color.WHITE );
        treePanel.add( scrollPane, BorderLayout.CENTER );
        // The canvas gets both scrollbars as needed, since table source components can be placed
        // anywhere on it.
        JComponent rightScrollPane = new JScrollPane( canvas, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        rightScrollPane.setName( "visualLinking.mainScrollPane" );
        JComponent splitPane = VisualDbUtils.createSplitPane( treePanel, rightScrollPane );
        add( splitPane, BorderLayout.CENTER );
    }

    /**
     * Create left toolbar with buttons for adding, removing, refreshing and replacing datasources.
     * @return Toolbar
     */
    private JComponent createToolBar() {
        // Each button gets this pane as its listener; the key strings here are the ones
        // actionPerformed compares to choose the command.
        JToolBar toolBar = ButtonFactory.createFixedToolBar( SwingConstants.HORIZONTAL );
        toolBar.add( VisualDbUtils.createToolButton( "COMMAND_ADD", DesignerIcons.loadIcon( "add_table_16.png" ), this ) );
        toolBar.add( VisualDbUtils.createToolButton( "COMMAND_REMOVE", DesignerIcons.loadIcon( "remove_table_16.png" ), this ) );
        toolBar.add( VisualDbUtils.createToolButton( "COMMAND_REPLACE", DesignerIcons.loadIcon( "edit.png" ), this ) );
        toolBar.add( VisualDbUtils.createToolButton( "COMMAND_REFRESH", DesignerIcons.loadIcon( "refresh_16.png" ), this ) );
        return toolBar;
    }

    /**
     * Wires all interaction: drag from tree to canvas, popup menus and double clicks on both
     * sides, container events that keep listeners and status in step with the canvas, toolbar
     * enabling on selection, and lazy loading of datasources on expand.
     */
    private void initListeners() {

        // drag from tree into canvas
        VisualDbUtils.createDragSource( tree );
        // The drop target receives this pane, so drops on the canvas are handled with access to
        // the pane's state.
        canvas.setDropTarget( VisualDbUtils.createDropTarget( this ) );

        // canvas menu
        final MouseAdapter mouseListener = new MouseAdapter() {

            // One listener instance serves every table source component and its field list; it is
            // added in componentAdded and removed in componentRemoved, which needs the same
            // instance. Both press and release check isPopupTrigger because platforms differ in
            // which of the two is the popup trigger.
            @Override
            public void mouseReleased( MouseEvent e ) {
                handlePopup( e );
            }

            @Override
            public void mousePressed( MouseEvent e ) {
                handlePopup( e );
            }

            /**
             * The source of the popup trigger is a TSComponent or the list of a TSComponent.
             */
            private void handlePopup( MouseEvent e ) {
                // Events from the component itself are used as they are; any other source is
                // treated as the component's field list.
                if( e.isPopupTrigger() ) {
                    Object object = e.getSource();
                    if( object instanceof TSComponent ) {
                        TSComponent component = (TSComponent)object;
                        showTableMenu( component, e );
                    } else {
                        // The list's grandparent is cast to the table source component, and the
                        // event is converted into that component's coordinates so the menu opens
                        // where the user clicked, relative to the component.
                        JList list = (JList)e.getSource();
                        TSComponent component = (TSComponent)list.getParent().getParent();
                        MouseEvent newEvent = SwingUtilities.convertMouseEvent( list, e, component );
                        showTableMenu( component, newEvent );
                    }
                }
            }

            // Only a double click on the component itself, not on its list, starts a location
            // change.
            @Override
            public void mouseClicked( MouseEvent e ) {

                // double click on the header starts the location dialog
                if( e.getClickCount() > 1 && e.getSource() instanceof TSComponent ) {
                    TSComponent component = (TSComponent)e.getSource();

                    // The header is taken as the top 20 pixels, bounds included: a double click at
                    // y 12 can change the location, one at y 30 is ignored.
                    if( 0 <= e.getY() && e.getY() <= 20 ) {

                        // only if the database of the table source is loaded
                        DatabaseVO database = VisualDbUtils.findDatabase( component.getTableSourceVO().getDatasource(), getDatabases() );
                        // A database counts as offline when it is not in the tree or not yet
                        // initialized; then the double click does nothing, matching the disabled
                        // location menu entry.
                        boolean offline = database == null || !database.isInitialized();
                        if( !offline ) {
                            changeLocation( component );
                        }
                    }
                }
            }
        };
        // Each table source component put on the canvas, by loading, dropping, adding a command or
        // converting to SQL, passes through here; removal undoes the listener wiring and may drop
        // a command's tree node.
        canvas.addContainerListener( new ContainerAdapter() {

            @Override
            public void componentAdded( ContainerEvent e ) {

                // fetch the table source component
                TSComponent component = (TSComponent)e.getChild();
                // Paired with setSpFlag(false) in the failure paths of addTableSource and
                // addStoredProcedure.
                VisualDbUtils.setSpFlag( component.getTableSourceVO(), true );

                // add mouse listener for popup
                component.addMouseListener( (MouseListener)mouseListener );
                // The list receives its own registration because mouse events on it are not
                // delivered to the parent component.
                component.getList().addMouseListener( (MouseListener)mouseListener );
                // update toolbar
                VisualDbUtils.updateButtonStates( tree, canvas, getToolComponents().get( "COMMAND_SHOW_SQL" ), getToolComponents().get( "COMMAND_TO_SQL" ) );

                // indicate unsaved changes
                updateStatusLine( true );
            }

            @Override
            public void componentRemoved( ContainerEvent e ) {

                // table source component
                TSComponent component = (TSComponent)e.getChild();
                // remove mouse listener for popup
                component.removeMouseListener( (MouseListener)mouseListener );
                component.getList().removeMouseListener( (MouseListener)mouseListener );
                // update toolbar
                VisualDbUtils.updateButtonStates( tree, canvas, getToolComponents().get( "COMMAND_SHOW_SQL" ), getToolComponents().get( "COMMAND_TO_SQL" ) );
                // A command exists in the tree only while it is on the canvas: removing its
                // component also removes its tree node, when findTreeNode finds one. removeCommand
                // relies on this to delete the tree entry.
                if( component.getTableSourceVO().isCommand() ) {
                    DbTreeNode node = VisualDbUtils.findTreeNode( component, tree );
                    if( node != null ) {
                        updateTreeNode( node.getParentNode(), node, false );
                    }
                }

                // indicate unsaved changes
                updateStatusLine( true );
            }
        } );

        // React on changed table relations
        canvas.addPropertyChangeListener( "PROPERTY_JOIN_CHANGED", new PropertyChangeListener() {

            // Any join change on the canvas marks the state as unsaved and re-validates the joins
            // for the status line.
            @Override
            public void propertyChange( PropertyChangeEvent e ) {
                updateStatusLine( true );
            }
        } );

        // tree MouseListener for double clicks and popups
        tree.addMouseListener( new MouseAdapter() {

            // A double click on a marker node adds a command, on a command node edits its SQL, and
            // on any other table source node puts that table source on the canvas at a position
            // chosen by the canvas.
            @Override
            public void mouseClicked( MouseEvent e ) {
                if( e.getClickCount() > 1 ) {
                    TreePath path = tree.getPathForLocation( e.getX(), e.getY() );
                    if( path != null ) {
                        DbTreeNode node = (DbTreeNode)path.getLastPathComponent();
                        if( node != null ) {

                            // double click on marker node to allow to add a new table source
                            if( node.isMarker() ) {
                                // Only an empty command marker opens the add dialog; a marker that
                                // already holds commands is left to the tree's own double click
                                // expand and collapse.
                                if( node.isOfType( NodeType.COMMAND ) && node.getChildCount() == 0 ) {
                                    addCommand( node );
                                }
                            } else {
                                // Nodes without a TableSourceVO, such as database or grouping
                                // nodes, ignore double clicks.
                                if( node.getUserObject() instanceof TableSourceVO ) {
                                    if( node.isOfType( NodeType.COMMAND ) ) {

                                        // allow editing of SQL statement of commands
                                        changeTableSource( node, null );
                                    } else {

                                        // add table/view to the canvas
                                        addTableSource( (TableSourceVO)node.getUserObject(), null );
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void mouseReleased( MouseEvent e ) {
                handlePopup( e );
            }

            // The clicked path is selected first so that actions reading the tree selection, such
            // as removing or refreshing a datasource, work on the node under the mouse and not on
            // an older selection.
            private void handlePopup( MouseEvent e ) {
                if( e.isPopupTrigger() ) {
                    TreePath path = tree.getPathForLocation( e.getX(), e.getY() );
                    if( path != null ) {
                        DbTreeNode node = (DbTreeNode)path.getLastPathComponent();
                        tree.setSelectionPath( path );
                        if( node != null ) {
                            // Only command and database nodes have a context menu; other nodes
                            // show nothing.
                            if( node.isOfType( NodeType.COMMAND ) || node.isOfType( NodeType.DB ) ) {
                                showTreeMenu( node, e );
                            }
                        }
                    }
                }
            }

            @Override
            public void mousePressed( MouseEvent e ) {
                handlePopup( e );
            }
        } );

        // update toolbar on tree selection
        tree.getSelectionModel().addTreeSelectionListener( new TreeSelectionListener() {

            // Toolbar enabling follows the tree selection; the event itself is not used, the
            // current selection is read instead.
            public void valueChanged( TreeSelectionEvent e ) {

                // update toolbar button states
                updateButtonStates( e );
            }
        } );

        // Listener for loading datasource structures on expand
        tree.addTreeWillExpandListener( new TreeWillExpandListener() {

            public void treeWillCollapse( TreeExpansionEvent event ) throws ExpandVetoException {
            }

            // Lazy loading: expanding a database marker whose DatabaseVO is not initialized starts
            // a load with reload true, so the password is checked first, and the expansion is
            // vetoed. Once loading succeeds, reloadDatabaseNode replaces the node and expands the
            // new one itself because the old one was not loaded.
            public void treeWillExpand( TreeExpansionEvent event ) throws ExpandVetoException {

                DbTreeNode node = (DbTreeNode)event.getPath().getLastPathComponent();
                if( node != null && node.isOfType( NodeType.DB ) && node.isMarker() ) {
                    DatabaseVO datasource = (DatabaseVO)node.getUserObject();
                    if( !datasource.isInitialized() ) {
                        AsyncCallback<Object[], Void> loader = createRefreshCallback( node, datasource.getDatasourceName(), true );
                        LockPane.call( VisualDbPane.this, loader );
                        // Vetoing keeps the unloaded node collapsed; its replacement arrives
                        // through the refresh callback.
                        throw new ExpandVetoException( event );
                    }
                }
            }
        } );
    }

    /**
     * Loads the datasources, the tables and the joins asynchronously.
     */
    protected void loadTables() {

        // load tables and relations asynchron
        AsyncCallback<Object[], ?> loader = new AsyncCallback<Object[], Void>( 0 ) {

            // Loading runs in two parts: call() asks the engine for every datasource, its table
            // sources and the joins, and populate fills tree and canvas from that result. Per
            // datasource, failures are collected rather than thrown, so one broken datasource
            // neither stops the others nor hides the tables already loaded.
            @Override
            public Object[] call() throws Exception {

                // get command VOs
                @SuppressWarnings("unchecked")
                List<DatasourceVO> allDbs = VisualDbUtils.getDatasources( command );
                List<ReportException> exceptions = new ArrayList<ReportException>();
                List<DatabaseVO> dbVOs = new ArrayList<DatabaseVO>( allDbs.size() );
                List<List<TableSourceVO>> dbTablesources = new ArrayList<List<TableSourceVO>>( allDbs.size() );
                for( DatasourceVO datasourceVO : allDbs ) {

                    // an exception of one datasource must not break the loading of the others
                    DatabaseVO dbVO = null;
                    try {
                        // A ReportException is kept for display after the tree is built; the loop
                        // goes on with the next datasource.
                        dbVO = command.isDatasourceEnabled( datasourceVO.getName(), com.inet.designer.dialog.DialogStrings.getOptions() );
                    } catch( ReportException e ) {
                        exceptions.add( e );
                    }
                    // mark the datasource as not enabled
                    if( dbVO == null ) {
                        // A null result, from the engine or after an exception, still yields a
                        // DatabaseVO so that the datasource gets a tree node.
                        dbVO = new DatabaseVO( datasourceVO.getName(), false );
                    }
                    // Table sources are fetched even for a datasource that was not enabled, so its
                    // node has its children.
                    List<TableSourceVO> tables = VisualDbUtils.getTableSources( command, dbVO.getDatasourceName() );
                    dbVOs.add( dbVO );
                    dbTablesources.add( tables );
                }
                JoinListVO joins = command.getTablesAndJoins();
                // Result layout read back by populate: index 0 the DatabaseVO list, index 1 the
                // table source lists at the same positions, index 2 the joins, index 3 the
                // collected exceptions.
                return new Object[] { dbVOs, dbTablesources, joins, exceptions };
            }

            // Builds the tree, then the canvas, then joins and status; exceptions are shown last,
            // once the panel already shows what could be loaded.
            public void populate( Object[] data ) {
                @SuppressWarnings("unchecked")
                List<DatabaseVO> dbVOs = (List<DatabaseVO>)data[0];
                @SuppressWarnings("unchecked")
                List<List<TableSourceVO>> dbTableSources = (List<List<TableSourceVO>>)data[1];
                JoinListVO joins = (JoinListVO)data[2];

                // populate database tree nodes with table sources
                for( int i = 0; i < dbVOs.size(); i++ ) {
                    DatabaseVO dbVO = dbVOs.get( i );
                    List<TableSourceVO> dbTables = dbTableSources.get( i );
                    addDatabaseNode( dbVO, dbTables );
                }
                // scroll to root node
                tree.scrollRowToVisible( 0 );

                // add tables into the canvas using the location and sort flags from load
                Properties props = command.getLocalEngine().getMetaProperties();
                Map<String, Rectangle> bounds = VisualDbUtils.loadTableBounds( props );
                Map<String, Boolean> sorts = VisualDbUtils.loadSortState( props );
                Map<String, List<Parameter>> loadedParams = VisualDbUtils.loadParameters( props );
                // Each table source from the engine gets a component; saved bounds and sort state
                // are applied only when an entry exists for its alias, otherwise the canvas
                // defaults stay.
                for( Object element : joins.getTableSourceList() ) {
                    TableSourceVO tableSource = (TableSourceVO)element;
                    TSComponent component = canvas.addTablesource( tableSource, null );
                    String alias = tableSource.getAlias();

                    // set GUI flags
                    Rectangle rect = bounds.get( alias );
                    Boolean sorted = sorts.get( alias );

                    // apply meta data
                    if( rect != null ) {
                        component.setBounds( rect.x, rect.y, rect.width, rect.height );
                    }
                    if( sorted != null ) {
                        component.sortFields( sorted );
                    }

                    // apply the parameters loaded from the meta properties
                    List<Parameter> params = loadedParams.get( alias );
                    // Lookup falls back from the alias to the database identifier. Example: for
                    // alias A with parameters X and Y and saved entry A with X equal to 5, X
                    // becomes 5, Y keeps its value and the stored procedure map is not consulted.
                    if( params == null ) {
                        params = loadedParams.get( tableSource.getDatabaseIdentifier() );
                    }
                    if( params != null ) {
                        for( Parameter p1 : tableSource.getParameters() ) {
                            for( Parameter p2 : params ) {
                                // Matching is by column name with null-tolerant equality; if
                                // several saved entries share a column name, the last one wins.
                                if( Objects.equals( p1.getColumnName(), p2.getColumnName() ) ) {
                                    p1.setValue( p2.getValue() );
                                }
                            }
                        }
                        // Parameters from the meta properties take precedence over values entered
                        // earlier in this session.
                        continue;
                    }

                    // otherwise use the stored procedure parameters entered before
                    List<ParameterValues> spParams = getStoredProcParams().get( tableSource.getDatabaseIdentifier() );
                    // Otherwise values entered earlier for the same database identifier are
                    // applied. The match goes through the engine's prompt field named like the
                    // parameter and uses that field's first stored procedure parameter name, since
                    // ParameterValues are keyed by that name.
                    if( spParams != null ) {
                        // simply set back the entered parameters
                        try {
                            Fields fields = command.getLocalEngine().getFields();
                            for( Parameter param : tableSource.getParameters() ) {
                                PromptField field = fields.getPromptField( param.getColumnName() );
                                if( field != null ) {
                                    String columnName = field.getStoredProceduresParameterNames()[0];
                                    for( ParameterValues vals : spParams ) {
                                        if( Objects.equals( columnName, vals.getColumnName() ) ) {
                                            param.setValue( vals.getValue() );
                                        }
                                    }
                                }
                            }
                        } catch( ReportException e ) {
                            // The catch sits inside the loop, so a failure for one table source is
                            // shown and the remaining ones are still placed.
                            DesignerMessages.showError( e );
                        }
                    }
                }
                // Further table source info from the meta properties is applied once every
                // component is on the canvas.
                VisualDbUtils.loadTsInfo( canvas.getTSComponents(), props );

                // get relations between tables
                canvas.setJoins( joins.getJoinList() );

                // update canvas
                canvas.updateGUI();
                // show status info
                updateStatusLine( false );

                // Exceptions collected in call() are shown one dialog each, after tree and canvas
                // are complete.
                for( ReportException e : (List<ReportException>)data[3] ) {
                    DesignerMessages.showError( e );
                }
            }

            @Override
            public void onFailure( Throwable th ) {
                DesignerMessages.showError( th );
            }

            @Override
            public void onSuccess( Object item ) {
                // The item is the Object array built by call().
                populate( (Object[])item );
            };
        };

        // Queued on the event dispatch thread, so loading starts only after the constructor and
        // the code that created this pane have finished.
        SwingUtilities.invokeLater( new Runnable() {

            public void run () {
                LockPane.callAtomic( VisualDbPane.this, loader );
            }
        } );
    }

    public HashMap<String, Component> getToolComponents() {
        return toolComponents;
    }

    /**
     * Shows a popup menu for the source table in the canvas.<br>
     */
    private void showTableMenu( final TSComponent sourceTable, MouseEvent e ) {
        // Remove and change location are always offered, editing SQL only for commands; the sort
        // entry is a check box showing the current state.
        final TableSourceVO ts = sourceTable.getTableSourceVO();
        JPopupMenu menu = GUIUtilities.createPopupMenu();
        // removal action
        menu.add( createTableAction( sourceTable, "COMMAND_REMOVE_TS" ) );
        // ask for relocation of the source table
        menu.add( createTableAction( sourceTable, "COMMAND_CHANGE_LOCATION_TS" ) );
        // Editing a command may still be read-only; createTableAction decides that from the
        // database state.
        if( ts.isCommand() ) {
            menu.add( createTableAction( sourceTable, "COMMAND_EDIT_SQL_TS" ) );
        }

        // sort field action
        menu.addSeparator();
        JCheckBoxMenuItem sortItem = new JCheckBoxMenuItem( createTableAction( sourceTable, "COMMAND_SORT_FIELDS" ) );
        sortItem.setSelected( sourceTable.isSortedFields() );
        menu.add( sortItem );

        // stored procedure parameters
        // note: only added if the database of the table source is in the tree
        if( ts.isSp() ) {
            // Offered for a stored procedure that has parameters or for which values were already
            // entered, and only when its datasource is in the tree. Example: a procedure without
            // parameters and without saved values gets no entry.
            if( (!ts.getParameters().isEmpty() || getStoredProcParams().containsKey( ts.getDatabaseIdentifier() ))
                && VisualDbUtils.findDatabase( sourceTable.getTableSourceVO().getDatasource(), getDatabases() ) != null ) {
                menu.add( createTableAction( sourceTable, "COMMAND_CHANGE_SP_PARAMS" ) );
            }
        }

        // show popup menu
        menu.show( sourceTable, e.getX(), e.getY() );
    }

    /**
     * Shows a popup menu for the SQL commands and databases in the tree.
     */
    private void showTreeMenu( final DbTreeNode node, MouseEvent e ) {
        // Command markers offer a new command, concrete commands offer remove and edit, and
        // database nodes offer the datasource operations from the toolbar plus conversion to SQL.
        JPopupMenu menu = GUIUtilities.createPopupMenu();
        if( node.isOfType( NodeType.COMMAND ) ) {
            if( node.isMarker() ) {
                menu.add( createTreeAction( node, "COMMAND_NEW_COMMAND" ) );
            } else {
                menu.add( createTreeAction( node, "COMMAND_REMOVE_COMMAND" ) );
                menu.add( createTreeAction( node, "COMMAND_EDIT_COMMAND" ) );
            }
        } else if( node.isOfType( NodeType.DB ) ) {
            menu.add( createTreeAction( node, "COMMAND_REFRESH" ) );
            menu.add( createTreeAction( node, "COMMAND_REMOVE" ) );
            menu.add( createTreeAction( node, "COMMAND_REPLACE" ) );
            Action action = createTreeAction( node, "COMMAND_TO_SQL" );
            // The conversion entry copies the enabled state of the toolbar button, whose state
            // VisualDbUtils.updateButtonStates keeps current.
            action.setEnabled( getToolComponents().get( "COMMAND_TO_SQL" ).isEnabled() );
            menu.add( action );
        }

        if( menu.getComponentCount() > 0 ) {
            menu.show( tree, e.getX(), e.getY() );
        }
    }

    /**
     * Create a tree menu action
     */
    private Action createTreeAction( final DbTreeNode node, final String key ) {
        // The key picks both the label and, when the action fires, the operation.
        return new AbstractAction( VisualDbUtils.getCommandLabel( key ) ) {

            @Override
            public void actionPerformed( ActionEvent e ) {
                if( "COMMAND_NEW_COMMAND".equals( key ) ) {
                    addCommand( node );
                } else if( "COMMAND_EDIT_COMMAND".equals( key ) ) {
                    changeTableSource( node, null );
                } else if( "COMMAND_REMOVE_COMMAND".equals( key ) ) {
                    removeCommand( node );
                } else if( "COMMAND_REMOVE".equals( key ) ) {
                    // Remove and refresh read the tree selection instead of node; this works
                    // because the tree's popup handler selected the clicked node before the menu
                    // opened.
                    removeDatasource();
                } else if( "COMMAND_REPLACE".equals( key ) ) {
                    replaceSelectedDatasource( node );
                } else if( "COMMAND_REFRESH".equals( key ) ) {
                    refreshDatasource();
                } else if( "COMMAND_TO_SQL".equals( key ) ) {
                    convertToSql();
                }
            }
        };
    }

    /**
     * Create a table menu action
     */
    private Action createTableAction( final TSComponent component, final String key ) {
        // The read-only flag is stored as a value of the action itself, decided when the menu is
        // built.
        final String readonlyKey = "readonly";
        AbstractAction action = new AbstractAction( VisualDbUtils.getCommandLabel( key ) ) {

            @Override
            public void actionPerformed( ActionEvent e ) {
                if( "COMMAND_REMOVE_TS".equals( key ) ) {
                    component.removeFromParent();
                } else if( "COMMAND_EDIT_SQL_TS".equals( key ) ) {
                    // With the database offline the SQL is only shown through editCommand;
                    // otherwise changeTableSource lets the user change it and re-runs the command.
                    if( Boolean.TRUE.equals( getValue( readonlyKey ) ) ) {
                        VisualDbUtils.editCommand( command, component );
                    } else {
                        changeTableSource( null, component );
                    }
                } else if( "COMMAND_CHANGE_LOCATION_TS".equals( key ) ) {
                    changeLocation( component );
                } else if( "COMMAND_SORT_FIELDS".equals( key ) ) {
                    toggleFieldSort( component );
                } else if( "COMMAND_CHANGE_SP_PARAMS".equals( key ) ) {
                    changeStoredProcParams( component );
                }
            }
        };
        if( "COMMAND_EDIT_SQL_TS".equals( key ) || "COMMAND_CHANGE_LOCATION_TS".equals( key ) ) {
            TableSourceVO tableSourceVO = component.getTableSourceVO();
            // if the database is not loaded, the SQL of a command can only be viewed
            DatabaseVO database = VisualDbUtils.findDatabase( tableSourceVO.getDatasource(), getDatabases() );
            // Online means the datasource is in the tree and initialized. Example: after its
            // datasource was removed from the tree, a command's SQL becomes view-only and its
            // location entry is disabled.
            boolean online = database != null && database.isInitialized();
            action.putValue( readonlyKey, !online );

            // the location can only be changed with a loaded database
            if( "COMMAND_CHANGE_LOCATION_TS".equals( key ) ) {
                action.setEnabled( online );
            }
        }

        if( "COMMAND_SORT_FIELDS".equals( key ) ) {
            // Sorting needs at least two fields: a table source with one field gets a disabled
            // entry.
            action.setEnabled( component.getTableSourceVO().getSizeOfFields() > 1 );
        }
        return action;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        // Here command is the action command string, hiding the IVLCommand field for the rest of
        // this method.
        String command = e.getActionCommand();
        if( "COMMAND_ADD".equals( command ) ) {
            addDatasource();
        } else if( "COMMAND_REMOVE".equals( command ) ) {
            removeDatasource();
        } else if( "COMMAND_REPLACE".equals( command ) ) {
            // The last selected node may be null or not a database node; replaceSelectedDatasource
            // returns early for null and resolves the database ancestor otherwise.
            replaceSelectedDatasource( (DbTreeNode)tree.getLastSelectedPathComponent() );
        } else if( "COMMAND_REFRESH".equals( command ) ) {
            refreshDatasource();
        } else if( "COMMAND_SHOW_SQL".equals( command ) ) {
            showSql();
        } else if( "COMMAND_TO_SQL".equals( command ) ) {
            convertToSql();
        }
    }

    /**
     * Add new datasources to tree
     */
    private void addDatasource() {

        // select a datasource and add it
        LockPane.callShort( this, new AsyncCallback<List<DatasourceVO>, Void>( 0 ) {

            // First step: fetch every datasource known to the engine for the selection dialog.
            public List<DatasourceVO> call() throws Exception {
                @SuppressWarnings("unchecked")
                List<DatasourceVO> allDbs = command.getAllDatasourceVOs();
                return allDbs;
            }

            // Second step: pick a datasource. If it is already in the tree it is either loaded,
            // when still uninitialized, or reported as existing; only a new one goes to the engine
            // in a third asynchronous step.
            public void populate ( final List<DatasourceVO> allDbs ) {
                Window w = SwingUtilities.getWindowAncestor( VisualDbPane.this );
                String current = null;
                DbTreeNode selected = (DbTreeNode)tree.getLastSelectedPathComponent();
                // The datasource of the selected node, found through its database ancestor, is
                // preselected in the dialog; with nothing or the root selected no name is
                // preselected.
                if( selected != null && !selected.isOfType( NodeType.ROOT ) ) {
                    current = ((DatabaseVO)selected.findAncestor( NodeType.DB, true ).getUserObject()).getDatasourceName();
                }
                final DatasourceVO ds = DatasourceSelectDialog.showDialog( w, allDbs, current, command, null );
                if( ds != null ) {
                    DbTreeNode treeRoot = (DbTreeNode)tree.getModel().getRoot();
                    // Datasource names are compared exactly against the top-level tree nodes.
                    for( int i = 0; i < treeRoot.getChildCount(); i++ ) {
                        final DbTreeNode child = treeRoot.getChildNode( i );
                        DatabaseVO vo = (DatabaseVO)child.getUserObject();
                        if( vo.getDatasourceName().equals( ds.getName() ) ) {
                            // An uninitialized node is selected first because refreshDatasource
                            // works on the tree selection; as the node is not initialized, the
                            // refresh checks the password before loading.
                            if( !vo.isInitialized() ) {
                                // not yet loaded: refresh it
                                tree.setSelectionPath( new TreePath( child.getPath() ) );
                                refreshDatasource();
                            } else {
                                // datasource already added
                                showTemporaryStatus( LanguageMessages.format( "DatabaseWizard.DatasourceAlreadyExists", ds.getName() ) );
                            }
                            // A match ends the method, so a datasource is never added twice to the
                            // tree.
                            return;
                        }
                    }
                    // Third step: the engine adds the datasource and returns its DatabaseVO, shown
                    // with the reading message.
                    LockPane.call( VisualDbPane.this, new AsyncCallback<DatabaseVO, Void>( 0 ) {
                        public DatabaseVO call() throws Exception {
                            DatabaseVO newVO = command.addDatasource( ds.getName(), com.inet.designer.dialog.DialogStrings.getOptions() );
                            return newVO;
                        }
                        public String getMessage() {
                            return readingMessage;
                        }
                        public void onFailure( Throwable th ) {
                            DesignerMessages.showError( th );
                        }
                        // A null result adds nothing; a new node is appended at the end of the
                        // root with no table list.
                        public void onSuccess( DatabaseVO newVO ) {
                            if( newVO != null ) {
                                // update root node
                                addDatabaseNode( newVO, null );
                            }
                        }
                    } );
                }
            }

            public void onFailure( Throwable th ) {
                DesignerMessages.showError( th );
            }

            public void onSuccess( List<DatasourceVO> item ) {
                populate( item );
            }
        } );
    }

    /**
     * Removes the selected datasource from the engine and the tree.
     */
    private void removeDatasource() {

        // Only a selected database node is removed; anything else is ignored.
        DbTreeNode node = (DbTreeNode)tree.getLastSelectedPathComponent();
        if( node == null || !node.isOfType( NodeType.DB ) ) {
            return;
        }

        // remove datasource from engine and tree and update UI
        final DbTreeNode dbNode = node.findAncestor( NodeType.DB, true );
        // The name is read before the asynchronous call so the engine call and the tree update
        // refer to the same datasource.
        final String datasourceName = ((DatabaseVO)dbNode.getUserObject()).getDatasourceName();
        LockPane.callShortAtomic( this, new AsyncWorker<Void, Void>() {

            public Void call() throws Exception {
                command.removeDatasource( datasourceName );
                return null;
            }

            public void onFailure( Throwable t ) {
                DesignerMessages.showError( t );
            }

            // The tree is changed only after the engine removed the datasource; on failure the
            // node stays.
            public void onSuccess( Void item ) {
                DbTreeNode parent = dbNode.getParentNode();
                updateTreeNode( parent, dbNode, false );
                // Canvas colours are recomputed from the remaining database nodes.
                VisualDbUtils.updateDsColors( canvas, parent );
                repaint();
            }
        } );
    }

    /**
     * Reload database schema of the selected node; the canvas is updated as well.
     */
    private void refreshDatasource() {

        // Requires a selected database node; other selections are ignored.
        DbTreeNode selected = (DbTreeNode)tree.getLastSelectedPathComponent();
        if( selected == null || !selected.isOfType( NodeType.DB ) ) {
            return;
        }

        // execute re-loading in a background thread
        final DbTreeNode dbNode = selected.findAncestor( NodeType.DB, true );
        DatabaseVO datasource = (DatabaseVO)dbNode.getUserObject();
        // An uninitialized datasource is loaded for the first time, which adds the password check.
        boolean reload = !datasource.isInitialized();
        AsyncCallback<Object[], Void> loader = createRefreshCallback( dbNode, datasource.getDatasourceName(), reload );
        LockPane.call( this, loader );
    }

    /**
     * Create a refresh data source callback.
     *
     * @param datasourceName name of the datasource to refresh
     * @param reload <code>true</code> checks the password first and enables the password dialog on SQL error
     */
    private AsyncCallback<Object[], Void> createRefreshCallback( final DbTreeNode dbNode, final String datasourceName, final boolean reload ) {
        // Builds the loader shared by expand, refresh and the retry with password: call()
        // optionally checks the password, refreshes the datasource and fetches its table sources;
        // populate swaps in the new tree node and re-runs the canvas table sources bound to the
        // datasource.
        final AsyncCallback<Object[], Void> loader = new AsyncCallback<Object[], Void>( 0 ) {

            @Override
            public Object[] call() throws Exception {

                // check the password, if the datasource is not loaded yet
                if( reload ) {
                    // The progress message switches between the password check and the reading
                    // step so the user sees which one is running.
                    setMessage( LanguageMessages.getMessage( "CheckPassword" ) );
                    command.checkPassword( datasourceName );
                }
                setMessage( readingMessage );

                // call to engine to re-load datasource
                DatabaseVO database = command.refreshDatasource( datasourceName, com.inet.designer.dialog.DialogStrings.getOptions() );
                List<TableSourceVO> tableSource = VisualDbUtils.getTableSources( command, datasourceName );
                return new Object[] { database, tableSource };
            }

            // The tree node is replaced first so the canvas refresh afterwards sees the reloaded
            // structure.
            public void populate( Object[] data ) {
                DatabaseVO database = (DatabaseVO)data[0];
                @SuppressWarnings("unchecked")
                List<TableSourceVO> tableSource = (List<TableSourceVO>)data[1];

                // update tree nodes
                reloadDatabaseNode( database, tableSource, dbNode );

                // re-run table sources connected with the re-loaded datasource(s)
                refreshTableSources( database.getDatasourceName() );
            }

            @Override
            public void onFailure( Throwable th ) {
                // Only a first load retries: after an SQL error a password is asked for and a new
                // callback runs with reload false. If that one fails too it reaches the replace
                // branch, so the password prompt cannot repeat endlessly.
                if( reload && DatasourceSelectDialog.isSqlError( th ) ) {
                    // on error provide password and call again
                    AsyncCallback<Object[], Void> callback = createRefreshCallback( dbNode, datasourceName, false );
                    DatasourceSelectDialog.callWithPassword( VisualDbPane.this, datasourceName, callback, command );
                } else {
                    // dialog to replace or ignore the datasource (omit re-loading)
                    DatasourceVO oldDs = new DatasourceVO( datasourceName, null );
                    replaceDatasource( dbNode, oldDs, th );
                }
            }

            @Override
            public void onSuccess( Object item ) {
                populate( (Object[])item );
            }
        };
        return loader;
    }

    /**
     * Starts the replacement of the datasource of the given node.
     */
    private void replaceSelectedDatasource( final DbTreeNode node ) {

        // fetch DbTreeNode
        if( node == null ) {
            return;
        }
        // The database ancestor is resolved so that a command or table node inside a datasource
        // replaces that datasource.
        final DbTreeNode dbNode = node.findAncestor( NodeType.DB, true );
        if( dbNode == null ) {
            return;
        }

        // start replacement dialog
        DatabaseVO database = (DatabaseVO)dbNode.getUserObject();
        // Only the name of the old datasource is carried into the replacement.
        final DatasourceVO oldDs = new DatasourceVO( database.getDatasourceName(), null );
        replaceDatasource( dbNode, oldDs, null );
    }

    /**
     * Replaces one datasource with another chosen by the user. With th set it first shows the
     * error and asks whether to replace at all; then it lists the datasources, checks for name
     * clashes, asks about subreports when there are any, calls the engine, reloads the tree node,
     * rebinds canvas table sources to a new name and re-runs them.
     */
    private void replaceDatasource( final DbTreeNode dbNode, final DatasourceVO oldDs, Throwable th ) {
        // start replacement dialog
        final String replaceMessage;
        int subReportCount;
        // The subreport count decides whether the subreport question is asked; if it cannot be
        // read the replacement is abandoned before any dialog opens.
        try {
            subReportCount = command.getLocalEngine().getSubReportCount();
        } catch( ReportException e1 ) {
            DesignerMessages.showError( e1 );
            return;
        }
        // Example: with 2 subreports the formatted message names 2 and is offered with yes, no and
        // cancel later; with 0 the message is null and replaceAll stays false without asking.
        if( subReportCount > 0 ) {
            replaceMessage = LanguageMessages.format( "DatabaseConfiguration.Apply_changes_to_Subreports", subReportCount );
        } else {
            replaceMessage = null;
        }

        // display error options (if this is a re-run after data source re-loading)
        if( th != null ) {
            JErrorDialog.showError( this, th );
            // Any answer other than yes, closing the dialog included, leaves the datasource
            // unchanged.
            if( JOptionPane.showConfirmDialog( this, LanguageMessages.getMessage( "refresh.replace.datasources" ), null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) != JOptionPane.YES_OPTION ) {
                return;
            }
        }

        // list all available data source names for the replacement dialog
        LockPane.callShort( this, new AsyncCallback<List<DatasourceVO>, Void>( 0 ) {

            // The datasource list is fetched from the engine so the dialog offers current names.
            public List<DatasourceVO> call() throws Exception {
                @SuppressWarnings("unchecked")
                List<DatasourceVO> allDbs = command.getAllDatasourceVOs();
                return allDbs;
            }

            public void populate( List<DatasourceVO> datasources ) {
                // datasource replacement dialog
                Window w = SwingUtilities.getWindowAncestor( VisualDbPane.this );
                // The old name is preselected; a null result means the user cancelled.
                final DatasourceVO ds = DatasourceSelectDialog.showDialog( w, datasources, oldDs.getName(), command, null );
                if( ds != null ) {
                    final boolean sameName = ds.getName().equals( oldDs.getName() );
                    // Choosing the same datasource again is allowed and reloads it; a different
                    // name that is already in the tree would duplicate a node and is refused with
                    // a temporary message.
                    if( !sameName && null != VisualDbUtils.findDatabase( ds.getName(), getDatabases() ) ) {
                        showTemporaryStatus( LanguageMessages.format( "DatabaseWizard.DatasourceAlreadyExists", ds.getName() ) );
                        return;
                    }

                    // ask whether the subreports are to be changed too
                    final boolean replaceAll;
                    if( replaceMessage != null ) {
                        String title = LanguageMessages.getMessage( "DesignerUtils.Confirmation_Request_Dialog_Title" );
                        switch( JOptionPane.showConfirmDialog( VisualDbPane.this, replaceMessage, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE ) ) {
                            case JOptionPane.YES_OPTION:
                                replaceAll = true;
                                break;
                            case JOptionPane.NO_OPTION:
                                replaceAll = false;
                                break;
                            // Cancel and closing the dialog both land here and abort the
                            // replacement.
                            default:
                                // canceled
                                return;
                        }
                    } else {
                        replaceAll = false;
                    }

                    // invoke replace
                    LockPane.callAtomic( VisualDbPane.this, new AsyncCallback<Object[], Void>( 0 ) {

                        // replaceAll carries the subreport answer to the engine; the table sources
                        // are fetched under the new name.
                        public Object[] call() throws Exception {
                            DatabaseVO database = command.replaceDatasource( oldDs, ds, replaceAll, com.inet.designer.dialog.DialogStrings.getOptions() );
                            List<TableSourceVO> tableSource = VisualDbUtils.getTableSources( command, ds.getName() );
                            return new Object[] { database, tableSource };
                        }

                        // The tree node is rebuilt first; canvas components are rebound next and
                        // then re-run with refreshTableSources under the new datasource name.
                        public void populate( Object[] data ) {
                            DatabaseVO database = (DatabaseVO)data[0];
                            @SuppressWarnings("unchecked")
                            List<TableSourceVO> tableSource = (List<TableSourceVO>)data[1];

                            // update tree nodes
                            reloadDatabaseNode( database, tableSource, dbNode );
                            // With a new name every component bound to the old datasource gets a
                            // TableSourceVO created for the new datasource, taking its Oracle flag
                            // into account; the canvas is redrawn once afterwards.
                            if( !sameName ) {
                                // swap all table sources using the replaced datasource
                                for( TSComponent component : canvas.getTSComponents() ) {
                                    TableSourceVO vo = component.getTableSourceVO();
                                    if( oldDs.getName().equals( vo.getDatasource() ) ) {
                                        vo = TableSourceVO
                                        .getInstance( vo, database.getDatasourceName(), database.isOracle() );
                                        component.setTableSourceVO( vo );
                                    }
                                }
                                canvas.updateGUI();
                            }

                            // refresh all table sources connected with the replaced datasource
                            refreshTableSources( database.getDatasourceName() );
                        }

                        public String getMessage() {
                            return readingMessage;
                        }

                        public void onFailure( Throwable th ) {
                            DesignerMessages.showError( th );
                        }

                        public void onSuccess( Object[] item ) {
                            populate( item );
                        }
                    } );
                }
            }

            public void onFailure( Throwable th ) {
                DesignerMessages.showError( th );
            }

            public void onSuccess( List<DatasourceVO> item ) {
                populate( item );
            }
        } );
    }

    /**
     * Performs a re-run of all table sources related to a reloaded or replaced data source.<br>
     * If parameters are required, a parameter input dialog is shown and the re-run is started again.
     */
    private void refreshTableSources( final String datasourceName ) {

        // Index-aligned lists filled by call() and read by onSuccess: entry i of resultList is the
        // refresh result for component i of workList. Each run of this method creates new lists,
        // so a restart begins empty.
        final List<TSComponent> workList = new ArrayList<TSComponent>();
        final List<RefreshResultVO> resultList = new ArrayList<RefreshResultVO>();
        
        // Re-runs every canvas table source of the datasource. If one needs parameters, the run
        // stops, the user is prompted for that table source and the whole method starts again;
        // only a run that gets through all matching components applies its results.
        AsyncCallback<Void, Void> refresher = new AsyncCallback<Void, Void>( 0 ) {

            // The table source handled last, so onFailure knows which one asked for parameters.
            private TableSourceVO oldTs;

            // Pending join edits are applied first so the engine works on the state shown on the
            // canvas.
            public Void call() throws Exception {

                // save unapplied changes (joins) to the engine
                command.applyJoins( canvas.getJoinListVO() );

                for( TSComponent component : canvas.getTSComponents() ) {
                    TableSourceVO table = component.getTableSourceVO();
                    oldTs = table;

                    // Only components bound to this datasource name are re-run; others are left
                    // alone.
                    if( datasourceName.equals( table.getDatasource() ) ) {
                        // re-run table source
                        try {
                            RefreshResultVO refreshResult = command.refreshTableSource( table );
                            // hold table source if the re-run succeeded
                            workList.add( component );
                            resultList.add( refreshResult );

                        } catch( NeedParametersException npe ) {
                            // Unless its type is 3, the table source is re-created with type 2 and
                            // set on the component before the exception is passed on, and oldTs
                            // points at that new instance for the prompt.
                            if( table.getType() != 3 ) {
                                table = TableSourceVO.getInstance( table, 2 );
                                component.setTableSourceVO( table );
                                // Throwing ends the loop, so components after this one are not
                                // re-run in this pass and already collected results are discarded.
                                oldTs = table;
                            }
                            // stop and inform caller
                            throw npe;
                        }
                    }
                }
                return null;
            }

            public String getMessage() {
                return LanguageMessages.getMessage( "ChangesReviewed" );
            }

            public void onFailure( Throwable th ) {
                // Parameter requests open the prompt for the table source in oldTs; if the user
                // cancels, the refresh simply ends. Other failures are shown as errors.
                if( th instanceof NeedParametersException ) {
                    // provide parameters and start again
                    List<Parameter> prompts = ((NeedParametersException)th).getParameters();
                    // hold prompted parameters!
                    if( checkParameters( oldTs, prompts ) ) {
                        // After a successful prompt the refresh starts over, and the entered
                        // values are kept under the table source's database identifier for later
                        // additions and loads.
                        refreshTableSources( datasourceName );
                        getStoredProcParams().put( oldTs.getDatabaseIdentifier(), ParameterValues.fromParameters( prompts ) );
                    }
                } else {
                    DesignerMessages.showError( th );
                }
            }

            public void onSuccess( Void item ) {
                // Nothing is applied when no component matched the datasource.
                if( !workList.isEmpty() ) {
                    applyRefreshResults( workList, resultList );
                }
            }
        };
        // The atomic call keeps the pane locked while the whole refresh runs.
        LockPane.callAtomic( this, refresher );
    }

    /**
     * Reviews the results from the refresh, tries to map the fields and applies the table source
     * wrapped in the given refresh result. The user can replace the missed fields by other fields.
     * @param components components to be refreshed.
     * @param resultList refresh results.
     */
    private void applyRefreshResults( List<TSComponent> components, List<RefreshResultVO> resultList ) {

        // Collected over all components: missed fields needing a replacement, and new fields that
        // may serve as replacements. The lists feed the replacement dialog after the loop.
        List<FieldVO> fields2replace = new ArrayList<FieldVO>();
        List<FieldVO> newCandidates = new ArrayList<FieldVO>();

        // components and resultList are read pairwise by index and must have the same length.
        for( int i = 0; i < components.size(); i++ ) {
            TSComponent origin = components.get( i );
            RefreshResultVO request = resultList.get( i );

            TableSourceVO newTs = request.getTable();
            // A missing or empty new table source counts as having no fields, and missing columns
            // default to none, so the steps below work with empty lists.
            List<FieldVO> newFields = newTs != null && !newTs.isEmpty() ? newTs.getFieldList() : new ArrayList<FieldVO>();
            List<FieldVO> missedFields = request.getMissedColumns() != null ? request.getMissedColumns() : new ArrayList<FieldVO>();

            // collect information about available new fields
            newCandidates.addAll( AHBaseUtils.copy( newFields ) );
            // collect all missed fields
            fields2replace.addAll( AHBaseUtils.copy( missedFields ) );
            // Fields reported as missed are never offered as candidates, even if they appear among
            // the new fields of the same or a later component. Equality here is FieldVO equality.
            newCandidates.removeAll( fields2replace );

            // reset the table source (check for changed fields and remove the joins)
            TableSourceVO oldTs = origin.getTableSourceVO().copy();
            // The merged list puts the missed fields first and the new fields after them, dropping
            // duplicates. Example: new fields A, B, C and missed fields B, D give B, D, A, C.
            List<FieldVO> mergedFields = new ArrayList<FieldVO>();
            mergedFields.addAll( newFields );
            mergedFields.removeAll( missedFields );
            mergedFields.addAll( 0, missedFields );
            // Joins on old fields absent from the merged list are removed, since those fields no
            // longer exist in the table source.
            if( !oldTs.isEmpty() ) {
                for( FieldVO field : oldTs.getFieldList() ) {
                    if( !mergedFields.contains( field ) ) {
                        VisualDbUtils.removeFieldJoins( canvas.getJoins(), field );
                    }
                }
            }
            // The component is updated from a copy of its table source taking merged fields, and,
            // when the refresh returned a table, also its parameters and type.
            oldTs.setFieldList( mergedFields );
            // collect the prompted parameters from refresh result
            if( newTs != null ) {
                oldTs.setParameters( newTs.getParameters() );
                oldTs = TableSourceVO.getInstance( oldTs, newTs.getType() );
            }
            // update table (replace all fields)
            origin.setTableSourceVO( oldTs );

            // mark invalid table source
            TableSourceInfo.setComponentExcludedFields( origin, missedFields );
            // An empty or missing error message enables the component; any message disables it and
            // becomes its tooltip, so the user sees why.
            TableSourceInfo.setComponentEnabled( origin, request.getErrorMessage() == null || request.getErrorMessage().length() == 0 );
            origin.setToolTipText( request.getErrorMessage() );
            // The table source now on the component receives the flag, not the one read before the
            // refresh.
            VisualDbUtils.setSpFlag( oldTs, true );
        }

        // The replacement step runs only if something was missed: with no candidates the user is
        // told the tables do not exist, otherwise a dialog maps each missed field to a candidate.
        if( !fields2replace.isEmpty() ) {
            if( newCandidates.isEmpty() ) {
                JOptionPane.showMessageDialog( this, LanguageMessages.getMessage( "tablesNotExists1" ) + LanguageMessages.getMessage( "tablesNotExists2" ) );
            } else {
                // GUI to replace the missed fields
                List<FieldVO> fields2use = ReplaceFieldsPanel.showReplaceDialog( this, fields2replace, newCandidates );
                // switch the missed columns selected by user
                if( fields2use != null ) {
                    // remapping
                    List<FieldVO[]> mapping = new ArrayList<FieldVO[]>();
                    // The dialog's result is read by index against fields2replace: entry i is the
                    // choice for missed field i, and null means no replacement. Every index
                    // becomes a pair in the mapping, null choices included.
                    for( int i = 0; i < fields2use.size(); i++ ) {
                        mapping.add( new FieldVO[] { fields2replace.get( i ), fields2use.get( i ) } );
                    }
                    // update joins
                    try {
                        // The engine rewrites columns first; if that fails the canvas is left as
                        // it is.
                        command.replaceColumns( mapping );
                    } catch( ReportException e ) {
                        DesignerMessages.showError( e );
                        return;
                    }
                    // update components using fields
                    List joins = canvas.getJoins();
                    for( int i = 0; i < fields2use.size(); i++ ) {
                        // Only replaced fields are removed from the components and their joins;
                        // missed fields without a choice stay visible as excluded.
                        if( fields2use.get( i ) != null ) {
                            // remove from components
                            TableSourceInfo.removeField( components, fields2replace.get( i ) );
                            // remove from joins
                            VisualDbUtils.removeFieldJoins( joins, fields2replace.get( i ) );
                        }
                    }
                    // The edited join list is set back on the canvas before redrawing.
                    canvas.setJoins( joins );
                    // update GUI
                    canvas.updateGUI();
                    // indicate unsaved changes
                    updateStatusLine( true );
                    // mark that a replacement was done
                    putClientProperty( "REPLACE_EXECUTED", Boolean.TRUE );
                }
            }
        }
    }

    /**
     * Shows the SQL statements generated by the engine and reflecting the current state of the canvas.
     */
    private void showSql() {

        // call to engine and display generated SQL statements
        LockPane.callShort( this, new AsyncCallback<String[], Void>() {

            // Joins are applied before the SQL is generated so the statements match the canvas.
            public String[] call() throws Exception {

                // save joins to the engine
                getCommand().applyJoins( canvas.getJoinListVO() );
                // get generated SQL statements
                String[] joinsSql = command.showSQL();
                return joinsSql;
            }

            public void onFailure( Throwable th ) {
                DesignerMessages.showError( th );
            }

            public void onSuccess( String[] joinsSql ) {
                // If the report title cannot be read, the dialog title stays at its fixed prefix.
                String title = "SQL Statement - ";
                try {
                    title += command.getLocalEngine().getReportTitle();
                } catch( Exception ex ) {
                    // ignore
                }
                // A null result is shown as an empty statement list.
                PromptDialogs.showStatements( VisualDbPane.this, joinsSql == null ? new String[0] : joinsSql, title );
            }
        } );
    }

    /**
     * Converts the table sources of the chosen datasource into a SQL command statement, after a confirmation.
     */
    private void convertToSql() {

        // get selected datasource name
        final DbTreeNode treeRoot = (DbTreeNode)tree.getModel().getRoot();
        // With exactly one datasource in the tree it is used whatever the selection; with several,
        // the selected node decides, and no selection or the root ends the method.
        final DbTreeNode selected;
        if( treeRoot.getChildCount() == 1 ) {
            selected = treeRoot.getChildNode( 0 );
        } else {
            selected = (DbTreeNode)tree.getLastSelectedPathComponent();
        }
        if( selected == null || selected.isOfType( NodeType.ROOT ) ) {
            return;
        }
        DbTreeNode dbNode = selected.findAncestor( NodeType.DB, true );
        DatabaseVO database = (DatabaseVO)dbNode.getUserObject();
        final String datasourceName = database.getDatasourceName();

        // start conversion using the engine?
        Object[] args = { datasourceName };
        // Zero is JOptionPane.YES_OPTION; no or closing the dialog cancels the conversion.
        if( 0 != JOptionPane.showConfirmDialog( this, LanguageMessages.format( "VisualLinking.toSQL_Warning", args ), null, JOptionPane.YES_NO_OPTION ) ) {
            return;
        }

        // The new command gets a name generated from the table sources now on the canvas.
        String sqlQuery = VisualDbUtils.buildQueryName( canvas.getTablesources() );
        ActionListener listener = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                final TableSourceVO newCommand = (TableSourceVO)e.getSource();
                // The listener receives the created command as event source; null means the
                // conversion was cancelled or failed, and nothing changes.
                if( newCommand != null ) {
                    // rebuild the canvas and re-using relative table positions
                    LockPane.callShort( VisualDbPane.this, new AsyncCallback<JoinListVO, Void>( 0 ) {

                        public JoinListVO call() throws Exception {
                            JoinListVO joinListVO = command.getTablesAndJoins();
                            return joinListVO;
                        }

                        public void onFailure( Throwable th ) {
                            DesignerMessages.showError( th );
                        }

                        public void onSuccess( JoinListVO joinListVO ) {

                            // list existing table source nodes and locations
                            Map<String, Rectangle> nodeBounds = new HashMap<String, Rectangle>();
                            // Positions are remembered by alias before the canvas is cleared, so
                            // table sources still present after the conversion stay where they
                            // were.
                            for( TSComponent component : canvas.getTSComponents() ) {
                                nodeBounds.put( component.getTableSourceVO().getAlias(), component.getBounds() );
                            }

                            // clear canvas
                            canvas.removeAll();

                            // add table sources and joins
                            for( Object element : joinListVO.getTableSourceList() ) {
                                TableSourceVO table = (TableSourceVO)element;
                                // Components whose alias was not on the canvas before keep the
                                // position the canvas gives them.
                                TSComponent comp = canvas.addTablesource( table, null );

                                // re-use relative locations
                                Rectangle rect = nodeBounds.get( comp.getTableSourceVO().getAlias() );
                                // apply old location
                                if( rect != null ) {
                                    comp.setBounds( rect.x, rect.y, rect.width, rect.height );
                                }
                            }

                            // Joins are set after all components of the new list are on the
                            // canvas.
                            canvas.setJoins( joinListVO.getJoinList() );
                            // update GUI
                            canvas.updateGUI();
                            // The new command node is appended under the command node of the
                            // converted datasource, if the tree has one.
                            DbTreeNode commandRoot = VisualDbUtils.findCommandNode( datasourceName, tree );
                            if( commandRoot != null ) {
                                DbTreeNode commandNode = new DbTreeNode( newCommand, DbTreeNode.NodeType.COMMAND );
                                updateTreeNode( commandRoot, commandNode, true );
                            }

                            // indicate unsaved changes
                            updateStatusLine( true );
                        }
                    } );
                }
            }
        };
        VisualDbUtils.addSqlCommand( command, datasourceName, sqlQuery, VisualDbPane.this, listener );
    }

    /**
     * Shows a dialog where the user can specify a new Database command SQL statements that will be used to build a new
     * child node in tree
     */
    void addCommand( DbTreeNode selected ) {

        // open sql dialog in order to annotate a new command
        if( selected != null && selected.isOfType( NodeType.COMMAND ) && selected.isMarker() ) {
            // Works only on a command marker node; the datasource name comes from its database
            // ancestor.
            DbTreeNode dbNode = selected.findAncestor( NodeType.DB, true );
            final String dbName = ((DatabaseVO)dbNode.getUserObject()).getDatasourceName();
            final DbTreeNode dbRootNode = selected;
            String sqlQuery = "";
            String alias = VisualDbUtils.buildQueryName( canvas.getTablesources() );
            // The new command starts with empty SQL and a name generated from the canvas table
            // sources; here command is this TableSourceVO, so the engine is reached through
            // this.command.
            TableSourceVO command = new TableSourceVO( dbName, alias, sqlQuery, true );
            ActionListener listener = new ActionListener() {

                public void actionPerformed( ActionEvent e ) {
                    TableSourceVO newVO = (TableSourceVO)e.getSource();
                    if( newVO != null ) {
                        // update Tree
                        DbTreeNode commandNode = new DbTreeNode( newVO, NodeType.COMMAND );
                        // A confirmed command is added both to the tree and to the canvas, keeping
                        // the two in step as componentRemoved expects.
                        updateTreeNode( dbRootNode, commandNode, true );
                        // add sql query declaration into UI
                        canvas.addTablesource( newVO, null );
                        canvas.updateGUI();
                    }
                }
            };
            VisualDbUtils.addCommand( this.command, command, VisualDbPane.this, listener );
        }
    }

    /**
     * Opens a dialog where the user can modify the SQL statement of a command.
     * The command can be selected in the tree or in the canvas.
     */
    private void changeTableSource( DbTreeNode chosenNode, TSComponent chosenComp ) {

        // A node must be a concrete command, not a marker, and a component must hold a command;
        // otherwise the call is ignored.
        if( chosenNode != null && (!chosenNode.isOfType( NodeType.COMMAND ) || chosenNode.isMarker()) ) {
            // do nothing
            return;
        }
        if( chosenComp != null && !chosenComp.getTableSourceVO().isCommand() ) {
            return;
        }

        TableSourceVO command;
        final TSComponent selectedComp;
        final DbTreeNode selectedNode;
        // Starting from a tree node, the matching canvas component is searched by TableSourceVO
        // equality; if none matches, selectedComp stays as passed, which is null for tree calls.
        if( chosenNode != null ) {
            command = (TableSourceVO)chosenNode.getUserObject();
            // retrieve selected command in canvas
            TSComponent sourceTable = chosenComp;
            for( TSComponent ts : canvas.getTSComponents() ) {
                if( command.equals( ts.getTableSourceVO() ) ) {
                    sourceTable = ts;
                    break;
                }
            }
            selectedComp = sourceTable;
            selectedNode = chosenNode;
        } else {
            // Without a node, a component is required.
            if( chosenComp == null ) {
                return;
            }
            command = chosenComp.getTableSourceVO();
            selectedComp = chosenComp;
            // retrieve selected command in DbTree and go to the selected path
            DbTreeNode treeNode = VisualDbUtils.findTreeNode( chosenComp, tree );
            // Starting from a component, the matching tree node is selected and scrolled into view
            // so both sides show the command being edited; it may be null.
            if( treeNode != null ) {
                TreePath path = new TreePath( treeNode.getPath() );
                tree.setSelectionPath( path );
                tree.scrollPathToVisible( path );
            }
            selectedNode = treeNode;
        }

        // apply the changed command
        ActionListener listener = new ActionListener() {

            public void actionPerformed( ActionEvent e ) {

                // The listener receives a RefreshResultVO; its table is null when the engine
                // returned no new table source.
                RefreshResultVO result = (RefreshResultVO)e.getSource();
                TableSourceVO ts = result.getTable();

                if( ts != null ) {

                    // update joins
                    if( !canvas.getJoins().isEmpty() ) {
                        // Joins are remapped from the old command to the new table source before
                        // the component changes, so existing links stay attached.
                        canvas.setJoins( VisualDbUtils.remapJoins( canvas.getJoins(), command, ts ) );
                    }
                    // update table source component
                    if( selectedComp != null ) {

                        // update command VO and GUI
                        selectedComp.setTableSourceVO( ts );
                        canvas.updateGUI();
                    }
                    // update DbTree:
                    if( selectedNode != null ) {
                        selectedNode.setUserObject( ts );
                        ((DefaultTreeModel)tree.getModel()).nodeChanged( selectedNode );
                    }
                }

                // The refresh result is applied even without a new table source, so missed columns
                // and error messages still reach the component.
                applyRefreshResult( result, selectedComp );
            }
        };
        // The engine is reached through this.command because the local command here is the
        // TableSourceVO being edited.
        VisualDbUtils.refreshCommand( this.command, command, VisualDbPane.this, listener );
    }

    /**
     * Applies one refresh result through applyRefreshResults after saving the canvas joins to the
     * engine; if saving fails the error is shown and the result is not applied.
     */
    private void applyRefreshResult( RefreshResultVO result, TSComponent component ) {

        // save joins and apply the result
        try {
            this.command.applyJoins( canvas.getJoinListVO() );
        } catch( ReportException e ) {
            DesignerMessages.showError( e );
            return;
        }
        List<TSComponent> components = new ArrayList<TSComponent>();
        List<RefreshResultVO> resultList = new ArrayList<RefreshResultVO>();
        components.add( component );
        resultList.add( result );
        applyRefreshResults( components, resultList );
    }

    /**
     * Removes the canvas component of the selected command node.
     */
    private void removeCommand( DbTreeNode selected ) {

        // Only concrete command nodes are accepted.
        if( selected == null || !selected.isOfType( NodeType.COMMAND ) || selected.isMarker() ) {
            return;
        }

        TableSourceVO command = (TableSourceVO)selected.getUserObject();
        TSComponent remove = null;
        for( TSComponent ts : canvas.getTSComponents() ) {
            if( command.equals( ts.getTableSourceVO() ) ) {
                remove = ts;
                break;
            }
        }
        // Only the canvas component is removed; the container listener's componentRemoved then
        // removes the tree node. A command not on the canvas leaves the tree unchanged.
        if( remove != null ) {
            remove.removeFromParent();
        }
    }

    /**
     * Display the list of loaded databases and allow to move the table source to another database.
     */
    private void changeLocation( final TSComponent selectedTable ) {

        // launch selection dialog
        final TableSourceVO oldTs = selectedTable.getTableSourceVO();

        // Only initialized databases are offered as new locations.
        List<DatabaseVO> databases = new ArrayList<DatabaseVO>();
        for( DatabaseVO db : getDatabases() ) {
            if( db.isInitialized() ) {
                databases.add( db );
            }
        }
        // The window ancestor is cast to Dialog, so this pane must sit inside a Dialog when a
        // location change is started.
        DatabaseLocationDialog lockationDialog = new DatabaseLocationDialog( (Dialog)SwingUtilities.getWindowAncestor( this ), databases, oldTs );
        lockationDialog.pack();
        lockationDialog.setLocationRelativeTo( lockationDialog.getOwner() );
        lockationDialog.setVisible( true );
        // The result is read right after setVisible returns; null means the user cancelled.
        Object[] dlgResult = lockationDialog.getResult();

        // apply the new location
        if( dlgResult != null ) {

            // Result layout: index 0 the new name, 1 the new owner, 2 the target DatabaseVO.
            String newName = (String)dlgResult[0];
            String newOwner = (String)dlgResult[1];
            DatabaseVO newVO = (DatabaseVO)dlgResult[2];
            // The move starts with an empty parameter list; a request for parameters is handled by
            // the callback.
            List<Parameter> param = new ArrayList<Parameter>();
            LockPane.callShortAtomic( this, createLocationCallback( selectedTable, newVO, newName, newOwner, param ) );
        }
    }

    /**
     * Moves a table source or command to another database: call() asks the engine to change it,
     * onFailure prompts for stored procedure parameters and retries with a fresh callback, and
     * onSuccess remaps joins, updates the component and moves a command's tree node under the new
     * datasource.
     */
    private AsyncCallback<RefreshResultVO, Void> createLocationCallback( final TSComponent selectedTable, final DatabaseVO newVO, final String newName, final String newOwner, final List<Parameter> newParams ) {
        // The table source is captured when the callback is built; a retry builds a new callback
        // and so reads the component's current value again.
        final TableSourceVO oldTs = selectedTable.getTableSourceVO();
        return new AsyncCallback<RefreshResultVO, Void>( 0 ) {

            public RefreshResultVO call() throws Exception {
                // change the command or the table source in the engine
                if( oldTs.isCommand() ) {
                    // A command keeps its SQL and quoting of string prompts and only changes
                    // datasource and name.
                    TableSourceVO filterCommand = new TableSourceVO( newVO.getDatasourceName(), newName, oldTs.getSqlStatement(), oldTs.getQuoteStringPrompts() );
                    return command.changeCommand( oldTs, filterCommand );
                }
                // Tables and procedures change datasource, name and owner, passing the parameter
                // list given to this callback.
                return command.changeTablesource( oldTs, newVO.getDatasourceName(), newName, newOwner, newParams );
            }

            public void onFailure( Throwable th ) {
                if( th instanceof NeedParametersException ) {
                    // stored procedure parameters
                    List<Parameter> params = ((NeedParametersException)th).getParameters();
                    // checkParameters stores the prompted values on the old table source before
                    // the retry; a cancelled prompt ends the move.
                    if( checkParameters( oldTs, params ) ) {
                        // re-call
                        LockPane.callShortAtomic( VisualDbPane.this, createLocationCallback( selectedTable, newVO, newName, newOwner, newParams ) );
                    }
                } else {
                    DesignerMessages.showError( th );
                }
            }

            public void onSuccess( RefreshResultVO result ) {
                // Without a new table source only the refresh result is applied below.
                TableSourceVO newTs = result.getTable();
                if( newTs != null ) {

                    // tree node
                    DbTreeNode node = null;
                    // The command's tree node is looked up while the component still holds the old
                    // table source.
                    if( newTs.isCommand() ) {
                        node = VisualDbUtils.findTreeNode( selectedTable, tree );
                    }

                    // update joins
                    if( !canvas.getJoins().isEmpty() ) {
                        // Joins are remapped from the old to the new table source before the
                        // component is updated.
                        canvas.setJoins( VisualDbUtils.remapJoins( canvas.getJoins(), oldTs, newTs ) );
                    }

                    // update table source component
                    selectedTable.setTableSourceVO( newTs );
                    canvas.updateGUI();

                    // update DbTree
                    if( node != null ) {
                        // Within the same datasource the node only repaints; otherwise it moves
                        // from its parent to the command node of the new datasource, and stays put
                        // if that node is not found.
                        node.setUserObject( newTs );
                        // database has not been changed
                        if( oldTs.getDatasource().equals( newTs.getDatasource() ) ) {
                            ((DefaultTreeModel)tree.getModel()).nodeChanged( node );
                        } else {
                            DbTreeNode parent = VisualDbUtils.findCommandNode( newTs.getDatasource(), tree );
                            if( parent != null ) {
                                updateTreeNode( node.getParentNode(), node, false );
                                updateTreeNode( parent, node, true );
                            }
                        }
                    }

                    // update status line
                    updateStatusLine( false );
                }
                // Missed columns and errors of the result reach the component in every case.
                applyRefreshResult( result, selectedTable );
            }
        };
    }

    /**
     * Toggles the sort state of the fields in the source table.
     */
    private void toggleFieldSort( TSComponent sourceTable ) {
        // Flips the component's current sort state; the sort menu entry shows the same state.
        sourceTable.sortFields( !sourceTable.isSortedFields() );
    }

    /**
     * Prompts for the parameters of the table source and holds the entered values.
     */
    private void changeStoredProcParams( TSComponent selectedComp ) {

        // get table source
        TableSourceVO ts = selectedComp.getTableSourceVO();
        // apply prompted parameters to the table source
        List<Parameter> params = ts.getParameters();
        // A cancelled prompt leaves both the table source and the stored values unchanged; this
        // method itself makes no engine call.
        if( !checkParameters( ts, params ) ) {
            return;
        }
        // hold current prompt data
        getStoredProcParams().put( ts.getDatabaseIdentifier(), ParameterValues.fromParameters( params ) );
    }

    /**
     * Add a new TableSourceVO from tree to canvas
     */
    public void addTableSource( final TableSourceVO tableSource, final Point point ) {
        // work on a copy
        final TableSourceVO copy = tableSource.copy();
        // call() tries to add the copy, using values entered earlier for the same stored
        // procedure; if the engine still needs parameters, onFailure starts the prompt and retry
        // in addStoredProcedure.
        LockPane.callShortAtomic( this, new AsyncCallback<TableSourceVO, Void>( 0 ) {

            public TableSourceVO call() throws Exception {
                // set the prompted parameters if available
                if( copy.isSp() ) {
                    // Saved values for the database identifier replace the copy's parameters, so a
                    // procedure added again does not prompt a second time.
                    List<ParameterValues> list = getStoredProcParams().get( copy.getDatabaseIdentifier() );
                    if( list != null ) {
                        // set parameters
                        copy.setParameters( ParameterValues.toParameters( list ) );
                    }
                }
                // The canvas table sources are passed along with the new one.
                return command.addDBItem( copy, canvas.getTablesources() );
            }

            public void onFailure( Throwable th ) {
                // Only stored procedures are prompted; for other table sources a parameter request
                // is shown as an error.
                if( (th instanceof NeedParametersException) && copy.isSp() ) {
                    // stored procedure parameters
                    List<Parameter> params = ((NeedParametersException)th).getParameters();
                    addStoredProcedure( copy, params, point );
                } else {
                    // The flag is reset on the table source from the tree, not on the copy.
                    VisualDbUtils.setSpFlag( tableSource, false );
                    DesignerMessages.showError( th );
                }
            }

            // The table source returned by the engine is what goes on the canvas, at the drop
            // point or at a position chosen by the canvas when point is null.
            public void onSuccess( TableSourceVO newTs ) {
                canvas.addTablesource( newTs, point );
                canvas.updateGUI();
            }
        } );
    }

    /**
     * Prompts for parameters, then adds a further copy of the table source to the canvas; a
     * cancelled prompt adds nothing.
     */
    private void addStoredProcedure( final TableSourceVO tableSource, final List<Parameter> params, final Point point ) {
        if( !checkParameters( tableSource, params ) ) {
            return;
        }
        LockPane.callAtomic( this, new AsyncCallback<TableSourceVO, Void>() {

            public TableSourceVO call() throws Exception {
                // A copy again, so the engine call does not work on the instance holding the
                // prompted parameters.
                TableSourceVO tSource = tableSource.copy();
                return command.addDBItem( tSource, canvas.getTablesources() );
            }

            public void onFailure( Throwable th ) {
                VisualDbUtils.setSpFlag( tableSource, false );
                DesignerMessages.showError( th );
            }

            // Values are stored only after the engine accepted them, keyed by the identifier of
            // the returned table source.
            public void onSuccess( TableSourceVO newTs ) {
                // hold current prompt data
                getStoredProcParams().put( newTs.getDatabaseIdentifier(), ParameterValues.fromParameters( params ) );
                canvas.addTablesource( newTs, point );
                canvas.updateGUI();
            }
        } );
    }

    /**
     * Adding is always enabled; removing, refreshing and replacing only if the selected node is of type NodeType.DB
     * @see NodeType#DB
     */
    private void updateButtonStates( TreeSelectionEvent e ) {
        // Example: selecting a command node disables remove, refresh and replace, while add stays
        // enabled; show SQL and convert to SQL are decided by VisualDbUtils.
        DbTreeNode node = (DbTreeNode)tree.getLastSelectedPathComponent();
        boolean enabled = node != null && node.isOfType( NodeType.DB );
        getToolComponents().get( "COMMAND_ADD" ).setEnabled( true );
        getToolComponents().get( "COMMAND_REMOVE" ).setEnabled( enabled );
        getToolComponents().get( "COMMAND_REFRESH" ).setEnabled( enabled );
        getToolComponents().get( "COMMAND_REPLACE" ).setEnabled( enabled );
        VisualDbUtils.updateButtonStates( tree, canvas, getToolComponents().get( "COMMAND_SHOW_SQL" ), getToolComponents().get( "COMMAND_TO_SQL" ) );
    }

    /**
     * Adds the child to or removes it from the parent in the tree model, expands the added child and sets the
     * message painting flag of the canvas depending on whether databases are displayed.
     */
    private void updateTreeNode( DbTreeNode parent, DbTreeNode child, boolean inserted ) {
        // Inserting appends the child as last child of parent and expands it; removing just
        // detaches it. Both end by updating whether the canvas paints its message.
        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
        if( inserted ) {
            // add node to parent in tree
            model.insertNodeInto( child, parent, parent.getChildCount() );

            // expand path
            TreePath expand = new TreePath( child.getPath() );
            // not initialized marker nodes are not expanded
            DatabaseVO dbVO = null;
            // Only database markers carry a DatabaseVO whose loading state matters for expansion.
            if( child.isOfType( NodeType.DB ) && child.isMarker() ) {
                dbVO = (DatabaseVO)child.getUserObject();
            }
            // A loaded database with saved expansion state gets that state back; a loaded one
            // without it, or any non-database node, is expanded. An unloaded database is left
            // collapsed, because expanding it would fire treeWillExpand and start loading.
            if( dbVO != null && dbVO.isInitialized() && expandedPaths.containsKey( dbVO.getDatasourceName() ) ) {
                VisualDbUtils.restoreExpandedPaths( expandedPaths.get( dbVO.getDatasourceName() ), child, tree );
            } else if( dbVO == null || dbVO.isInitialized() ) {
                tree.expandPath( expand );
            }
            tree.scrollPathToVisible( expand );
        } else {
            // remove from parent in tree
            model.removeNodeFromParent( child );
        }

        // the canvas ignores the message painting while the tree is empty
        boolean treeIsEmpty = ((DbTreeNode)model.getRoot()).getChildCount() == 0;
        // Setting null removes the client property, so the flag exists only while the root has no
        // datasource nodes.
        getCanvas().putClientProperty( "IGNORE_MESSAGE_PAINT", treeIsEmpty ? Boolean.TRUE : null );
    }

    /**
     * Collect all DatabaseVO objects organized in tree
     */
    private List<DatabaseVO> getDatabases() {
        // Returns the DatabaseVOs of the top-level nodes in tree order as a new list; other kinds
        // of top-level nodes are skipped.
        List<DatabaseVO> datasources = new ArrayList<DatabaseVO>();
        DbTreeNode treeRoot = (DbTreeNode)tree.getModel().getRoot();
        for( int i = 0; i < treeRoot.getChildCount(); i++ ) {
            DbTreeNode child = treeRoot.getChildNode( i );
            if( child.getUserObject() instanceof DatabaseVO ) {
                datasources.add( (DatabaseVO)child.getUserObject() );
            }
        }
        return datasources;
    }

    /**
     * Add a database and its sub nodes defined by {@link TableSourceVO} objects.
     * @param dbVO {@link DatabaseVO}.
     * @param tableSourceVOs List of {@link TableSourceVO}
     */
    private void addDatabaseNode( DatabaseVO dbVO, List<TableSourceVO> tableSourceVOs ) {
        // populate data source description in the root node
        if( dbVO != null ) {
            // A null DatabaseVO adds nothing; the subtree is built from the table sources and
            // appended to the root, then colours and buttons are refreshed.
            DbTreeNode dbRoot = VisualDbUtils.buildDbTree( dbVO, tableSourceVOs );
            DbTreeNode treeRoot = (DbTreeNode)tree.getModel().getRoot();
            updateTreeNode( treeRoot, dbRoot, true );

            // update the datasource colors of the canvas
            VisualDbUtils.updateDsColors( canvas, treeRoot );

            // update toolbar
            VisualDbUtils.updateButtonStates( tree, canvas, getToolComponents().get( "COMMAND_SHOW_SQL" ), getToolComponents().get( "COMMAND_TO_SQL" ) );

            repaint();
        }
    }

    /**
     * Reload database and its sub nodes defined by {@link TableSourceVO} objects.
     * @param newVO {@link DatabaseVO}.
     * @param tableSourceVOs List of {@link TableSourceVO}
     * @param replaceNode the database node to replace
     */
    private void reloadDatabaseNode( DatabaseVO newVO, List<TableSourceVO> tableSourceVOs, DbTreeNode replaceNode ) {
        // populate data source description in the root node
        if( newVO != null && replaceNode.isOfType( NodeType.DB ) && replaceNode.isMarker() ) {
            // Replaces a database node by one built from the new structure, but only when the node
            // is a database marker; selection and expanded paths are saved as path strings before
            // and restored on the new nodes afterwards, because the node objects change.
            DbTreeNode newNode = VisualDbUtils.buildDbTree( newVO, tableSourceVOs );

            // replace in model
            DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
            DbTreeNode treeRoot = (DbTreeNode)model.getRoot();
            DatabaseVO oldVO = (DatabaseVO)replaceNode.getUserObject();
            // Whether the old node was loaded decides below if this is a first load.
            boolean oldIsLoaded = oldVO.isInitialized();
            // Sort states saved for this datasource name are dropped with the old node.
            getSortStates().remove( oldVO.getDatasourceName() );

            // keep state
            String oldSelectName = VisualDbUtils.getNodePath( (DbTreeNode)tree.getLastSelectedPathComponent() );
            // Path strings of the expanded nodes under the old node, compared later with paths of
            // the new nodes.
            Set<String> expandeds = VisualDbUtils.getExpandedPaths( replaceNode, tree );

            // update model
            int index = treeRoot.getIndex( replaceNode );
            // The new node takes the old node's position; an index of -1, returned when the node
            // is not a child of the root, becomes 0.
            model.removeNodeFromParent( replaceNode );
            model.insertNodeInto( newNode, treeRoot, Math.max( 0, index ) );
            TreePath expanded = new TreePath( newNode.getPath() );
            // The node is made visible before any expansion so it shows up even while collapsed.
            tree.makeVisible( expanded );

            // restore state
            if( !oldIsLoaded || expandeds.contains( VisualDbUtils.getNodePath( newNode ) ) ) {
                // A first load always expands the new node; a reload expands it only if it was
                // expanded before.
                tree.expandPath( expanded );

                // expand users for Oracle
                if( !oldIsLoaded && newVO.isOracle() && newNode.getChildCount() > 0 ) {
                    // On a first Oracle load, schema nodes named like the connection user are
                    // expanded too.
                    for( int i = 0; i < newNode.getChildCount(); i++ ) {
                        DbTreeNode child = newNode.getChildNode( i );
                        // The match ignores case: for user sales, a schema node named SALES is
                        // expanded.
                        if( child.getUserObject() instanceof String && newVO.getUser().equalsIgnoreCase( (String)child.getUserObject() ) ) {
                            tree.expandPath( new TreePath( child.getPath() ) );
                        }
                    }
                }
            }
            // If the database node itself was selected, the new node takes the selection.
            if( VisualDbUtils.getNodePath( newNode ).equals( oldSelectName ) ) {
                tree.setSelectionPath( expanded );
            }
            // Every node below is matched by path string, so expansion and selection survive the
            // rebuild as long as the paths are the same.
            Enumeration<?> enumaraton = newNode.depthFirstEnumeration();
            while( enumaraton.hasMoreElements() ) {
                DbTreeNode node = (DbTreeNode)enumaraton.nextElement();
                String path = VisualDbUtils.getNodePath( node );
                if( expandeds.contains( path ) ) {
                    tree.expandPath( new TreePath( node.getPath() ) );
                }
                if( path.equals( oldSelectName ) ) {
                    tree.setSelectionPath( new TreePath( node.getPath() ) );
                }
            }

            // update the datasource colors of the canvas
            VisualDbUtils.updateDsColors( canvas, treeRoot );

            // update toolbar
            VisualDbUtils.updateButtonStates( tree, canvas, getToolComponents().get( "COMMAND_SHOW_SQL" ), getToolComponents().get( "COMMAND_TO_SQL" ) );

            repaint();
        }
    }

    /**
     * Inform the user about the current state of the joins in the status line.
     */
    private void updateStatusLine( boolean unsaved ) {

        // indicate unsaved changes
        statusPending = unsaved;
        // check joins
        JoinListVO joinVO = canvas.getJoinListVO();
        // The canvas joins are validated on each call; no message resets the status line,
        // otherwise the message is shown as a warning.
        String message = JoinValidator.getErrorMessage( JoinValidator.validateJoins( joinVO ) );
        if( message == null ) {
            ((StatusLine)getToolComponents().get( "COMMAND_STATUS_LINE" )).reset();
        } else {
            ((StatusLine)getToolComponents().get( "COMMAND_STATUS_LINE" )).showWarning( message );
        }
    }

    /**
     * Shows an info message, then a low-priority thread waits 3000 ms and rebuilds the status line
     * from the joins, which also sets statusPending to true.
     */
    private void showTemporaryStatus( String message ) {

        // show the message
        ((StatusLine)getToolComponents().get( "COMMAND_STATUS_LINE" )).showInfo( message );

        // restore the status line after 3 seconds
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    // An interruption only ends the wait early; the status line is restored
                    // anyway.
                    Thread.sleep( 3000L );
                } catch( Exception e ) {
                    // ignore
                }
                updateStatusLine( true );
            }
        };
        // The thread is started without being kept, so nothing can cancel it.
        thread.setPriority( Thread.MIN_PRIORITY );
        thread.start();
    }

    /**
     * Cleans the command and remembers the expanded paths of the tree.
     */
    public void saveTreeState() {

        // The engine command is cleaned first; then the expanded paths of each datasource node are
        // kept in the static map for the next pane.
        command.clean();

        // hold the tree state
        DbTreeNode treeRoot = (DbTreeNode)tree.getModel().getRoot();
        for( int i = 0; i < treeRoot.getChildCount(); i++ ) {
            DbTreeNode child = treeRoot.getChildNode( i );
            // Each top-level child is cast to a DatabaseVO node; the map entry for its datasource
            // name is overwritten.
            String dbName = ((DatabaseVO)child.getUserObject()).getDatasourceName();
            expandedPaths.put( dbName, VisualDbUtils.getExpandedPaths( child, tree ) );
        }
    }

    public VLComponent getCanvas() {
        return canvas;
    }

    public IVLCommand getCommand() {
        return command;
    }

    /**
     * Access saved sort states.
     */
    public static Map<String, HashMap<String, Boolean>> getSortStates() {
        // Returns the shared static map itself, so changes are visible to every pane.
        return sortStates;
    }

    /**
     * Access saved stored procedure parameter values.
     */
    public static Map<String, List<ParameterValues>> getStoredProcParams() {
        // Returns the shared static map itself; keys are database identifiers of table sources.
        return storedProcParams;
    }

    public boolean isStatusPending() {
        // True while changes made in the pane have not yet been reported as saved.
        return statusPending;
    }

    /**
     * Opens the prompt dialog for the given parameters. On cancel it returns false and changes
     * nothing; otherwise it writes the entered values into the Parameter objects, sets the list on
     * tSource and returns true, so callers can retry or store the values.
     */
    public boolean checkParameters( TableSourceVO tSource, List<Parameter> parameters ) {
        SwingPromptDialog dialog = new SwingPromptDialog();
        PromptData[] promptDatas = VisualDbUtils.toPromptData( parameters );
        dialog.execute( this, promptDatas, null );
        if( dialog.wasCanceled() ) {
            return false;
        }
        // apply the prompted values to the parameters
        VisualDbUtils.applyPromptValues( promptDatas, parameters );
        // The same list instance that callers later store or pass on now holds the prompted
        // values.
        tSource.setParameters( parameters );
        return true;
    }
}
