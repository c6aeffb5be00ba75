package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.JoinLink;
import com.inet.adhoc.base.model.QueryParameter;
import com.inet.adhoc.base.model.RefreshResult;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.TableJoin;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.page.DragUtil;
import com.inet.adhoc.client.page.TableSourcePane;
import com.inet.adhoc.client.page.VisualLinkPanel;
import com.inet.adhoc.server.database.ModelValidationException;
import com.inet.adhoc.server.handler.ReportModelConverter;
import com.inet.adhoc.server.visualdb.VisualDbService;
import com.inet.classloader.LoaderUtils;
import com.inet.designer.DesignerMessages;
import com.inet.designer.chart.ChartUtils;
import com.inet.designer.dialog.TableSourceDialog;
import com.inet.designer.dialog.visualdb2.ObjectTreeNode.NodeType;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.ReportUtils;
import com.inet.guilib.AsyncWorker;
import com.inet.guilib.LockPane;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.TableSource;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.swing.ButtonFactory;
import com.inet.viewer.PromptData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper utility class for VisualDbService
 *
 */
public class VisualDbTreeBuilder implements VisualLinkResources
{

    private static List<Color> colorPalette;

    /**
     * Creates a new button for toolbar and adds it to actionsTable
     *
     * @param action Action command for button
     * @param image Image for button
     * @param panel needed for add listener to button
     * @return button for toolbar
     */

    static JButton createToolbarButton( final String action, final Icon image, final VisualLinkingPanel panel )
    {
        JButton button = ButtonFactory.createToolBarButton( image, getCommandLabel( action ) );
        button.setName( action );
        button.setActionCommand( action );
        button.addActionListener( panel );
        panel.getComponentsByCommand().put( action, button );
        // Only the add-connection button starts enabled. All other toolbar buttons wait for a
        // state update.
        button.setEnabled( "COMMAND_ADD".equals( action ) );
        return button;
    }

    /**
     * Create database tree in left pane
     *
     * @param panel canvas for decorate panel
     * @return tree
     */
    public static JTree createDbTree( final VisualLinkPanel panel )
    {
        JTree dbTree = new JTree( new ObjectTreeNode( NodeType.ROOT.name(), NodeType.ROOT ) )
        {
            @Override
            public String getToolTipText( MouseEvent evt )
            {
                TreePath path = getPathForLocation( evt.getX(), evt.getY() );
                if( path != null )
                {
                    int row = getRowForPath( path );
                    // A tooltip is shown only when the row's label is cut off at the right edge of
                    // the visible area. It then shows the full node text.
                    if( isClipped( row ) )
                    {
                        return path.getLastPathComponent().toString();
                    }
                }
                return null;
            }

            @Override
            public Point getToolTipLocation( MouseEvent evt )
            {
                int row = getRowForLocation( evt.getX(), evt.getY() );
                if( row != -1 && isClipped( row ) )
                {
                    Rectangle rect = getRowBounds( row );
                    // The tooltip is placed 12 pixels right of the mouse and 12 pixels below the
                    // row.
                    return new Point( evt.getX() + 12, rect.y + rect.height + 12 );
                }
                return null;
            }

            private boolean isClipped( int row )
            {
                if( row != -1 )
                {
                    TreePath path = getPathForRow( row );
                    if( path == null )
                    {
                        return false;
                    }

                    ObjectTreeNode pathNode = (ObjectTreeNode) path.getLastPathComponent();
                    if( pathNode == null )
                    {
                        return false;
                    }
                    Rectangle rect = this.getPathBounds( path );
                    if( rect != null )
                    {
                        Rectangle treebounds = this.getVisibleRect();
                        int right_x = rect.x + rect.width;
                        // The right edge is compared against the width of the visible rectangle,
                        // not against its x plus width.
                        if( right_x > treebounds.width )
                        {
                            return true;
                        }
                    }
                }
                return false;
            }

            /**
             * Getter for cellRenderer.
             *
             * @return Returns cellRenderer.
             */
            @Override
            public TreeCellRenderer getCellRenderer()
            {
                // A new renderer is returned on every call, and it captures panel for the
                // connection colors.
                return new DefaultTreeCellRenderer()
                {
                    @Override
                    public Component getTreeCellRendererComponent(
                                                                   JTree treeView, Object nodeObj, boolean isSelected, boolean isExpanded, boolean isLeaf,
                                                                   int row, boolean hasFocus )
                    {
                        super.getTreeCellRendererComponent( treeView, nodeObj, isSelected, isExpanded, isLeaf, row, hasFocus );
                        ObjectTreeNode node = (ObjectTreeNode) nodeObj;
                        setFont( getFont().deriveFont( Font.PLAIN ) );
                        switch( node.getType() )
                        {
                            case ROOT:
                                break;
                            case DB:
                                // The walk starts at the node itself, so a DB node resolves to
                                // itself, and so does a group node typed as DB.
                                final ObjectTreeNode dbNode = node.findAncestor( NodeType.DB, true );
                                final Database2 db = (Database2) dbNode.getUserObject();
                                // Connections that are not initialized are drawn in italics. They
                                // are grayed out only when not selected, so the selection colors
                                // stay readable.
                                if( !db.isInitialized() )
                                {
                                    setFont( getFont().deriveFont( Font.ITALIC ) );
                                    if( !isSelected )
                                    {
                                        setForeground( Color.GRAY );
                                    }
                                }
                                Color connColor = panel.getColors().get( db.getName() );
                                if( connColor == null )
                                {
                                    connColor = paletteColor( 0 );
                                }
                                // The bold owner marking applies only to Oracle connections with
                                // more than one child under the DB node, and only to non-container
                                // nodes. The loop climbs to the top non-container node below a
                                // container, which is the schema group name.
                                if( dbNode.getChildCount() > 1 && db.isOracle() && !((ObjectTreeNode) nodeObj).isContainer() )
                                {
                                    // distinguish user name from other schemes
                                    ObjectTreeNode parentNode = (ObjectTreeNode) nodeObj;
                                    // This walk assumes that some ancestor is a container; the DB
                                    // node itself is created as one.
                                    while( !parentNode.getParentNode().isContainer() )
                                    {
                                        parentNode = parentNode.getParentNode();
                                    }
                                    if( parentNode.getUserObject() instanceof String && db.getUser().equalsIgnoreCase( (String) parentNode.getUserObject() ) )
                                    {
                                        setFont( getFont().deriveFont( Font.BOLD ) );
                                        // The superclass is called again so that the label is
                                        // rebuilt with the bold font that was just set.
                                        super.getTreeCellRendererComponent( treeView, nodeObj, isSelected, isExpanded, isLeaf, row, hasFocus );
                                    }
                                }
                                setIcon( ClientIcons.createHighlightedIcon( dbIcon, connColor, true ) );
                                break;
                            case TABLE:
                                setIcon( ClientIcons.getTableTypeIcon( 0 ) );
                                break;
                            case VIEW:
                                setIcon( ClientIcons.getTableTypeIcon( 1 ) );
                                break;
                            case SP:
                                Icon icon = ClientIcons.getTableTypeIcon( 2 );
                                // Container nodes for procedures only get the generic icon. Leaf
                                // nodes show the sort state and a display name.
                                if( node.isContainer() )
                                {
                                    setIcon( icon );
                                    return this;
                                }
                                TableSource2 ts = (TableSource2) node.getUserObject();
                                Boolean sortFlag = getSortFlag( ts );
                                // A null flag means the source is not derived or has no stored
                                // flag, so the generic procedure icon is used.
                                setIcon( sortFlag == null ? icon : sortFlag.booleanValue() ? procedureOpenIcon : procedureExecIcon );
                                setText( ClientIcons.getDisplayName( ts ) );
                                break;
                            case COMMAND:
                                setIcon( ClientIcons.getTableTypeIcon( 3 ) );
                                break;
                            default:
                                break;
                        }

                        return this;
                    }

                };
            }
        };

        dbTree.setTransferHandler( new TransferHandler()
        {
            @Override
            protected Transferable createTransferable( final JComponent c )
            {
                return new DragUtil.TransferableRef( c );
            }
        } );

        dbTree.setRootVisible( false );
        dbTree.setShowsRootHandles( true );
        dbTree.setOpaque( false );
        dbTree.setBackground( Color.WHITE );
        dbTree.setBorder( BorderFactory.createEmptyBorder( 3, 3, 20, 0 ) );
        dbTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        // An empty tooltip text registers the tree with the tooltip manager, so that
        // getToolTipText(MouseEvent) is consulted.
        dbTree.setToolTipText( "" ); //$NON-NLS-1$
        dbTree.setDragEnabled( true );
        dbTree.setName( "designer.visualdb.dbtree" );
        return dbTree;
    }

    /**
     * Creates a split of design panel.
     *
     * @param panel1 the visual panel
     * @param panel2 the component tree as JPanel
     * @return the created panel with both components
     */
    static JSplitPane createSplitPane( final JComponent panel1, final JComponent panel2 )
    {
        JSplitPane splitPanel = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, panel1, panel2 );
        splitPanel.setOneTouchExpandable( true );
        splitPanel.setDividerSize( 6 );
        splitPanel.setDividerLocation( 210 );
        return splitPanel;
    }

    /**
     * Create a panel for visual linking
     *
     * @param service service for access server Impl
     * @return visual link panel
     */

    static VisualLinkPanel createDesignerPanel( final VisualDbService service )
    {
        VisualLinkPanel panel = new VisualLinkPanel()
        {
            @Override
            public Dimension getPreferredSize()
            {
                // The preferred size is the bottom-right extent of the children, so a scroll pane
                // grows as tables are moved outward. The top-left margin is not subtracted.
                Dimension maxSize = new Dimension();
                Component[] components = getComponents();
                for( Component comp : components )
                {
                    maxSize.width = Math.max( maxSize.width, comp.getX() + comp.getWidth() );
                    maxSize.height = Math.max( maxSize.height, comp.getY() + comp.getHeight() );
                }
                return maxSize;
            }

            @Override
            public String removeTableSource( final TableSourcePane t )
            {
                try
                {
                    // The result is null on success, or the exception message when the call fails.
                    service.removeColumn( t.getTableSource() );
                    return null;
                }
                catch( ReportException e )
                {
                    return e.getMessage();
                }
            }

            @Override
            protected TableSourcePane createTablePanel( final TableSource2 ts )
            {
                final TableSourcePane tsPane = new TableSourcePane( this, ts )
                {
                    @Override
                    protected void paintTruncatedText( final String allText, final Component c, final Graphics g, final int x, final int y )
                    {
                        super.paintTruncatedText( allText, c, g, x, y );
                        // An invalid table gets a line drawn 3 pixels above the baseline, across
                        // the full text width.
                        if( !TableSelectionInfo.isEnabledFor( this ) )
                        {
                            g.setColor( Color.BLACK );
                            g.drawLine( x, y - 3, x + g.getFontMetrics().stringWidth( allText ), y - 3 );
                        }
                    }
                };
                // The original renderer is kept and wrapped. Only fields that are not valid get a
                // strike-through in HTML.
                final DefaultListCellRenderer listRenderer = (DefaultListCellRenderer) tsPane.getList().getCellRenderer();
                tsPane.getList().setCellRenderer( new DefaultListCellRenderer()
                {
                    @Override
                    public Component getListCellRendererComponent(
                                                                   final JList list, final Object value, final int index, final boolean isSelected,
                                                                   final boolean cellHasFocus )
                    {
                        DefaultListCellRenderer component = (DefaultListCellRenderer) listRenderer.getListCellRendererComponent(
                                                                                                                                 list, value, index,
                                                                                                                                 isSelected,
                                                                                                                                 cellHasFocus );
                        ReportField field = (ReportField) value;
                        if( !TableSelectionInfo.isAllowedFor( tsPane, field ) )
                        {
                            component.setText( "<html><s>" + field.getLabel( true ) + "</s></html>" );
                        }
                        return component;
                    }
                } );
                return tsPane;
            }
        };
        // This client property is set on every designer panel created here.
        panel.putClientProperty( "IGNORE_MESSAGE_PAINT", Boolean.TRUE );
        return panel;
    }

    /**
     * Create a drag source listener to tree of database
     *
     * @param dbTree tree to listen
     * @return drag source listener
     */
    static DragSource createDragSource( final JTree dbTree )
    {
        final DragSource dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer( dbTree, DnDConstants.ACTION_LINK, new DragGestureListener()
        {
            /*
             * (non-Javadoc)
             * @see java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.DragGestureEvent)
             */
            @Override
            public void dragGestureRecognized( final DragGestureEvent event )
            {
                Object lastPathComponent = dbTree.getLastSelectedPathComponent();
                if( lastPathComponent instanceof ObjectTreeNode )
                {
                    ObjectTreeNode node = (ObjectTreeNode) lastPathComponent;
                    // Only nodes holding a table source, or the commands container, can start a
                    // drag. Group and category nodes are ignored.
                    boolean isSource = node.getUserObject() instanceof TableSource2;
                    boolean isContainer = node.isOfType( NodeType.COMMAND ) && node.isContainer();
                    if( isSource || isContainer )
                    {
                        dragSource.startDrag( event, null, new DragUtil.TransferableRef( node ), null );
                    }
                }
            }
        } );
        return dragSource;
    }

    /**
     * Create a listener for drop node to canvas.
     *
     * @param panel canvas
     * @return droptarget
     */
    static DropTarget createDropTarget( final VisualLinkingPanel panel )
    {
        return new DropTarget( panel, DnDConstants.ACTION_LINK, new DropTargetAdapter()
        {
            /*
             * (non-Javadoc)
             * @see java.awt.dnd.DropTargetAdapter#drop(java.awt.dnd.DropTargetDropEvent)
             */
            @Override
            public void drop( final DropTargetDropEvent event )
            {
                try
                {
                    Object data = DragUtil.getDropData( event );
                    if( data instanceof ObjectTreeNode )
                    {
                        ObjectTreeNode node = (ObjectTreeNode) data;
                        Object obj = node.getUserObject();
                        // Table sources that are not commands are placed at the drop point.
                        // Dropping the commands container adds a command node instead.
                        if( obj instanceof TableSource2 && !node.isOfType( NodeType.COMMAND ) )
                        {
                            panel.placeTable( (TableSource2) obj, event.getLocation() );
                        }
                        else if( node.isOfType( NodeType.COMMAND ) && node.isContainer() )
                        {
                            panel.addCommandNode( node );
                        }
                    }
                    // The drop is reported complete even when the data matched nothing. Only an
                    // exception rejects it.
                    event.dropComplete( true );
                }
                catch( Exception ex )
                {
                    event.rejectDrop();
                }
            }

            /*
             * (non-Javadoc)
             * @see java.awt.dnd.DropTargetAdapter#dragOver(java.awt.dnd.DropTargetDragEvent)
             */
            @Override
            public void dragOver( final DropTargetDragEvent dtde )
            {
                Object data = DragUtil.getDragData( dtde );
                if( data instanceof ObjectTreeNode )
                {
                    ObjectTreeNode node = (ObjectTreeNode) data;
                    // Single command entries are refused while dragging. Only the commands
                    // container may be dropped.
                    if( node.isOfType( NodeType.COMMAND ) && !node.isContainer() )
                    {
                        dtde.rejectDrag();
                    }
                }
            }
        } );
    }

    /**
     * Builds tree node of type DB. This node is hold separated from the invisible tree root as section.
     *
     * @param db the database to build a tree node for
     * @param existingCommands optional existing commands
     * @return the database node for the tree
     */
    public static ObjectTreeNode buildDbNode( final Database2 db, final List<TableSource2> existingCommands )
    {
        ObjectTreeNode dbNode = new ObjectTreeNode( db, NodeType.DB, true );

        // Databases without table sources get no catalog or schema tree and may still get a
        // commands node.
        if( !db.isEmpty2() )
        {
            List<TableSource2> schemaList = db.getTableSources();
            boolean oracle = db.isOracle();
            // Sorting must happen before grouping, because addGroupedNodes only merges contiguous
            // equal keys.
            XmlUtil.sortByName( schemaList, db.isOracle() );

            // The outer and inner keys are swapped for Oracle: schema first, then catalog.
            // Otherwise catalog comes first, then schema. The outer key is checked here.
            boolean siblings = false;
            for( TableSource2 source : schemaList )
            {
                if( ( oracle ? source.getSchema() : source.getCatalog() ) != null )
                {
                    siblings = true;
                    break;
                }
            }
            // This checks whether any source has the inner key, which decides whether the inner
            // level gets its own group nodes.
            boolean uplings = false;
            for( TableSource2 source : schemaList )
            {
                if( ( oracle ? source.getCatalog() : source.getSchema() ) != null )
                {
                    uplings = true;
                    break;
                }
            }
            // The start level 4 or 3 selects which key groupKey reads first.
            addGroupedNodes( dbNode, schemaList, oracle ? 4 : 3, siblings, uplings );
        }

        // add command node
        if( db.isSupportsCommands() )
        {
            ObjectTreeNode commandsNode = new ObjectTreeNode( commandLabel, NodeType.COMMAND, true );
            if( existingCommands != null )
            {
                for( TableSource2 tb : existingCommands )
                {
                    // Only type-3 sources are added under the commands node. Other types in
                    // existingCommands are skipped.
                    if( tb.getType() == 3 )
                    {
                        commandsNode.add( new ObjectTreeNode( tb, NodeType.COMMAND ) );
                    }
                }
            }
            dbNode.add( commandsNode );
        }

        return dbNode;
    }

    /**
     * Adds and returns child node.
     *
     * @param parent the parent node where to add the new node
     * @param child the new node
     * @return the new tree node
     */
    static ObjectTreeNode addChild( final ObjectTreeNode parent, final ObjectTreeNode child )
    {
        parent.add( child );
        return child;
    }

    // Groups the table sources by catalog and schema below the parent node.
    // At the lowest level the tables, views and stored procedures are added.
    static void addGroupedNodes( final ObjectTreeNode parent, final List<TableSource2> schemaList, final int pos, final boolean useUplings,
                                 final boolean useSiblings )
    {
        // Once the level drops to zero or below, grouping stops and the tables, views and
        // procedures are listed under the current parent.
        if( pos <= 0 )
        {
            addTypedNodes( parent, schemaList );
            return;
        }
        // add nodes of catalog and user
        ObjectTreeNode newParent = parent;
        boolean doSubGroup = useSiblings;
        // Levels 4 and 3 are the outer grouping level, and they use the first flag. Levels 2 and 1
        // are the inner level and use the second flag. When the flag is false, no group node is
        // created and the sources go straight into the parent.
        if( pos == 4 || pos == 3 )
        {
            doSubGroup = useUplings;
        }
        // Grouping relies on the list being sorted so that equal keys are contiguous. Each run of
        // equal keys becomes one group. The list is read from index 0 before the loop, so the list
        // must not be empty.
        TableSource2 currentTs = schemaList.get( 0 );
        String name = groupKey( currentTs, pos );
        String nameTmp = name;
        int startPos = 0;
        for( int i = 0; i < schemaList.size(); i++ )
        {
            currentTs = schemaList.get( i );
            nameTmp = groupKey( currentTs, pos );

            // Keys are compared with the third argument set to true. A change of key closes the
            // run from startPos up to, but not including, i.
            if( XmlUtil.compareStrings( name, nameTmp, true ) != 0 )
            {
                // A null key, meaning a source with no catalog or schema, is shown under the
                // S_NO_CATALOG label.
                if( name == null )
                {
                    name = currentLabel;
                }
                if( doSubGroup )
                {
                    newParent = addChild( parent, new ObjectTreeNode( name, NodeType.DB ) );
                }
                // Each group is recursed two levels lower. Oracle goes 4 (schema), then 2
                // (catalog), then 0 (typed nodes). Other databases go 3 (catalog), then 1
                // (schema), then -1 (typed nodes).
                addGroupedNodes( newParent, schemaList.subList( startPos, i ), pos - 2, useUplings, useSiblings );
                // The parent is reset so that the next run does not nest inside the group just
                // added.
                newParent = parent;
                startPos = i;
            }
            // name now holds the key of the current row, so the next comparison detects the start
            // of the following run.
            name = nameTmp;
        }
        // add last group
        if( nameTmp == null )
        {
            nameTmp = currentLabel;
        }
        if( doSubGroup )
        {
            newParent = addChild( parent, new ObjectTreeNode( nameTmp, NodeType.DB ) );
        }
        addGroupedNodes( newParent, schemaList.subList( startPos, schemaList.size() ), pos - 2, useUplings, useSiblings );
    }

    private static String groupKey( final TableSource2 ts, final int pos )
    {
        String key = "";
        // Levels 4 and 1 group by schema, and levels 3 and 2 group by catalog. This matches the
        // Oracle and non-Oracle start levels used in buildDbNode.
        if( pos == 4 || pos == 1 )
        {
            key = ts.getSchema();
        }
        else
        {
            key = ts.getCatalog();
        }
        return key;
    }

    // [tables]
    // [views]
    // [stored procedures]
    static void addTypedNodes( final ObjectTreeNode parent, final List<TableSource2> schemaList )
    {
        ObjectTreeNode tables = new ObjectTreeNode( tableLabel, NodeType.TABLE, true );
        ObjectTreeNode views = new ObjectTreeNode( viewLabel, NodeType.VIEW, true );
        ObjectTreeNode sp = new ObjectTreeNode( procedureLabel, NodeType.SP, true );

        for( TableSource2 ts : schemaList )
        {
            // Types 0, 1 and 2 map to tables, views and stored procedures. Any other type is
            // dropped from the tree.
            if( ts.getType() == 0 )
            {
                tables.add( new ObjectTreeNode( ts, NodeType.TABLE ) );
            }
            else if( ts.getType() == 1 )
            {
                views.add( new ObjectTreeNode( ts, NodeType.VIEW ) );
            }
            else if( ts.getType() == 2 )
            {
                sp.add( new ObjectTreeNode( ts, NodeType.SP ) );
            }
        }

        // Empty containers are left out, so a group never shows an empty tables, views or
        // procedures node.
        if( tables.getChildCount() > 0 )
            parent.add( tables );
        if( views.getChildCount() > 0 )
            parent.add( views );
        if( sp.getChildCount() > 0 )
            parent.add( sp );
    }

    public static String getCommandLabel( final String command )
    {
        String txt;
        if( "COMMAND_NEW_COMMAND".equals( command ) )
        {
            txt = Messages.getMsg( "Add" );
        }
        else if( "COMMAND_EDIT_COMMAND".equals( command ) )
        {
            txt = Messages.getMsg( "Edit" );
        }
        else if( "COMMAND_REMOVE_COMMAND".equals( command ) || "COMMAND_REMOVE_TS".equals( command ) )
        {
            txt = Messages.getMsg( "Remove" );
        }

        else if( "COMMAND_ADD".equals( command ) )
        {
            txt = Messages.getMsg( "DatabaseStructure.newConnection" );
        }
        else if( "COMMAND_REFRESH".equals( command ) )
        {
            txt = Messages.getMsg( "DatabaseStructure.activateConnection" );
        }
        else if( "COMMAND_REMOVE".equals( command ) )
        {
            txt = Messages.getMsg( "DatabaseStructure.RemoveConnection" );
        }
        else if( "COMMAND_REPLACE".equals( command ) )
        {
            txt = Messages.getMsg( "DatabaseStructure.editConnection" );
        }

        else if( "COMMAND_EDIT_SQL_TS".equals( command ) )
        {
            txt = Messages.getMsg( "EditSQL" );
        }
        else if( "COMMAND_CHANGE_LOCATION_TS".equals( command ) )
        {
            txt = Messages.getMsg( "SetLocation.menuName" ) + "...";
        }
        else if( "COMMAND_TO_SQL".equals( command ) )
        {
            txt = Messages.getMsg( "VisualLinking.toSQL" );
        }
        else if( "COMMAND_SORT_FIELDS".equals( command ) )
        {
            txt = Messages.getMsg( "SortFields" );
        }
        else if( "COMMAND_CHANGE_SP_PARAMS".equals( command ) )
        {
            txt = Messages.getMsg( "ChangeParameters" ) + "...";
        }
        else
        {
            txt = "$" + command + "$";
        }
        return txt;
    }

    public static void editSource( final VisualDbService service, final TableSourcePane ts )
    {
        TableSource2 src = ts.getTableSource();
        if( !src.isAliasType() )
        {
            return;
        }
        Engine engine = service.createEngine( false );
        TableSourceDialog.showDialog( engine, src, true, service );
    }

    /**
     * Reload the table source and perform the operation requested by the user
     *
     * @param service VisualDbService implementation
     * @param table the table to reload
     * @param locker component on which to lock
     * @param action the operation to perform when the return is done
     */
    public static void updateSource( final VisualDbService service, final TableSource2 table, final Component locker,
                                     final ActionListener action )
    {
        final Engine engine = service.createEngine( false );
        final TableSource2 newTable = TableSourceDialog.showDialog( engine, table, false, service ); // open the add dialog
        if( newTable == null )
        {
            // user canceled
            return;
        }
        // The service call runs under a short lock of the locker component. The minimum time of 0
        // allows the lock to end without delay.
        LockPane.callShortAtomic( locker, new AsyncWorker<TableSource2, Void>()
        {

            public TableSource2 runTask()
                throws Exception
            {
                return service.addColumn( newTable, new ArrayList<TableSource2>() );
            }

            public void notifySuccess( final TableSource2 newSrc )
            {
                action.actionPerformed( new ActionEvent( newSrc, 0, "success" ) );
            }

            @Override
            public void onFailure( final Throwable cause )
            {
                DesignerMessages.showError( cause );
                // On failure the error is shown and the dialog reopens with the user's last input.
                // This repeats until success or cancel.
                updateSource( service, newTable, locker, action );
            }

            @Override
            public int getMinimumTime()
            {
                return 0;
            }

            @Override
            public void onSuccess( final TableSource2 newSrc )
            {
                notifySuccess( newSrc );
            }

            @Override
            public TableSource2 call()
                throws Exception
            {
                return runTask();
            }

        } );
    }

    /**
     * Updates the join model, then lets the user edit a new table source and adds it.
     *
     * @param service for access server Impl
     * @param table name of the data source
     * @param newState alias of the new table source
     * @param panel visual linking panel
     * @param action needed for check returned TS
     */

    public static void addSource( final VisualDbService service, final String table, final String newState, final VisualLinkingPanel panel,
                                  final ActionListener action )
    {

        LockPane.callShortAtomic( panel, new AsyncWorker<String, Void>()
        {

            public String runTask()
                throws Exception
            {
                // The join model of the canvas is written back before the SQL is fetched, all
                // inside the same locked task.
                panel.getVisualDb().updateTable( panel.getCanvas().buildJoinModel() );
                return service.getSql( table );
            }

            public void notifySuccess( final String value )
            {
                // The SQL is passed as the third constructor argument, and the new
                // source is edited in the dialog next.
                TableSource2 newTS = new TableSource2( table, newState, value, true );
                replaceSource( service, newTS, panel, action );
            }

            @Override
            public void onFailure( final Throwable cause )
            {
                DesignerMessages.showError( cause );
            }

            @Override
            public void onSuccess( final String value )
            {
                notifySuccess( value );
            }

            @Override
            public String call()
                throws Exception
            {
                return runTask();
            }
        } );
    }

    /**
     * Lets the user edit the table source and adds the result to the model. On failure the dialog is shown again.
     *
     * @param service needed for add column for TS
     * @param table new ts for replace
     * @param panel visual linking
     * @param action the operation to perform when the return is done
     */

    private static void replaceSource( final VisualDbService service, final TableSource2 table, final VisualLinkingPanel panel,
                                       final ActionListener action )
    {
        Engine engine = service.createEngine( false );
        final TableSource2 newTable = TableSourceDialog.showDialog( engine, table, false, service ); // dialog
        if( newTable == null )
        {
            // user canceled
            return;
        }
        LockPane.callShortAtomic( panel, new AsyncWorker<TableSource2, Void>()
        {

            public TableSource2 runTask()
                throws Exception
            {
                return service.findColumn( newTable );
            }

            public void notifySuccess( final TableSource2 newSrc )
            {
                action.actionPerformed( new ActionEvent( newSrc, 0, "success" ) );
            }

            @Override
            public void onFailure( final Throwable cause )
            {
                DesignerMessages.showError( cause );
                // A failure reopens the dialog with the edited source, so the user can correct it
                // and try again.
                replaceSource( service, newTable, panel, action );
            }

            @Override
            public void onSuccess( final TableSource2 newSrc )
            {
                notifySuccess( newSrc );
            }

            @Override
            public TableSource2 call()
                throws Exception
            {
                return runTask();
            }
        } );
    }

    /**
     * Get datasources.
     *
     * @param service {@link VisualDbService} service for getting data base
     * @return List<DataSource>
     * @throws ReportException
     */
    public static List<com.inet.adhoc.base.model.DataSource> loadDatasources( final VisualDbService service )
        throws ReportException
    {
        Engine engine = service.getEngine2();
        List<com.inet.adhoc.base.model.DataSource> datasources = new ArrayList<com.inet.adhoc.base.model.DataSource>();

        for( int count = 0; count < engine.getDatabaseTables().getDatasourceCount(); count++ )
        {
            Datasource datasource = engine.getDatabaseTables().getDatasource( count );
            String name = datasource.getDataSourceConfigurationName();
            DataSourceConfiguration dsConfiguration = datasource.getDataSourceConfiguration();
            // A datasource is listed if it has a configuration name or a configuration object. A
            // missing configuration yields an empty driver class name.
            if( ( name != null && name.length() != 0 ) || dsConfiguration != null )
            {
                datasources.add( new com.inet.adhoc.base.model.DataSource( name, dsConfiguration != null
                                                                                                          ? dsConfiguration.getDriverClassname()
                                                                                                          : "" ) );
            }
        }
        return datasources;
    }

    /**
     * Get TableSources from
     *
     * @param service {@link VisualDbService} service for getting data base
     * @param dbName name of {@link DataSource} from where need get {@link TableSource2}
     * @return list of {@link TableSource2}
     * @throws ReportException
     */
    public static List<TableSource2> loadTables( final VisualDbService service, final String dbName )
        throws ReportException
    {
        Engine engine = service.createEngine( false );
        List<TableSource2> result = new ArrayList<TableSource2>();

        Datasource db = engine.getDatabaseTables().getDatasource( dbName );
        for( int j = 0; j < db.getTableSourceCount(); j++ )
        {
            TableSource ts = db.getTableSource( j );
            // Only table sources with SQL are returned, as derived sources with their columns.
            if( ts.getSql() != null )
            {
                TableSource2 ts2 = new TableSource2( dbName, ts.getAlias(), ts.getSql(), ts.getQuoteStringPrompts() );
                ts2.setFields( ReportModelConverter.getTableColumns( ts ) );
                result.add( ts2 );
            }
        }
        return result;
    }

    /**
     * Get the table source and perform the operation requested by the user
     *
     * @param service VisualDbService implementation
     * @param src the table source to reload
     * @param panel component on which to lock
     * @param listener the operation to perform when the return is done
     */
    public static void executeSource( final VisualDbService service, final TableSource2 src, final VisualLinkingPanel panel,
                                      final ActionListener listener )
    {
        Engine engine = service.createEngine( false );
        TableSource2 tSourceEdited = TableSourceDialog.showDialog( engine, src, false, service ); // dialog
        if( tSourceEdited == null )
        {
            // user canceled
            return;
        }
        // The original source and the edited copy are both passed on. The service call receives
        // both.
        executeAndRetry( service, src, panel, listener, tSourceEdited );
    }

    private static void executeAndRetry( final VisualDbService service, final TableSource2 src, final VisualLinkingPanel panel,
                                         final ActionListener listener, final TableSource2 tSourceEdited )
    {
        LockPane.callShortAtomic( panel, new AsyncWorker<RefreshResult, Void>()
        {

            public RefreshResult runTask()
                throws Exception
            {
                return service.changeCommand( src, tSourceEdited );
            }

            public void notifySuccess( final RefreshResult value )
            {
                listener.actionPerformed( new ActionEvent( value, 0, "success" ) );
            }

            @Override
            public void onFailure( final Throwable cause )
            {
                // A validation error carrying parameters first prompts for their values. If the
                // user confirms, the same call is retried with the unchanged edited source, and
                // the parameters are stored under the source name.
                if( cause instanceof ModelValidationException )
                {
                    List<QueryParameter> params = ( (ModelValidationException) cause ).getErrors();
                    if( panel.promptParameters( src, params ) )
                    {
                        executeAndRetry( service, src, panel, listener, tSourceEdited );
                        // store parameters
                        VisualLinkingPanel.getStoredProcParams().put( src.getSourceName(), ParamSnapshot.wrap( params ) );
                        return;
                    }
                }
                DesignerMessages.showError( cause );
                // Any other failure, or a declined prompt, shows the error and reopens the dialog
                // starting from the edited source; the change is again made to the original source.
                TableSource2 retrySource = TableSourceDialog.showDialog( service.createEngine( false ), tSourceEdited, false, service );
                if( retrySource != null )
                {
                    executeAndRetry( service, src, panel, listener, retrySource );
                }
            }

            @Override
            public int getMinimumTime()
            {
                return 0;
            }

            @Override
            public void onSuccess( final RefreshResult value )
            {
                notifySuccess( value );
            }

            @Override
            public RefreshResult call()
                throws Exception
            {
                return runTask();
            }

        } );
    }

    /**
     * Update the enableness of the the given buttons based the tree and the visual link panel. The "Show SQL" needs only
     * a linkable table to enable. The "To SQL" will only we enabled if noting will be lost in the conversion and there
     * is a selected db in the tree
     *
     * @param databaseTree the db tree
     * @param linkPanel the link panel
     * @param buttons the buttons to update
     */
    public static void updateButtonStates( final JTree databaseTree, final VisualLinkPanel linkPanel, final Component... buttons )
    {
        for( Component button : buttons )
        {
            if( button instanceof AbstractButton )
            {
                String command = ( (AbstractButton) button ).getActionCommand();
                if( "COMMAND_SHOW_SQL".equals( command ) )
                {
                    button.setEnabled( hasLinkableTables( databaseTree, linkPanel ) );
                }
                else if( "COMMAND_TO_SQL".equals( command ) )
                {
                    if( !hasLinkableTables( databaseTree, linkPanel ) )
                    {
                        button.setEnabled( false );
                        continue;
                    }
                    ObjectTreeNode rootNode = (ObjectTreeNode) databaseTree.getModel().getRoot();
                    ObjectTreeNode selectedNode;
                    // With only one connection, that connection is used even when nothing is
                    // selected.
                    if( rootNode.getChildCount() == 1 )
                    {
                        selectedNode = rootNode.getChildNode( 0 );
                    }
                    else
                    {
                        selectedNode = (ObjectTreeNode) databaseTree.getLastSelectedPathComponent();
                    }
                    if( selectedNode == null || selectedNode.isOfType( NodeType.ROOT ) )
                    {
                        button.setEnabled( false );
                        continue;
                    }
                    ObjectTreeNode dbNode = selectedNode.findAncestor( NodeType.DB, true );

                    final Database2 db = (Database2) dbNode.getUserObject();
                    if( !db.isInitialized() || !db.isJdbc() )
                    {
                        button.setEnabled( false );
                        continue;
                    }
                    int aliasCount = 0;
                    int tableCount = 0;
                    for( TableSource2 ts : linkPanel.getJoinedTables() )
                    {
                        if( db.getName().equals( ts.getDataSource() ) )
                        {
                            // Any table alias from this database disables the conversion at once.
                            // The method then returns, leaving any remaining buttons unchanged.
                            if( ts.isAliasType() )
                            {
                                // found an table alias
                                button.setEnabled( false );
                                return;
                            }
                            // found a real table or derived table
                            if( ts.isDerived() )
                            {
                                aliasCount++;
                            }
                            else
                            {
                                tableCount++;
                            }
                        }
                    }
                    // Conversion is allowed when no derived sources are joined, or when exactly
                    // one derived source stands alone. For example, 1 derived and 2 tables
                    // disables it, while 0 derived and 3 tables enables it.
                    button.setEnabled( aliasCount == 0 || ( aliasCount == 1 && tableCount == 0 ) );
                }
            }
        }
    }

    /**
     * Used for updateButtonStates to check if a table from the given db is in linkPanel.
     *
     * @param databaseTree tree
     * @param linkPanel link panel
     * @return true if a table from the given db is in linkPanel
     */
    private static boolean hasLinkableTables( final JTree databaseTree, final VisualLinkPanel linkPanel )
    {
        // An empty canvas never has linkable tables, so the tree is not scanned.
        if( linkPanel.getComponentCount() > 0 )
        {
            Map<String, Database2> nameToDb = new HashMap<String, Database2>();
            ObjectTreeNode parentNode = (ObjectTreeNode) databaseTree.getModel().getRoot();
            for( int i = 0; i < parentNode.getChildCount(); i++ )
            {
                ObjectTreeNode treeNode = parentNode.getChildNode( i );
                if( treeNode != null && !treeNode.isOfType( NodeType.ROOT ) )
                {
                    // Connections are matched to joined tables by name. Only JDBC connections
                    // count.
                    Database2 db = ( (Database2) treeNode.getUserObject() );
                    nameToDb.put( db.getName(), db );
                }
            }

            for( TableSource2 ts : linkPanel.getJoinedTables() )
            {
                Database2 db = nameToDb.get( ts.getDataSource() );
                if( db != null && db.isJdbc() )
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static Color paletteColor( final int colorPos )
    {
        // The palette is built lazily on first use and shared by every caller. Generated colors
        // stay in the list between calls.
        if( colorPalette == null )
        {
            colorPalette = new ArrayList<Color>( Arrays.asList( new Color[]{
                                                                            new Color( 120, 141, 190 ),
                                                                            new Color( 190, 127, 120 ),
                                                                            new Color( 169, 190, 120 ),
                                                                            new Color( 120, 190, 155 ),
                                                                            new Color( 120, 165, 190 ) } ) );
        }
        // The index is folded into 0..99, so at most 100 palette entries ever exist. Negative
        // positions map to their absolute value, so -3 and 3 give the same color.
        int startPos = Math.abs( colorPos ) % 100;
        // The five fixed colors cover indexes 0 to 4. Any higher index grows the list one
        // generated color at a time until that index exists, so earlier indexes keep their colors.
        while( startPos >= colorPalette.size() )
        {
            // The generated color comes only from the index. For index 5: (5 << 7) = 640, and 5 *
            // 13 = 65, so 640 | 65 = 705.
            int color1 = ( startPos << 7 ) | startPos * 13;
            // The low bits are copied 14 bits higher. For index 5: 705 | (705 << 14) = 705 |
            // 11550720 = 11551425, which is passed to Color as a packed RGB value.
            color1 |= ( color1 << 14 );
            colorPalette.add( new Color( color1 ) );
        }
        return colorPalette.get( startPos );
    }

    public static void updateColorMap( final VisualLinkPanel canvas, final ObjectTreeNode parentNode )
    {
        Map<String, Color> conColors = canvas.getColors();
        conColors.clear();
        int nodes = parentNode.getChildCount();
        int newColorPos = 0;
        // Colors are assigned only when there are at least two connections. With a single
        // connection the map stays empty, and the tree renderer falls back to paletteColor(0).
        for( int i = 0; nodes > 1 && i < nodes; i++ )
        {
            // Colors follow the order of the connection nodes under the root. Reordering or
            // removing a connection shifts the colors of the ones after it.
            conColors.put( ( (Database2) parentNode.getChildNode( i ).getUserObject() ).getName(), paletteColor( newColorPos++ ) );
        }
    }

    public static String nodePath( final ObjectTreeNode treeNode )
    {
        StringBuilder path = new StringBuilder();
        // The path runs from the node up to the root, joined by dots, so a leaf comes first:
        // "leaf.parent.root". It serves as the key for restoring expanded nodes, so two sibling
        // paths with identical labels collide.
        for( ObjectTreeNode node = treeNode; node != null; node = node.getParentNode() )
        {
            if( path.length() > 0 )
            {
                path.append( '.' );
            }
            path.append( node.toString() );
        }
        return path.toString();
    }

    public static List<TableJoin> replaceJoins( final List<TableJoin> modelJoins, final TableSource2 oldSrc, final TableSource2 newSrc )
    {
        String oldName = oldSrc.getEffectiveAlias();
        String newName = newSrc.getEffectiveAlias();
        List<TableJoin> list = new ArrayList<TableJoin>( modelJoins.size() );
        for( TableJoin join : modelJoins )
        {
            // Joins that do not touch the old alias are copied unchanged. Joins that do are
            // rebuilt with fields re-targeted to the new alias.
            boolean useFirst = join.getFirstTableName().equals( oldName );
            boolean useSecond = join.getSecondTableName().equals( oldName );
            if( !useFirst && !useSecond )
            {
                list.add( join );
                continue;
            }
            // the renamed table name, create a new join based on the new
            // table source
            List<ReportField> fields = newSrc.getFields();
            // When the new source has no fields, every join on the old alias is dropped.
            if( fields == null )
            {
                // the fields are not loaded, ignore
                continue;
            }
            TableJoin newJoin = null;
            Iterator<JoinLink> it = Arrays.asList( join.getLinks() ).iterator();
            while( it.hasNext() )
            {
                JoinLink link = it.next();
                ReportField firstField = link.getFirstField();
                ReportField secondField = link.getSecondField();
                // When both sides name the old alias, only the first side is re-targeted.
                if( useFirst )
                {
                    firstField = new ReportField( firstField.getName(), newName, firstField.getValueType() );
                    // The new field is built from the name, the new alias and the value type, and
                    // the old alias is copied onto it.
                    firstField.setAlias( link.getFirstField().getAlias() ); // keep alias
                }
                else
                {
                    secondField = new ReportField( secondField.getName(), newName, secondField.getValueType() );
                    secondField.setAlias( link.getSecondField().getAlias() ); // keep alias
                }
                // Links whose re-targeted field is missing from the new source are left out. A
                // join is kept only if at least one link survives.
                if( !fields.contains( useFirst ? firstField : secondField ) )
                {
                    continue;
                }
                if( newJoin == null )
                {
                    newJoin = new TableJoin( firstField, secondField, join.getType(), link.getOperation() );
                }
                else
                {
                    newJoin.addLink( firstField, secondField, link.getOperation() );
                }
            }
            if( newJoin != null )
            {
                list.add( newJoin );
            }
        }
        return list;
    }

    /**
     * Find the node in the tree that is represented by the given tableSourcePane
     *
     * @param sourcePane the panel to find the node for
     * @param tree the tree to search in
     * @return the tree node that represents the table. Null if node has not been found.
     */
    public static ObjectTreeNode findNodeFor( final TableSourcePane sourcePane, final JTree tree )
    {
        TableSource2 src = sourcePane.getTableSource();
        ObjectTreeNode commands = findCommandNode( src.getDataSource(), tree );
        if( commands != null )
        {
            for( int i = 0; i < commands.getChildCount(); i++ )
            {
                ObjectTreeNode node = commands.getChildNode( i );
                // Only command entries are searched, so a table that is not a command always
                // yields null.
                if( src.equals( node.getUserObject() ) )
                {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Find the command node, or null if not found.
     *
     * @param datasourceName datasource name
     * @param tree the target tree
     * @return the command node of the given ds and tree
     */

    public static ObjectTreeNode findCommandNode( final String datasourceName, final JTree tree )
    {
        ObjectTreeNode root = (ObjectTreeNode) tree.getModel().getRoot();
        for( int i = 0; i < root.getChildCount(); i++ )
        {
            ObjectTreeNode node = root.getChildNode( i );
            // The datasource name must not be null. Every root child is expected to hold a
            // Database2. Only the first commands container of the matching connection is returned.
            if( datasourceName.equals( ( (Database2) node.getUserObject() ).getName() ) )
            {
                for( int j = 0; j < node.getChildCount(); j++ )
                {
                    ObjectTreeNode child = node.getChildNode( j );
                    if( child.isOfType( NodeType.COMMAND ) && child.isContainer() )
                    {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Store the bounds of all tables in "designer.ts.bounds" This string contains none line breaking strings
     * "first-name":bounds.x,bounds.y,bounds.width,bounds.height$SEP$"second-name":bounds.x,bounds.y,bounds.width,bounds.
     * height
     *
     *
     * @param panels any panels on the canvas to store bounds for
     * @param userprops the properties where to store
     */
    public static void saveBounds( final TableSourcePane[] panels, final Properties userprops )
    {
        String separator = "$SEP$"; //$NON-NLS-1$
        StringBuilder boundsList = new StringBuilder();
        for( TableSourcePane panel : panels )
        {
            String alias = panel.getTableSource().getEffectiveAlias();
            Rectangle bounds = panel.getBounds();
            String boundString = bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            String entry = alias + ':' + boundString;
            // The separator goes only between entries. Two panels give
            // "a:0,0,100,50$SEP$b:10,20,100,50".
            boundsList.append( boundsList.length() == 0 ? entry : separator + entry );
        }
        // No panels removes the key rather than storing an empty string.
        if( boundsList.length() == 0 )
        {
            userprops.remove( "designer.ts.bounds" ); //$NON-NLS-1$
        }
        else
        {
            userprops.put( "designer.ts.bounds", boundsList.toString() ); //$NON-NLS-1$
        }
    }

    /**
     * Restore the bounds of all tables in "designer.ts.bounds" This string contains none line breaking strings
     * "first-name":bounds.x,bounds.y,bounds.width,bounds.height$SEP$"second-name":bounds.x,bounds.y,bounds.width,bounds.
     * height
     *
     * @param userprops the properties from where to read the given stored bounds
     * @return the restored bounds
     */
    public static Map<String, Rectangle> loadBounds( final Properties userprops )
    {
        // The separator is escaped because split takes a regular expression and $ is a regex
        // anchor.
        String separator = "\\$SEP\\$";//$NON-NLS-1$
        Map<String, Rectangle> result = new HashMap<String, Rectangle>();
        String boundsList = (String) userprops.get( "designer.ts.bounds" ); //$NON-NLS-1$
        if( boundsList != null )
        {
            for( String entry : boundsList.split( separator ) )
            {
                // The last colon is used, so an alias that itself contains colons still splits
                // correctly.
                int pos = entry.lastIndexOf( ':' );
                if( pos != -1 )
                {
                    try
                    {
                        String alias = entry.substring( 0, pos );
                        Rectangle bounds = new Rectangle();
                        String factors[] = entry.substring( pos + 1 ).split( "," ); //$NON-NLS-1$
                        bounds.x = Integer.parseInt( factors[0] );
                        bounds.y = Integer.parseInt( factors[1] );
                        bounds.width = Integer.parseInt( factors[2] );
                        bounds.height = Integer.parseInt( factors[3] );
                        result.put( alias, bounds );
                    }
                    catch( RuntimeException e )
                    {
                        // ignore, don't load bounds
                    }
                }
            }
        }
        return result;
    }

    /**
     * Store the sort state of all tables in "designer.ts.sort".
     *
     * @param panels any panels on the canvas from which aliases and flags store
     * @param userprops the properties where to store
     */
    public static void saveSortState( final TableSourcePane[] panels, final Properties userprops )
    {
        String separator = "$SEP$"; //$NON-NLS-1$
        StringBuilder tsList = new StringBuilder();
        for( TableSourcePane panel : panels )
        {
            String alias = panel.getTableSource().getEffectiveAlias();
            boolean sorted = panel.isSorted();
            String entry = alias + ':' + Boolean.toString( sorted );
            tsList.append( tsList.length() == 0 ? entry : separator + entry );
        }
        if( tsList.length() == 0 )
        {
            userprops.remove( "designer.ts.sort" ); //$NON-NLS-1$
        }
        else
        {
            userprops.put( "designer.ts.sort", tsList.toString() ); //$NON-NLS-1$
        }
    }

    /**
     * Restore the sort state of all tables from "designer.ts.sort".
     *
     * @param userprops the properties from where to read the stored sort state
     * @return the sort flags by table alias
     */
    public static Map<String, Boolean> loadSortState( final Properties userprops )
    {
        String separator = "\\$SEP\\$";//$NON-NLS-1$
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        String tsList = (String) userprops.get( "designer.ts.sort" ); //$NON-NLS-1$
        if( tsList != null )
        {
            for( String entry : tsList.split( separator ) )
            {
                int pos = entry.lastIndexOf( ':' );
                if( pos != -1 )
                {
                    try
                    {
                        String alias = entry.substring( 0, pos );
                        // Any text other than "true" (ignoring case) reads as false, so these
                        // entries cannot fail.
                        Boolean flag = Boolean.valueOf( entry.substring( pos + 1 ) );
                        result.put( alias, flag );
                    }
                    catch( RuntimeException e )
                    {
                        // ignore, don't load sort state
                    }
                }
            }
        }
        return result;
    }

    /**
     * Store the params of all table sources which are executed queries in "designer.ts.params"
     *
     * @param panels any panels on the canvas from which params to save
     * @param userprops the properties where to store
     */
    public static void saveParams( final TableSourcePane[] panels, final Properties userprops )
    {
        Properties tsProperties = new Properties();
        for( TableSourcePane panelToSave : panels )
        {
            TableSource2 ts2 = panelToSave.getTableSource();
            // Only derived sources store parameters. A derived source with an empty list still
            // stores an empty document.
            if( !ts2.isDerived() )
            {
                // only derived table sources have parameters to store
                continue;
            }
            Document doc = XmlUtil.newDocument();
            Element root = doc.createElement( "ListOfParametrs" );
            doc.appendChild( root );
            for( QueryParameter parameter : ts2.getParameters() )
            {
                root.appendChild( parameter.toXml( doc, null ) );
            }

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            try
            {
                XmlUtil.writeDocument( doc, new StreamResult( byteStream ) );
            }
            catch( TransformerException e )
            {
                // A write failure shows an error and returns before the old entries are cleared.
                // The previous parameters stay in place.
                DesignerMessages.showError( e );
                return;
            }

            byte[] documentByte = byteStream.toByteArray();
            String hexString = XmlUtil.toHex( documentByte );
            // The same hex-encoded document is stored under both the alias and the source name, so
            // either name can find it later.
            tsProperties.put( "designer.ts.params." + ts2.getEffectiveAlias(), hexString );
            tsProperties.put( "designer.ts.params." + ts2.getSourceName(), hexString );
        }

        // remove old entries no matter if there were new entries
        Enumeration<?> keys = userprops.keys();
        // All old parameter keys are removed before the new set is added, so entries for removed
        // sources do not linger.
        while( keys.hasMoreElements() )
        {
            Object key = keys.nextElement();
            if( key instanceof String && key.toString().startsWith( "designer.ts.params." ) )
            {
                userprops.remove( key );
            }
        }
        userprops.putAll( tsProperties );
    }

    /**
     * Restore the parameters for sql commands
     *
     * @param userprops the properties from where to read the given stored parameters
     * @return the restored parameters
     */
    @SuppressFBWarnings( value = "XXE_DOCUMENT", justification = "XXE is disabled" )
    public static Map<String, List<QueryParameter>> loadParams( final Properties userprops )
    {
        Map<String, List<ParamSnapshot>> storedForTest = VisualLinkingPanel.getStoredProcParams();
        Map<String, List<QueryParameter>> result = new HashMap<String, List<QueryParameter>>();
        Set<Map.Entry<Object, Object>> entries = userprops.entrySet();
        for( Map.Entry<Object, Object> entry : entries )
        {
            String key = entry.getKey().toString();
            Object value = entry.getValue();
            if( !key.startsWith( "designer.ts.params." ) )
            {
                continue;
            }
            String fullName = key.substring( "designer.ts.params.".length() );
            // A name already decoded is skipped.
            if( result.containsKey( fullName ) )
            {
                continue;
            }
            List<QueryParameter> params = new ArrayList<QueryParameter>();

            byte[] documentByte = XmlUtil.fromHex( (String) value );
            ByteArrayInputStream byteStream = new ByteArrayInputStream( documentByte );
            DocumentBuilderFactory documentBuilderFactory = LoaderUtils.newDocumentBuilderFactory();
            try
            {
                Document doc = documentBuilderFactory.newDocumentBuilder().parse( byteStream );
                Element root = doc.getDocumentElement();
                NodeList childNodes = root.getChildNodes();
                for( int i = 0; i < childNodes.getLength(); i++ )
                {
                    Node item = childNodes.item( i );
                    QueryParameter p = new QueryParameter();
                    // Every child node is cast to Element. The document written by saveParams
                    // contains only parameter elements.
                    p.fromXml( (Element) item );
                    params.add( p );
                }
                result.put( fullName, params );
                // Parameters already in the static map take precedence and are not overwritten by
                // stored ones.
                if( !storedForTest.containsKey( fullName ) )
                {
                    storedForTest.put( fullName, ParamSnapshot.wrap( params ) );
                }
            }
            catch( Exception e )
            {
                // The first entry that cannot be parsed stops loading. Entries already read are
                // returned.
                DesignerMessages.showError( e );
                return result;
            }
        }
        return result;
    }

    /**
     * Store the field infos of the tables in the properties
     *
     * @param panels any panels on the canvas to store properties for
     * @param userprops the properties where to store
     */
    public static void saveTsInfo( final TableSourcePane[] panels, final Properties userprops )
    {
        HashMap<String, TableSelectionInfo> map = new HashMap<String, TableSelectionInfo>();
        for( TableSourcePane panel : panels )
        {
            TableSelectionInfo handler = TableSelectionInfo.getInfo( panel );
            if( handler == null )
            {
                continue;
            }
            // Default handlers are stored only once they are changed. Non-default handlers are
            // always stored with the current fields.
            if( handler.isDefault() )
            {
                if( handler.isChanged() )
                {
                    handler.setFields( panel.getTableSource().getFields() );
                }
                else
                {
                    continue;
                }
            }
            else
            {
                handler.setFields( panel.getTableSource().getFields() );
            }
            map.put( panel.getTableSource().getEffectiveAlias(), handler );
        }
        if( map.isEmpty() )
        {
            userprops.remove( "KEY_TS_INFO_MAP" );
        }
        else
        {
            userprops.put( "KEY_TS_INFO_MAP", map );
        }
    }

    /**
     * Restore the field infos of the tables from the properties
     *
     * @param panels any panels on the canvas to restore properties for
     * @param userprops the properties from where to read
     */
    @SuppressWarnings( "unchecked" )
    public static void loadTsInfo( final TableSourcePane[] panels, final Properties userprops )
    {
        Map<String, TableSelectionInfo> map = (Map<String, TableSelectionInfo>) userprops.get( "KEY_TS_INFO_MAP" );
        if( map != null )
        {
            for( TableSourcePane panel : panels )
            {
                final TableSelectionInfo handler = map.get( panel.getTableSource().getEffectiveAlias() );
                // The handler is set even when it is null, so panels without stored info get their
                // handler reset.
                TableSelectionInfo.setInfo( panel, handler );
                if( handler != null )
                {
                    // The stored fields replace the source's fields, restoring the field info that
                    // was saved.
                    panel.getTableSource().setFields( handler.getFields() );
                }
            }
        }
    }

    /**
     * Finds the database by name.
     *
     * @param dbName the name to look for
     * @param databases the database cached list
     * @return found database
     */
    public static Database2 findDbByName( final String dbName, final List<Database2> databases )
    {
        for( Database2 db : databases )
        {
            // The first database with an exactly equal name wins. Null is returned if none
            // matches.
            if( db.getName().equals( dbName ) )
            {
                return db;
            }
        }
        return null;
    }

    /**
     * Converts the query parameters to prompt data.
     *
     * @param queryParameters query parameters to convert in prompts
     * @return array of prompt data, one prompt by parameter
     */
    public static PromptData[] toPromptData( final List<QueryParameter> queryParameters )
    {
        PromptData[] prompts = new PromptData[queryParameters.size()];
        for( int i = 0; i < queryParameters.size(); i++ )
        {
            QueryParameter para = queryParameters.get( i );
            // create prompt data for the parameter
            prompts[i] = new PromptData( para.getColumnName(),
            "",
            "", new String[0], new String[0],
            para.getDataType(),
            true,
            false, false,
            true,
            false, false, "", null, null );
            // Only parameters with a value get a preselected choice. The others start empty.
            if( para.isValueSet() )
            {
                prompts[i].setChosenValues( para.getValue() );
            }
        }
        return prompts;
    }

    /**
     * Put prompt data values into query parameters. The size of prompts and queryParameters must be same.
     *
     * @param prompts array of PromptData
     * @param queryParameters list of QueryParameter
     * @return queryParameters with new values
     */
    public static List<QueryParameter> applyPromptValues( final PromptData[] prompts, final List<QueryParameter> queryParameters )
    {
        // The prompts and the parameters are paired by index, so the counts must match.
        if( queryParameters.size() != prompts.length )
        {
            throw new IllegalStateException( "The count of prompts " + prompts.length + " not same as the count of parameters " //$NON-NLS-1$ //$NON-NLS-2$
                                             + queryParameters.size() );
        }
        Object[] chosenValues = ReportUtils.getChosenValues( prompts );
        for( int i = 0; i < prompts.length; i++ )
        {
            queryParameters.get( i ).setValue( chosenValues[i] );
        }
        return queryParameters;
    }

    /**
     * Builds the effective query name, for use as layout table name.
     *
     * @param tables the tables in query
     * @return the query name
     */
    public static String buildQueryName( final List<TableSource2> tables )
    {
        List<String> tsNames = new ArrayList<String>();
        for( TableSource2 tableSource : tables )
        {
            tsNames.add( tableSource.getEffectiveAlias() );
        }
        // The result is unique against the effective aliases of the tables, based on "Query" with
        // "_" as separator.
        return ChartUtils.makeUniqueName( "Query", "_", tsNames.toArray( new String[0] ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Collects the current expanded paths of the tree
     *
     * @param rootNode model
     * @param dbTree tree
     * @return list of expanded paths
     */
    public static Set<String> getExpandedPaths( final ObjectTreeNode rootNode, final JTree dbTree )
    {
        Set<String> result = new HashSet<String>();
        TreePath rootPath = new TreePath( rootNode.getPath() );
        // The root's own expanded state is stored separately, because getExpandedDescendants may
        // leave it out.
        if( dbTree.isExpanded( rootPath ) )
        {
            result.add( nodePath( rootNode ) );
        }
        Enumeration<TreePath> expandedDescendants = dbTree.getExpandedDescendants( rootPath );
        // getExpandedDescendants returns null when the path is not expanded, so the null check is
        // required.
        while( expandedDescendants != null && expandedDescendants.hasMoreElements() )
        {
            TreePath nextElement = expandedDescendants.nextElement();
            result.add( nodePath( (ObjectTreeNode) nextElement.getLastPathComponent() ) );
        }
        return result;
    }

    /**
     * Method should restore expanded all nodes which were expanded in before.
     *
     * @param expandedPaths paths to unfold (expand)
     * @param rootNode model
     * @param dbTree tree
     */
    public static void restoreExpandedPaths( final Set<String> expandedPaths, final ObjectTreeNode rootNode, final JTree dbTree )
    {
        if( expandedPaths == null )
        {
            return;
        }

        if( expandedPaths.contains( nodePath( rootNode ) ) )
        {
            dbTree.expandPath( new TreePath( rootNode.getPath() ) );
        }

        // Every node in the model is checked against the saved path strings. Expanding a child
        // path also expands its ancestors.
        Enumeration<TreeNode> dfsIterator = rootNode.depthFirstEnumeration();
        while( dfsIterator.hasMoreElements() )
        {
            ObjectTreeNode treeNode = (ObjectTreeNode) dfsIterator.nextElement();
            if( expandedPaths.contains( nodePath( treeNode ) ) )
            {
                TreePath nodePath = new TreePath( treeNode.getPath() );
                dbTree.expandPath( nodePath );
            }
        }
    }

    /**
     * Set sort flag.
     *
     * @param ts table source
     * @param sortFlag sort flag
     */
    public static void setSortFlag( final TableSource2 ts, final boolean sortFlag )
    {
        // Sort flags are kept only for derived sources. They are keyed by datasource and then by
        // source name, in a static map.
        if( ts == null || !ts.isDerived() )
        {
            return;
        }
        // store sort flag for each query result
        Map<String, HashMap<String, Boolean>> list = VisualLinkingPanel.getTableFlags();
        HashMap<String, Boolean> resultMap = list.get( ts.getDataSource() );
        if( resultMap == null )
        {
            resultMap = new HashMap<String, Boolean>();
            list.put( ts.getDataSource(), resultMap );
        }
        resultMap.put( ts.getSourceName(), sortFlag );
    }

    /**
     * Get the sort flag.
     *
     * @param ts table source
     * @return flag
     */
    public static Boolean getSortFlag( final TableSource2 ts )
    {
        // Null means no flag is known, which is different from a stored false.
        if( ts == null || !ts.isDerived() )
        {
            return null;
        }
        Map<String, HashMap<String, Boolean>> list = VisualLinkingPanel.getTableFlags();
        if( list.containsKey( ts.getDataSource() ) )
        {
            HashMap<String, Boolean> resultMap = list.get( ts.getDataSource() );
            return resultMap.get( ts.getSourceName() );
        }
        return null;
    }

    /**
     * Removes all links that use the given field and drops joins without links.
     *
     * @param joins join list with joins to sheck
     * @param field field to search in this join list
     */
    public static void removeJoinsFor( final List<TableJoin> joins, final ReportField field )
    {
        List<TableJoin> newJoins = new ArrayList<TableJoin>();
        for( TableJoin join : joins )
        {
            for( JoinLink link : join.getLinks() )
            {
                if( field.equals( link.getFirstField() ) || field.equals( link.getSecondField() ) )
                {
                    // remove the join
                    join.removeLink( link );
                }
            }
            if( join.getLinkCount() > 0 )
            {
                newJoins.add( join );
            }
        }
        // The list is rebuilt only when a join lost all its links. Otherwise the list object is
        // left as it is, with its links already removed.
        if( joins.size() != newJoins.size() )
        {
            joins.clear();
            joins.addAll( newJoins );
        }
    }

}
