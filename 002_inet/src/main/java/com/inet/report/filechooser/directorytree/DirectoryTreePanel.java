/*
 * Shows the usable roots and their folders as a Swing JTree and keeps the tree in step with a
 * shared FileSelection, a TreeStructure and a SearchModel. The constructor builds the components
 * and listens to structure and search. refresh builds the tree once, restores the selection and
 * only then listens to selection changes. Folder children are loaded asynchronously through
 * NodeLoaderManager: on expand, on a debounced tree selection, and while findNode walks a path
 * from the stack that buildPathStack makes. Tree selections are reported to the FileSelection
 * after 250 ms, and outside changes are mapped back to tree nodes, mostly through
 * restoreSelection. Tree lookups run in AsyncCallback tasks under FileChooserIcons.runWithLock,
 * where call does the lookup and onSuccess applies the result.
 */
package com.inet.report.filechooser.directorytree;

import com.inet.guilib.AsyncCallback;
import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.context.FileContextMenu;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.NodeEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.model.local.LocalRoot;
import com.inet.report.filechooser.search.SearchListener;
import com.inet.report.filechooser.search.SearchModel;
import com.inet.report.filechooser.search.SearchResult2;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.selection.SelectionEvent;
import com.inet.report.filechooser.selection.SelectionListener;
import com.inet.report.filechooser.structure.StructureListener;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.transferable.ClipboardFileCopier;
import com.inet.report.filechooser.transferable.FileDropListener;
import com.inet.report.filechooser.transferable.FileTransferable;
import com.inet.report.filechooser.utils.FileChooserIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Stack;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel, das einen Tree mit Wurzeln und Verzeichnissen enthält.
 */
public class DirectoryTreePanel extends JPanel implements SearchListener, SelectionListener, StructureListener, DragGestureListener {

    /** Tree mit allen Wurzeln und Verzeichnissen. */
    private JTree tree;
    /** Model zu tree */
    private DefaultTreeModel treeModel;
    /** Renderer für tree */
    private DirectoryTreeCellRenderer cellRenderer;
    /** Die Liste der nutzbaren Wurzeln. */
    private final TreeSet<RootEntry> roots;
    /** Selektion */
    private final FileSelection selectionManager;
    /** load manager for nodes */
    private NodeLoaderManager nodeLoader;
    /** Der Knoten, der gerade als Ordner eines Suchergebnisses markiert ist. */
    private DropTargetNode highlightedNode;
    /** Verwaltung der Aktionen */
    private final FileActions actions;
    /** Verwaltung der Hierarchie */
    private final TreeStructure structure;
    /** Verwaltung der Kopier- und Einfügeoperationen */
    private final ClipboardFileCopier transferHandler;
    /** Über dieses Model kann die Suche gewartet werden. */
    private final SearchModel search;
    /** Timer, um das Nachladen der Nodes von übermäßig vielen Events zu reduzieren */
    private Timer selectionTimer;

    /**
     * Instanziiert dieses Panel.
     *
     * @param roots Liste alle existierenden root folders.
     * @param selectionManager Manager für alle Selektionen
     * @param structure Verwaltung der Hierarchie
     * @param actions Verwaltung der Aktionen
     * @param transferHandler Manager für Kopier- und Einfügeaktionen.
     * @param search Manager für die Suche
     */
    public DirectoryTreePanel( TreeSet<RootEntry> roots, FileSelection selectionManager, TreeStructure structure, FileActions actions, ClipboardFileCopier transferHandler, SearchModel search ) {
        this.roots = roots;
        this.selectionManager = selectionManager;
        this.structure = structure;
        this.actions = actions;
        this.transferHandler = transferHandler;
        this.search = search;
        // The panel listens to structure and search before the tree exists; until buildTree sets a
        // root the model root is null, and findNode returns null for a null root, so early
        // structure events find no node.
        structure.addListener( this );
        search.addListener( this );
        // tree, treeModel, nodeLoader and cellRenderer are created here, so every other method
        // relies on the constructor having finished.
        initComponents();
    }

    /**
     * Erzeugt die Liste der Knoten des Pfads und ergänzt sie mit dem root-Knoten. Die Liste ist in umgekehrter Reihenfolge sortiert.
     */
    private Stack<NodeEntry> buildPathStack( NodeEntry node ) {
        // The folder is pushed first and each parent above it, with the root entry last, so pop
        // yields the root first. Example: folder C under B under top folder A in root R gives the
        // stack C, B, A, R from bottom to top, and findNode pops R, A, B, C in that order. A
        // RootEntry alone gives a one-element stack.
        Stack<NodeEntry> ret = new Stack<NodeEntry>();
        // An empty stack makes findNode return null at once, so a null node never matches
        // anything.
        if( node == null ) {
            return ret;
        }
        RootEntry root = null;
        FolderEntry current = null;
        if( node instanceof FolderEntry ) {
            current = (FolderEntry)node;
            root = current.getRepository();
        } else if( node instanceof RootEntry ) {
            root = (RootEntry)node;
        }
        // Climbs getParent until a folder without parent, which is a top-level folder of its root.
        while( current != null ) {
            ret.add( current );
            current = current.getParent();
        }
        // The root goes on top of the stack because the first level below the invisible tree root
        // holds the root nodes, and findNode matches one level per pop.
        ret.add( root );
        return ret;
    }

    /**
     * The tree is built only while the model has no root, so repeated calls keep the existing
     * nodes. The selection listener is added in onSuccess, after restoreSelection, so selection
     * events are not handled before the tree is ready.
     */
    public void refresh() {
        FileChooserIcons.runWithLock( this, new AsyncCallback<Object, Integer>() {
            public Object call() throws Exception {
                if( treeModel.getRoot() == null ) {
                    buildTree();
                }
                return null;
            }

            @Override
            public void onSuccess( Object result ) {
                // Selecting the stored node first, then registering, keeps this initial selection
                // from arriving here as an outside selection event.
                restoreSelection();
                selectionManager.addListener( DirectoryTreePanel.this );
                super.onSuccess( result );
            }
        } );

    }

    /**
     * Stoppt den Watcher
     */
    public void stopLoading() {
        // Counterpart of refresh: the panel stops reacting to selections, and the watcher of each
        // LocalRoot is interrupted if it is still alive and then set to null. Roots of other types
        // are left untouched.
        selectionManager.removeListener( this );
        for( RootEntry root : roots ) {
            if( root instanceof LocalRoot localRoot ) {
                AsyncTaskRunner watcher = localRoot.getWatcher();
                if( watcher != null && watcher.isAlive() ) {
                    watcher.interrupt();
                }
                localRoot.setWatcher( null );
            }
        }
    }

    public void cleanUp() {
        // Stops the loader manager created in initComponents; nodes queued afterwards depend on
        // how NodeLoaderManager handles a stopped state.
        nodeLoader.stop();
    }

    /**
     * Method that (re)builds a tree based on the list of roots.
     */
    public void buildTree() {
        // Replaces the whole model with a fresh invisible root and fires nodeStructureChanged so
        // the JTree drops all old rows before the roots are added again.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
        treeModel.setRoot( rootNode );
        treeModel.nodeStructureChanged( rootNode );

        // count is the index of the next child of rootNode and is passed to nodesWereInserted.
        // Example: R1 with two folders goes to index 0; R2 with no folders is skipped; R3 gets a
        // separator at 1 and its node at 2, ending with count 3.
        int count = 0;
        for( RootEntry rootEntry : roots ) {
            // The root is refreshed before getRootFolders so the folder list reflects its current
            // content; a root with a null or empty list gets neither a node nor a separator.
            rootEntry.refresh();
            List<? extends FolderEntry> folders = rootEntry.getRootFolders();
            if( folders == null || folders.size() == 0 ) {
                continue;
            }
            // A separator goes before every root node except the first, so no separator is ever
            // the first or last row. The key handler relies on this when it steps over separators.
            if( count > 0 ) {
                // empty separator node between the roots
                DefaultMutableTreeNode separatorNode = new DefaultMutableTreeNode();
                rootNode.add( separatorNode );
                treeModel.nodesWereInserted( rootNode, new int[]{count} );
                count++;
            }
            // foldercount is the child index inside the new root node, so each insert event names
            // the position just added.
            int foldercount = 0;
            final DirectoryNode newFolder = new DirectoryNode( rootEntry, tree );
            rootNode.add( newFolder );
            treeModel.nodesWereInserted( rootNode, new int[]{count} );
            // add all folders
            for( FolderEntry folder : folders ) {
                // create DropTargetNode around folder
                DropTargetNode dropTargetNode = new DropTargetNode( folder );
                // Folders that are not LocalFolder, and LocalFolders with mark 5, get state 5.
                // Every other LocalFolder gets 0. The expand, selection and lookup code tests the
                // state for 5 and 3 when deciding whether to load a node.
                if( !(folder instanceof LocalFolder) || ((LocalFolder)folder).getMark() == 5 ) {
                    folder.setState( 5 );
                } else {
                    folder.setState( 0 );
                }
                // The folder node is added to the model before its insert event is fired, as
                // DefaultTreeModel expects for nodesWereInserted.
                newFolder.add( dropTargetNode );
                treeModel.nodesWereInserted( newFolder, new int[]{foldercount} );
                foldercount++;
            }
            // Root nodes and other nodes that are not DropTargetNodes always use the loader for
            // the key null; folder nodes use the loader of their top-level folder.
            nodeLoader.getLoader( null ).addLoad( newFolder, null );
            // The expansion is posted to the event queue rather than done inline, so it runs on
            // the event dispatch thread after the current build has finished.
            SwingUtilities.invokeLater( new Runnable() {

                public void run() {
                    // expand directoryNode
                    tree.expandPath( new TreePath( newFolder.getPath() ) );
                }
            } );
            // Advances past the root node just inserted, so the next separator or root gets the
            // following index.
            count++;
        }
    }

    private void initComponents() {

        setLayout( new java.awt.BorderLayout() );
        // Adds a tooltip only for rows that are clipped: when the renderer gives no tooltip and
        // the row's bounds do not fit inside the visible rectangle, the row's text is shown. A
        // fully visible row gets no tooltip.
        tree = new JTree() {
            @Override
            public String getToolTipText( MouseEvent event ) {
                String result = super.getToolTipText( event );
                if( result == null ) {
                    // test, if ToolTip is necessary
                    TreePath treePath = getPathForLocation( event.getX(), event.getY() );
                    Rectangle pathBounds = getPathBounds( treePath );
                    Rectangle visibleRect = getVisibleRect();
                    if( pathBounds != null && !visibleRect.contains( pathBounds ) ) {
                        // cell is not fully visible
                        return treePath.getLastPathComponent().toString();
                    }
                }
                return result;
            }

            @Override
            public Point getToolTipLocation( MouseEvent event ) {
                // Without a tooltip the location is null, so Swing places the tip as usual;
                // otherwise the tip is laid at the top-left corner of the row, right over the
                // clipped text.
                if( getToolTipText( event ) == null ) {
                    return null;
                }
                return getPathBounds( getPathForLocation( event.getX(), event.getY() ) ).getLocation();
            }
        };
        tree.setName( "ufc_directorytree" );
        tree.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
        // Single selection lets the rest of the panel read only getSelectionPath or the first
        // selected row.
        tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        // The invisible root has no handles, so the first visible rows are the root nodes and
        // separators from buildTree.
        tree.setRootVisible( false );
        tree.setShowsRootHandles( false );
        // A JTree shows tooltips only after it is registered with the ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent( tree );

        // Das Treefeld in ein ScrollFeld mit oberem Rand packen.
        JPanel treePanel = new JPanel( new BorderLayout() );
        treePanel.setBorder( new EmptyBorder( 5, 0, 0, 0 ) );
        JScrollPane scrollPane = new JScrollPane( tree );
        scrollPane.setPreferredSize( new Dimension( 200, 300 ) );
        treePanel.add( scrollPane, BorderLayout.CENTER );
        add( treePanel, BorderLayout.CENTER );
        // The model starts with a null root; the first refresh sees this and calls buildTree.
        treeModel = new DefaultTreeModel( null );
        tree.setModel( treeModel );
        nodeLoader = new NodeLoaderManager( tree );

        // Nodes with a null user object, the separators from buildTree, render as an empty label
        // 16 pixels high, giving a blank gap between roots.
        cellRenderer = new DirectoryTreeCellRenderer() {

            private JLabel label = new JLabel();

            @Override
            public Component getTreeCellRendererComponent( JTree aTree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus ) {
                if( value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode)value).getUserObject() == null ) {
                    label.setPreferredSize( new Dimension( 0, 16 ) );
                    return label;
                }
                return super.getTreeCellRendererComponent( aTree, value, sel, expanded, leaf, row, hasFocus );
            }
        };
        // After the arrow key is released, a selection on a separator moves one more row in the
        // same direction. Example: rows 0 root R1, 1 folder, 2 separator, 3 root R2; Down from row
        // 1 selects row 2, and this handler then selects row 3. Both selections fall inside the
        // 250 ms selection timer, so only row 3 is reported.
        tree.addKeyListener( new KeyAdapter() {
            @Override
            public void keyReleased( KeyEvent e ) {
                boolean isUp = e.getKeyCode() == KeyEvent.VK_UP;
                boolean isDown = e.getKeyCode() == KeyEvent.VK_DOWN;
                if( isUp || isDown ) {
                    int[] selection = tree.getSelectionRows();
                    if( selection != null && selection.length > 0 ) {
                        int row = selection[0];
                        TreePath path = tree.getUI().getPathForRow( tree, row );
                        if( path != null && path.getLastPathComponent() instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject() == null ) {
                            tree.setSelectionRow( isUp ? row - 1 : row + 1 );
                        }
                    }
                }
            }
        } );
        tree.setCellRenderer( cellRenderer );
        setOpaque( false );

        tree.addTreeWillExpandListener( new TreeWillExpandListener() {

            // The expansion is never vetoed here; the task only prepares and queues loading of the
            // expanded folder.
            public void treeWillExpand( TreeExpansionEvent event ) throws ExpandVetoException {
                final Object lastPathComponent = event.getPath().getLastPathComponent();
                AsyncCallback<Object, Integer> o = new AsyncCallback<Object, Integer>() {

                    public Object call() throws Exception {

                        // Only DropTargetNodes are loaded on expand; expanding a root node or
                        // another node does nothing in this task.
                        if( lastPathComponent instanceof DefaultMutableTreeNode ) {
                            DefaultMutableTreeNode node = (DefaultMutableTreeNode)lastPathComponent;
                            if( node instanceof DropTargetNode ) {
                                DropTargetNode dropTargetNode = (DropTargetNode)node;
                                FolderEntry folder = dropTargetNode.getFileItem();
                                if( folder != null ) {
                                    if( folder instanceof LocalFolder && ((LocalFolder)folder).getMark() == 5 ) {
                                        // For a LocalFolder with mark 5, state 3 ends the
                                        // task without loading, and state 5 first fires a structure
                                        // change for the node. Non-local folders with state 5 get
                                        // the same structure change. The expansion itself is never
                                        // vetoed.
                                        if( folder.getState() == 3 ) {
                                            return null;
                                        } else if( folder.getState() == 5 ) {
                                            treeModel.nodeStructureChanged( dropTargetNode );
                                        }
                                    }
                                    if( !(folder instanceof LocalFolder) && folder.getState() == 5 ) {
                                        treeModel.nodeStructureChanged( dropTargetNode );
                                    }
                                    // reload the folder and its child nodes
                                    folder.refresh();
                                    nodeLoader.getLoader( folder.getRootFolder() ).addLoad( node, null );
                                }
                            }
                        }
                        return null;
                    }

                    public int getMinimumTime() {
                        return 1000;
                    }

                };

                // This task locks on the tree, while the other tasks of this panel pass the panel
                // itself to runWithLock.
                FileChooserIcons.runWithLock( tree, o );
            }

            // Root nodes can never be collapsed, because the veto exception cancels the collapse.
            // For any other node, pending loads of every child are cancelled, from the last child
            // index down to the first.
            public void treeWillCollapse( TreeExpansionEvent event ) throws ExpandVetoException {
                Object last = event.getPath().getLastPathComponent();
                if( last instanceof DirectoryNode ) {
                    throw new ExpandVetoException( event );
                }
                if( last instanceof DefaultMutableTreeNode ) {
                    DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)last;
                    int childcount = currentNode.getChildCount();
                    while( childcount > 0 ) {
                        // release the children of the collapsed node
                        if( currentNode instanceof DropTargetNode ) {
                            // A folder node's children are cancelled in the loader of that
                            // folder's top-level folder, the same key addLoad used for them.
                            nodeLoader.getLoader( ((DropTargetNode)currentNode).getFileItem().getRootFolder() ).cancel( currentNode.getChildAt( childcount - 1 ) );
                        } else {
                            nodeLoader.getLoader( null ).cancel( currentNode.getChildAt( childcount - 1 ) );
                        }
                        childcount--;
                    }
                }
            }
        } );

        // Each tree selection restarts a 250 ms one-shot timer, so only the last of several quick
        // selections loads children and notifies the selection manager. Example: three selections
        // 100 ms apart lead to one run, 250 ms after the third.
        tree.getSelectionModel().addTreeSelectionListener( new TreeSelectionListener() {

            public void valueChanged( TreeSelectionEvent e ) {
                // The selection manager's node is read when the tree selection changes, not when
                // the timer fires, so the search check uses the node that was current before this
                // selection is reported.
                Object subject = selectionManager.getNode();
                if( selectionTimer != null && selectionTimer.isRunning() ) {
                    selectionTimer.stop();
                }
                selectionTimer = new Timer( 250, new ActionListener() {

                    @Override
                    public void actionPerformed( ActionEvent e ) {
                        // Choosing a folder in the tree while a search result is the current node
                        // closes the search; onClose then reports the tree's selected folder
                        // again.
                        if( subject instanceof SearchResult2 ) {
                            /*
                             * stop search
                             */
                            search.notifyClose();
                        }
                        TreePath selectionPath = tree.getSelectionPath();
                        if( selectionPath != null && selectionPath.getLastPathComponent() instanceof DefaultMutableTreeNode ) {
                            // load children in an async thread
                            DefaultMutableTreeNode defTreeNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
                            boolean toLoad = false;
                            // A node is loaded when it has no children yet or when its folder's
                            // state is 5. A DropTargetNode whose state is 3 is not loaded
                            // here.
                            if( defTreeNode instanceof DropTargetNode ) {
                                FolderEntry folderEntry = ((DropTargetNode)defTreeNode).getFileItem();
                                if( folderEntry != null ) {
                                    toLoad = folderEntry.getState() == 5;
                                }
                            }
                            // isLeaf is true for a node without children, so a folder that was
                            // never loaded is loaded on first selection.
                            if( defTreeNode.isLeaf() || toLoad ) {
                                if( defTreeNode instanceof DropTargetNode ) {
                                    FolderEntry fileItem = ((DropTargetNode)defTreeNode).getFileItem();
                                    if( fileItem != null && fileItem.getState() != 3 ) {
                                        nodeLoader.getLoader( fileItem.getRootFolder() ).addLoad( defTreeNode, null );
                                    }
                                } else {
                                    // Root nodes and other nodes that are not DropTargetNodes are
                                    // loaded through the loader for the key null.
                                    nodeLoader.getLoader( null ).addLoad( defTreeNode, null );
                                }
                            }
                        }
                        // The notification happens even when nothing or a separator is selected;
                        // notifySelectionChanged then reports no node.
                        notifySelectionChanged();
                    }
                } );
                selectionTimer.setRepeats( false );
                selectionTimer.start();
            }
        } );
        // Swing's own drag support is off; drags start only through the gesture recognizer below,
        // with this panel deciding in dragGestureRecognized, and only as copy actions.
        tree.setDragEnabled( false );
        new DragSource().createDefaultDragGestureRecognizer( tree, DnDConstants.ACTION_COPY, this );
        // Drops onto the tree are handled by FileDropListener with the same selection, structure
        // and clipboard managers the panel uses.
        tree.setDropTarget( new DropTarget( tree, DnDConstants.ACTION_COPY, new FileDropListener( selectionManager, structure, transferHandler ) ) );
        actions.installCopyPaste( tree, false );
        actions.installFolderActions( tree );
        // Kontextmenüaktionen hinzufügen
        final FileContextMenu menu = new FileContextMenu( actions, selectionManager, false );
        tree.addMouseListener( new MouseAdapter() {

            @Override
            public void mousePressed( MouseEvent e ) {
                Point point = e.getPoint();
                // A right click first selects and scrolls to the row under the cursor, so the
                // context menu acts on that row. The popup trigger is tested on both press and
                // release because platforms differ in which of the two events is the trigger.
                if( e.getButton() == MouseEvent.BUTTON3 ) {
                    // select row under cursor
                    TreePath pathForLocation = tree.getPathForLocation( point.x, point.y );
                    if( pathForLocation != null ) {
                        tree.scrollPathToVisible( pathForLocation );
                        tree.setSelectionPath( pathForLocation );
                    }
                }
                if( e.isPopupTrigger() ) {
                    menu.show( e.getComponent(), point.x, point.y );
                }
            }

            @Override
            public void mouseReleased( MouseEvent e ) {
                Point point = e.getPoint();
                if( e.isPopupTrigger() ) {
                    menu.show( e.getComponent(), point.x, point.y );
                }
            }

        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dragGestureRecognized( DragGestureEvent dge ) {
        // Einträge werden nur direkt über dem gerade ausgewählten Element
        // gezogen.
        TreePath selectionPath = tree.getSelectionPath();
        if( selectionPath == null ) {
            return;
        }
        // Only folder nodes can be dragged; root nodes and separators start no drag.
        Object selectedNode = selectionPath.getLastPathComponent();
        if( selectedNode instanceof DropTargetNode ) {
            if( dge.getTriggerEvent() instanceof MouseEvent ) {
                // test, if the selected FileLabel was drag
                MouseEvent me = (MouseEvent)dge.getTriggerEvent();
                // For a mouse gesture the press point must lie inside the bounds of the selected
                // row, so dragging that starts on another row or on empty space does nothing.
                Rectangle pathBounds = tree.getUI().getPathBounds( tree, selectionPath );
                if( pathBounds == null ) {
                    return;
                }
                if( !pathBounds.contains( me.getPoint() ) ) {
                    return;
                }
            }
            FolderEntry file = ((DropTargetNode)selectedNode).getFileItem();
            // kein Rootknoten und muss der ausgewählte Ordner sein
            if( file.getParent() != null && file.equals( selectionManager.getNode() ) ) {
                // The transferable carries exactly one folder and names this panel as its source.
                Transferable ft = new FileTransferable( new FolderEntry[]{file}, this );
                dge.startDrag( null, ft );
            }
        }
    }

    /**
     * Benachrichtigt die anderen Panels über die Änderungen an der Auswahl dieses Panels.
     */
    private void notifySelectionChanged() {
        // Clears the search highlight and repaints the last highlighted node before reporting. A
        // root node is reported as a folder change, a folder node as a node change, and a
        // separator or empty selection reports nothing. This panel is passed as source, and
        // onSelectionChanged ignores such events, which prevents a feedback loop.
        cellRenderer.setSelectedFolder( null );
        if( highlightedNode != null ) {
            treeModel.nodeChanged( highlightedNode );
        }
        TreePath selection = tree.getSelectionPath();
        if( selection != null ) {
            Object selectedNode = selection.getLastPathComponent();
            if( selectedNode instanceof DirectoryNode ) {
                RootEntry rootEntry = ((DirectoryNode)selectedNode).getFolderItem();
                selectionManager.fireFolderChanged( this, rootEntry );
            } else if( selectedNode instanceof DropTargetNode ) {
                FolderEntry folderEntry = ((DropTargetNode)selectedNode).getFileItem();
                selectionManager.fireNodeChanged( this, folderEntry );
            }
        }
    }

    /**
     * Liefert den ausgewählten Ordner oder null.
     */
    public FolderEntry getSelectedItem() {
        // Returns null when nothing is selected and also when a root node or separator is
        // selected.
        TreePath selection = tree.getSelectionPath();

        if( selection == null || !(selection.getLastPathComponent() instanceof DropTargetNode) ) {
            return null;
        }

        return ((DropTargetNode)selection.getLastPathComponent()).getFileItem();
    }

    /**
     * Sucht unterhalb von rootNode den Knoten zum Pfad branch und lädt dabei die Knoten auf dem Weg.
     */
    private DefaultMutableTreeNode findNode( DefaultMutableTreeNode rootNode, final Stack<NodeEntry> branch ) {
        // Walks down one tree level per stack entry: the popped entry is compared with the user
        // object of each direct child of rootNode. The stack is consumed, so callers pass a fresh
        // stack from buildPathStack each time. The result is the node for the last entry, or null
        // as soon as one level has no match.
        if( branch == null || branch.isEmpty() || rootNode == null ) {
            return null;
        }
        NodeEntry folder = branch.pop();
        for( int i = 0; i < rootNode.getChildCount(); i++ ) {
            // getChildAt returns a TreeNode; other node types have no user object to compare and
            // are skipped.
            if( !(rootNode.getChildAt( i ) instanceof DefaultMutableTreeNode) ) {
                continue;
            }
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootNode.getChildAt( i );
            if( folder.equals( node.getUserObject() ) ) {
                // A matching folder node is loaded unless its state is 3. When entries
                // remain below it and the caller is not the event thread, the thread waits on
                // finalRootNode until the loader's listener calls notify, so the children to search
                // next are present. On the event thread, and for the last entry, the load is
                // started but not awaited.
                if( node instanceof DropTargetNode && ((DropTargetNode)node).getFileItem().getState() != 3 ) {
                    // load this node and wait until it is loaded, at most 5 seconds
                    final DefaultMutableTreeNode finalRootNode = rootNode;
                    // The loader's listener wakes threads waiting on rootNode once this node has
                    // been loaded.
                    nodeLoader.getLoader( ((DropTargetNode)node).getFileItem().getRootFolder() ).addLoad( node, new DirectoryTreeListener() {
                        @Override
                        public void refresh() {
                            synchronized( finalRootNode ) {
                                finalRootNode.notify();
                            }
                        }
                    } );
                    // The wait is at most 5000 ms; on timeout the search goes on with whatever
                    // children exist, and a missing child yields null. The event dispatch thread
                    // never waits here, so the tree's own thread is not blocked.
                    if( !branch.isEmpty() && !SwingUtilities.isEventDispatchThread() ) {
                        synchronized( finalRootNode ) {
                            try {
                                finalRootNode.wait( 5000 );
                            } catch( InterruptedException e1 ) {
                                // An interrupt ends the wait early; the stack trace is printed and
                                // the search continues with the children loaded so far.
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                if( branch.isEmpty() ) {
                    // fertig
                    return node;
                } else {
                    // The recursion depth equals the stack size; each call matches one entry below
                    // the node found by the previous one.
                    return findNode( node, branch );
                }
            }
        }
        // nicht gefunden
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResults( List<FileEntry> results ) {
        // uninteressant
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClose() {
        // When the search closes, the tree's selected folder is reported again; this is null when
        // a root node, a separator or nothing is selected.
        selectionManager.fireNodeChanged( this, getSelectedItem() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSelectionChanged( SelectionEvent event ) {
        // Any selection event clears the search highlight first; a null event also clears the tree
        // selection.
        cellRenderer.setSelectedFolder( null );
        if( highlightedNode != null ) {
            treeModel.nodeChanged( highlightedNode );
        }
        if( event == null ) {
            tree.clearSelection();
            return;
        }
        // Events fired by notifySelectionChanged carry this panel as source and stop here.
        if( equals( event.getSource() ) ) {
            // Es handelt sich um Änderungen, die dieses Panel selbst ausgelöst
            // hat.
            return;
        }

        if( event.getKind() == 2 ) {
            /**
             * ATTENTION: Das DirectoryPanel reagiert nur bei der Suche auf FILE Events
             */
            if( selectionManager.getNode() instanceof SearchResult2 ) {
                final FileEntry[] nodes = event.getFiles();
                if( nodes != null && nodes.length > 0 ) {
                    // The parent of the first file is highlighted by the renderer; the other files
                    // are not looked at.
                    final FolderEntry folderItem = nodes[0].getParent();
                    cellRenderer.setSelectedFolder( folderItem );
                    if( highlightedNode != null ) {
                        treeModel.nodeChanged( highlightedNode );
                    }
                    // call walks to the folder's node, loading the path on the way; onSuccess
                    // expands the grandparent path so the parent's row is shown, scrolls to the
                    // folder row, repaints it and remembers it in highlightedNode, so the next
                    // selection change repaints it without highlight.
                    AsyncCallback<DropTargetNode, Integer> expand = new AsyncCallback<DropTargetNode, Integer>() {

                        public DropTargetNode findFolderNode() throws Exception {
                            DefaultMutableTreeNode node = findNode( (DefaultMutableTreeNode)treeModel.getRoot(), buildPathStack( folderItem ) );
                            folderItem.getFolders();
                            if( node instanceof DropTargetNode ) {
                                return (DropTargetNode)node;
                            }
                            return null;
                        }

                        public void showFolderNode( DropTargetNode folderNode ) {
                            if( folderNode != null ) {
                                FolderEntry parent = folderItem.getParent();
                                if( parent != null ) {
                                    DefaultMutableTreeNode node = findNode( (DefaultMutableTreeNode)treeModel.getRoot(), buildPathStack( parent ) );
                                    if( node instanceof DropTargetNode ) {
                                        if( node.getParent() instanceof DefaultMutableTreeNode ) {
                                            tree.expandPath( new TreePath( ((DefaultMutableTreeNode)node.getParent()).getPath() ) );
                                        }
                                        treeModel.nodeChanged( node );
                                    }
                                }
                                // scrollPathToVisible also expands the ancestors of the folder
                                // node, so the highlighted row is shown even when the expansion
                                // above found no parent node.
                                tree.scrollPathToVisible( new TreePath( folderNode.getPath() ) );
                                treeModel.nodeChanged( folderNode );
                                highlightedNode = folderNode;
                            }
                        }

                        @Override
                        public void onFailure( Throwable e ) {
                            e.printStackTrace();
                            super.onFailure( e );
                        }

                        public int getMinimumTime() {
                            return 200;
                        }

                        @Override
                        public void onSuccess( DropTargetNode folderNode ) {
                            this.showFolderNode( folderNode );
                        };

                        public DropTargetNode call() throws Exception {
                            return findFolderNode();
                        }

                    };
                    FileChooserIcons.runWithLock( this, expand );
                }
            }
            // Events of this kind never reach restoreSelection, whether or not a search is active.
            return;
        }

        // Other kinds of events from other panels move the tree selection to the selection
        // manager's folder or root.
        restoreSelection();
    }

    /**
     * Lädt alle Einträge unterhalb von fileNode neu.
     *
     * @param fileNode der Knoten, dessen Einträge neu geladen werden
     */
    private void refreshNode( DropTargetNode fileNode ) {
        // Refreshes depth-first, children before the node itself. Example: A containing B
        // containing C refreshes C, then B, then A.
        for( int i = 0; i < fileNode.getChildCount(); i++ ) {

            TreeNode child = fileNode.getChildAt( i );
            if( child instanceof DropTargetNode ) {
                refreshNode( (DropTargetNode)child );
            }

        }
        FolderEntry file = fileNode.getFileItem();
        if( file != null ) {
            // erzeugt die Unterknoten neu.
            file.refresh();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNodeChanged( final Object source, final FolderEntry folder, FileEntry... items ) {

        // Changes that name files are ignored, and so are changes to search results; only folder
        // changes reach the tree.
        if( items != null && items.length > 0 ) {
            // Veränderungen, an denen Dateien beteiligt sind, werden hier ignoriert
            return;
        }
        if( folder instanceof SearchResult2 ) {
            return; // Ergebnis einer Suche: Interessiert sich nicht für Löschen, Hinzufügen oder ähnliches
        }
        // call finds the folder's node and refreshes its subtree; onSuccess finds it again,
        // because call returns nothing, and queues a load that restores the selection when done. A
        // LocalFolder with mark 5 is skipped at both steps.
        AsyncCallback<Object, Integer> task = new AsyncCallback<Object, Integer>() {

            public Object call() throws Exception {
                DefaultMutableTreeNode node = findNode( (DefaultMutableTreeNode)treeModel.getRoot(), buildPathStack( folder ) );
                if( node instanceof DropTargetNode ) {
                    FolderEntry fileItem = ((DropTargetNode)node).getFileItem();
                    if( fileItem instanceof LocalFolder && ((LocalFolder)fileItem).getMark() == 5 ) {
                        return null;

                    }
                    // Refreshing the whole subtree keeps loaded child nodes in step with their
                    // folders before the node is loaded again.
                    refreshNode( (DropTargetNode)node );
                }
                folder.getFolders();
                return null;
            }

            @Override
            public void onSuccess( Object result ) {
                DefaultMutableTreeNode node = findNode( (DefaultMutableTreeNode)treeModel.getRoot(), buildPathStack( folder ) );
                if( node instanceof DropTargetNode ) {
                    FolderEntry fileItem = ((DropTargetNode)node).getFileItem();
                    if( fileItem instanceof LocalFolder && ((LocalFolder)fileItem).getMark() == 5 ) {
                        return;
                    }
                    nodeLoader.getLoader( ((DropTargetNode)node).getFileItem().getRootFolder() ).addLoad( node, new DirectoryTreeListener() {
                        @Override
                        public void refresh() {
                            restoreSelection();
                        }
                    } );
                }
            }

            @Override
            public void onFailure( Throwable e ) {
                e.printStackTrace();
                super.onFailure( e );
            }

            public int getMinimumTime() {
                return 200;
            }

        };
        FileChooserIcons.runWithLock( this, task );

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFolderChanged( final Object source, final RootEntry root ) {
        // call does no work, so the lookup and load all happen in onSuccess. The stack holds only
        // the root entry, so findNode checks just the top-level children and a match is expected
        // to be a root node.
        AsyncCallback<Object, Integer> expand = new AsyncCallback<Object, Integer>() {

            public Object call() throws Exception {
                return null;
            }

            @Override
            public void onSuccess( Object result ) {
                DefaultMutableTreeNode node = findNode( (DefaultMutableTreeNode)treeModel.getRoot(), buildPathStack( root ) );
                if( node instanceof DirectoryNode ) {
                    // reload the node asynchronously and restore the selection afterwards
                    nodeLoader.getLoader( null ).addLoad( node, new DirectoryTreeListener() {
                        @Override
                        public void refresh() {
                            restoreSelection();
                        }
                    } );
                }
            }

            @Override
            public void onFailure( Throwable e ) {
                e.printStackTrace();
                super.onFailure( e );
            }

            public int getMinimumTime() {
                return 200;
            }

        };
        FileChooserIcons.runWithLock( this, expand );
    }

    /**
     * Wählt den Knoten zur aktuellen Auswahl des selectionManager aus.
     */
    private void restoreSelection() {
        // Prefers the node of the selection manager's current folder and falls back to the node of
        // its current root. If neither is found and the manager has no folder, the tree selection
        // is cleared; if the manager has a folder that is not found, the tree selection stays as
        // it is.
        AsyncCallback<DefaultMutableTreeNode, Integer> expand = new AsyncCallback<DefaultMutableTreeNode, Integer>() {

            public DefaultMutableTreeNode findSelectedNode() throws Exception {
                RootEntry rootEntry = selectionManager.getFolder();
                FolderEntry folderEntry = selectionManager.getNode();
                if( folderEntry != null ) {
                    final Stack<NodeEntry> branch = buildPathStack( folderEntry );
                    DefaultMutableTreeNode node = findNode( (DefaultMutableTreeNode)treeModel.getRoot(), branch );
                    if( node != null ) {
                        return node;
                    }
                }

                if( rootEntry != null ) {
                    final Stack<NodeEntry> partialBranch = buildPathStack( rootEntry );
                    DefaultMutableTreeNode node = findNode( (DefaultMutableTreeNode)treeModel.getRoot(), partialBranch );
                    if( node != null ) {
                        return node;
                    }
                }
                return null;
            }

            public void selectNode( DefaultMutableTreeNode treeNode ) {
                if( treeNode != null ) {
                    TreePath newSelection = new TreePath( treeNode.getPath() );
                    // The parent is expanded first so the node's row exists before it is scrolled
                    // to and selected.
                    if( treeNode.getParent() instanceof DefaultMutableTreeNode ) {
                        tree.expandPath( new TreePath( ((DefaultMutableTreeNode)treeNode.getParent()).getPath() ) );
                    }
                    tree.scrollPathToVisible( newSelection );
                    // Selecting here starts the 250 ms tree selection timer, and its report
                    // carries this panel as source, so onSelectionChanged does not react to it
                    // again.
                    tree.setSelectionPath( newSelection );
                } else if( selectionManager.getNode() == null ) {
                    tree.clearSelection();
                }
            }

            @Override
            public void onSuccess( DefaultMutableTreeNode result ) {
                this.selectNode( result );
            }

            public DefaultMutableTreeNode call() throws Exception {
                return findSelectedNode();
            }
        };

        // Runs under the same lock as the other tasks of this panel, so lookups started by
        // different events do not overlap.
        FileChooserIcons.runWithLock( this, expand );

    }
}
