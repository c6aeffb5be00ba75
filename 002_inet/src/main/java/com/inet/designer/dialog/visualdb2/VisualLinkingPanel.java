/*
 * Builds and drives a Swing editor for linking datasources visually. Datasources and their tables
 * are shown as a tree on the left, and placed tables with their joins are shown on a canvas on the
 * right, with each change sent to a VisualDbService. Most actions build an AsyncCallback or
 * AsyncWorker whose call() does the service work and whose onSuccess or onFailure then updates the
 * tree and canvas; each is handed to one of the LockPane call methods with this panel as owner.
 * The tree model and the canvas panes are the shared state, and the datasource list is always read
 * back from the tree root's children. Three static maps keep expanded tree paths, table flags and
 * stored-procedure parameter values beyond a single panel instance, and updateStatusLine ends most
 * changes by revalidating the joins and setting the modified flag.
 */
package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.QueryParameter;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.RefreshResult;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.client.page.ColumnPanel;
import com.inet.adhoc.client.page.TableSourcePane;
import com.inet.adhoc.client.page.VisualLinkPanel;
import com.inet.adhoc.server.database.ModelValidationException;
import com.inet.adhoc.server.visualdb.VisualDbService;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.dialog.prompt.SqlEditor;
import com.inet.designer.i18n.Messages;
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
 * Panel for visual linking of datasources.
 */
public class VisualLinkingPanel extends JPanel implements VisualLinkResources, ActionListener
{

    /**
     * Canvas holding one TableSourcePane per placed table plus the joins between them; its
     * buildJoinModel() is what gets pushed to the service before refreshes, SQL display and status
     * checks.
     */
    private VisualLinkPanel linkingCanvas;

    /**
     * Tree whose root children are datasource nodes carrying a Database2 user object;
     * getDatasources, convertToSql, addDatasource and the popup actions read the current
     * datasources and selection straight from this tree.
     */
    private JTree dbTree;

    private VisualDbService visualDb;

    /**
     * Command-name-to-component lookup for toolbar buttons and the status line. This class only
     * reads it, so keys such as COMMAND_STATUS_LINE, COMMAND_ADD, COMMAND_SHOW_SQL and
     * COMMAND_TO_SQL have to be filled in through getComponentsByCommand() before status or button
     * updates run; a missing key yields null there.
     */
    private HashMap<String, Component> componentsByCommand = new HashMap<>();

    /**
     * Progress text shown by the callbacks that read a datasource's structure; resolved once per
     * panel instance.
     */
    private final String readingStructureMessage = Messages.get( "ReadDBStructure" );

    /**
     * Expanded tree paths per datasource name, written by saveExpandedState and replayed by
     * insertNode when a node for an initialized datasource is inserted again. Being static, the
     * saved paths outlive this panel and are shared by every instance of the class.
     */
    private static Map<String, Set<String>> expandedNodes = new HashMap<>();

    /**
     * Set on every updateStatusLine call: true after user edits such as joins or added and removed
     * panes, false after the initial load and after a location change is applied.
     */
    private boolean modified = false;

    /**
     * Static per-datasource flag maps; within this class the only change is updateDatasourceNode
     * dropping the entry of the datasource it rebuilds.
     */
    private static Map<String, HashMap<String, Boolean>> tableFlags = new HashMap<>();

    /**
     * Static snapshots of stored-procedure parameter values, keyed by table source name. They are
     * written after the user fills a parameter prompt and read back when the same source is placed
     * again, when the canvas is restored and when the popup decides whether to offer parameter
     * editing.
     */
    private static Map<String, List<ParamSnapshot>> storedProcParams = new HashMap<>();

    /**
     * The order matters: buildLayout creates the canvas and tree that registerListeners attaches
     * to, and loadDatasources only queues its work, so the constructor returns before any
     * datasource is read.
     */
    public VisualLinkingPanel( VisualDbService visualDb )
    {
        super( new BorderLayout() );
        this.visualDb = visualDb;
        setName( "VLContent" );
        buildLayout();
        registerListeners();

        loadDatasources();
    }

    private void buildLayout()
    {
        // The canvas is created first because the tree is built from it.
        linkingCanvas = VisualDbTreeBuilder.createDesignerPanel( visualDb );
        dbTree = VisualDbTreeBuilder.createDbTree( linkingCanvas );

        final JComponent leftPanel = new JPanel( new BorderLayout() );

        leftPanel.add( createToolBar(), BorderLayout.NORTH );
        // The tree scroll pane never scrolls horizontally. Its viewport paints the drag hint after
        // the tree itself, so the hint is drawn on top, and only once the root has at least one
        // datasource child.
        JScrollPane treeScroll = new JScrollPane( dbTree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER )
        {
            @Override
            protected JViewport createViewport()
            {
                return new JViewport()
                {
                    @Override
                    protected void paintChildren( Graphics g )
                    {
                        super.paintChildren( g );

                        final ObjectTreeNode root = (ObjectTreeNode)dbTree.getModel().getRoot();
                        if( root.getChildCount() > 0 )
                        {
                            ColumnPanel.paintStatus( this, ColumnPanel.DRAG_HINT, g );
                        }
                    }
                };
            }
        };

        // The white viewport background fills the area below the last tree row.
        treeScroll.getViewport().setBackground( Color.WHITE );
        leftPanel.add( treeScroll, BorderLayout.CENTER );
        JComponent centerComponent = new JScrollPane( linkingCanvas, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        centerComponent.setName( "visualLinking.mainScrollPane" ); //$NON-NLS-1$
        // The toolbar and tree form the left side of the split pane and the scrollable canvas
        // forms the right side.
        JComponent content = VisualDbTreeBuilder.createSplitPane( leftPanel, centerComponent );
        add( content, BorderLayout.CENTER );
    }

    /**
     * Each button gets a command name and this panel, whose actionPerformed dispatches on the same
     * command strings.
     */
    private JComponent createToolBar()
    {
        JToolBar toolBar = ButtonFactory.createFixedToolBar( SwingConstants.HORIZONTAL );
        toolBar.add( VisualDbTreeBuilder.createToolbarButton( "COMMAND_ADD", DesignerIcons.getIcon( "add_table_16.png" ), this ) );
        toolBar.add( VisualDbTreeBuilder.createToolbarButton( "COMMAND_REMOVE", DesignerIcons.getIcon( "remove_table_16.png" ), this ) );
        toolBar.add( VisualDbTreeBuilder.createToolbarButton( "COMMAND_REPLACE", DesignerIcons.getIcon( "edit.png" ), this ) );
        toolBar.add( VisualDbTreeBuilder.createToolbarButton( "COMMAND_REFRESH", DesignerIcons.getIcon( "refresh_16.png" ), this ) );
        return toolBar;
    }

    private void registerListeners()
    {
        // Together with the drop target below this forms the drag path: tables dragged from the
        // tree are dropped onto the canvas, which places them through this panel.
        VisualDbTreeBuilder.createDragSource( dbTree );

        linkingCanvas.setDropTarget( VisualDbTreeBuilder.createDropTarget( this ) );
        // One listener shared by every table pane and by the JList inside it. Popup triggers are
        // checked on both press and release because which of the two events is the trigger depends
        // on the platform.
        final MouseAdapter popup = new MouseAdapter()
        {
            @Override
            public void mouseReleased( MouseEvent e )
            {
                handle( e );
            }

            @Override
            public void mousePressed( MouseEvent e )
            {
                handle( e );
            }

            private void handle( MouseEvent e )
            {
                if( e.isPopupTrigger() )
                {
                    Object source = e.getSource();
                    if( source instanceof TableSourcePane )
                    {
                        showCanvasPopup( (TableSourcePane)source, e );
                    }
                    else
                    {
                        // Events from the inner field list are converted into pane coordinates so
                        // the menu opens at the same spot; the pane is taken to be the list's
                        // grandparent, and any other nesting makes this cast fail.
                        JList list = (JList)e.getSource();
                        TableSourcePane tsPane = (TableSourcePane)list.getParent().getParent();
                        MouseEvent event = SwingUtilities.convertMouseEvent( list, e, tsPane );
                        showCanvasPopup( tsPane, event );
                    }
                }
            }

            @Override
            public void mouseClicked( MouseEvent e )
            {
                // A double click within the top 20 pixels of a pane opens the change-location
                // dialog, but only when the pane's datasource is in the tree and already
                // initialized; changeLocation would offer no matching datasource otherwise.
                if( e.getClickCount() > 1 && e.getSource() instanceof TableSourcePane
                    && 0 <= e.getY() && e.getY() <= 20 )
                {
                    TableSourcePane tsPane = (TableSourcePane)e.getSource();
                    Database2 db = VisualDbTreeBuilder.findDbByName( tsPane.getTableSource().getDataSource(), getDatasources() );
                    if( db != null && db.isInitialized() )
                    {
                        changeLocation( tsPane );
                    }
                }
            }
        };
        // Every child added to the canvas is cast to TableSourcePane, so the canvas must hold
        // nothing else. Each new pane gets the shared popup listener on itself and its list, and
        // button states and the status line are recomputed.
        linkingCanvas.addContainerListener( new ContainerAdapter()
        {
            @Override
            public void componentAdded( ContainerEvent e )
            {
                TableSourcePane newPane = (TableSourcePane)e.getChild();
                VisualDbTreeBuilder.setSortFlag( newPane.getTableSource(), true );
                newPane.addMouseListener( popup );
                newPane.getList().addMouseListener( popup );
                VisualDbTreeBuilder.updateButtonStates( dbTree, linkingCanvas,
                                                        componentsByCommand.get( "COMMAND_SHOW_SQL" ), componentsByCommand.get( "COMMAND_TO_SQL" ) );
                updateStatusLine( true );
            }

            @Override
            public void componentRemoved( ContainerEvent e )
            {
                // Listeners are removed from the departing pane so a removed pane no longer opens
                // canvas menus.
                TableSourcePane oldPane = (TableSourcePane)e.getChild();
                oldPane.removeMouseListener( popup );
                oldPane.getList().removeMouseListener( popup );
                VisualDbTreeBuilder.updateButtonStates( dbTree, linkingCanvas,
                                                        componentsByCommand.get( "COMMAND_SHOW_SQL" ), componentsByCommand.get( "COMMAND_TO_SQL" ) );

                // For alias-type tables the matching tree node is removed as well (insertNode with
                // false removes), so removing the pane from the canvas also removes its entry from
                // the tree.
                if( oldPane.getTableSource().isAliasType() )
                {
                    ObjectTreeNode node = VisualDbTreeBuilder.findNodeFor( oldPane, dbTree );
                    if( node != null )
                    {
                        insertNode( node.getParentNode(), node, false );
                    }
                }
                updateStatusLine( true );
            }
        } );
        // Join edits on the canvas only need a status revalidation, which also marks the panel as
        // modified.
        linkingCanvas.addPropertyChangeListener( "PROPERTY_JOIN_CHANGED", new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent evt )
            {
                updateStatusLine( true );
            }
        } );

        dbTree.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                // Double clicks: an empty command container starts a new command, a command leaf
                // opens its editor, and any other node holding a TableSource2 is placed on the
                // canvas with a null drop point.
                if( e.getClickCount() > 1 )
                {
                    TreePath path = dbTree.getPathForLocation( e.getX(), e.getY() );
                    if( path != null )
                    {
                        ObjectTreeNode node = (ObjectTreeNode)path.getLastPathComponent();
                        if( node != null )
                        {
                            if( node.isContainer() )
                            {
                                if( node.isOfType( ObjectTreeNode.NodeType.COMMAND ) && node.getChildCount() == 0 )
                                {
                                    addCommandNode( node );
                                }
                            }
                            else if( node.getUserObject() instanceof TableSource2 )
                            {
                                if( node.isOfType( ObjectTreeNode.NodeType.COMMAND ) )
                                {
                                    editCommand( node, (TableSourcePane)null );
                                }
                                else
                                {
                                    TableSource2 ts = (TableSource2)node.getUserObject();
                                    placeTable( ts, null );
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void mouseReleased( MouseEvent e )
            {
                handle( e );
            }

            // The node under the mouse is selected before the menu opens, because the remove and
            // refresh menu actions act on the tree selection rather than on the node they were
            // built for.
            private void handle( MouseEvent e )
            {
                if( e.isPopupTrigger() )
                {
                    TreePath selPath = dbTree.getPathForLocation( e.getX(), e.getY() );
                    if( selPath != null )
                    {
                        ObjectTreeNode node = (ObjectTreeNode)selPath.getLastPathComponent();
                        dbTree.setSelectionPath( selPath );
                        if( node != null && ( node.isOfType( ObjectTreeNode.NodeType.COMMAND ) || node.isOfType( ObjectTreeNode.NodeType.DB ) ) )
                        {
                            showTreePopup( node, e );
                        }
                    }
                }
            }

            @Override
            public void mousePressed( MouseEvent e )
            {
                handle( e );
            }
        } );

        // Every selection change re-enables the toolbar buttons for the newly selected node.
        dbTree.getSelectionModel().addTreeSelectionListener( new TreeSelectionListener()
        {
            @Override
            public void valueChanged( TreeSelectionEvent e )
            {
                updateCommandStates( e );
            }
        } );
        // Lazy loading: expanding a datasource whose Database2 is not yet initialized is vetoed,
        // and a refresh with a password check is started instead. That refresh rebuilds the node
        // through updateDatasourceNode and expands it, because the old database was uninitialized.
        dbTree.addTreeWillExpandListener( new TreeWillExpandListener()
        {
            @Override
            public void treeWillExpand( TreeExpansionEvent event ) throws ExpandVetoException
            {
                ObjectTreeNode node = (ObjectTreeNode)event.getPath().getLastPathComponent();
                if( node != null && node.isOfType( ObjectTreeNode.NodeType.DB ) && node.isContainer() )
                {
                    Database2 db = (Database2)node.getUserObject();
                    if( !db.isInitialized() )
                    {
                        AsyncCallback<Object[], Void> call = refreshDatasourceTablesCallback( node, db.getName(), true );
                        LockPane.call( VisualLinkingPanel.this, call );
                        throw new ExpandVetoException( event );
                    }
                }
            }

            @Override
            public void treeWillCollapse( TreeExpansionEvent event ) throws ExpandVetoException
            {
                // we do never prevent the closing of a datasource node
            }
        } );
    }

    /**
     * Loads all datasources and the saved canvas layout in one background pass, then fills the
     * tree and canvas in applyResult.
     */
    protected void loadDatasources()
    {
        final AsyncCallback<Object[], Void> call = new AsyncCallback<Object[], Void>( 0 )
        {
            public Object[] loadInBackground() throws Exception
            {
                List<DataSource> datasources = VisualDbTreeBuilder.loadDatasources( visualDb );
                List<ReportException> errors = new ArrayList<>();
                List<Database2> dbs = new ArrayList<>( datasources.size() );
                List<List<TableSource2>> tsLists = new ArrayList<>( datasources.size() );
                // A datasource that fails to enable does not stop the loop; its ReportException is
                // collected, and a Database2 built with the name and false is used instead, so the
                // datasource still appears in the tree and can be expanded or refreshed later.
                for( DataSource ds : datasources )
                {
                    Database2 db = null;
                    try
                    {
                        db = visualDb.enableDatasource( ds.getName(), DialogSettings.isHideSystemTables() );
                    }
                    catch( ReportException e1 )
                    {
                        errors.add( e1 );
                    }
                    if( db == null )
                    {
                        db = new Database2( ds.getName(), false );
                    }
                    List<TableSource2> tables = VisualDbTreeBuilder.loadTables( visualDb, db.getName() );
                    dbs.add( db );
                    tsLists.add( tables );
                }

                JoinList joinTable = visualDb.getTable();

                // The result is packed in a fixed order that applyResult reads back by index: 0
                // databases, 1 table lists (parallel to 0, same index per datasource), 2 join
                // list, 3 collected errors.
                return new Object[]
                    {
                        dbs,
                        tsLists,
                        joinTable,
                        errors
                    };
            }

            @SuppressWarnings( "unchecked" )
            public void applyResult( Object[] result )
            {
                List<Database2> dbs = (List<Database2>)result[0];
                List<List<TableSource2>> tsLists = (List<List<TableSource2>>)result[1];
                JoinList jl = (JoinList)result[2];

                // Nodes are inserted in the order the datasources were loaded, pairing each
                // database with the table list at the same index.
                for( int i = 0; i < dbs.size(); i++ )
                {
                    Database2 db = dbs.get( i );
                    List<TableSource2> tables = tsLists.get( i );
                    insertDatasourceNode( db, tables );
                }
                dbTree.scrollRowToVisible( 0 );

                // Pane bounds, sort state and parameter values are read from the engine's meta
                // properties and matched by the table's effective alias, so two aliases of one
                // table keep separate layouts.
                Properties engineProps = visualDb.getEngine2().getMetaProperties();
                Map<String, Rectangle> bounds = VisualDbTreeBuilder.loadBounds( engineProps );
                Map<String, Boolean> sorted = VisualDbTreeBuilder.loadSortState( engineProps );
                @SuppressWarnings( "rawtypes" )
                Map<String, List<QueryParameter>> spParams = VisualDbTreeBuilder.loadParams( engineProps );

                for( TableSource2 table : jl.getTableSources() )
                {
                    TableSourcePane tp = linkingCanvas.addTable( table, null );
                    String key = table.getEffectiveAlias();
                    Rectangle b = bounds.get( key );
                    Boolean st = sorted.get( key );
                    if( b != null )
                    {
                        tp.setBounds( b.x, b.y, b.width, b.height );
                    }
                    if( st != null )
                    {
                        tp.setSorted( st );
                    }

                    // Saved parameter values are looked up by alias first and then by source name,
                    // and copied onto the table's parameters whose column names match; parameters
                    // without a match keep their value.
                    List<QueryParameter> params = spParams.get( key );
                    if( params == null )
                    {
                        params = spParams.get( table.getSourceName() );
                    }
                    if( params != null )
                    {
                        for( QueryParameter qp : table.getParameters() )
                        {
                            for( QueryParameter param : params )
                            {
                                if( Objects.equals( qp.getColumnName(), param.getColumnName() ) )
                                {
                                    qp.setValue( param.getValue() );
                                }
                            }
                        }
                    }
                    else
                    {
                        // Without saved values the static stored-procedure snapshots are used: for
                        // each parameter, the engine prompt field of the same name supplies its
                        // first stored-procedure parameter name, which is matched against the
                        // snapshot names. For example, parameter "p1" with a prompt field whose
                        // first stored-procedure name is "@id" takes the value of the snapshot
                        // named "@id".
                        @SuppressWarnings( "rawtypes" )
                        List infos = getStoredProcParams().get( table.getSourceName() );
                        if( infos != null )
                        {
                            try
                            {
                                Fields fields = visualDb.getEngine2().getFields();
                                for( QueryParameter qp : table.getParameters() )
                                {
                                    PromptField pf = fields.getPromptField( qp.getColumnName() );
                                    if( pf != null )
                                    {
                                        String paramName = pf.getStoredProceduresParameterNames()[0];
                                        for( Object info : infos )
                                        {
                                            ParamSnapshot p = (ParamSnapshot)info;
                                            if( Objects.equals( paramName, p.getName() ) )
                                            {
                                                qp.setValue( p.getValue() );
                                            }
                                        }
                                    }
                                }
                            }
                            catch( ReportException e1 )
                            {
                                DesignerMessages.showError( e1 );
                            }
                        }
                    }
                }

                // Joins are set only after every pane exists, so each join can refer to a placed
                // table.
                VisualDbTreeBuilder.loadTsInfo( linkingCanvas.getTablePanels(), engineProps );

                linkingCanvas.setJoins( jl.getJoins() );
                linkingCanvas.refresh();
                // The initial load passes false, so a freshly opened panel does not count as
                // modified.
                updateStatusLine( false );
                // Errors collected in the background are shown only after the tree and canvas are
                // filled, one dialog per failed datasource.
                for( ReportException e : (List<ReportException>)result[3] )
                {
                    DesignerMessages.showError( e );
                }
            }

            @Override
            public void onFailure( Throwable t )
            {
                DesignerMessages.showError( t );
            }

            @Override
            public void onSuccess( Object[] o )
            {
                applyResult( o );
            }

            public Object call() throws Exception
            {
                return loadInBackground();
            }
        };

        // The load is queued on the event queue, so it starts after the constructor has returned.
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                LockPane.callAtomic( VisualLinkingPanel.this, call );
            }
        } );
    }

    /**
     * Returns the live map itself; entries put by callers are what this class later reads.
     */
    public HashMap<String, Component> getComponentsByCommand()
    {
        return componentsByCommand;
    }

    /**
     * Remove and change-location are always offered, edit-SQL only for alias-type tables, and the
     * sort item is a checkbox showing the pane's current state.
     */
    private void showCanvasPopup( final TableSourcePane tsPane, MouseEvent event )
    {
        final TableSource2 table = tsPane.getTableSource();

        JPopupMenu pMenu = GUIUtilities.createPopupMenu();
        pMenu.add( createCanvasAction( tsPane, "COMMAND_REMOVE_TS" ) );
        pMenu.add( createCanvasAction( tsPane, "COMMAND_CHANGE_LOCATION_TS" ) );
        if( table.isAliasType() )
        {
            pMenu.add( createCanvasAction( tsPane, "COMMAND_EDIT_SQL_TS" ) );
        }
        pMenu.addSeparator();
        Action action = createCanvasAction( tsPane, "COMMAND_SORT_FIELDS" );
        JCheckBoxMenuItem b = new JCheckBoxMenuItem( action );
        b.setSelected( tsPane.isSorted() );
        pMenu.add( b );
        // Parameter editing is offered only for derived tables that have parameters or a stored
        // snapshot, and whose datasource is still in the tree.
        if( table.isDerived() && ( !table.getParameters().isEmpty() || getStoredProcParams().containsKey( table.getSourceName() ) ) )
        {
            Database2 db = VisualDbTreeBuilder.findDbByName( tsPane.getTableSource().getDataSource(), getDatasources() );
            if( db != null )
            {
                pMenu.add( createCanvasAction( tsPane, "COMMAND_CHANGE_SP_PARAMS" ) );
            }
        }

        pMenu.show( tsPane, event.getX(), event.getY() );
    }

    /**
     * Command containers get "new", command leaves get remove and edit, and datasource nodes get
     * refresh, remove, replace and convert-to-SQL; the menu appears only when at least one item
     * was added.
     */
    private void showTreePopup( final ObjectTreeNode selNode, MouseEvent event )
    {
        JPopupMenu pMenu = GUIUtilities.createPopupMenu();
        Action action;

        if( selNode.isOfType( ObjectTreeNode.NodeType.COMMAND ) )
        {
            if( selNode.isContainer() )
            {
                action = createTreeAction( selNode, "COMMAND_NEW_COMMAND" );
                pMenu.add( action );
            }
            else
            {
                action = createTreeAction( selNode, "COMMAND_REMOVE_COMMAND" );
                pMenu.add( action );

                action = createTreeAction( selNode, "COMMAND_EDIT_COMMAND" );
                pMenu.add( action );
            }
        }
        else if( selNode.isOfType( ObjectTreeNode.NodeType.DB ) )
        {
            action = createTreeAction( selNode, "COMMAND_REFRESH" );
            pMenu.add( action );

            action = createTreeAction( selNode, "COMMAND_REMOVE" );
            pMenu.add( action );

            action = createTreeAction( selNode, "COMMAND_REPLACE" );
            pMenu.add( action );

            action = createTreeAction( selNode, "COMMAND_TO_SQL" );
            // The menu item mirrors the toolbar component's enabled state, so that component must
            // be registered under COMMAND_TO_SQL.
            action.setEnabled( componentsByCommand.get( "COMMAND_TO_SQL" ).isEnabled() );
            pMenu.add( action );
        }

        if( pMenu.getComponentCount() > 0 )
        {
            pMenu.show( dbTree, event.getX(), event.getY() );
        }
    }

    /**
     * The label comes from the command name, and the command is dispatched by string when the
     * action fires. Remove and refresh act on the current tree selection, not on node;
     * showTreePopup selects node first so both match.
     */
    private Action createTreeAction( final ObjectTreeNode node, final String commandName )
    {
        Action retval = new AbstractAction( VisualDbTreeBuilder.getCommandLabel( commandName ) )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( "COMMAND_NEW_COMMAND".equals( commandName ) )
                {
                    addCommandNode( node );
                }
                else if( "COMMAND_EDIT_COMMAND".equals( commandName ) )
                {
                    editCommand( node, (TableSourcePane)null );
                }
                else if( "COMMAND_REMOVE_COMMAND".equals( commandName ) )
                {
                    removeCommandNode( node );
                }
                else if( "COMMAND_REMOVE".equals( commandName ) )
                {
                    removeDatasource();
                }
                else if( "COMMAND_REPLACE".equals( commandName ) )
                {
                    replaceDatasource( node );
                }
                else if( "COMMAND_REFRESH".equals( commandName ) )
                {
                    refreshDatasource();
                }
                else if( "COMMAND_TO_SQL".equals( commandName ) )
                {
                    convertToSql();
                }
            }
        };
        return retval;
    }

    /**
     * The "readonly" value stored on the action is true when the pane's datasource is missing from
     * the tree or not initialized. In that case edit-SQL goes to VisualDbTreeBuilder.editSource
     * instead of the command editor.
     */
    private Action createCanvasAction( final TableSourcePane tsPane, final String commandName )
    {
        final String enableSupport = "readonly";
        Action retval = new AbstractAction( VisualDbTreeBuilder.getCommandLabel( commandName ) )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( "COMMAND_REMOVE_TS".equals( commandName ) )
                {
                    tsPane.removeTable();
                }
                else if( "COMMAND_EDIT_SQL_TS".equals( commandName ) )
                {
                    if( Boolean.TRUE.equals( getValue( enableSupport ) ) )
                    {
                        VisualDbTreeBuilder.editSource( visualDb, tsPane );
                    }
                    else
                    {
                        editCommand( (ObjectTreeNode)null, tsPane );
                    }
                }
                else if( "COMMAND_CHANGE_LOCATION_TS".equals( commandName ) )
                {
                    changeLocation( tsPane );
                }
                else if( "COMMAND_SORT_FIELDS".equals( commandName ) )
                {
                    toggleSortFields( tsPane );
                }
                else if( "COMMAND_CHANGE_SP_PARAMS".equals( commandName ) )
                {
                    editSpParams( tsPane );
                }
            }
        };

        // Change-location is disabled for a missing or uninitialized datasource, because
        // changeLocation only offers initialized datasources.
        if( "COMMAND_EDIT_SQL_TS".equals( commandName ) || "COMMAND_CHANGE_LOCATION_TS".equals( commandName ) )
        {
            Database2 db = VisualDbTreeBuilder.findDbByName( tsPane.getTableSource().getDataSource(), getDatasources() );
            boolean enabled = db != null && db.isInitialized();
            retval.putValue( enableSupport, !enabled );

            if( "COMMAND_CHANGE_LOCATION_TS".equals( commandName ) )
            {
                retval.setEnabled( enabled );
            }
        }

        if( "COMMAND_SORT_FIELDS".equals( commandName ) )
        {
            // Sorting needs more than one field: a table with one field gets a disabled item,
            // while one with two or more gets an enabled item.
            retval.setEnabled( tsPane.getTableSource().getFieldCount() > 1 );
        }
        return retval;
    }

    /**
     * Toolbar dispatch by action command, using the same command strings as the popup actions;
     * unknown commands are ignored.
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        String cmd = e.getActionCommand();
        if( "COMMAND_ADD".equals( cmd ) )
        {
            addDatasource();
        }
        else if( "COMMAND_REMOVE".equals( cmd ) )
        {
            removeDatasource();
        }
        else if( "COMMAND_REPLACE".equals( cmd ) )
        {
            replaceDatasource( (ObjectTreeNode)dbTree.getLastSelectedPathComponent() );
        }
        else if( "COMMAND_REFRESH".equals( cmd ) )
        {
            refreshDatasource();
        }
        else if( "COMMAND_SHOW_SQL".equals( cmd ) )
        {
            showSqlStatements();
        }
        else if( "COMMAND_TO_SQL".equals( cmd ) )
        {
            convertToSql();
        }
    }

    /**
     * Two async steps: first list all datasources, then, after the user picks one in the dialog,
     * open it in the background and insert its tree node.
     */
    private void addDatasource()
    {
        final AsyncCallback<List<DataSource>, Void> call = new AsyncCallback<List<DataSource>, Void>( 0 )
        {
            public List<DataSource> fetchDatasources() throws Exception
            {
                return visualDb.listDatasources();
            }

            public void onDatasourcesLoaded( List<DataSource> dsts )
            {
                Window owner = SwingUtilities.getWindowAncestor( VisualLinkingPanel.this );
                String pref = null;
                // The dialog preselects the datasource of the current tree selection, found by
                // walking up to its datasource node.
                ObjectTreeNode selNode = (ObjectTreeNode)dbTree.getLastSelectedPathComponent();
                if( selNode != null && !selNode.isOfType( ObjectTreeNode.NodeType.ROOT ) )
                {
                    ObjectTreeNode dbNode = selNode.findAncestor( ObjectTreeNode.NodeType.DB, true );
                    pref = ( (Database2)dbNode.getUserObject() ).getName();
                }

                final DataSource dst = DataSourceSelectDialog.showDialog( owner, dsts, pref, visualDb, null );
                if( dst != null )
                {
                    ObjectTreeNode rootNode = (ObjectTreeNode)dbTree.getModel().getRoot();
                    // A datasource already in the tree is not added twice: an uninitialized one is
                    // selected and refreshed, an initialized one only gets a temporary status
                    // message.
                    for( int i = 0; i < rootNode.getChildCount(); i++ )
                    {
                        ObjectTreeNode dbNode = rootNode.getChildNode( i );
                        Database2 db = (Database2)dbNode.getUserObject();
                        if( db.getName().equals( dst.getName() ) )
                        {
                            if( !db.isInitialized() )
                            {
                                dbTree.setSelectionPath( new TreePath( dbNode.getPath() ) );
                                refreshDatasource();
                            }
                            else
                            {
                                showTemporaryStatus( Messages.getMessage1( "DatabaseWizard.DatasourceAlreadyExists", dst.getName() ) );
                            }
                            return;
                        }
                    }

                    AsyncCallback<Database2, Void> call = new AsyncCallback<Database2, Void>( 0 )
                    {
                        public Database2 fetchDatasource() throws Exception
                        {
                            return visualDb.openDatasource( dst.getName(), DialogSettings.isHideSystemTables() );
                        }

                        public void applyDatasource( Database2 db )
                        {
                            // The node is built without a table list.
                            insertDatasourceNode( db, null );
                        }

                        @Override
                        public void onFailure( Throwable t )
                        {
                            DesignerMessages.showError( t );
                        }

                        public String getMessage()
                        {
                            return readingStructureMessage;
                        }

                        @Override
                        public void onSuccess( Database2 o )
                        {
                            applyDatasource( o );
                        }

                        public Object call() throws Exception
                        {
                            return fetchDatasource();
                        }
                    };
                    LockPane.call( VisualLinkingPanel.this, call );
                }
            }

            @Override
            public void onFailure( Throwable t )
            {
                DesignerMessages.showError( t );
            }

            @SuppressWarnings( "unchecked" )
            @Override
            public void onSuccess( List<DataSource> o )
            {
                onDatasourcesLoaded( o );
            }

            public Object call() throws Exception
            {
                return fetchDatasources();
            }
        };
        LockPane.callShort( this, call );
    }

    /**
     * Only acts when a datasource node is selected. The service removes the datasource in the
     * background, and then the node is dropped and the colour map is recomputed from the remaining
     * datasources.
     */
    private void removeDatasource()
    {
        ObjectTreeNode selNode = (ObjectTreeNode)dbTree.getLastSelectedPathComponent();
        if( selNode != null && selNode.isOfType( ObjectTreeNode.NodeType.DB ) )
        {
            final ObjectTreeNode dbNode = selNode.findAncestor( ObjectTreeNode.NodeType.DB, true );

            final String dsName = ( (Database2)dbNode.getUserObject() ).getName();

            AsyncWorker<Void, Void> logic = new AsyncWorker<Void, Void>()
            {
                public Void runTask() throws Exception
                {
                    visualDb.removeDatasource( dsName );
                    return null;
                }

                public void applyResult( Void result )
                {
                    ObjectTreeNode rootNode = dbNode.getParentNode();
                    insertNode( rootNode, dbNode, false );
                    VisualDbTreeBuilder.updateColorMap( linkingCanvas, rootNode );
                    repaint();
                }

                public void onFailure( Throwable t )
                {
                    DesignerMessages.showError( t );
                }

                @Override
                public void onSuccess( Void o )
                {
                    applyResult( o );
                }

                public Object call() throws Exception
                {
                    return runTask();
                }
            };
            LockPane.callShortAtomic( this, logic );
        }
    }

    /**
     * The password is checked only when the datasource was never initialized; an initialized one
     * is refreshed directly.
     */
    private void refreshDatasource()
    {
        ObjectTreeNode dbNode = (ObjectTreeNode)dbTree.getLastSelectedPathComponent();
        if( dbNode != null && dbNode.isOfType( ObjectTreeNode.NodeType.DB ) )
        {
            dbNode = dbNode.findAncestor( ObjectTreeNode.NodeType.DB, true );

            Database2 oldDb = (Database2)dbNode.getUserObject();
            String datasourceName = oldDb.getName();
            boolean checkPassword = !oldDb.isInitialized();
            AsyncCallback<Object[], Void> call = refreshDatasourceTablesCallback( dbNode, datasourceName, checkPassword );
            LockPane.call( this, call );
        }
    }

    /**
     * Builds the refresh callback used both by refreshDatasource and by lazy tree expansion. The
     * background part optionally checks the password, reloads the datasource structure and its
     * table list; the result replaces the tree node and then refreshes the canvas tables of that
     * datasource.
     */
    private AsyncCallback<Object[], Void> refreshDatasourceTablesCallback( ObjectTreeNode dbNode, String datasourceName, boolean checkPassword )
    {
        return new AsyncCallback<Object[], Void>( 0 )
        {
            public Object[] loadInBackground() throws Exception
            {
                if( checkPassword )
                {
                    setMessage( Messages.get( "CheckPassword" ) );
                    visualDb.checkPassword( datasourceName );
                }

                setMessage( readingStructureMessage );
                Database2 newDb = visualDb.refreshDatasource( datasourceName, DialogSettings.isHideSystemTables() );
                List<TableSource2> tables = VisualDbTreeBuilder.loadTables( visualDb, datasourceName );
                return new Object[]
                    {
                        newDb,
                        tables
                    };
            }

            @SuppressWarnings( "unchecked" )
            public void applyResult( Object[] result )
            {
                Database2 newDb = (Database2)result[0];
                List<TableSource2> newTables = (List<TableSource2>)result[1];
                updateDatasourceNode( newDb, newTables, dbNode );
                refreshDatasourceTables( newDb.getName() );
            }

            @Override
            public void onFailure( Throwable t )
            {
                // An SQL error during the password check leads to a password prompt, followed by a
                // retry with checkPassword false so the check is not repeated. Any other failure
                // offers to replace the datasource, passing the error along.
                if( checkPassword && DataSourceSelectDialog.isSqlError( t ) )
                {
                    AsyncCallback<Object[], Void> call = refreshDatasourceTablesCallback( dbNode, datasourceName, false );
                    DataSourceSelectDialog.runAfterPassword( VisualLinkingPanel.this, datasourceName, call, visualDb );
                }
                else
                {
                    DataSource dst = new DataSource( datasourceName, null );
                    applyReplacement( dbNode, dst, t );
                }
            }

            @Override
            public void onSuccess( Object[] o )
            {
                applyResult( o );
            }

            public Object call() throws Exception
            {
                return loadInBackground();
            }
        };
    }

    /**
     * Works from any node under a datasource, since the datasource ancestor is looked up first; a
     * node without one does nothing.
     */
    private void replaceDatasource( ObjectTreeNode node )
    {
        if( node != null )
        {
            ObjectTreeNode dbNode = node.findAncestor( ObjectTreeNode.NodeType.DB, true );
            if( dbNode != null )
            {
                DataSource dst = new DataSource( ( (Database2)dbNode.getUserObject() ).getName(), null );
                applyReplacement( dbNode, dst, null );
            }
        }
    }

    /**
     * Lets the user swap a datasource for another one. A failed subreport count stops the process
     * before any dialog appears.
     */
    private void applyReplacement( final ObjectTreeNode dbNode, final DataSource oldDst, Throwable t )
    {
        int subReportCount = 0;
        try
        {
            subReportCount = visualDb.getEngine2().getSubReportCount();
        }
        catch( ReportException e1 )
        {
            DesignerMessages.showError( e1 );
            return;
        }
        final String applyToSub;
        // With subreports present, the confirmation text includes their count and is later used to
        // ask whether the change applies to them.
        if( subReportCount > 0 )
        {
            applyToSub = Messages.getMessage1( "DatabaseConfiguration.Apply_changes_to_Subreports", subReportCount );
        }
        else
        {
            applyToSub = null;
        }

        // When called after a failed refresh, the error is shown first and the replacement
        // continues only if the user answers yes.
        if( t != null )
        {
            JErrorDialog.showError( VisualLinkingPanel.this, t );

            String msg = Messages.get( "refresh.replace.datasources" );
            int res = JOptionPane.showConfirmDialog( VisualLinkingPanel.this, msg, null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ); //$NON-NLS-1$
            if( res != JOptionPane.YES_OPTION )
            {
                return;
            }
        }

        final AsyncCallback<List<DataSource>, Void> call = new AsyncCallback<List<DataSource>, Void>( 0 )
        {
            public List<DataSource> fetchDatasources() throws Exception
            {
                return visualDb.listDatasources();
            }

            public void onDatasourcesLoaded( List<DataSource> dsts )
            {
                Window owner = SwingUtilities.getWindowAncestor( VisualLinkingPanel.this );
                final DataSource newDst = DataSourceSelectDialog.showDialog( owner, dsts, oldDst.getName(), visualDb, null );
                if( newDst != null )
                {
                    // A new name that is already in the tree is rejected with a status message;
                    // keeping the same name is allowed and reloads the datasource.
                    final boolean sameName = newDst.getName().equals( oldDst.getName() );
                    if( !sameName )
                    {
                        Database2 db = VisualDbTreeBuilder.findDbByName( newDst.getName(), getDatasources() );
                        if( null != db )
                        {
                            showTemporaryStatus( Messages.getMessage1( "DatabaseWizard.DatasourceAlreadyExists", newDst.getName() ) );
                            return;
                        }
                    }

                    final boolean replaceTables;
                    if( applyToSub != null )
                    {
                        String title = Messages.get( "DesignerUtils.Confirmation_Request_Dialog_Title" );
                        int res = JOptionPane.showConfirmDialog( VisualLinkingPanel.this, applyToSub, title, JOptionPane.YES_NO_CANCEL_OPTION,
                                                                 JOptionPane.QUESTION_MESSAGE );

                        // Yes or No set replaceTables; Cancel, or closing the dialog, ends the
                        // replacement without changes.
                        switch( res )
                        {
                            case JOptionPane.YES_OPTION:
                                replaceTables = true;
                                break;
                            case JOptionPane.NO_OPTION:
                                replaceTables = false;
                                break;
                            default:
                                return;
                        }
                    }
                    else
                    {
                        replaceTables = false;
                    }

                    AsyncCallback<Object[], Void> call = new AsyncCallback<Object[], Void>( 0 )
                    {
                        public Object[] loadInBackground() throws Exception
                        {
                            // The merge runs in the background and the new table list is read
                            // under the new name.
                            Database2 newDb = visualDb.mergeDatasources( oldDst, newDst, replaceTables, DialogSettings.isHideSystemTables() );
                            List<TableSource2> newTables = VisualDbTreeBuilder.loadTables( visualDb, newDst.getName() );
                            return new Object[]
                                {
                                    newDb,
                                    newTables
                                };
                        }

                        @SuppressWarnings( "unchecked" )
                        public void applyResult( Object[] result )
                        {
                            Database2 newDb = (Database2)result[0];
                            List<TableSource2> newTables = (List<TableSource2>)result[1];
                            updateDatasourceNode( newDb, newTables, dbNode );
                            // After a rename, every pane still pointing at the old datasource name
                            // gets a copy of its table source bound to the new database, with the
                            // new database's Oracle flag.
                            if( !sameName )
                            {
                                for( TableSourcePane tp : linkingCanvas.getTablePanels() )
                                {
                                    TableSource2 ts = tp.getTableSource();
                                    String name = oldDst.getName();
                                    if( name.equals( ts.getDataSource() ) )
                                    {
                                        ts = TableSource2.copyWithDataSource( ts, newDb.getName(), newDb.isOracle() );
                                        tp.setTableSource( ts );
                                    }
                                }
                                linkingCanvas.refresh();
                            }
                            // Runs after the node update so the canvas tables are refreshed under
                            // the final datasource name.
                            refreshDatasourceTables( newDb.getName() );
                        }

                        @Override
                        public void onFailure( Throwable t )
                        {
                            DesignerMessages.showError( t );
                        }

                        public String getMessage()
                        {
                            return readingStructureMessage;
                        }

                        @Override
                        public void onSuccess( Object[] o )
                        {
                            applyResult( o );
                        }

                        public Object call() throws Exception
                        {
                            return loadInBackground();
                        }
                    };
                    LockPane.callAtomic( VisualLinkingPanel.this, call );
                }
            }

            @Override
            public void onFailure( Throwable t )
            {
                DesignerMessages.showError( t );
            }

            @SuppressWarnings( "unchecked" )
            @Override
            public void onSuccess( List<DataSource> o )
            {
                onDatasourcesLoaded( o );
            }

            public Object call() throws Exception
            {
                return fetchDatasources();
            }
        };
        LockPane.callShort( this, call );
    }

    /**
     * Refreshes every canvas table that belongs to one datasource. The lists live outside the
     * callback so the background and apply parts share them; a retry starts with new, empty lists.
     */
    private void refreshDatasourceTables( final String datasourceName )
    {
        final List<TableSourcePane> tablesToUpdate = new ArrayList<TableSourcePane>();
        final List<RefreshResult> refreshResults = new ArrayList<RefreshResult>();

        AsyncCallback<Void, Void> call = new AsyncCallback<Void, Void>( 0 )
        {
            // Holds the last table handled in the loop, so onFailure can prompt parameters for the
            // table whose refresh failed.
            private TableSource2 table;

            public Void runTask() throws Exception
            {
                // The service first receives the current canvas model, so its state matches what
                // is shown before tables are refreshed.
                visualDb.updateTable( linkingCanvas.buildJoinModel() );
                for( TableSourcePane tsPane : linkingCanvas.getTablePanels() )
                {
                    table = tsPane.getTableSource();
                    String tmpDatasourceName = table.getDataSource();
                    if( datasourceName.equals( tmpDatasourceName ) )
                    {
                        try
                        {
                            // Panes and results are added at the same index, which applyTableInfos
                            // relies on to pair them.
                            RefreshResult rfr = visualDb.refreshTableSource( table );
                            tablesToUpdate.add( tsPane );
                            refreshResults.add( rfr );
                        }
                        catch( ModelValidationException e1 )
                        {
                            // On a validation error the pane is switched to type 2, unless its
                            // type is 3, and the exception is rethrown, which ends the loop; later
                            // panes of this datasource are not refreshed in this pass.
                            if( table.getType() != 3 )
                            {
                                table = TableSource2.copyWithType( table, 2 );
                                tsPane.setTableSource( table );
                            }
                            throw e1;
                        }
                    }
                }

                return null;
            }

            public void applyResult( Void result )
            {
                if( !tablesToUpdate.isEmpty() )
                {
                    applyTableInfos( tablesToUpdate, refreshResults );
                }
            }

            @Override
            public void onFailure( Throwable t )
            {
                // For validation errors the user is asked for the missing parameters of the
                // failing table; on confirm the whole refresh is run again and the entered values
                // are stored as a snapshot under the table's source name. Cancelling ends
                // silently.
                if( t instanceof ModelValidationException )
                {
                    @SuppressWarnings( "unchecked" )
                    List<QueryParameter> params = ( (ModelValidationException)t ).getErrors();
                    if( promptParameters( table, params ) )
                    {
                        refreshDatasourceTables( datasourceName );
                        getStoredProcParams().put( table.getSourceName(), ParamSnapshot.wrap( params ) );
                    }
                }
                else
                {
                    DesignerMessages.showError( t );
                }
            }

            public String getMessage()
            {
                return Messages.get( "ChangesReviewed" );
            }

            @Override
            public void onSuccess( Void o )
            {
                applyResult( o );
            }

            public Object call() throws Exception
            {
                return runTask();
            }
        };

        LockPane.callAtomic( this, call );
    }

    /**
     * Applies refresh results to panes paired by index, then lets the user map fields that
     * changed. Fields from results accumulate as sources and old fields as targets across all
     * panes, and targets equal to any source are dropped. For example, old fields [A,B,C] and
     * result fields [B,D] give sources [B,D] and targets [A,C].
     */
    private void applyTableInfos( List<TableSourcePane> tablesToUpdate, List<RefreshResult> refreshResults )
    {
        // collect new source fields for all script tables
        List<ReportField> sourceFields = new ArrayList<ReportField>();
        // collect corresponding target fields
        List<ReportField> targetFields = new ArrayList<ReportField>();

        for( int i = 0; i < tablesToUpdate.size(); i++ )
        {
            TableSourcePane tsPane = tablesToUpdate.get( i );
            RefreshResult rf = refreshResults.get( i );

            TableSource2 oldTable = rf.getTableSource();
            List fields = ( oldTable == null || oldTable.isEmpty2() ) ? new ArrayList() : oldTable.getFields();
            List caseSensitiveFields = rf.getVoList() != null ? rf.getVoList() : new ArrayList();
            targetFields.addAll( XmlUtil.copyList( fields ) );
            sourceFields.addAll( XmlUtil.copyList( caseSensitiveFields ) );
            targetFields.removeAll( sourceFields );

            TableSource2 table = tsPane.getTableSource().copy();

            // merge the target fields and the case-sensitive fields
            List allFields = new ArrayList();
            allFields.addAll( fields );
            allFields.removeAll( caseSensitiveFields );
            allFields.addAll( 0, caseSensitiveFields );
            // Joins on fields the pane currently shows but that are missing from the merged list
            // are removed, so no join points at a vanished field.
            if( !table.isEmpty2() )
            {
                for( ReportField rf2 : table.getFields() )
                {
                    if( !allFields.contains( rf2 ) )
                    {
                        VisualDbTreeBuilder.removeJoinsFor( linkingCanvas.getJoins(), rf2 );
                    }
                }
            }
            table.setFields( allFields );
            // Parameters and type are taken from the result's table source when there is one;
            // otherwise the pane's copy keeps its own.
            if( oldTable != null )
            {
                table.setParameters( oldTable.getParameters() );
                int newType = oldTable.getType();
                table = TableSource2.copyWithType( table, newType );
            }
            tsPane.setTableSource( table );
            // Result fields are marked as selected, and the pane is enabled only when the result
            // carries no text; that text also becomes the tooltip.
            TableSelectionInfo.setSelectedFor( tsPane, caseSensitiveFields );
            TableSelectionInfo.setEnabledFor( tsPane, rf.getStringValue() == null || rf.getStringValue().length() == 0 );
            tsPane.setToolTipText( rf.getStringValue() );
            VisualDbTreeBuilder.setSortFlag( table, true );
        }

        if( !sourceFields.isEmpty() )
        {
            // When fields changed but no old field is left to map them to, a message is shown and
            // no mapping dialog appears.
            if( targetFields.isEmpty() )
            {
                String msg = Messages.get( "tablesNotExists1" ) + Messages.get( "tablesNotExists2" );
                JOptionPane.showMessageDialog( this, msg );
                return;
            }

            List<ReportField> result = ReplaceFieldsPanel.chooseFields( this, sourceFields, targetFields );

            if( result != null )
            {
                // Each chosen target at index i is paired with source field i, so chooseFields
                // must return one entry per source, with null for fields left unmapped.
                List<ReportField[]> newRelations = new ArrayList<ReportField[]>();
                for( int i = 0; i < result.size(); i++ )
                {
                    newRelations.add( new ReportField[]
                        {
                            sourceFields.get( i ), result.get( i )
                        } );
                }
                try
                {
                    visualDb.replaceColumns( newRelations );
                }
                catch( ReportException e1 )
                {
                    DesignerMessages.showError( e1 );
                    return;
                }

                List joins = linkingCanvas.getJoins();

                // Only mapped fields (non-null choices) lose their selection marks and their
                // joins; unmapped ones stay.
                for( int i = 0; i < result.size(); i++ )
                {
                    if( result.get( i ) != null )
                    {
                        TableSelectionInfo.removeFromAll( tablesToUpdate, sourceFields.get( i ) );
                        VisualDbTreeBuilder.removeJoinsFor( joins, sourceFields.get( i ) );
                    }
                }

                linkingCanvas.setJoins( joins );
                linkingCanvas.refresh();
                updateStatusLine( true );
                // The client property tells other components that a column replacement was done.
                putClientProperty( "REPLACE_EXECUTED", Boolean.TRUE );
            }
        }
    }

    /**
     * The current canvas model is pushed to the service before the statements are fetched, so they
     * match what is shown.
     */
    private void showSqlStatements()
    {
        AsyncCallback<String[], Void> call = new AsyncCallback<String[], Void>()
        {
            public String[] loadStatements() throws Exception
            {
                getVisualDb().updateTable( linkingCanvas.buildJoinModel() );
                return visualDb.listDatasourceNames();
            }

            public void showStatements( String[] sqls )
            {
                String title = "SQL Statement - ";
                // A failure to read the report title is ignored, leaving the title with only its
                // fixed prefix; a null result is shown as an empty list.
                try
                {
                    title += visualDb.getEngine2().getReportTitle();
                }
                catch( Exception e )
                {
                    // ignore
                }
                SqlEditor.showStatements( VisualLinkingPanel.this, sqls == null ? new String[]
                    {
                    } : sqls, title );
            }

            @Override
            public void onFailure( Throwable t )
            {
                DesignerMessages.showError( t );
            }

            @Override
            public void onSuccess( String[] o )
            {
                showStatements( o );
            }

            public Object call() throws Exception
            {
                return loadStatements();
            }
        };
        LockPane.callShort( this, call );
    }

    /**
     * With exactly one datasource in the tree that one is used whatever is selected; otherwise the
     * tree selection is used, and no selection or the root means nothing happens.
     */
    private void convertToSql()
    {
        ObjectTreeNode dbNode;
        ObjectTreeNode rootNode = (ObjectTreeNode)dbTree.getModel().getRoot();
        if( rootNode.getChildCount() == 1 )
        {
            dbNode = rootNode.getChildNode( 0 );
        }
        else
        {
            dbNode = (ObjectTreeNode)dbTree.getLastSelectedPathComponent();
        }
        if( dbNode == null || dbNode.isOfType( ObjectTreeNode.NodeType.ROOT ) )
        {
            // nothing to do for this
        }
        else
        {
            ObjectTreeNode node = dbNode.findAncestor( ObjectTreeNode.NodeType.DB, true );
            final String datasourceName = ( (Database2)node.getUserObject() ).getName();
            String msg = Messages.getMessage1( "VisualLinking.toSQL_Warning", datasourceName );
            int res = JOptionPane.showConfirmDialog( this, msg, null, JOptionPane.YES_NO_OPTION );
            if( res != JOptionPane.YES_OPTION )
            {
                return;
            }

            // The generated query name is derived from the tables currently joined on the canvas.
            String queryName = VisualDbTreeBuilder.buildQueryName( linkingCanvas.getJoinedTables() );
            final ActionListener listener = new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    // Runs once addSource reports the added table source; a null source means
                    // nothing was added.
                    final TableSource2 addedTs = (TableSource2)e.getSource();
                    if( addedTs != null )
                    {
                        AsyncCallback<JoinList, Void> call = new AsyncCallback<JoinList, Void>( 0 )
                        {
                            public JoinList fetchJoinModel() throws Exception
                            {
                                return visualDb.getTable();
                            }

                            public void applyJoinModel( JoinList joinModel )
                            {
                                // The canvas is rebuilt from the service's new join list. Pane
                                // bounds are remembered by effective alias and restored for
                                // aliases that still exist; new aliases get default placement.
                                @SuppressWarnings( "rawtypes" )
                                Map<String, Rectangle> bounds = new HashMap();
                                for( TableSourcePane tsPane : linkingCanvas.getTablePanels() )
                                {
                                    String key = tsPane.getTableSource().getEffectiveAlias();
                                    bounds.put( key, tsPane.getBounds() );
                                }
                                // removeAll fires componentRemoved for every pane, so the
                                // container listener's cleanup runs for each of them before the
                                // panes are added again.
                                linkingCanvas.removeAll();
                                for( TableSource2 ts : joinModel.getTableSources() )
                                {
                                    TableSourcePane tsPane = linkingCanvas.addTable( ts, null );
                                    String key = tsPane.getTableSource().getEffectiveAlias();
                                    Rectangle r = bounds.get( key );
                                    if( r != null )
                                    {
                                        tsPane.setBounds( r.x, r.y, r.width, r.height );
                                    }
                                }

                                linkingCanvas.setJoins( joinModel.getJoins() );
                                linkingCanvas.refresh();

                                // The new command appears under the datasource's command
                                // container, if that container is found.
                                ObjectTreeNode dbNode = VisualDbTreeBuilder.findCommandNode( datasourceName, dbTree );
                                if( dbNode != null )
                                {
                                    ObjectTreeNode node = new ObjectTreeNode( addedTs, ObjectTreeNode.NodeType.COMMAND );
                                    insertNode( dbNode, node, true );
                                }
                                updateStatusLine( true );
                            }

                            @Override
                            public void onFailure( Throwable t )
                            {
                                DesignerMessages.showError( t );
                            }

                            @Override
                            public void onSuccess( JoinList o )
                            {
                                applyJoinModel( o );
                            }

                            public Object call() throws Exception
                            {
                                return fetchJoinModel();
                            }
                        };
                        LockPane.callShort( VisualLinkingPanel.this, call );
                    }
                }
            };

            VisualDbTreeBuilder.addSource( visualDb, datasourceName, queryName, this, listener );
        }
    }

    /**
     * Only works on a command container. The new command starts with empty SQL text and a query
     * name generated from the joined tables; once updateSource reports the resulting table, it is
     * added both as a tree leaf and as a canvas pane.
     */
    void addCommandNode( final ObjectTreeNode node )
    {
        if( node != null && node.isOfType( ObjectTreeNode.NodeType.COMMAND ) && node.isContainer() )
        {
            ObjectTreeNode dbNode = node.findAncestor( ObjectTreeNode.NodeType.DB, true );
            final String datasourceName = ( (Database2)dbNode.getUserObject() ).getName();

            String text = "";
            String queryName = VisualDbTreeBuilder.buildQueryName( linkingCanvas.getJoinedTables() );
            final TableSource2 inputTableSource = new TableSource2( datasourceName, queryName, text, true );
            ActionListener listener = new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    TableSource2 table = (TableSource2)e.getSource();
                    if( table != null )
                    {
                        ObjectTreeNode child = new ObjectTreeNode( table, ObjectTreeNode.NodeType.COMMAND );
                        insertNode( node, child, true );
                        linkingCanvas.addTable( table, null );
                        linkingCanvas.refresh();
                    }
                }
            };

            VisualDbTreeBuilder.updateSource( visualDb, inputTableSource, this, listener );
        }
    }

    /**
     * Opens the command editor either from a tree leaf (dbNode set) or from a canvas pane (tsPane
     * set). A node that is not a command leaf, or a pane whose table is not alias type, ends the
     * call.
     */
    private void editCommand( final ObjectTreeNode dbNode, TableSourcePane tsPane )
    {
        if( dbNode != null && ( !dbNode.isOfType( ObjectTreeNode.NodeType.COMMAND ) || dbNode.isContainer() ) )
        {
            return;
        }
        if( tsPane != null && !tsPane.getTableSource().isAliasType() )
        {
            return;
        }

        // when using the popup menu we must find the node that belongs
        // to the table source pane

        final TableSourcePane finalTsPane;
        final ObjectTreeNode finalDbNode;

        final TableSource2 oldTs;
        // From the tree side, the pane is the first one whose table source equals the node's; with
        // no match the pane stays null and only the tree node is updated.
        if( dbNode != null )
        {
            oldTs = (TableSource2)dbNode.getUserObject();
            for( TableSourcePane tp : linkingCanvas.getTablePanels() )
            {
                if( oldTs.equals( tp.getTableSource() ) )
                {
                    tsPane = tp;
                    break;
                }
            }
            finalTsPane = tsPane;
            finalDbNode = dbNode;
        }
        else
        {
            // From the canvas side, the matching tree node is looked up, selected and scrolled
            // into view.
            if( tsPane == null )
            {
                return;
            }
            oldTs = tsPane.getTableSource();
            finalTsPane = tsPane;
            finalDbNode = VisualDbTreeBuilder.findNodeFor( tsPane, dbTree );
            if( finalDbNode != null )
            {
                TreePath tPath = new TreePath( finalDbNode.getPath() );
                dbTree.setSelectionPath( tPath );
                dbTree.scrollPathToVisible( tPath );
            }
        }

        ActionListener listener = new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                RefreshResult result = (RefreshResult)e.getSource();
                TableSource2 newTs = result.getTableSource();
                if( newTs != null )
                {
                    // rename all relations that have the old name
                    if( !linkingCanvas.getJoins().isEmpty() )
                    {
                        linkingCanvas.setJoins( VisualDbTreeBuilder.replaceJoins( linkingCanvas.getJoins(), oldTs, newTs ) );
                    }

                    if( finalTsPane != null )
                    {
                        finalTsPane.setTableSource( newTs );
                        linkingCanvas.refresh();
                    }
                    if( finalDbNode != null )
                    {
                        finalDbNode.setUserObject( newTs );
                        DefaultTreeModel model = (DefaultTreeModel)dbTree.getModel();
                        model.nodeChanged( finalDbNode );
                    }
                }
                // Runs even when the result has no new table source, so the result is still
                // applied to the pane.
                applyCommandResult( result, finalTsPane );
            }
        };

        VisualDbTreeBuilder.executeSource( visualDb, oldTs, this, listener );
    }

    /**
     * Pushes the canvas model to the service first; if that fails the error is shown and no table
     * info is applied. The single pane and result are then applied as one-element lists.
     */
    @SuppressWarnings( "unchecked" )
    private void applyCommandResult( RefreshResult result, TableSourcePane tsPane )
    {
        try
        {
            visualDb.updateTable( linkingCanvas.buildJoinModel() );
        }
        catch( ReportException e )
        {
            DesignerMessages.showError( e );
            return;
        }

        List<TableSourcePane> tsPanes = new ArrayList<TableSourcePane>();
        List<RefreshResult> refreshResults = new ArrayList<RefreshResult>();
        tsPanes.add( tsPane );
        refreshResults.add( result );
        applyTableInfos( tsPanes, refreshResults );
    }

    /**
     * Removes the first canvas pane whose table equals the command leaf's; the container listener
     * then handles the tree and status updates.
     */
    private void removeCommandNode( ObjectTreeNode node )
    {
        if( node != null && node.isOfType( ObjectTreeNode.NodeType.COMMAND ) && !node.isContainer() )
        {
            TableSource2 selectedTs = (TableSource2)node.getUserObject();
            for( TableSourcePane tsPane : linkingCanvas.getTablePanels() )
            {
                if( selectedTs.equals( tsPane.getTableSource() ) )
                {
                    tsPane.removeTable();
                    return;
                }
            }
        }
    }

    /**
     * Only initialized datasources are offered as new locations. The dialog owner is the window
     * cast to Dialog, so this panel has to sit inside a dialog window.
     */
    private void changeLocation( final TableSourcePane tp )
    {
        final TableSource2 underlying = tp.getTableSource();
        List<Database2> datasources = new ArrayList<Database2>();
        for( Database2 db : getDatasources() )
        {
            if( db.isInitialized() )
            {
                datasources.add( db );
            }
        }
        DataSourceLocationDialog dlg = new DataSourceLocationDialog( (Dialog)SwingUtilities.getWindowAncestor( this ), datasources, underlying );
        dlg.pack();
        dlg.setLocationRelativeTo( dlg.getOwner() );
        dlg.setVisible( true );
        Object[] result = dlg.getResultValues();
        if( result != null )
        {
            // The dialog result holds, in order, the new name, the new alias and the chosen
            // Database2.
            String newName = (String)result[0];
            String newAlias = (String)result[1];
            Database2 newDb = (Database2)result[2];
            List<QueryParameter> params = new ArrayList<QueryParameter>();
            LockPane.callShortAtomic( this, createEditSqlCallback( tp, newDb, newName, newAlias, params ) );
        }
    }

    /**
     * Builds the callback that moves a table to a new datasource, name or alias. The old table
     * source is captured when the callback is built.
     */
    private AsyncCallback<RefreshResult, Void> createEditSqlCallback( final TableSourcePane tp, final Database2 newDb, final String newName,
                                                                      final String newAlias,
                                                                      final List<QueryParameter> params )
    {
        final TableSource2 oldTableSource = tp.getTableSource();
        return new AsyncCallback<RefreshResult, Void>( 0 )
        {
            public RefreshResult executeEdit() throws Exception
            {
                // Alias tables keep their SQL and prompt quoting and only move to the new
                // datasource and name; other tables are changed as table sources.
                if( oldTableSource.isAliasType() )
                {
                    return visualDb.changeCommand( oldTableSource, new TableSource2( newDb.getName(), newName, oldTableSource.getSqlStatement(),
                                                                                        oldTableSource.isQuoteStringPrompts() ) );
                }
                else
                {
                    return visualDb.changeTableSource( oldTableSource, newDb.getName(), newName, newAlias, params );
                }
            }

            public void applyEditResult( RefreshResult result )
            {
                TableSource2 newTableSource = result.getTableSource();

                if( newTableSource != null )
                {
                    ObjectTreeNode sourceNode = null;
                    // For alias-type results the tree node is looked up before tp.setTableSource,
                    // so the lookup still sees the pane with its old table source.
                    if( newTableSource.isAliasType() )
                    {
                        sourceNode = VisualDbTreeBuilder.findNodeFor( tp, dbTree );
                    }

                    if( !linkingCanvas.getJoins().isEmpty() )
                    {
                        linkingCanvas.setJoins( VisualDbTreeBuilder.replaceJoins( linkingCanvas.getJoins(), oldTableSource, newTableSource ) );
                    }

                    tp.setTableSource( newTableSource );
                    linkingCanvas.refresh();

                    if( sourceNode != null )
                    {
                        sourceNode.setUserObject( newTableSource );

                        // Same datasource: the node is only repainted. Different datasource: the
                        // node is moved to the new datasource's command container, but only when
                        // that container is found.
                        if( oldTableSource.getDataSource().equals( newTableSource.getDataSource() ) )
                        {
                            ( (DefaultTreeModel)dbTree.getModel() ).nodeChanged( sourceNode );
                        }
                        else
                        { // datasource change
                            ObjectTreeNode datasourceNode = VisualDbTreeBuilder.findCommandNode( newTableSource.getDataSource(), dbTree );
                            if( datasourceNode != null )
                            {
                                insertNode( sourceNode.getParentNode(), sourceNode, false );
                                insertNode( datasourceNode, sourceNode, true );
                            }
                        }
                    }

                    updateStatusLine( false );
                }
                applyCommandResult( result, tp );
            }

            @Override
            public void onFailure( Throwable t )
            {
                if( t instanceof ModelValidationException )
                {
                    @SuppressWarnings( "unchecked" )
                    List<QueryParameter> p = ( (ModelValidationException)t ).getErrors();

                    // Prompted values are written to the old table source's parameters; on
                    // confirm, a fresh callback with the same arguments retries the change, and
                    // cancelling ends it.
                    if( promptParameters( oldTableSource, p ) )
                    {
                        AsyncCallback<RefreshResult, Void> call = createEditSqlCallback( tp, newDb, newName, newAlias, params );
                        LockPane.callShortAtomic( VisualLinkingPanel.this, call );
                    }
                }
                else
                {
                    DesignerMessages.showError( t );
                }
            }

            @Override
            public void onSuccess( RefreshResult o )
            {
                applyEditResult( o );
            }

            public Object call() throws Exception
            {
                return executeEdit();
            }
        };
    }

    private void toggleSortFields( TableSourcePane tsPane )
    {
        tsPane.setSorted( !tsPane.isSorted() );
    }

    /**
     * Prompts on the table's own parameter list, so the values land in it directly; the snapshot
     * stored under the source name lets later placements of that source reuse them.
     */
    private void editSpParams( TableSourcePane tsPane )
    {
        TableSource2 currentTable = tsPane.getTableSource();
        List<QueryParameter> params = currentTable.getParameters();
        if( !promptParameters( currentTable, params ) )
        {
            // cancelled
            return;
        }
        getStoredProcParams().put( currentTable.getSourceName(), ParamSnapshot.wrap( params ) );
    }

    /**
     * Places a table on the canvas at dropPoint (null for default placement). A copy is sent so
     * the tree node's table source is not changed. Derived tables first take stored parameter
     * values, and the service returns the table source that is actually added.
     */
    public void placeTable( TableSource2 table, Point dropPoint )
    {
        final TableSource2 ts2 = table.copy();
        AsyncCallback<TableSource2, Void> call = new AsyncCallback<TableSource2, Void>( 0 )
        {
            public TableSource2 addTableToDb() throws Exception
            {
                if( ts2.isDerived() )
                {
                    List<ParamSnapshot> params = getStoredProcParams().get( ts2.getSourceName() );
                    if( params != null )
                    {
                        ts2.setParameters( ParamSnapshot.unwrap( params ) );
                    }
                }

                return visualDb.addColumn( ts2, linkingCanvas.getJoinedTables() );
            }

            public void onTablePlaced( TableSource2 newTs )
            {
                linkingCanvas.addTable( newTs, dropPoint );
                linkingCanvas.refresh();
            }

            @Override
            public void onFailure( Throwable t )
            {
                // Validation errors on derived tables lead to the parameter prompt; any other
                // failure clears the sort flag on the original table and shows the error.
                if( t instanceof ModelValidationException && ts2.isDerived() )
                {
                    @SuppressWarnings( "unchecked" )
                    List<QueryParameter> params = ( (ModelValidationException)t ).getErrors();

                    placeTableWithParams( ts2, params, dropPoint );
                }
                else
                {
                    VisualDbTreeBuilder.setSortFlag( table, false );
                    DesignerMessages.showError( t );
                }
            }

            @Override
            public void onSuccess( TableSource2 o )
            {
                onTablePlaced( o );
            }

            public Object call() throws Exception
            {
                return addTableToDb();
            }
        };
        LockPane.callShortAtomic( this, call );
    }

    /**
     * Prompts for the missing parameters and retries the placement. Cancelling places nothing;
     * success stores a snapshot of the entered values under the returned source name.
     */
    private void placeTableWithParams( final TableSource2 table, final List<QueryParameter> params, final Point dropPoint )
    {
        if( !promptParameters( table, params ) )
        {
            // cancelled
            return;
        }

        AsyncCallback<TableSource2, Void> call = new AsyncCallback<TableSource2, Void>()
        {
            public TableSource2 addTableToDb() throws Exception
            {
                TableSource2 copy = table.copy();
                return visualDb.addColumn( copy, linkingCanvas.getJoinedTables() );
            }

            public void onTablePlaced( TableSource2 tableSource )
            {
                getStoredProcParams().put( tableSource.getSourceName(), ParamSnapshot.wrap( params ) );
                linkingCanvas.addTable( tableSource, dropPoint );
                linkingCanvas.refresh();
            }

            @Override
            public void onFailure( Throwable t )
            {
                VisualDbTreeBuilder.setSortFlag( table, false );
                DesignerMessages.showError( t );
            }

            @Override
            public void onSuccess( TableSource2 o )
            {
                onTablePlaced( o );
            }

            public Object call() throws Exception
            {
                return addTableToDb();
            }
        };
        LockPane.callAtomic( this, call );
    }

    /**
     * Add stays enabled at all times; remove, refresh and replace are enabled only while a
     * datasource node is selected.
     */
    private void updateCommandStates( TreeSelectionEvent e )
    {
        ObjectTreeNode dbNode = (ObjectTreeNode)dbTree.getLastSelectedPathComponent();
        boolean isDatasourceNode = dbNode != null && dbNode.isOfType( ObjectTreeNode.NodeType.DB );

        // "add"-button is always enabled
        getComponentsByCommand().get( "COMMAND_ADD" ).setEnabled( true ); //$NON-NLS-1$
        getComponentsByCommand().get( "COMMAND_REMOVE" ).setEnabled( isDatasourceNode ); //$NON-NLS-1$
        getComponentsByCommand().get( "COMMAND_REFRESH" ).setEnabled( isDatasourceNode ); //$NON-NLS-1$
        getComponentsByCommand().get( "COMMAND_REPLACE" ).setEnabled( isDatasourceNode ); //$NON-NLS-1$
        VisualDbTreeBuilder.updateButtonStates( dbTree, linkingCanvas, componentsByCommand.get( "COMMAND_SHOW_SQL" ), componentsByCommand.get( "COMMAND_TO_SQL" ) );
    }

    /**
     * Adds child at the end of parent when insert is true, otherwise removes child (parent is then
     * unused). A newly inserted initialized datasource gets its saved expanded paths back, and an
     * uninitialized one stays collapsed, so no lazy load starts; any other node is expanded.
     */
    private void insertNode( ObjectTreeNode parent, ObjectTreeNode child, boolean insert )
    {
        DefaultTreeModel tm = (DefaultTreeModel)dbTree.getModel();
        if( insert )
        {
            tm.insertNodeInto( child, parent, parent.getChildCount() );
            TreePath insertedPath = new TreePath( child.getPath() );
            Database2 db = null;
            if( child.isOfType( ObjectTreeNode.NodeType.DB ) && child.isContainer() )
            {
                db = (Database2)child.getUserObject();
            }
            if( db != null && db.isInitialized() && expandedNodes.containsKey( db.getName() ) )
            {
                Set<String> paths = expandedNodes.get( db.getName() );
                VisualDbTreeBuilder.restoreExpandedPaths( paths, child, dbTree );
            }
            else if( db == null || db.isInitialized() )
            {
                dbTree.expandPath( insertedPath );
            }
            dbTree.scrollPathToVisible( insertedPath );
        }
        else
        {
            tm.removeNodeFromParent( child );
        }

        // The canvas property is TRUE while the tree is empty and is cleared otherwise; null
        // removes a Swing client property.
        boolean allRemoved = ( (ObjectTreeNode)tm.getRoot() ).getChildCount() == 0;
        getCanvas().putClientProperty( "IGNORE_MESSAGE_PAINT", allRemoved ? Boolean.TRUE : null );
    }

    /**
     * Rebuilt from the tree on every call, so it always reflects the current nodes; root children
     * without a Database2 user object are skipped.
     */
    private List<Database2> getDatasources()
    {
        List<Database2> retval = new ArrayList<>();
        ObjectTreeNode rootNode = (ObjectTreeNode)dbTree.getModel().getRoot();
        for( int i = 0; i < rootNode.getChildCount(); i++ )
        {
            ObjectTreeNode child = rootNode.getChildNode( i );
            if( child.getUserObject() instanceof Database2 )
            {
                retval.add( (Database2)child.getUserObject() );
            }
        }
        return retval;
    }

    /**
     * A null database is ignored. Otherwise the node is appended under the root, and colour map
     * and buttons are recomputed.
     */
    private void insertDatasourceNode( Database2 db, List<TableSource2> tables )
    {
        if( db != null )
        {
            ObjectTreeNode node = VisualDbTreeBuilder.buildDbNode( db, tables );
            ObjectTreeNode root = (ObjectTreeNode)dbTree.getModel().getRoot();
            insertNode( root, node, true );
            VisualDbTreeBuilder.updateColorMap( linkingCanvas, root );
            VisualDbTreeBuilder.updateButtonStates( dbTree, linkingCanvas, componentsByCommand.get( "COMMAND_SHOW_SQL" ), componentsByCommand.get( "COMMAND_TO_SQL" ) );
            repaint();
        }
    }

    /**
     * Replaces a datasource node with one built from fresh data, keeping its position, expansion
     * and selection. Both are matched by node path strings taken before the old node is removed.
     */
    private void updateDatasourceNode( Database2 newDb, List<TableSource2> newTables, ObjectTreeNode oldDbNode )
    {
        if( newDb != null && oldDbNode.isOfType( ObjectTreeNode.NodeType.DB ) && oldDbNode.isContainer() )
        {
            ObjectTreeNode newDbNode = VisualDbTreeBuilder.buildDbNode( newDb, newTables );
            DefaultTreeModel tm = (DefaultTreeModel)dbTree.getModel();
            ObjectTreeNode root = (ObjectTreeNode)tm.getRoot();
            Database2 oldDb = (Database2)oldDbNode.getUserObject();
            boolean expanded = oldDb.isInitialized();
            getTableFlags().remove( oldDb.getName() );

            String selectedPath = VisualDbTreeBuilder.nodePath( (ObjectTreeNode)dbTree.getLastSelectedPathComponent() );
            Set<String> paths = VisualDbTreeBuilder.getExpandedPaths( oldDbNode, dbTree );
            int index = root.getIndex( oldDbNode );
            tm.removeNodeFromParent( oldDbNode );
            // The new node goes to the old index; max guards the -1 returned for a node not under
            // the root. Example: old node at index 2 gives a new node at index 2.
            tm.insertNodeInto( newDbNode, root, Math.max( 0, index ) );
            TreePath tp = new TreePath( newDbNode.getPath() );
            dbTree.makeVisible( tp );
            // The node is expanded on first load (old database uninitialized) or when it had been
            // expanded before.
            if( !expanded || paths.contains( VisualDbTreeBuilder.nodePath( newDbNode ) ) )
            {
                dbTree.expandPath( tp );
                if( !expanded )
                {
                    // On the first load of an Oracle datasource, the child named like the
                    // connected user, compared case-insensitively, is expanded too.
                    if( newDb.isOracle() && newDbNode.getChildCount() > 0 )
                    {
                        for( int i = 0; i < newDbNode.getChildCount(); i++ )
                        {
                            ObjectTreeNode nameNode = newDbNode.getChildNode( i );
                            if( nameNode.getUserObject() instanceof String )
                            {
                                String s = newDb.getUser();
                                if( s.equalsIgnoreCase( (String)nameNode.getUserObject() ) )
                                {
                                    tp = new TreePath( nameNode.getPath() );
                                    dbTree.expandPath( tp );
                                }
                            }
                        }
                    }
                }
            }
            if( VisualDbTreeBuilder.nodePath( newDbNode ).equals( selectedPath ) )
            {
                tp = new TreePath( newDbNode.getPath() );
                dbTree.setSelectionPath( tp );
            }
            // Every descendant whose path string was expanded before is expanded again, and the
            // one matching the old selection is selected.
            for( Enumeration en = newDbNode.depthFirstEnumeration(); en.hasMoreElements(); )
            {
                ObjectTreeNode node = (ObjectTreeNode)en.nextElement();
                String s = VisualDbTreeBuilder.nodePath( node );
                if( paths.contains( s ) )
                {
                    tp = new TreePath( node.getPath() );
                    dbTree.expandPath( tp );
                }
                if( s.equals( selectedPath ) )
                {
                    tp = new TreePath( node.getPath() );
                    dbTree.setSelectionPath( tp );
                }
            }
            VisualDbTreeBuilder.updateColorMap( linkingCanvas, root );
            VisualDbTreeBuilder.updateButtonStates( dbTree, linkingCanvas, componentsByCommand.get( "COMMAND_SHOW_SQL" ), componentsByCommand.get( "COMMAND_TO_SQL" ) );
            repaint();
        }
    }

    /**
     * Records the modified flag whatever the validation result, then shows the first join error
     * message as a warning, or resets the status line when there is none.
     */
    private void updateStatusLine( boolean modif )
    {
        modified = modif;
        String msg = JoinValidator.getErrorMessage( JoinValidator.findJoinErrors( linkingCanvas.buildJoinModel() ) );
        if( msg == null )
        {
            ( (StatusLine)componentsByCommand.get( "COMMAND_STATUS_LINE" ) ).reset();
        }
        else
        {
            ( (StatusLine)componentsByCommand.get( "COMMAND_STATUS_LINE" ) ).showWarning( msg );
        }
    }

    /**
     * Shows an info message. After 3000 ms a low-priority background thread calls
     * updateStatusLine(true), which replaces the message with the join status and marks the panel
     * modified.
     */
    private void showTemporaryStatus( String msg )
    {
        ( (StatusLine)componentsByCommand.get( "COMMAND_STATUS_LINE" ) ).showInfo( msg );
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep( 3000 );
                }
                catch( Exception e )
                {
                    // ignore
                }
                updateStatusLine( true );
            }
        };
        t.setPriority( Thread.MIN_PRIORITY );
        t.start();
    }

    /**
     * Resets the service state, then stores the expanded paths of each datasource node in the
     * static map, overwriting earlier entries with the same name; insertNode replays them later.
     */
    public void saveExpandedState()
    {
        visualDb.resetState();
        ObjectTreeNode rootNode = (ObjectTreeNode)dbTree.getModel().getRoot();
        for( int i = 0; i < rootNode.getChildCount(); i++ )
        {
            ObjectTreeNode dbNode = rootNode.getChildNode( i );
            Set<String> paths = VisualDbTreeBuilder.getExpandedPaths( dbNode, dbTree );
            expandedNodes.put( ( (Database2)dbNode.getUserObject() ).getName(), paths );
        }
    }

    public VisualLinkPanel getCanvas()
    {
        return linkingCanvas;
    }

    public VisualDbService getVisualDb()
    {
        return visualDb;
    }

    /**
     * Returns the static map itself, shared by all instances.
     */
    public static Map<String, HashMap<String, Boolean>> getTableFlags()
    {
        return tableFlags;
    }

    /**
     * Returns the static map itself; changes made by callers are seen by every panel.
     */
    public static Map<String, List<ParamSnapshot>> getStoredProcParams()
    {
        return storedProcParams;
    }

    /**
     * True after user edits, false after the initial load or an applied location change; see
     * updateStatusLine.
     */
    public boolean isModified()
    {
        return modified;
    }

    /**
     * Shows a prompt dialog for params and returns false on cancel without changing anything. On
     * confirm the entered values are copied back into params, which is then set as the table's
     * parameter list.
     */
    public boolean promptParameters( TableSource2 table, List<QueryParameter> params )
    {
        SwingPromptDialog promptDialog = new SwingPromptDialog();
        PromptData[] promptData = VisualDbTreeBuilder.toPromptData( params );
        promptDialog.execute( this, promptData, null );
        if( promptDialog.wasCanceled() )
        {
            return false;
        }
        VisualDbTreeBuilder.applyPromptValues( promptData, params );
        table.setParameters( params );
        return true;
    }
}
