package com.inet.report.filechooser.directorytree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.model.RepositoryRoot;
import com.inet.report.filechooser.model.local.LocalFileEntry;

/**
 * A single loader, that has a queue to prioritize the loads. Each load is added to the stack and each has a set of
 * callbacks.
 */
public class NodeLoaderThread extends Thread {

    /**
     * the parent
     */
    private final LoaderPool pool;

    /**
     * Stack of nodes that have to be processed with prioritization.
     */
    private Stack<TreeNode> pendingNodes = new Stack<TreeNode>();

    /**
     * Callbacks to invoke after data loading.
     */
    private Map<TreeNode, List<TreeLoadCallback>> callbacksByNode = new ConcurrentHashMap<TreeNode, List<TreeLoadCallback>>();

    /**
     * Model for updating the tree UI.
     */
    private DefaultTreeModel treeModel;

    /**
     * Associated tree.
     */
    private final JTree tree;

    /**
     * Creates a new instance for loading tree data in an own thread, that the {@link java.awt.EventQueue} will not be
     * blocked.
     * 
     * @param pool the parent pool
     * @param tree the tree whose model is updated
     * @param index suffix for the thread name
     */
    public NodeLoaderThread( LoaderPool pool, JTree tree, String index ) {
        this.pool = pool;

        setName( "NodeLoader" + index );
        setDaemon( true );

        this.tree = tree;
        // The cast requires the tree to use a DefaultTreeModel; any other model fails here with a
        // ClassCastException.
        treeModel = (DefaultTreeModel)tree.getModel();
    }

    /**
     * Gets the amount of pending tasks for the pool.
     * 
     * @return pending amount.
     */
    public int getPendingCount() {
        return pendingNodes.size();
    }

    /**
     * Puts a node on top of the stack, so it is loaded next. If the node is already pending, only the callback is
     * added. The method also adds an optional callback for that node that will be invoked after success.
     *
     * @param node to load, must not be null
     * @param callback for triggering some code when the load has finished
     */
    public void prioritizeLoad( TreeNode node, TreeLoadCallback callback ) {

        // A node whose subtree is more than one level deep is always re-queued on top, even when
        // it is already pending.
        boolean folderOnly = node != null && ((DefaultMutableTreeNode)node).getDepth() > 1;
        List<TreeLoadCallback> callbacks = callbacksByNode.get( node );

        // Otherwise a node that is already pending or has callbacks keeps its place, and only the
        // new callback is attached.
        if( folderOnly || (callbacks == null && !pendingNodes.contains( node )) ) {
            if( callbacks == null ) {
                callbacks = new ArrayList<TreeLoadCallback>();
            }
            // Removes any earlier copy from the stack and resets the rights to 0 before they are
            // set to 1, so the node is pending only once, at the top.
            cancelLoad( node );
            if( node != null ) {
                if( node instanceof FileTreeNode ) {
                    Folder entry = ((FileTreeNode)node).getEntry();
                    if( entry != null ) {
                        // Rights value 1 marks the folder as queued; loadChildren moves it to 2
                        // while loading and to 3 or 4 when done.
                        entry.setRights( 1 );
                    }
                }
                if( callback != null ) {
                    callbacks.add( callback );
                }
                if( callbacks.size() > 0 ) {
                    callbacksByNode.put( node, callbacks );
                }
                // push puts the node at the end of the Stack, which is what pop takes next.
                pendingNodes.push( node );
            }
        } else {
            if( callback != null ) {
                if( callbacks == null ) {
                    callbacks = new ArrayList<TreeLoadCallback>();
                    callbacksByNode.put( node, callbacks );
                }
                callbacks.add( callback );
            }
        }
    }

    /**
     * Adds a node at the bottom of the stack, so it is loaded after all other pending nodes. The method also adds an
     * optional callback for that node that will be invoked after success.
     *
     * @param node to load, must not be null
     * @param callback for triggering some code when the load has finished
     */
    public void enqueueLoad( TreeNode node, TreeLoadCallback callback ) {
        List<TreeLoadCallback> callbacks = callbacksByNode.get( node );
        if( callbacks == null ) {
            callbacks = new ArrayList<TreeLoadCallback>();
        }
        // Cancelling resets the rights and drops callbacks, but the callbacks were read above and
        // are put back below.
        cancelLoad( node );
        if( node != null ) {
            if( node instanceof FileTreeNode ) {
                Folder entry = ((FileTreeNode)node).getEntry();
                if( entry != null ) {
                    entry.setRights( 1 );
                }
            }
            if( callback != null ) {
                callbacks.add( callback );
            }
            if( callbacks.size() > 0 ) {
                callbacksByNode.put( node, callbacks );
            }
            // Index 0 is the bottom of the stack, so this node is loaded after all others that are
            // pending.
            pendingNodes.insertElementAt( node, 0 );
        }
    }

    /**
     * Cancels the loading for a node. Will remove all pending tasks from the queue.
     * 
     * @param node the node on which the tasks should be cancelled, must not be null
     */
    public void cancelLoad( TreeNode node ) {
        // Rights go back to 0 only for nodes that were really pending, so a node that has already
        // loaded keeps its state.
        if( (node instanceof FileTreeNode) && (pendingNodes.contains( node )) ) {
            Folder entry = ((FileTreeNode)node).getEntry();
            if( entry != null ) {
                entry.setRights( 0 );
            }
        }
        callbacksByNode.remove( node );
        pendingNodes.remove( node );
    }

    /**
     * Processes the pending nodes. The run method ends after 10 seconds without work or on interruption, and then
     * removes this loader from the pool.
     */
    @Override
    public void run() {
        long lastAccess = System.currentTimeMillis();
        while( true ) {
            try {
                // The Stack is synchronized, but the empty check and pop are separate calls; a
                // concurrent cancel in between could make pop throw, and the catch below absorbs
                // that.
                if( !pendingNodes.isEmpty() ) {
                    TreeNode first = pendingNodes.pop();
                    if( first != null ) {
                        loadChildren( first );
                        lastAccess = System.currentTimeMillis();
                    }
                } else if( lastAccess + 10000 < System.currentTimeMillis() ) {
                    break;
                } else {
                    sleep( 100 );
                }
            } catch( InterruptedException e ) {
                break;
            } catch( Throwable e ) {
                // continue on errors
                e.printStackTrace();
            }
        }
        // Runs on every exit path, so the pool never hands out a thread that has stopped.
        pool.onLoaderFinished( this );
    }

    /**
     * Loads the childs of a node by using the associated {@link Folder}s of the node. The {@link Folder}s are loaded
     * and the tree will be updated in the {@link java.awt.EventQueue}.
     *
     * @param node the node from which the childs should be loaded
     */
    private void loadChildren( TreeNode node ) {
        if( node instanceof FileTreeNode ) {
            final FileTreeNode fileNode = (FileTreeNode)node;
            Folder entry = fileNode.getEntry();
            if( entry != null ) {
                entry.setRights( 2 );
                // Folders are fetched and display names are read here, off the event thread, so
                // the later UI update does not block on them.
                final List<Folder> children = entry.getFolders();
                for( Folder e : children ) {
                    e.getDisplayName();
                }
                final boolean loaded = entry.isLoaded();
                final Folder finalEntry = entry;
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        // The first nodeChanged repaints before the merge, the second after the
                        // rights change to 3 (loaded) or 4 (not loaded).
                        treeModel.nodeChanged( fileNode );
                        syncChildren( children, fileNode );
                        if( loaded ) {
                            finalEntry.setRights( 3 );
                        } else {
                            finalEntry.setRights( 4 );
                        }
                        treeModel.nodeChanged( fileNode );
                        // Callbacks are copied before they are invoked, so a callback may register
                        // new loads for the same node without breaking the iteration.
                        List<TreeLoadCallback> copy = new ArrayList<TreeLoadCallback>();
                        List<TreeLoadCallback> listenerCopy = callbacksByNode.get( node );
                        if( listenerCopy != null ) {
                            copy.addAll( listenerCopy );
                        }
                        for( TreeLoadCallback call : copy ) {
                            call.onLoadComplete();
                        }
                        // Callbacks run only once; a later load of the node needs new ones.
                        callbacksByNode.remove( node );
                    }
                };
                SwingUtilities.invokeLater( runnable );
            }
        } else if( node instanceof FolderTreeNode ) {
            final FolderTreeNode folderNode = (FolderTreeNode)node;
            RepositoryRoot root = folderNode.getFolder();

            if( root != null ) {
                final List<? extends Folder> roots = root.getRootFolders();
                for( Folder child : roots ) {
                    // Local roots of type 5 and non-local roots are reloaded only when their depth
                    // value is 0; all other local roots are always reloaded.
                    if( child instanceof LocalFileEntry && ((LocalFileEntry)child).getType() == 5 ) {
                        if( child.getDepth() == 0 ) {
                            child.reload();
                        }
                    } else if( !(child instanceof LocalFileEntry) ) {
                        if( child.getDepth() == 0 ) {
                            child.reload();
                        }
                    } else {
                        child.reload();
                    }
                }

                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        syncChildren( roots, folderNode );
                        List<TreeLoadCallback> copy = new ArrayList<TreeLoadCallback>();
                        List<TreeLoadCallback> listenerCopy = callbacksByNode.get( node );
                        if( listenerCopy != null ) {
                            copy.addAll( listenerCopy );
                        }
                        for( TreeLoadCallback call : copy ) {
                            call.onLoadComplete();
                        }
                        callbacksByNode.remove( node );
                    }
                };

                SwingUtilities.invokeLater( runnable );
            }
        }
    }

    /**
     * Synchronizes the given children with the children of the parent node. If the parent is expanded, new unloaded
     * nodes are also enqueued for loading.
     *
     * @param children the sorted target children
     * @param parent node on which the childs should be synchronized, must not be null
     */
    private void syncChildren( List<? extends Folder> children, DefaultMutableTreeNode parent ) {
        if( children != null ) {
            // The list is sorted in place, so the merge below can walk the children and the
            // existing nodes in one pass by sortComparator.
            Collections.sort( children, Folder.sortComparator );

            // Check if the parent is expanded
            boolean expanded = false;
            if( tree != null ) {
                // The root node counts as expanded even when the tree hides it, so its children
                // are always handled as visible.
                expanded = (tree.isExpanded( new TreePath( parent.getPath() ) ) || parent.isRoot());
            }

            int currentNodeCount = 0;
            for( Folder child : children ) {
                // All existing nodes are used up, so the remaining children are appended at the
                // end.
                if( currentNodeCount >= parent.getChildCount() ) {
                    FileTreeNode childNode = new FileTreeNode( child );
                    parent.add( childNode );
                    treeModel.nodesWereInserted( parent, new int[]{currentNodeCount} );

                    if( parent instanceof FolderTreeNode ) {
                        // Children of a repository root are always loaded at once, on the shared
                        // default key loader, so the next level is ready before the user expands
                        // them.
                        pool.acquireLoader( null ).prioritizeLoad( childNode, null );
                    } else if( expanded ) {
                        Folder entry = childNode.getEntry();
                        if( entry != null && entry.getDepth() == 0 ) {
                            entry.reload();
                            NodeLoaderThread loaderThread = pool.acquireLoader( entry.getRoot() );
                            loaderThread.enqueueLoad( childNode, null );
                        }
                    }

                    if( currentNodeCount == 0 ) {
                        // The first insert into an empty parent also sends a structure change, so
                        // the tree redraws the expand handle of the parent.
                        treeModel.nodeStructureChanged( parent );
                    }

                    currentNodeCount++;
                } else {
                    int i = currentNodeCount;
                    while( i < parent.getChildCount() ) {

                        FileTreeNode currentNode = (FileTreeNode)parent.getChildAt( i );

                        int compare = Folder.sortComparator.compare( child, currentNode.getEntry() );
                        if( compare == 0 ) {
                            // same entry, only refresh
                            if( expanded ) {
                                treeModel.nodeChanged( currentNode );
                                Folder entry = currentNode.getEntry();
                                if( entry != null ) {
                                    // Depth values 3 and 5 are not reloaded on refresh; the depth
                                    // 0 check below may still reload and queue the entry.
                                    if( child.getDepth() != 3 && child.getDepth() != 5 ) {
                                        entry.reload();
                                    }
                                    if( entry.getDepth() == 0 ) {
                                        entry.reload();
                                        NodeLoaderThread loadData = pool.acquireLoader( entry.getRoot() );
                                        loadData.enqueueLoad( currentNode, null );
                                    }
                                }
                            }
                            break;
                        } else if( compare < 0 ) {
                            // add
                            FileTreeNode treeNode = new FileTreeNode( child );
                            // The child sorts before the current node, so it is inserted in front
                            // and the existing node is compared again with the next child.
                            parent.insert( treeNode, i );
                            treeModel.nodesWereInserted( parent, new int[]{i} );
                            if( parent instanceof FolderTreeNode ) {
                                pool.acquireLoader( null ).prioritizeLoad( treeNode, null );
                            }
                            break;
                        } else {
                            // remove the nodes that sort before the child
                            while( i < parent.getChildCount() ) {
                                Object removeNode = parent.getChildAt( i );
                                parent.remove( i );
                                treeModel.nodesWereRemoved( parent, new int[]{i}, new Object[]{removeNode} );
                                if( i == parent.getChildCount() ) {
                                    break;
                                }
                                FileTreeNode nextNode = (FileTreeNode)parent.getChildAt( i );
                                int c = Folder.sortComparator.compare( child, nextNode.getEntry() );
                                if( c <= 0 ) {
                                    break;
                                }
                            }
                            if( i >= parent.getChildCount() ) {
                                // add new, since nothing was found
                                DefaultMutableTreeNode treeNode = new FileTreeNode( child );
                                parent.add( treeNode );

                                if( expanded ) {
                                    Folder entry = ((FileTreeNode)treeNode).getEntry();
                                    if( entry != null && entry.getDepth() == 0 ) {
                                        entry.reload();
                                        NodeLoaderThread loadData = pool.acquireLoader( entry.getRoot() );
                                        loadData.enqueueLoad( treeNode, null );
                                    }
                                }

                                treeModel.nodesWereInserted( parent, new int[]{i} );

                                if( parent instanceof FolderTreeNode ) {
                                    pool.acquireLoader( null ).prioritizeLoad( treeNode, null );
                                }
                                if( i == 0 ) {
                                    treeModel.nodeStructureChanged( parent );
                                }
                                break;
                            }
                        }
                    }
                    currentNodeCount++;
                }
            }
            // Nodes left after the last child have no match in the list and are removed from the
            // end.
            while( currentNodeCount < parent.getChildCount() ) {
                Object removeNode = parent.getChildAt( currentNodeCount );
                parent.remove( currentNodeCount );
                treeModel.nodesWereRemoved( parent, new int[]{currentNodeCount}, new Object[]{removeNode} );
            }
        }
    }

}
