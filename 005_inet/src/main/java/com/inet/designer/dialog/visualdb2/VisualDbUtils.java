/*
 * Static helpers for the visual database linking pane. They build the tree of connections, tables,
 * views, procedures and custom commands, and render it. They wire drag and drop from the tree to
 * the table canvas, and they run command edits through LockPane.callShortAtomic, reopening the
 * dialog when an edit fails. They also save and load per-table layout, sort state, stored
 * procedure parameters and display info in a Properties object. Data flows from DatabaseVO and
 * TableSourceVO lists into DbTreeNode trees and Swing components; user actions go back through
 * IVLCommand calls whose results reach an ActionListener callback. Shared state lives in a lazily
 * built static color palette and in maps from static VisualDbPane getters, and each save method
 * reads back through a load method using the same keys and string formats.
 */
package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.AHBaseUtils;
import com.inet.adhoc.base.model.DatabaseVO;
import com.inet.adhoc.base.model.DatasourceVO;
import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.JoinVO;
import com.inet.adhoc.base.model.Link;
import com.inet.adhoc.base.model.Parameter;
import com.inet.adhoc.base.model.RefreshResultVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.client.AHClientUtils;
import com.inet.adhoc.client.page.DnDUtils;
import com.inet.adhoc.client.page.TSComponent;
import com.inet.adhoc.client.page.VLComponent;
import com.inet.adhoc.server.database.NeedParametersException;
import com.inet.adhoc.server.handler.PageHandlerUtilities;
import com.inet.adhoc.server.visualdb.IVLCommand;
import com.inet.designer.DesignerMessages;
import com.inet.designer.chart.NameGenerator;
import com.inet.designer.dialog.TableSourceDialog;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerUtil;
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
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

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
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class VisualDbUtils implements VisualDbResources {

    /**
     * Datasource icon colors indexed by position. getDsColor creates the list lazily with five
     * base colors and extends it on demand; because it is static, every caller shares it.
     */
    private static List<Color> colorPalette;

    /**
     * The command key serves as both the button's name and its action command, and it is also the
     * key in the pane's button map, so later state updates can look the button up. Clicks go to
     * the pane. Only COMMAND_ADD starts enabled; every other button stays disabled until other
     * code enables it.
     */
    static JButton createToolButton( String name, Icon icon, VisualDbPane visualDbPanel ) {
        JButton btn = ButtonFactory.createToolBarButton( icon, getCommandLabel( name ) );
        btn.setName( name );
        btn.setActionCommand( name );
        btn.addActionListener( visualDbPanel );
        visualDbPanel.getButtons().put( name, btn );
        btn.setEnabled( "COMMAND_ADD".equals( name ) );
        return btn;
    }

    /**
     * Builds the connection tree. It has a hidden ROOT node, single selection, drag support and a
     * renderer that picks a font and icon for each node type. Rows whose right edge runs past the
     * visible width show their full text as a tooltip.
     */
    public static JTree createDbTree( final VLComponent vlComp ) {
        JTree dbTree = new JTree( new DbTreeNode( DbTreeNode.NodeType.ROOT.name(), DbTreeNode.NodeType.ROOT ) ) {
            /**
             * add tooltip for overlong paths
             *
             * @see javax.swing.JTree#getToolTipText(java.awt.event.MouseEvent)
             */
            @Override
            public String getToolTipText( MouseEvent evt ) {
                // A tooltip is produced only for a row that is actually cut off. Returning null
                // suppresses the tooltip for fully visible rows and for empty space below the last
                // row.
                TreePath path = getPathForLocation( evt.getX(), evt.getY() );
                if( path != null ) {
                    int row = getRowForPath( path );
                    if( isTruncatedRow( row ) ) {
                        return path.getLastPathComponent().toString();
                    }
                }
                return null;
            }

            /**
             * determine location of tooltip for overlong paths
             *
             * @see javax.swing.JTree#getToolTipLocation(java.awt.event.MouseEvent)
             */
            @Override
            public Point getToolTipLocation( MouseEvent evt ) {
                int row = getRowForLocation( evt.getX(), evt.getY() );
                if( row != -1 && isTruncatedRow( row ) ) {
                    Rectangle r = getRowBounds( row );
                    // The tooltip is placed 12 pixels right of the cursor and 12 pixels below the
                    // bottom of the row, so it does not cover the truncated row it repeats.
                    return new Point( evt.getX() + 12, r.y + r.height + 12 );
                }
                return null;
            }

            private boolean isTruncatedRow( int row ) {
                if( row != -1 ) {
                    TreePath path = getPathForRow( row );
                    if( path != null && (DbTreeNode)path.getLastPathComponent() != null ) {
                        Rectangle pathBounds = getPathBounds( path );
                        // A row counts as truncated when its path bounds end to the right of the
                        // visible width. For example, a row starting at x 40 with width 200 in a
                        // 180 pixel wide view ends at 240 and counts as truncated.
                        if( pathBounds != null && pathBounds.x + pathBounds.width > getVisibleRect().width ) {
                            return true;
                        }
                    }
                }
                return false;
            }

            /**
             *
             * @see javax.swing.JTree#getCellRenderer()
             */
            @Override
            public TreeCellRenderer getCellRenderer() {

                // A new renderer is returned on each call. The default renderer runs first to set
                // the text, selection colors and base icon; the switch then changes only the font,
                // foreground and icon, and the text for procedure leaves.
                return new DefaultTreeCellRenderer() {

                    /**
                     *
                     * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
                     *      java.lang.Object, boolean, boolean, boolean, int, boolean)
                     */
                    @Override
                    public Component getTreeCellRendererComponent( JTree tree, Object value,
                                                                   boolean sel, boolean expanded, boolean leaf, int row,
                                                                   boolean hasFocus ) {
                        super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );

                        DbTreeNode node = (DbTreeNode)value;
                        // Each cell starts from a plain font, so the italic and bold variants set
                        // below are the only style changes for that cell.
                        setFont( getFont().deriveFont( Font.PLAIN ) );
                        switch( node.getNodeType() ) {
                            case DB:
                                // The DatabaseVO comes from the DB node that findOfType returns,
                                // and that node's user object must be a DatabaseVO or the cast
                                // fails. This way catalog and schema group nodes, which are DB
                                // nodes with String names, render with the state and color of
                                // their connection.
                                DbTreeNode rootNode = node.findOfType( DbTreeNode.NodeType.DB, true );
                                DatabaseVO db = (DatabaseVO)rootNode.getUserObject();
                                // A connection that is not initialized is drawn in italics. It is
                                // drawn gray only while unselected, so the selection foreground
                                // stays readable.
                                if( !db.isInitialized() ) {
                                    setFont( getFont().deriveFont( Font.ITALIC ) );
                                    if( !sel )
                                        setForeground( Color.GRAY );
                                }
                                // updateDsColors fills this map only when more than one connection
                                // exists. With a single connection the lookup yields null and
                                // palette entry 0 is used.
                                Color c = (Color)vlComp.getDSColors().get( db.getDatasourceName() );
                                if( c == null ) {
                                    c = getDsColor( 0 );
                                }

                                // Applies only to Oracle connections with more than one child and
                                // only to non-group nodes. The loop climbs until the parent is a
                                // group node; if that ancestor's String name matches the
                                // connection user ignoring case, the row is rendered bold.
                                if( rootNode.getChildCount() > 1 && db.isOracle() && !((DbTreeNode)value).isGroup() ) {
                                    // only bold current oracle user if there are multiple users present
                                    DbTreeNode userNode = (DbTreeNode)value;
                                    while( !userNode.getParentNode().isGroup() ) {
                                        userNode = userNode.getParentNode();
                                    }
                                    if( userNode.getUserObject() instanceof String
                                            && db.getUser().equalsIgnoreCase( (String)userNode.getUserObject() ) ) {
                                        setFont( getFont().deriveFont( Font.BOLD ) );
                                        super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
                                    }
                                }

                                setIcon( AHClientUtils.getColoredIcon( VisualDbResources.DB_ICON, c, true ) );
                                break;
                            case TABLE:
                                setIcon( AHClientUtils.getTSIcon( 0 ) );
                                break;
                            case VIEW:
                                setIcon( AHClientUtils.getTSIcon( 1 ) );
                                break;
                            case SP:
                                Icon ts = AHClientUtils.getTSIcon( 2 );
                                // The procedures group node keeps the plain stored procedure icon;
                                // only procedure leaves show the on or off flag icon.
                                if( node.isGroup() ) {
                                    setIcon( ts );
                                    break;
                                }

                                TableSourceVO table = (TableSourceVO)node.getUserObject();
                                // getSpFlag yields null when no flag was stored for this
                                // procedure, which keeps the plain icon; true and false select the
                                // on and off icons.
                                Boolean spFlag = getSpFlag( table );
                                setIcon( spFlag == null ? ts : (spFlag ? VisualDbResources.SP_ICON_ON
                                        : VisualDbResources.SP_ICON_OFF) );
                                // The leaf text is replaced by the display name built from the
                                // TableSourceVO, not the node's own string.
                                setText( AHClientUtils.toDisplayName( table ) );
                                break;
                            case COMMAND:
                                setIcon( AHClientUtils.getTSIcon( 3 ) );
                                break;
                            default:
                                break;
                        }

                        return this;
                    }
                };
            }

        };

        // The transfer handler wraps the whole source component in DnDUtils.ObjectTransfarable,
        // not the selected node.
        dbTree.setTransferHandler( new TransferHandler() {
            /**
             *
             * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
             */
            @Override
            protected Transferable createTransferable( JComponent c ) {
                return new DnDUtils.ObjectTransfarable( c );
            }
        } );

        // The root is hidden and root handles are shown, so each connection appears as a top-level
        // expandable entry.
        dbTree.setRootVisible( false );
        dbTree.setShowsRootHandles( true );
        dbTree.setOpaque( false );
        dbTree.setBackground( Color.WHITE );
        dbTree.setBorder( BorderFactory.createEmptyBorder( 3, 3, 20, 0 ) );
        dbTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        // An empty tooltip text registers the tree with the Swing tooltip manager. Without it, the
        // overridden getToolTipText would not be consulted.
        dbTree.setToolTipText( "" );
        dbTree.setDragEnabled( true );
        dbTree.setName( "designer.visualdb.dbtree" );

        return dbTree;
    }

    static JSplitPane createSplitPane( JComponent left, JComponent right ) {
        // A horizontal split with the tree on the left. The divider starts at 210 pixels, and the
        // one-touch arrows let the user collapse either side.
        JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, left, right );
        splitPane.setOneTouchExpandable( true );
        splitPane.setDividerSize( 6 );
        splitPane.setDividerLocation( 210 );
        return splitPane;
    }

    /**
     * This component shows the TS componentes and the connections
     *
     * @param command the {@link IVLCommand}
     * @return the new {@link VLComponent}
     */
    static VLComponent createTableSourceComponent( IVLCommand command ) {

        // Canvas holding the table source boxes. Its preferred size is the bounding box of all
        // children measured from the origin, so an enclosing scroll pane can reach every box. For
        // example, children ending at (300,120) and (150,400) give 300x400. An empty canvas
        // reports 0x0.
        VLComponent topComp = new VLComponent() {
            /**
             * {@inheritDoc}
             *
             * @see Component#getPreferredSize()
             */
            @Override
            public Dimension getPreferredSize() {
                Dimension size = new Dimension();
                for( Component child : getComponents() ) {
                    size.width = Math.max( size.width, child.getX() + child.getWidth() );
                    size.height = Math.max( size.height, child.getY() + child.getHeight() );
                }
                return size;
            }

            // This check already performs the removal through the command. A ReportException
            // message is returned as the reason to refuse; null means the table was removed.
            @Override
            public String canRemove( TSComponent tsComp ) {
                try {
                    command.removeDBItem( tsComp.getTableSourceVO() );
                } catch( ReportException e1 ) {
                    return e1.getMessage();
                }
                return null;
            }

            /**
             * {@inheritDoc}
             *
             * @see com.inet.adhoc.client.page.VLComponent#createTSComponent(TableSourceVO)
             */
            @Override
            protected TSComponent createTSComponent( TableSourceVO table ) {

                final TSComponent field = new TSComponent( this, table ) {
                    @Override
                    protected void paintTitle( String title, Component c, Graphics g, int tx, int ty ) {
                        super.paintTitle( title, c, g, tx, ty );

                        if( !TableSourceInfo.isFullyShown( this ) ) {
                            g.setColor( Color.BLACK );
                            g.drawLine( tx, ty - 3, tx + g.getFontMetrics().stringWidth( title ), ty - 3 );
                        }
                    }
                };
                // The list's original renderer is kept and delegated to, so its colors and borders
                // stay and only the text of excluded fields changes.
                final DefaultListCellRenderer defaultRenderer = (DefaultListCellRenderer)field.getList()
                                                                                              .getCellRenderer();
                field.getList().setCellRenderer( new DefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent( JList list, Object value, int index,
                                                                   boolean isSelected, boolean cellHasFocus ) {
                        DefaultListCellRenderer renderer = (DefaultListCellRenderer)defaultRenderer
                                                                                                   .getListCellRendererComponent(
                                                                                                                                 list,
                                                                                                                                 value,
                                                                                                                                 index,
                                                                                                                                 isSelected,
                                                                                                                                 cellHasFocus );
                        FieldVO fv = (FieldVO)value;
                        // Fields that TableSourceInfo excludes are shown struck through using
                        // HTML; for example NAME becomes <html><s>NAME</s></html>. The cast
                        // assumes every list item is a FieldVO.
                        if( !TableSourceInfo.isFieldIncluded( field, fv ) ) {
                            String text = "<html><s>" + fv.getDisplayName( true ) + "</s></html>";
                            renderer.setText( text );
                        }
                        return renderer;
                    }
                } );
                return field;
            }
        };
        topComp.putClientProperty( "IGNORE_MESSAGE_PAINT", Boolean.TRUE );

        return topComp;
    }

    /**
     * A drag gesture on the tree starts a link drag of the currently selected node, not of the
     * node under the cursor. Only nodes holding a TableSourceVO (tables, views, procedures and
     * single commands) or the command group node start a drag; the drop target later refuses
     * single commands.
     */
    static DragSource createDragSource( final JTree tree ) {
        final DragSource dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer( tree, DnDConstants.ACTION_LINK,
                                                       new DragGestureListener() {
                                                           public void dragGestureRecognized( DragGestureEvent ev ) {

                                                               Object node = tree.getLastSelectedPathComponent();
                                                               if( node instanceof DbTreeNode ) {
                                                                   DbTreeNode treeNode = (DbTreeNode)node;

                                                                   boolean iTS = treeNode
                                                                                         .getUserObject() instanceof TableSourceVO;
                                                                   boolean iCmd = treeNode
                                                                                          .ofType( DbTreeNode.NodeType.COMMAND )
                                                                           && treeNode.isGroup();
                                                                   if( iTS || iCmd ) {
                                                                       dragSource.startDrag( ev, null,
                                                                                             new DnDUtils.ObjectTransfarable(
                                                                                                                              treeNode ),
                                                                                             null );
                                                                   }
                                                               }
                                                           }
                                                       } );

        return dragSource;
    }

    /**
     * Drop target for the pane that accepts link drags from the tree. A table source node is
     * placed at the drop location; a command group node passes the group node to dropCommandNode.
     */
    static DropTarget createDropTarget( final VisualDbPane dbPanel ) {
        return new DropTarget( dbPanel, DnDConstants.ACTION_LINK,
                               new DropTargetAdapter() {
                                   @Override
                                   public void drop( DropTargetDropEvent e ) {
                                       // Any exception while reading or applying the dropped node
                                       // rejects the drop. Data that is not a DbTreeNode, and
                                       // single command nodes, complete without any action.
                                       try {
                                           Object transferData = DnDUtils
                                                                         .getTransferData( e );
                                           if( transferData instanceof DbTreeNode ) {
                                               DbTreeNode treeNode = (DbTreeNode)transferData;
                                               Object object = treeNode
                                                                       .getUserObject();
                                               // Command leaves also carry a TableSourceVO, so they
                                               // are excluded here explicitly.
                                               if( object instanceof TableSourceVO
                                                       && !treeNode
                                                                   .ofType( DbTreeNode.NodeType.COMMAND ) ) {
                                                   dbPanel.dropTableSource( (TableSourceVO)object, e.getLocation() );
                                               } else if( treeNode.ofType( DbTreeNode.NodeType.COMMAND )
                                                       && treeNode.isGroup() ) {
                                                   dbPanel.dropCommandNode( treeNode );
                                               }
                                           }
                                           e.dropComplete( true );
                                       } catch( Exception ex ) {
                                           e.rejectDrop();
                                       }
                                   }

                                   @Override
                                   public void dragOver( DropTargetDragEvent dtde ) {
                                       Object transferData = DnDUtils.getTransferData( dtde );
                                       if( transferData instanceof DbTreeNode ) {
                                           DbTreeNode treeNode = (DbTreeNode)transferData;
                                           if( treeNode.ofType( DbTreeNode.NodeType.COMMAND )
                                                   && !treeNode.isGroup() ) {
                                               dtde.rejectDrag();
                                           }
                                       }
                                   }
                               } );
    }

    /**
     * Builds the subtree for one connection: a DB node with its tables grouped by catalog and
     * schema and then by type. For JDBC connections it adds a command group holding the custom
     * commands, even when that group has no children.
     */
    public static DbTreeNode buildDbTree( DatabaseVO db, List<TableSourceVO> customObjects ) {
        DbTreeNode result = new DbTreeNode( db, DbTreeNode.NodeType.DB, true );

        if( !db.isEmpty() ) {
            List<TableSourceVO> list = db.getTableSourceList();
            boolean oracle = db.isOracle();
            // Sorting places tables with equal catalog and schema next to each other.
            // addGroupedTables relies on this adjacency to cut the list into groups.
            AHBaseUtils.sortTables( list, db.isOracle() );
            // catalog records whether any table has a first-level key (the schema for Oracle, the
            // catalog otherwise); schema records the same for the second-level key. Each flag
            // decides whether its level gets named group nodes.
            boolean catalog = false;
            for( TableSourceVO table : list ) {
                String catalogOrSchema = oracle ? table.getSchema() : table.getCatalog();
                if( catalogOrSchema != null ) {
                    catalog = true;
                    break;
                }
            }
            boolean schema = false;
            for( TableSourceVO table : list ) {
                String schemaOrCatalog = oracle ? table.getCatalog() : table.getSchema();
                if( schemaOrCatalog != null ) {
                    schema = true;
                    break;
                }
            }
            // The starting level is 4 for Oracle and 3 otherwise. Each recursion step subtracts 2,
            // and getGroupKey maps 4 and 1 to the schema and 3 and 2 to the catalog. So Oracle
            // tables are grouped by schema and then catalog, and other tables by catalog and then
            // schema.
            addGroupedTables( result, list, oracle ? 4 : 3, catalog, schema );
        }

        if( db.isJDBC() ) {
            DbTreeNode cmdNode = new DbTreeNode( COMMANDS_LABEL, DbTreeNode.NodeType.COMMAND, true );
            if( customObjects != null ) {
                for( TableSourceVO cmd : customObjects ) {
                    // Only custom objects of type 3 become command leaves; other entries in
                    // customObjects are ignored.
                    if( cmd.getType() == 3 ) {
                        cmdNode.add( new DbTreeNode( cmd, DbTreeNode.NodeType.COMMAND ) );
                    }
                }
            }
            result.add( cmdNode );
        }

        return result;
    }

    /**
     * Returns the child it just added, so the caller can attach further nodes below it.
     */
    static DbTreeNode addChildNode( DbTreeNode parent, DbTreeNode child ) {
        parent.add( child );
        return child;
    }

    /**
     * Recursively cuts a sorted list into runs that share a group key and passes each run to the
     * next level down; at level 0 or below the tables are added by type. The list must not be
     * empty, because its first element seeds the current group.
     */
    static void addGroupedTables( DbTreeNode parent, List<TableSourceVO> tsList, int groups, boolean catalog,
                                  boolean schema ) {
        if( groups <= 0 ) {
            // no more grouping - add tables by type
            addTablesByType( parent, tsList );
        } else {
            // This flag is true at the first level for both kinds (4 for Oracle, 3 otherwise) and
            // false at the second. So addSchema uses the catalog flag first and the schema flag
            // second, matching how buildDbTree computed the two flags.
            boolean oracle = groups == 4 || groups == 3;
            boolean addSchema = oracle ? catalog : schema;

            String currentGroup = getGroupKey( tsList.get( 0 ), groups );
            String group;
            int cachedIndex = 0;
            // Example with catalogs A, A, B: at i 2 the key changes, so tables 0 and 1 go under
            // node A, and after the loop the remaining run, table 2, goes under node B. Index 0
            // never splits because it equals the seed. Each run passed down is therefore
            // non-empty.
            for( int i = 0; i < tsList.size(); i++ ) {
                group = getGroupKey( tsList.get( i ), groups );
                if( AHBaseUtils.compareStrings( currentGroup, group, true ) != 0 ) {
                    DbTreeNode nextParent = parent;
                    if( addSchema ) {
                        // A null key becomes UNNAMED_GROUP_LABEL. Without addSchema no node is
                        // created, and the run is added directly below the current parent.
                        nextParent = addChildNode( parent, new DbTreeNode( currentGroup == null ? UNNAMED_GROUP_LABEL
                                : currentGroup, DbTreeNode.NodeType.DB ) );
                    }
                    addGroupedTables( nextParent, tsList.subList( cachedIndex, i ), groups - 2, catalog, schema );
                    cachedIndex = i;
                }
                currentGroup = group;
            }

            // The last run is never closed inside the loop, so it is handled here; it always holds
            // at least one table.
            DbTreeNode nextParent = parent;
            if( addSchema ) {
                nextParent = addChildNode( parent, new DbTreeNode( currentGroup == null ? UNNAMED_GROUP_LABEL
                        : currentGroup, DbTreeNode.NodeType.DB ) );
            }
            addGroupedTables( nextParent, tsList.subList( cachedIndex, tsList.size() ), groups - 2, catalog, schema );
        }
    }

    /**
     * Maps a grouping level to the key to compare: levels 4 and 1 read the schema, and every other
     * level (3 and 2 in practice) reads the catalog.
     */
    static String getGroupKey( TableSourceVO table, int modus ) {
        if( modus == 4 || modus == 1 ) {
            return table.getSchema();
        }
        return table.getCatalog();
    }

    /**
     * Helper method to append tables to the DB node.
     *
     * @param nextParent the parent
     * @param tableset table set
     */
    static void addTablesByType( DbTreeNode nextParent, List<TableSourceVO> tableset ) {
        DbTreeNode tsNode = new DbTreeNode( TABLES_LABEL, DbTreeNode.NodeType.TABLE, true );
        DbTreeNode vNode = new DbTreeNode( VIEWS_LABEL, DbTreeNode.NodeType.VIEW, true );
        DbTreeNode spNode = new DbTreeNode( PROCEDURES_LABEL, DbTreeNode.NodeType.SP, true );

        for( TableSourceVO table : tableset ) {
            if( table.getType() == 0 ) {
                tsNode.add( new DbTreeNode( table, DbTreeNode.NodeType.TABLE ) );
            } else if( table.getType() == 1 ) {
                vNode.add( new DbTreeNode( table, DbTreeNode.NodeType.VIEW ) );
            } else if( table.getType() == 2 ) {
                spNode.add( new DbTreeNode( table, DbTreeNode.NodeType.SP ) );
            }
        }

        if( tsNode.getChildCount() > 0 ) {
            nextParent.add( tsNode );
        }

        if( vNode.getChildCount() > 0 ) {
            nextParent.add( vNode );
        }

        if( spNode.getChildCount() > 0 ) {
            nextParent.add( spNode );
        }
    }

    /**
     * Maps a command key to its localized label. An unknown key comes back wrapped in dollar
     * signs, so COMMAND_X gives $COMMAND_X$.
     */
    public static String getCommandLabel( String command ) {

        if( "COMMAND_NEW_COMMAND".equals( command ) ) {
            return LanguageMessages.getMessage( "Add" );
        } else if( "COMMAND_EDIT_COMMAND".equals( command ) ) {
            return LanguageMessages.getMessage( "Edit" );
        } else if( "COMMAND_REMOVE_COMMAND".equals( command ) || "COMMAND_REMOVE_TS".equals( command ) ) {
            return LanguageMessages.getMessage( "Remove" );
        } else if( "COMMAND_ADD".equals( command ) ) {
            return LanguageMessages.getMessage( "DatabaseStructure.newConnection" );
        } else if( "COMMAND_REFRESH".equals( command ) ) {
            return LanguageMessages.getMessage( "DatabaseStructure.activateConnection" );
        } else if( "COMMAND_REMOVE".equals( command ) ) {
            return LanguageMessages.getMessage( "DatabaseStructure.RemoveConnection" );
        } else if( "COMMAND_REPLACE".equals( command ) ) {
            return LanguageMessages.getMessage( "DatabaseStructure.editConnection" );
        } else if( "COMMAND_EDIT_SQL_TS".equals( command ) ) {
            return LanguageMessages.getMessage( "EditSQL" );
        } else if( "COMMAND_CHANGE_LOCATION_TS".equals( command ) ) {
            return LanguageMessages.getMessage( "SetLocation.menuName" ) + "...";
        } else if( "COMMAND_TO_SQL".equals( command ) ) {
            return LanguageMessages.getMessage( "VisualLinking.toSQL" );
        } else if( "COMMAND_SORT_FIELDS".equals( command ) ) {
            return LanguageMessages.getMessage( "SortFields" );
        } else if( "COMMAND_CHANGE_SP_PARAMS".equals( command ) ) {
            return LanguageMessages.getMessage( "ChangeParameters" ) + "...";
        }
        return "$" + command + "$";
    }

    /**
     * dialog to edit sql / parameters of a custom command
     *
     * @param command {@link IVLCommand} the command listener
     * @param tsComp {@link TSComponent} the selected ts component
     */
    public static void editCommand( IVLCommand command, TSComponent tsComp ) {

        TableSourceVO table = tsComp.getTableSourceVO();
        // Only command table sources open the SQL dialog; anything else returns at once. The
        // dialog's return value is not used here.
        if( !table.isCommand() ) {
            return;
        }

        TableSourceDialog.open( command.getEngine( false ), table, true );
    }

    /**
     * add custom command
     *
     * @param command the command listener (the visual db listener)
     * @param table the {@link TableSourceVO} to edit
     * @param owner component owner of the command
     * @param callBack a callback for after action (might be null)
     */
    public static void addCommand( final IVLCommand command, TableSourceVO table, final Component owner,
                                   final ActionListener callBack ) {

        // A null result means the dialog was cancelled, and nothing happens. Otherwise the command
        // is added through LockPane.callShortAtomic. On failure the error is shown and the dialog
        // reopens with the user's input, repeating until the add succeeds or the user cancels. On
        // success the callback receives an ActionEvent with the added table as source, id 0 and
        // command "success".
        final TableSourceVO newTable = TableSourceDialog.open( command.getEngine( false ), table, false );
        if( newTable != null ) {
            LockPane.callShortAtomic( owner, new AsyncWorker<TableSourceVO, Void>() {

                @Override
                public TableSourceVO call() throws Exception {
                    return addItem();
                }

                @Override
                public int getMinimumTime() {
                    return 0;
                }

                @Override
                public void onFailure( Throwable t ) {
                    DesignerMessages.showError( t );
                    addCommand( command, newTable, owner, callBack );
                }

                @Override
                public void onSuccess( TableSourceVO handleSaved ) {
                    handleSaved( handleSaved );
                }

                public void handleSaved( TableSourceVO result ) {
                    callBack.actionPerformed( new ActionEvent( result, 0, "success" ) );
                }

                private TableSourceVO addItem() throws Exception {
                    return command.addDBItem( newTable, new ArrayList<TableSourceVO>() );
                }
            } );
        }
    }

    /**
     * Add the current visualized SQL to the command list
     *
     * @param command the {@link IVLCommand}
     * @param datasourceID the datasource name
     * @param alias the optional alias
     * @param dbPanel the owner
     * @param callBack the callback
     */
    public static void addSqlCommand( final IVLCommand command, final String datasourceID, final String alias,
                                      final VisualDbPane dbPanel, final ActionListener callBack ) {
        // Applies the current join model before requesting SQL for the datasource, so the
        // statement reflects the links drawn on the canvas. The SQL is then wrapped in a new
        // TableSourceVO with the given alias and opened in the command dialog through
        // convertToCommand. A failure while building the SQL only shows the error; it is not
        // retried.
        LockPane.callShortAtomic( dbPanel, new AsyncWorker<String, Void>() {

            @Override
            public String call() throws Exception {
                return buildSql();
            }

            private String buildSql() throws Exception {
                dbPanel.getJoinManager().applyJoins( dbPanel.getJoinModel().getJoinListVO() );
                String sql = command.getSQL( datasourceID );
                return sql;
            }

            @Override
            public void onSuccess( String handleSaved ) {
                onSqlReady( handleSaved );
            }

            public void onSqlReady( String sql ) {
                TableSourceVO newTS = new TableSourceVO( datasourceID, alias, sql, true );
                convertToCommand( command, newTS, dbPanel, callBack );
            }

            @Override
            public void onFailure( Throwable t ) {
                DesignerMessages.showError( t );
            }
        } );
    }

    /**
     * convert a table source to a custom command
     *
     * @param command the {@link IVLCommand}
     * @param table the TableSourceVO to replace
     * @param dbPanel owner component
     * @param callBack the callback
     */
    private static void convertToCommand( IVLCommand command, TableSourceVO table, final VisualDbPane dbPanel,
                                          final ActionListener callBack ) {

        // Same pattern as addCommand. Cancelling returns without change, a failure shows the error
        // and reopens the dialog with the edited table, and success passes the converted table to
        // the callback.
        final TableSourceVO newTableSource = TableSourceDialog.open( command.getEngine( false ), table,
                                                                     false );
        if( newTableSource == null ) {
            return;
        }

        LockPane.callShortAtomic( dbPanel, new AsyncWorker<TableSourceVO, Void>() {

            @Override
            public TableSourceVO call() throws Exception {
                return convert();
            }

            private TableSourceVO convert() throws Exception {
                return command.convertToCommand( newTableSource );
            }

            @Override
            public void onFailure( Throwable t ) {
                DesignerMessages.showError( t );
                convertToCommand( command, newTableSource, dbPanel, callBack );
            }

            @Override
            public void onSuccess( TableSourceVO handleSaved ) {
                handleSaved( handleSaved );
            }

            public void handleSaved( TableSourceVO result ) {
                callBack.actionPerformed( new ActionEvent( result, 0, "success" ) );
            }
        } );

    }

    /**
     * Lists the datasources of the local engine that have a non-empty configuration name or a
     * configuration. Because && binds tighter than ||, a configuration alone also qualifies. When
     * there is no configuration, the driver class name is the empty string.
     */
    public static List<DatasourceVO> getDatasources( IVLCommand command ) throws ReportException {
        Engine engine = command.getLocalEngine();

        List<DatasourceVO> result = new ArrayList<DatasourceVO>();
        for( int i = 0; i < engine.getDatabaseTables().getDatasourceCount(); i++ ) {
            Datasource datasource = engine.getDatabaseTables().getDatasource( i );
            String datasourceName = datasource.getDataSourceConfigurationName();
            DataSourceConfiguration dataSourceConfiguration = datasource.getDataSourceConfiguration();
            if( datasourceName != null && datasourceName.length() != 0 || dataSourceConfiguration != null ) {
                result.add( new DatasourceVO( datasourceName, dataSourceConfiguration != null
                        ? dataSourceConfiguration.getDriverClassname() : "" ) );
            }

        }

        return result;
    }

    public static List<TableSourceVO> getTableSources( IVLCommand command, String datasourceName )
            throws ReportException {
        // Uses the engine from getEngine(false), not the local engine that getDatasources reads.
        Engine engine = command.getEngine( false );
        List<TableSourceVO> list = new ArrayList<TableSourceVO>();

        Datasource datasource = engine.getDatabaseTables().getDatasource( datasourceName );
        for( int i = 0; i < datasource.getTableSourceCount(); i++ ) {
            TableSource tableSource = datasource.getTableSource( i );
            // Only table sources that have SQL are collected, each with its alias, SQL, quoting
            // flag and full field list.
            if( tableSource.getSql() != null ) {
                TableSourceVO tableVO = new TableSourceVO( datasourceName, tableSource.getAlias(),
                                                           tableSource.getSql(), tableSource.getQuoteStringPrompts() );
                tableVO.setFieldList( PageHandlerUtilities.getAllFieldsOfTablesource( tableSource ) );
                list.add( tableVO );
            }
        }
        return list;
    }

    /**
     * refresh a custom commands
     *
     * @param command the command listener (the visual db listener)
     * @param table the {@link TableSourceVO} to edit
     * @param dbPanel the owner to show lock screen
     * @param callBack is called on call back (maybe null)
     */
    public static void refreshCommand( IVLCommand command, TableSourceVO table, VisualDbPane dbPanel,
                                       final ActionListener callBack ) {
        // Cancelling the dialog leaves the command unchanged; otherwise the edited source is
        // applied against the original table.
        final TableSourceVO newTableSource = TableSourceDialog.open( command.getEngine( false ), table, false );
        if( newTableSource != null ) {
            applyCommandChange( command, table, dbPanel, callBack, newTableSource );
        }
    }

    /**
     * Applies an edited command through LockPane.callShortAtomic, and the callback receives the
     * RefreshResultVO on success. If the change fails because parameters are needed and the user
     * supplies them, the change is retried and the entered values are cached in the shared
     * parameter map under the table's database identifier. Any other failure, or a declined
     * prompt, shows the error and reopens the dialog with the edited source; a non-null result is
     * retried, still against the original table.
     */
    private static void applyCommandChange( final IVLCommand command, final TableSourceVO table,
                                            final VisualDbPane dbPanel, final ActionListener callBack,
                                            final TableSourceVO newTableSource ) {
        LockPane.callShortAtomic( dbPanel, new AsyncWorker<RefreshResultVO, Void>() {

            @Override
            public RefreshResultVO call() throws Exception {
                return changeCommand();
            }

            private RefreshResultVO changeCommand() throws Exception {
                return command.changeCommand( table, newTableSource );
            }

            @Override
            public int getMinimumTime() {
                return 0;
            }

            @Override
            public void onFailure( Throwable t ) {
                if( t instanceof NeedParametersException ) {
                    List<Parameter> parameters = ((NeedParametersException)t).getParameters();
                    if( dbPanel.promptForParameters( table, parameters ) ) {
                        applyCommandChange( command, table, dbPanel, callBack, newTableSource );
                        VisualDbPane.getParameterMap().put( table.getDatabaseIdentifier(), ParameterValues.create( parameters ) );
                        return;
                    }
                }
                DesignerMessages.showError( t );
                TableSourceVO retrySource = TableSourceDialog.open( command.getEngine( false ), newTableSource, false );
                if( retrySource != null ) {
                    applyCommandChange( command, table, dbPanel, callBack, retrySource );
                }
            }

            @Override
            public void onSuccess( RefreshResultVO handleSaved ) {
                handleSaved( handleSaved );
            }

            public void handleSaved( RefreshResultVO result ) {
                callBack.actionPerformed( new ActionEvent( result, 0, "success" ) );
            }
        } );
    }

    /**
     * update the enable state of the buttons.
     */
    public static void updateButtonStates( JTree dbTree, VLComponent vlComp, Component... buttons ) {
        // Only buttons with the COMMAND_SHOW_SQL or COMMAND_TO_SQL command are changed; all other
        // components keep their state. Show SQL needs at least one table from a JDBC connection on
        // the canvas.
        for( Component component : buttons ) {
            if( component instanceof AbstractButton ) {
                String command = ((AbstractButton)component).getActionCommand();
                if( "COMMAND_SHOW_SQL".equals( command ) ) {
                    component.setEnabled( hasJdbcDatasource( dbTree, vlComp ) );
                } else if( "COMMAND_TO_SQL".equals( command ) ) {
                    if( !hasJdbcDatasource( dbTree, vlComp ) ) {
                        component.setEnabled( false );
                    } else {
                        DbTreeNode treeNode;
                        DbTreeNode rootNode = (DbTreeNode)dbTree.getModel().getRoot();
                        // With a single connection, that connection is checked. With several, the
                        // selected node decides which connection is checked, and no selection
                        // leaves the button disabled.
                        if( rootNode.getChildCount() == 1 ) {
                            treeNode = (DbTreeNode)rootNode.getChild( 0 );
                        } else {
                            treeNode = (DbTreeNode)dbTree.getLastSelectedPathComponent();
                        }
                        boolean enable = false;
                        if( treeNode != null && !treeNode.ofType( DbTreeNode.NodeType.ROOT ) ) {
                            DbTreeNode rootNode1 = treeNode.findOfType( DbTreeNode.NodeType.DB, true );
                            DatabaseVO db = (DatabaseVO)rootNode1.getUserObject();
                            if( db.isInitialized() && db.isJDBC() ) {
                                int countStoredProcedures = 0;
                                int countTablesViews = 0;
                                // Counts this connection's tables on the canvas; any command among
                                // them disables the button at once. Examples: two tables and no
                                // procedure enable it, one procedure alone enables it, and one
                                // procedure with one table disables it.
                                for( TableSourceVO table : vlComp.getTablesources() ) {
                                    if( db.getDatasourceName().equals( table.getDatasource() ) ) {
                                        if( table.isCommand() ) {
                                            component.setEnabled( false );
                                            return;
                                        } else if( table.isSp() ) {
                                            countStoredProcedures++;
                                        } else {
                                            countTablesViews++;
                                        }
                                    } else {
                                        continue;
                                    }
                                }
                                enable = countStoredProcedures == 0
                                        || (countStoredProcedures == 1 && countTablesViews == 0);
                            }
                        }
                        component.setEnabled( enable );
                    }
                }
            }
        }
    }

    /**
     * True when the canvas holds at least one table whose datasource maps to a JDBC connection
     * among the top-level tree nodes. An empty canvas yields false without reading the tree.
     */
    private static boolean hasJdbcDatasource( JTree dbTree, VLComponent vlComp ) {
        if( vlComp.getComponentCount() > 0 ) {
            DbTreeNode rootNode = (DbTreeNode)dbTree.getModel().getRoot();
            Map<String, DatabaseVO> map = new HashMap<String, DatabaseVO>();
            for( int i = 0; i < rootNode.getChildCount(); i++ ) {
                DbTreeNode treeNode = (DbTreeNode)rootNode.getChild( i );
                if( treeNode != null && !treeNode.ofType( DbTreeNode.NodeType.ROOT ) ) {
                    DatabaseVO db = (DatabaseVO)treeNode.getUserObject();
                    map.put( db.getDatasourceName(), db );
                }
            }
            for( TableSourceVO table : vlComp.getTablesources() ) {
                DatabaseVO db = map.get( table.getDatasource() );
                if( db != null && db.isJDBC() ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the palette color for an index. Indexes are folded into 0..99 by absolute value and
     * modulo 100, so the palette holds at most 100 entries. Missing entries are appended with a
     * color computed from the requested index. For index 5 with five base entries, newIndex is 65
     * | 640 = 705, and the color value is 705 | (705 << 14) = 11551425.
     */
    private static Color getDsColor( int index ) {
        if( colorPalette == null ) {
            colorPalette = new ArrayList<Color>( Arrays.asList( new Color( 120, 141, 190 ), new Color( 190, 127, 120 ),
                                                                new Color( 169, 190, 120 ), new Color( 120, 190, 155 ),
                                                                new Color( 120, 165, 190 ) ) );
        }

        index = Math.abs( index ) % 100; // make sure there are not unlimited palette entries
        while( index >= colorPalette.size() ) { // we have to extend the palette
            int newIndex = (index * 13) | (index << 7); // spread the color in the 32 bit color space
            Color newColor = new Color( newIndex | (newIndex << 14) ); // repeat for all 3 channels in 32 bit space
            colorPalette.add( newColor );
        }

        return colorPalette.get( index );
    }

    /**
     * Rebuilds the datasource color map from scratch, assigning palette colors by the position of
     * each top-level connection node: 0, 1, 2 and so on. With zero or one connection the map stays
     * empty, and the tree renderer falls back to palette color 0.
     */
    public static void updateDsColors( VLComponent vlComp, DbTreeNode rootNode ) {
        Map<String, Color> colors = vlComp.getDSColors();
        colors.clear();
        int count = rootNode.getChildCount();
        int cnt = 0;
        for( int i = 0; count > 1 && i < count; i++ ) {
            DatabaseVO db = (DatabaseVO)(rootNode.getChild( i )).getUserObject();
            colors.put( db.getDatasourceName(), getDsColor( cnt++ ) );
        }
    }

    /**
     * @param node tree node
     * @return the path including all ancestor node names delimited by dots
     */
    public static String getNodePath( DbTreeNode node ) {
        // The node's own name comes first and each ancestor follows, up to and including the root.
        // For example, a leaf a under b under root c gives a.b.c, using each node's toString.
        StringBuilder path = new StringBuilder();
        DbTreeNode currNode = node;
        while( currNode != null ) {
            if( path.length() > 0 ) {
                path.append( '.' );
            }
            path.append( currNode.toString() );
            currNode = currNode.getParentNode();

        }
        return path.toString();
    }

    /**
     * Adjust joins from one changed table to a new one
     *
     * @param joinList the join list to adjust
     * @param oldTS the old table, the optional legacy alias in the joins
     * @param newTS the new table with the new alias
     * @return the new list of joins
     */
    public static List<JoinVO> remapJoins( List<JoinVO> joinList, TableSourceVO oldTS, TableSourceVO newTS ) {
        // Joins that do not use the old alias are kept unchanged. For a join that uses it, each
        // link's field on that side is rebuilt with the new alias and the same name, type and
        // field alias. The link is kept only if the new table's field list contains the rebuilt
        // field. The first kept link creates a new join with the old join type, and later links
        // are added to it. A join that keeps no links is dropped, and all affected joins are
        // dropped when the new table has no field list.
        String oldAlias = oldTS.getAlias();
        String newAlias = newTS.getAlias();

        // A new list is built and returned, so the caller's list keeps its old joins. Example:
        // A.ID = B.ID with old alias A and new alias C whose fields include ID becomes C.ID =
        // B.ID.
        List<JoinVO> newJoins = new ArrayList<JoinVO>( joinList.size() );
        for( JoinVO join : joinList ) {
            boolean first = join.getFirstTSName().equals( oldAlias );
            boolean second = join.getSecondTSName().equals( oldAlias );
            if( !first && !second ) {
                newJoins.add( join ); // keep other joins
            } else {
                List<FieldVO> fields = newTS.getFieldList();
                if( fields == null ) {
                    continue; // nothing to keep
                }
                JoinVO newJoin = null;
                for( Link link : join.getLinks() ) {
                    FieldVO first2 = link.getFirstField();
                    FieldVO second2 = link.getSecondField();
                    FieldVO adjustedField = null;
                    if( first ) {
                        adjustedField = new FieldVO( first2.getName(), newAlias, first2.getValueType() );
                        adjustedField.setAlias( first2.getAlias() );
                        first2 = adjustedField;
                    } else { // second is true
                        adjustedField = new FieldVO( second2.getName(), newAlias, second2.getValueType() );
                        adjustedField.setAlias( second2.getAlias() );
                        second2 = adjustedField;
                    }
                    if( !fields.contains( adjustedField ) ) {
                        continue; // drop invalid fields
                    }
                    if( newJoin == null ) {
                        newJoin = new JoinVO( first2, second2, join.getJoinType(), link.getJoinOp() );
                    } else {
                        // join with new fields
                        newJoin.add( first2, second2, link.getJoinOp() );
                    }
                }
                if( newJoin != null ) {
                    newJoins.add( newJoin );
                }
            }
        }
        return newJoins;
    }

    /**
     * Search a node in the tree with the given table source instance.
     *
     * @param tsComp the {@link TSComponent}
     * @param dbTree the Tree
     * @return the found tree node or null
     */
    public static DbTreeNode findTreeNode( TSComponent tsComp, JTree dbTree ) {
        // Searches only the command group of the table's datasource, so only command tables can be
        // found. Nodes are matched by equals on their user object.
        TableSourceVO tableSourceVO = tsComp.getTableSourceVO();
        DbTreeNode commandNode = findCommandNode( tableSourceVO.getDatasource(), dbTree );
        if( commandNode != null ) {
            for( int i = 0; i < commandNode.getChildCount(); i++ ) {
                DbTreeNode tsNode = (DbTreeNode)commandNode.getChild( i );
                if( tableSourceVO.equals( tsNode.getUserObject() ) ) {
                    return tsNode;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first COMMAND group among the direct children of the connection with this
     * datasource name. It returns null when there is none, as for non-JDBC connections, which get
     * no command group.
     */
    public static DbTreeNode findCommandNode( String datasourceId, JTree dbTree ) {
        DbTreeNode rootNode = (DbTreeNode)dbTree.getModel().getRoot();
        for( int i = 0; i < rootNode.getChildCount(); i++ ) {
            DbTreeNode dbNode = (DbTreeNode)rootNode.getChild( i );
            if( datasourceId.equals( ((DatabaseVO)dbNode.getUserObject()).getDatasourceName() ) ) {
                for( int j = 0; j < dbNode.getChildCount(); j++ ) {
                    DbTreeNode cmdNode = (DbTreeNode)dbNode.getChild( j );
                    if( cmdNode.ofType( DbTreeNode.NodeType.COMMAND ) && cmdNode.isGroup() ) {
                        return cmdNode;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Save the component location/size to a map. The map will be filled with the alias as key and x,y,w,h as value, all
     * ints.
     *
     * @param tabComps the components
     * @param info the map to put the information
     */
    public static void saveTableBounds( TSComponent[] tabComps, Properties info ) {
        // Stored as one string of alias:x,y,width,height entries joined by $SEP$, for example
        // Orders:10,20,150,200$SEP$Items:200,20,150,180. With no components the key is removed
        // rather than left stale.
        final String SEPERATOR = "$SEP$"; //$NON-NLS-1$

        StringBuilder result = new StringBuilder();
        for( TSComponent comp : tabComps ) {
            String alias = comp.getTableSourceVO().getAlias();

            Rectangle location = comp.getBounds();
            String value = location.x + "," + location.y + "," + location.width + "," + location.height; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            value = alias + ":" + value; //$NON-NLS-1$

            result.append( result.length() == 0 ? value : (SEPERATOR + value) );
        }

        if( result.length() == 0 ) {
            info.remove( "designer.ts.bounds" );
        } else {
            info.put( "designer.ts.bounds", result.toString() );
        }
    }

    /**
     * Get and parse the properties into a map for later reuse.
     *
     * @param info the properties
     * @return a map with the alias and locations of a TableSource
     */
    public static Map<String, Rectangle> loadTableBounds( Properties info ) {
        // The separator is escaped because split takes a regular expression, in which $ is an
        // anchor.
        final String SEPERATOR = "\\$SEP\\$"; //$NON-NLS-1$

        Map<String, Rectangle> loadedTableLocations = new HashMap<String, Rectangle>();
        String settings = (String)info.get( "designer.ts.bounds" ); //$NON-NLS-1$
        if( settings != null ) {
            String[] split = settings.split( SEPERATOR );
            for( String item : split ) {
                // The last colon splits the alias from the numbers, so an alias that contains a
                // colon survives. Entries without a colon are skipped. Fewer than four numbers, or
                // non-numeric parts, throw, and that entry is skipped too.
                int pos = item.lastIndexOf( ":" ); //$NON-NLS-1$
                if( pos == -1 ) {
                    continue;
                }
                try {
                    String alias = item.substring( 0, pos );
                    Rectangle loc = new Rectangle();

                    item = item.substring( pos + 1 );
                    String[] itemSplit = item.split( "," ); //$NON-NLS-1$
                    loc.x = Integer.parseInt( itemSplit[0] );
                    loc.y = Integer.parseInt( itemSplit[1] );
                    loc.width = Integer.parseInt( itemSplit[2] );
                    loc.height = Integer.parseInt( itemSplit[3] );
                    loadedTableLocations.put( alias, loc );
                } catch( RuntimeException e ) {
                    continue;
                }
            }
        }
        return loadedTableLocations;
    }

    /**
     * Save the component sort mode to a map. The map will be filled with the alias as key and the sort flag as value.
     *
     * @param tabComps the components
     * @param info the map to put the information
     */
    public static void saveSortState( TSComponent[] tabComps, Properties info ) {
        // Same layout as the bounds string, with true or false for each alias, for example
        // Orders:true$SEP$Items:false. The key is removed when there are no components.
        final String SEPERATOR = "$SEP$"; //$NON-NLS-1$

        StringBuilder result = new StringBuilder();
        for( TSComponent comp : tabComps ) {
            String alias = comp.getTableSourceVO().getAlias();

            String value = Boolean.toString( comp.isSortedFields() );
            value = alias + ":" + value; //$NON-NLS-1$

            result.append( result.length() == 0 ? value : (SEPERATOR + value) );
        }

        if( result.length() == 0 ) {
            info.remove( "designer.ts.sort" );
        } else {
            info.put( "designer.ts.sort", result.toString() );
        }
    }

    /**
     * Get and parse the properties into a map for later reuse.
     *
     * @param info the properties
     * @return a map with the alias and sort state of a TableSource
     */
    public static Map<String, Boolean> loadSortState( Properties info ) {
        final String SEPERATOR = "\\$SEP\\$"; //$NON-NLS-1$

        Map<String, Boolean> loadedTableLocations = new HashMap<String, Boolean>();
        String settings = (String)info.get( "designer.ts.sort" ); //$NON-NLS-1$
        if( settings != null ) {
            String[] split = settings.split( SEPERATOR );
            for( String item : split ) {
                int pos = item.lastIndexOf( ":" ); //$NON-NLS-1$
                if( pos == -1 ) {
                    continue;
                }
                try {
                    String alias = item.substring( 0, pos );
                    item = item.substring( pos + 1 );

                    // Boolean.valueOf yields true only for "true" in any letter case; any other
                    // text becomes false.
                    loadedTableLocations.put( alias, Boolean.valueOf( item ) );
                } catch( RuntimeException e ) {
                    continue;
                }
            }
        }
        return loadedTableLocations;
    }

    /**
     * Save the SP parameters
     *
     * @param tabComps the components
     * @param info the properties to put the parameters
     */
    @SuppressWarnings("deprecation")
    public static void saveParameters( TSComponent[] tabComps, Properties info ) {

        final String PROPERTY_SP_PARAMS = "designer.ts.params.";

        Properties additional = new Properties();
        for( TSComponent comp : tabComps ) {
            TableSourceVO table = comp.getTableSourceVO();
            // Each stored procedure's parameters become one XML document. It is transformed to
            // bytes and encoded to a string by AHBaseUtils, and loadParameters reverses these
            // steps.
            if( table.isSp() ) {

                Document doc = AHBaseUtils.createBlankDocument();
                Element parent = doc.createElement( "ListOfParametrs" );
                doc.appendChild( parent );
                for( Parameter param : table.getParameters() ) {
                    parent.appendChild( param.getXMLElement( doc, null ) );
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                StreamResult result = new StreamResult( baos );
                try {
                    AHBaseUtils.transform( doc, result );
                } catch( TransformerException e1 ) {
                    DesignerMessages.showError( e1 );
                    return;
                }
                String settings = AHBaseUtils.encodeArrayToString( baos.toByteArray() );

                // always put alias and identifier
                additional.put( PROPERTY_SP_PARAMS + table.getAlias(), settings );
                additional.put( PROPERTY_SP_PARAMS + table.getDatabaseIdentifier(), settings );
            }
        }

        // clean old
        Enumeration<Object> enumeration = info.keys();
        // Every existing key with the parameter prefix is removed before the new set is added, so
        // procedures no longer on the canvas lose their stored parameters. Keys that are not
        // Strings are skipped.
        while( enumeration.hasMoreElements() ) {
            Object item = enumeration.nextElement();
            if( !(item instanceof String) ) {
                continue;
            }
            if( item.toString().startsWith( PROPERTY_SP_PARAMS ) ) {
                info.remove( item );
            }
        }

        info.putAll( additional );
    }

    /**
     * Load the SP parameters
     *
     * @param info
     * @return a map with the SP parameters for the table source originId and the array with the parameters
     */
    public static Map<String, List<Parameter>> loadParameters( Properties info ) {

        // Decodes each prefixed property back into a Parameter list, keyed by the text after the
        // prefix; that text is an alias or a database identifier, because saveParameters writes
        // both. Parsed values also seed the shared parameter map for identifiers that have no
        // entry yet, and entries already present are left untouched. The first failure shows the
        // error and returns what was read so far.
        Map<String, ParameterValues> values = VisualDbPane.getParameterMap();

        Map<String, List<Parameter>> loadedSpParameters = new HashMap<String, List<Parameter>>();
        for( Entry<Object, Object> entry : info.entrySet() ) {
            String key = entry.getKey().toString();
            Object value = entry.getValue();
            if( key.startsWith( "designer.ts.params." ) ) {
                String identifier = key.substring( "designer.ts.params.".length() );
                if( loadedSpParameters.containsKey( identifier ) ) { // old alias property
                    continue;
                }

                List<Parameter> parameters = new ArrayList<Parameter>();
                byte[] byteArray = AHBaseUtils.decodeStringToArray( (String)value );
                DocumentBuilderFactory builderFactory = AHBaseUtils.getDocumentBuilderFactory();
                try {
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    // never resolve external entities of the stored data
                    builder.setEntityResolver( ( publicId, systemId ) -> new InputSource( new StringReader( "" ) ) );
                    Document doc = builder.parse( new ByteArrayInputStream( byteArray ) );
                    Element docElem = doc.getDocumentElement();
                    NodeList retVList = docElem.getChildNodes();
                    // Each child of the root element is read as one Parameter, in document order,
                    // and cast to Element.
                    for( int i = 0; i < retVList.getLength(); i++ ) {
                        Node node = retVList.item( i );
                        Parameter param = new Parameter();
                        param.readXMLElement( (Element)node );
                        parameters.add( param );
                    }
                    loadedSpParameters.put( identifier, parameters );

                    if( !values.containsKey( identifier ) ) {
                        values.put( identifier, ParameterValues.create( parameters ) );
                    }
                } catch( Exception e ) {
                    DesignerMessages.showError( e );
                    return loadedSpParameters;
                }
            }
        }

        return loadedSpParameters;
    }

    /**
     * Keeps TableSourceInfo only for tables whose info differs from the default or has custom
     * fields, copying the current field list into it. The whole map is put into the Properties as
     * one object under KEY_TS_INFO_MAP and removed when it is empty.
     */
    public static void saveTsInfo( TSComponent[] compData, Properties props ) {
        Map<String, TableSourceInfo> info = new HashMap<String, TableSourceInfo>();
        for( TSComponent tsComponent : compData ) {
            TableSourceInfo tsInfo = TableSourceInfo.of( tsComponent );
            if( tsInfo != null && (!tsInfo.isDefault() || tsInfo.hasCustomFields()) ) {
                tsInfo.setFieldList( tsComponent.getTableSourceVO().getFieldList() );
                info.put( tsComponent.getTableSourceVO().getAlias(), tsInfo );
            }
        }
        if( info.isEmpty() ) {
            props.remove( "KEY_TS_INFO_MAP" );
        } else {
            props.put( "KEY_TS_INFO_MAP", info );
        }
    }

    @SuppressWarnings("unchecked")
    public static void loadTsInfo( TSComponent[] tsComponent, Properties props ) {
        // Reads the map written by saveTsInfo, keyed by alias. TableSourceInfo.applyTo is called
        // for every component, with null when no info was stored for its alias. The field list is
        // replaced only from stored info.
        Map<String, TableSourceInfo> info = (Map<String, TableSourceInfo>)props.get( "KEY_TS_INFO_MAP" );
        if( info != null ) {
            for( TSComponent tsComp : tsComponent ) {
                TableSourceInfo tsInfo = info.get( tsComp.getTableSourceVO().getAlias() );
                TableSourceInfo.applyTo( tsComp, tsInfo );
                if( tsInfo != null ) {
                    tsComp.getTableSourceVO().setFieldList( tsInfo.getFieldList() );
                }
            }
        }
    }

    /**
     * Linear search that returns the first database with exactly this datasource name, or null
     * when none matches.
     */
    public static DatabaseVO findDatabase( String datasourceName, List<DatabaseVO> list ) {
        for( DatabaseVO db : list ) {
            if( db.getDatasourceName().equals( datasourceName ) ) {
                return db;
            }
        }
        return null;
    }

    public static PromptData[] toPromptData( List<Parameter> parameters ) {
        // Builds one prompt per parameter in the same order, named by the parameter's column name
        // and typed by its data type. A parameter that already has a value preselects that value.
        PromptData[] promptData = new PromptData[parameters.size()];
        for( int i = 0; i < parameters.size(); i++ ) {
            Parameter param = parameters.get( i );
            promptData[i] = new PromptData( param.getColumnName(), "", "", new String[0], new String[0],
                                            param.getDataType(), true, false, false, true, false, false, "", null, null );
            if( param.isSetValue() ) {
                promptData[i].setChosenValues( param.getValue() );
            }
        }
        return promptData;
    }

    public static List<Parameter> applyPromptValues( PromptData[] promptData, List<Parameter> parameters ) {
        // Writes prompt values back into the parameters by position, so both must have the same
        // length and order; a size mismatch throws IllegalStateException. The given list is
        // modified and returned.
        if( parameters.size() != promptData.length ) {
            throw new IllegalStateException(
                                             "The count of prompts " + promptData.length + " not same as the count of parameters "
                                                     + parameters.size() );
        }
        Object[] values = DesignerUtil.toObjectArray( promptData );
        for( int i = 0; i < promptData.length; i++ ) {
            Parameter parameter = parameters.get( i );
            parameter.setValue( values[i] );
        }
        return parameters;
    }

    /**
     * @param tableSources the tables
     * @return a new query name
     */
    public static String buildQueryName( List<TableSourceVO> tableSources ) {
        List<String> alias = new ArrayList<String>();
        for( TableSourceVO tableSourceVO : tableSources ) {
            alias.add( tableSourceVO.getAlias() );
        }
        return NameGenerator.createName( "Query", "_", alias.toArray( new String[] {} ) );
    }

    /**
     * Get a set of all open nodes, used for refresh.
     *
     * @param currentNode the root node
     * @param dbTree the tree
     * @return a set with all opened paths, as string.
     */
    public static Set<String> getExpandedPaths( DbTreeNode currentNode, JTree dbTree ) {
        // Paths are stored as getNodePath strings rather than TreePath objects, so they can be
        // matched against the nodes of a rebuilt tree in restoreExpandedPaths.
        // getExpandedDescendants returns null when the root path is not expanded, which the loop
        // allows for.
        Set<String> expandedPaths = new HashSet<String>();
        TreePath rootPath = new TreePath( currentNode.getPath() );
        if( dbTree.isExpanded( rootPath ) ) {
            expandedPaths.add( getNodePath( currentNode ) );
        }
        Enumeration<TreePath> descendants = dbTree.getExpandedDescendants( rootPath );
        while( descendants != null && descendants.hasMoreElements() ) {
            TreePath p = descendants.nextElement();
            expandedPaths.add( getNodePath( (DbTreeNode)p.getLastPathComponent() ) );
        }

        return expandedPaths;
    }

    /**
     * Find nodes which are expanded and open them.
     *
     * @param expandedPaths list of strings, representing the paths of the nodes to expand
     * @param currentNode the root node
     * @param dbTree the tree
     */
    public static void restoreExpandedPaths( Set<String> expandedPaths, DbTreeNode currentNode, JTree dbTree ) {
        // A null set does nothing. Each node of the subtree, visited depth first, is expanded when
        // its dotted path was recorded; nodes whose names changed find no match and stay
        // collapsed.
        if( expandedPaths != null ) {
            DbTreeNode one = currentNode;
            if( expandedPaths.contains( getNodePath( one ) ) ) {
                dbTree.expandPath( new TreePath( currentNode.getPath() ) );
            }
            Enumeration<TreeNode> descendants = one.depthFirstEnumeration();
            while( descendants.hasMoreElements() ) {
                DbTreeNode next = (DbTreeNode)descendants.nextElement();
                if( expandedPaths.contains( getNodePath( next ) ) ) {
                    dbTree.expandPath( new TreePath( next.getPath() ) );
                }
            }
        }
    }

    public static void setSpFlag( TableSourceVO table, boolean spFlag ) {
        // Stores the flag in the shared map, first by datasource and then by database identifier,
        // creating the inner map on first use. Null tables and non-procedure tables are ignored.
        if( table != null && table.isSp() ) {
            Map<String, Map<String, Boolean>> map = VisualDbPane.getSpFlagMap();
            HashMap<String, Boolean> flags = (HashMap<String, Boolean>)map.get( table.getDatasource() );
            if( flags == null ) {
                flags = new HashMap<String, Boolean>();
                map.put( table.getDatasource(), flags );
            }
            flags.put( table.getDatabaseIdentifier(), spFlag );
        }
    }

    public static Boolean getSpFlag( TableSourceVO table ) {
        // Returns null for null tables, non-procedure tables, unknown datasources and unknown
        // identifiers; the tree renderer shows the plain procedure icon in those cases.
        if( table != null && table.isSp() ) {
            Map<String, Map<String, Boolean>> map = VisualDbPane.getSpFlagMap();
            if( map.containsKey( table.getDatasource() ) ) {
                HashMap<String, Boolean> flags = (HashMap<String, Boolean>)map.get( table.getDatasource() );
                Boolean spFlag = flags.get( table.getDatabaseIdentifier() );
                return spFlag;
            }
        }
        return null;
    }

    public static void removeFieldJoins( List<JoinVO> joins, FieldVO field ) {
        // Removes, in place, every link that uses the field on either side, and drops joins left
        // without links. The list is rewritten only when at least one join was dropped, because
        // the surviving joins were already changed in place.
        List<JoinVO> updated = new ArrayList<JoinVO>();
        for( JoinVO join : joins ) {
            for( Link link : join.getLinks() ) {
                if( field.equals( link.getFirstField() ) || field.equals( link.getSecondField() ) ) {
                    join.remove( link );
                }
            }
            if( join.size() > 0 ) {
                updated.add( join );
            }
        }
        if( joins.size() != updated.size() ) {
            joins.clear();
            joins.addAll( updated );
        }
    }
}
