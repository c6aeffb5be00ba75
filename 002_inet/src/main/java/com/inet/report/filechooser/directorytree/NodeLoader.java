/*
 * Loads the child folders of tree nodes on a daemon thread and merges them into the Swing tree
 * model on the event thread. Nodes wait on loadStack; run pops one at a time and loadNode fetches
 * the folder list off the event thread. It then posts a task that calls updateChildren, sets the
 * folder state and calls, then clears, the DirectoryTreeListener callbacks stored for that node.
 * New children found by updateChildren are queued on loaders taken from the NodeLoaderManager. The
 * thread ends after 10 seconds with an empty stack or on interrupt, and then removes itself from
 * the manager.
 */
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

import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.model.local.LocalFolder;

public class NodeLoader extends Thread {

    /**
     * Pending nodes. pop takes the last element, so nodes pushed by addLoad are served newest
     * first.
     */
    private Stack<TreeNode> loadStack = new Stack<TreeNode>();

    /**
     * Listeners per pending node, keyed by the node. They are called once on the event thread
     * after that node is loaded and then removed; cancel alone also drops them.
     */
    private Map<TreeNode, List<DirectoryTreeListener>> callbacks = new ConcurrentHashMap<TreeNode, List<DirectoryTreeListener>>();

    /**
     * Taken from the tree at construction; the cast needs the tree to use a DefaultTreeModel.
     */
    private DefaultTreeModel treeModel;

    private final JTree tree;

    private final NodeLoaderManager manager;

    /**
     * The thread name is "NodeLoader" followed by nameAdditional. As a daemon it does not keep the
     * JVM running.
     */
    public NodeLoader( NodeLoaderManager manager, JTree tree, String nameAdditional )
    {
        this.manager = manager;
        setName( "NodeLoader" + nameAdditional );
        setDaemon( true );

        this.tree = tree;
        this.treeModel = (DefaultTreeModel)tree.getModel();
    }

    /**
     * The manager reads this to pick the least busy loader and to decide whether to start another
     * one.
     */
    public int getQueueSize()
    {
        return loadStack.size();
    }

    // this method adds the node to the update queue but does not guarantee any order
    public void addLoad( TreeNode node, DirectoryTreeListener listener )
    {
        boolean expanded = false;
        if( node != null )
        {
            // getDepth greater than 1 means the node already holds grandchildren, so a repeated
            // request is queued again instead of being merged.
            expanded = ( (DefaultMutableTreeNode)node ).getDepth() > 1;
        }
        // find out if the node was inserted multiple times
        List<DirectoryTreeListener> callbacks = this.callbacks.get( node );
        // Duplicate request for a shallow node that is already pending or has listeners: only the
        // listener is attached, and the queue position and state stay unchanged.
        if( !expanded && ( callbacks != null || loadStack.contains( node ) ) )
        {
            if( listener != null )
            {
                if( callbacks != null )
                {
                    callbacks.add( listener );
                }
                else
                {
                    callbacks = new ArrayList<DirectoryTreeListener>();
                    callbacks.add( listener );
                    this.callbacks.put( node, callbacks );
                }
            }
            return;
        }
        // The listeners collected so far are kept in this local list across cancel, which would
        // otherwise drop them, and are put back below.
        if( callbacks == null )
        {
            callbacks = new ArrayList<DirectoryTreeListener>();
        }
        // Removes any earlier entry so the node is on the stack only once.
        cancel( node );
        if( node != null )
        {
            if( node instanceof DropTargetNode )
            {
                FolderEntry item = ( (DropTargetNode)node ).getFileItem();
                if( item != null )
                {
                    // State values set by this class: 1 when queued, 0 when cancelled while
                    // pending, 2 when loading starts, 3 or 4 when done.
                    item.setState( 1 );
                }
            }
            if( listener != null )
            {
                callbacks.add( listener );
            }
            // A map entry is made only when there is at least one listener.
            if( callbacks.size() > 0 )
            {
                this.callbacks.put( node, callbacks );
            }
            // The top of the stack, so this node is the next one popped.
            loadStack.push( node );
        }
    }

    /**
     * Like addLoad but without the duplicate check, and the node goes to index 0, the bottom of
     * the stack, which pop reaches only after all other pending nodes.
     */
    public void addLoadFirst( TreeNode node, DirectoryTreeListener listener )
    {
        List<DirectoryTreeListener> callbacks = this.callbacks.get( node );
        if( callbacks == null )
        {
            callbacks = new ArrayList<DirectoryTreeListener>();
        }
        cancel( node );
        if( node != null )
        {
            if( node instanceof DropTargetNode )
            {
                FolderEntry item = ( (DropTargetNode)node ).getFileItem();
                if( item != null )
                {
                    item.setState( 1 );
                }
            }
            if( listener != null )
            {
                callbacks.add( listener );
            }
            if( callbacks.size() > 0 )
            {
                this.callbacks.put( node, callbacks );
            }
            loadStack.insertElementAt( node, 0 );
        }
    }

    // removes the node and its callbacks from the queue
    public void cancel( TreeNode node )
    {
        // The state is reset to 0 only if the node was actually pending.
        if( node instanceof DropTargetNode )
        {
            // The state goes back to 0 only for a node that was still pending. A node already
            // popped and loading keeps state 2.
            if( loadStack.contains( node ) )
            {
                FolderEntry item = ( (DropTargetNode)node ).getFileItem();
                if( item != null )
                {
                    item.setState( 0 );
                }
            }
        }
        // Both are cleared even if the node was not pending, so the call is harmless for unknown
        // nodes.
        callbacks.remove( node );
        loadStack.remove( node );
    }

    public void run()
    {
        // Reset after each loaded node, so the idle timeout counts from the last load.
        long lastActiveTime = System.currentTimeMillis();
        while( true )
        {
            try
            {
                if( !loadStack.isEmpty() )
                {
                    TreeNode node = loadStack.pop();
                    if( node != null )
                    {
                        loadNode( node );
                        lastActiveTime = System.currentTimeMillis();
                    }
                }
                else
                {
                    // Example: the last load finished at time T; once the stack is still empty
                    // after T plus 10000 ms, the loop ends, at most about one 100 ms sleep late.
                    if( lastActiveTime + 10000 < System.currentTimeMillis() )
                    {
                        // destroy after 10 seconds of inactivity
                        break;
                    }
                    Thread.sleep( 100 );
                }
            }
            catch( InterruptedException e )
            {
                break;
            }
            catch( Throwable t )
            {
                // Any other error is printed and the loop goes on with the next node, so one
                // failing folder does not stop the thread.
                t.printStackTrace();
            }
        }

        // Runs on both exit paths, so the manager's lists no longer contain this finished thread
        // and getLoader will not return it.
        manager.removeLoader( this );
    }

    private void loadNode( TreeNode node )
    {
        if( node instanceof DropTargetNode )
        {
            final DropTargetNode dropTragetItem = (DropTargetNode)node;
            final FolderEntry folder = dropTragetItem.getFileItem();
            if( folder != null )
            {
                // State 2 marks the folder as loading while getFolders runs on this thread.
                folder.setState( 2 );
                final List<? extends FolderEntry> children = folder.getFolders();
                for( FolderEntry f : children )
                {
                    // Each child's display name is requested here on the loader thread, before the
                    // event-thread task runs.
                    f.getDisplayName();
                }
                // Read on the loader thread and captured, so the task below does not call
                // isRootFolder.
                final boolean isRootFolder = folder.isRootFolder();
                // All changes to the tree model happen on the event thread.
                SwingUtilities.invokeLater( new Runnable()
                {

                    public void run()
                    {
                        // Fired once before the child update and again after the state changes to
                        // 3 or 4, so the node is repainted in each state.
                        NodeLoader.this.treeModel.nodeChanged( dropTragetItem );

                        updateChildren( children, dropTragetItem );

                        if( isRootFolder )
                        {
                            folder.setState( 3 );
                        }
                        else
                        {
                            folder.setState( 4 );
                        }

                        NodeLoader.this.treeModel.nodeChanged( dropTragetItem );
                        // The listeners are copied before calling them, so the loop does not
                        // iterate the list stored in the map.
                        List<DirectoryTreeListener> list = new ArrayList<DirectoryTreeListener>();
                        List<DirectoryTreeListener> listednerList = NodeLoader.this.callbacks.get( node );
                        if( listednerList != null )
                        {
                            list.addAll( listednerList );
                        }

                        for( DirectoryTreeListener l : list )
                        {
                            l.refresh();
                        }
                        // Removed only after the calls, so a listener added by addLoad before this
                        // point is still called.
                        NodeLoader.this.callbacks.remove( node );
                    }
                } );

            }
        }
        else if( node instanceof DirectoryNode )
        {
            final DirectoryNode rootItem = (DirectoryNode)node;

            final RootEntry rootEntry = rootItem.getFolderItem();
            if( rootEntry != null )
            {
                // Root folders come from the RootEntry; the refresh calls below run on this
                // thread, before the UI task.
                final List<? extends FolderEntry> rootFolders = rootEntry.getRootFolders();
                // Root folders that are not LocalFolder, or are LocalFolder with mark 5, are
                // refreshed only while their state is 0. Every other LocalFolder is always
                // refreshed.
                for( FolderEntry f : rootFolders )
                {
                    if( f instanceof LocalFolder && ( (LocalFolder)f ).getMark() == 5 )
                    {
                        if( f.getState() == 0 )
                        {
                            f.refresh();
                        }
                    }
                    else if( !( f instanceof LocalFolder ) )
                    {
                        if( f.getState() == 0 )
                        {
                            f.refresh();
                        }
                    }
                    else
                    {
                        f.refresh();
                    }
                }
                SwingUtilities.invokeLater( new Runnable()
                {

                    public void run()
                    {
                        updateChildren( rootFolders, rootItem );

                        List<DirectoryTreeListener> list = new ArrayList<DirectoryTreeListener>();
                        List<DirectoryTreeListener> listednerList = NodeLoader.this.callbacks.get( node );
                        if( listednerList != null )
                        {
                            list.addAll( listednerList );
                        }

                        for( DirectoryTreeListener l : list )
                        {
                            l.refresh();
                        }
                        NodeLoader.this.callbacks.remove( node );
                    }
                } );
            }
        }
    }

    /**
     * Merges the sorted folders into the parent's children, which are kept in the same
     * FOLDER_ORDER. i points at the next existing child. Example with alphabetical order, children
     * A,C,D and folders B,C: B is after A, so A is removed; B is before C, so it is inserted at 0;
     * C matches; D is left over and removed, giving B,C.
     */
    private void updateChildren( List<? extends FolderEntry> folders, DefaultMutableTreeNode parent )
    {
        if( folders == null )
        {
            return;
        }
        // Sorts the given list in place, so the caller's list is reordered too.
        Collections.sort( folders, FolderEntry.FOLDER_ORDER );
        boolean isExpanded = false;
        if( tree != null )
        {
            // The root counts as expanded even when the tree reports it collapsed.
            isExpanded = tree.isExpanded( new TreePath( parent.getPath() ) ) || parent.isRoot();
        }
        int i = 0;

        // iterate all folders
        for( FolderEntry item : folders )
        {
            // no pointer available yet? use the folder
            if( i >= parent.getChildCount() )
            {
                DropTargetNode child = new DropTargetNode( item );
                parent.add( child );
                // Views are told of the new child at index i right after it is added.
                treeModel.nodesWereInserted( parent, new int[] { i } );

                if( parent instanceof DirectoryNode )
                {
                    // Children of the root are always queued on the shared loader. Deeper children
                    // are queued only under an expanded parent while their state is 0, on
                    // the loader keyed by their root folder.
                    manager.getLoader( null ).addLoad( child, null );
                }
                else
                {
                    // Under a non-root parent a new child is loaded only when the parent is
                    // visible expanded and the folder is still in state 0.
                    if( isExpanded )
                    {
                        FolderEntry checkdFolder = child.getFileItem();
                        if( checkdFolder != null && checkdFolder.getState() == 0 )
                        {
                            checkdFolder.refresh();
                            manager.getLoader( checkdFolder.getRootFolder() ).addLoadFirst( child, null );
                        }
                    }
                }
                // folder is inserted at the first position? fire changed structure to recreate the path for the first folder
                if( i == 0 )
                {
                    treeModel.nodeStructureChanged( parent );
                }
                i++;
                // Appending needs no comparison, so the loop moves on to the next folder.
                continue;
            }
            // Runs until the current folder is matched, inserted or appended; the label lets those
            // cases leave the loop.
            compareloop:
            while( i < parent.getChildCount() )
            {
                // get next node
                DropTargetNode next = (DropTargetNode)parent.getChildAt( i );
                // same folder? advance the pointer
                int compare = FolderEntry.FOLDER_ORDER.compare( item, next.getFileItem() );
                // Equal by FOLDER_ORDER: the existing node and its own FolderEntry are kept; item
                // is used only for its state.
                if( compare == 0 )
                {

                    if( isExpanded )
                    {
                        // Repaints the matched node, whose entry may have changed.
                        treeModel.nodeChanged( next );
                        FolderEntry checkdFolder = next.getFileItem();
                        if( checkdFolder != null )
                        {
                            // The matched entry is refreshed unless the new item's state is
                            // 3 or 5. If its own state is still 0, it is refreshed and queued.
                            if( item.getState() != 3 && item.getState() != 5 )
                            {
                                checkdFolder.refresh();
                            }
                            if( checkdFolder.getState() == 0 )
                            {
                                checkdFolder.refresh();
                                manager.getLoader( checkdFolder.getRootFolder() ).addLoadFirst( next, null );
                            }
                        }
                    }
                    // Moves past the matched child.
                    i++;
                    break compareloop;
                }

                // folder is less then next node? add before next node
                if( compare < 0 )
                {
                    // The new folder sorts before the child at i, so it goes in front of it and
                    // takes index i.
                    DropTargetNode child = new DropTargetNode( item );
                    parent.insert( child, i );
                    treeModel.nodesWereInserted( parent, new int[] { i } );

                    if( parent instanceof DirectoryNode )
                    {
                        manager.getLoader( null ).addLoad( child, null );
                    }
                    i++;

                    // continue with the next folder
                    break compareloop;
                }

                // folder is not in the set? remove all folders that are "less"
                while( i < parent.getChildCount() )
                {
                    // Removes children that sort before the folder, since they are not in the new
                    // list. After each removal the next child moves down to index i.
                    TreeNode remove = parent.getChildAt( i );
                    parent.remove( i );
                    treeModel.nodesWereRemoved( parent, new int[] { i }, new Object[] { remove } );
                    // Stops when the removal took the last child; the append branch below then
                    // adds the folder.
                    if( i == parent.getChildCount() )
                    {
                        break;
                    }

                    next = (DropTargetNode)parent.getChildAt( i );
                    // Stops at the first remaining child that sorts at or after the folder, so the
                    // outer loop can match or insert it.
                    if( FolderEntry.FOLDER_ORDER.compare( item, next.getFileItem() ) <= 0 )
                    {
                        break;
                    }
                }

                // no pointer available yet? use the folder
                if( i >= parent.getChildCount() )
                {
                    // Every remaining child sorted before the folder and was removed, so it is
                    // appended; after i++ the loop condition ends the compare loop.
                    DropTargetNode child = new DropTargetNode( item );
                    parent.add( child );
                    if( isExpanded )
                    {
                        FolderEntry checkdFolder = child.getFileItem();
                        if( checkdFolder != null && checkdFolder.getState() == 0 )
                        {
                            checkdFolder.refresh();
                            manager.getLoader( checkdFolder.getRootFolder() ).addLoadFirst( child, null );
                        }
                    }
                    // Here the insert notice comes after the optional refresh, unlike the first
                    // append branch.
                    treeModel.nodesWereInserted( parent, new int[] { i } );
                    if( parent instanceof DirectoryNode )
                    {
                        manager.getLoader( null ).addLoad( child, null );
                    }
                    // folder is inserted at the first position? fire changed structure to recreate the path for the first folder
                    if( i == 0 )
                    {
                        treeModel.nodeStructureChanged( parent );
                    }
                    i++;
                }
            }
        }

        // Children left after the last folder are not in the new list. Each is removed at index i,
        // which the next child then takes, until none remain.
        while( i < parent.getChildCount() )
        {
            TreeNode remove = parent.getChildAt( i );
            parent.remove( i );
            treeModel.nodesWereRemoved( parent, new int[] { i }, new Object[] { remove } );
        }

    }
}
