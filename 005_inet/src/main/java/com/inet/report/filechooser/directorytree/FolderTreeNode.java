package com.inet.report.filechooser.directorytree;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import com.inet.report.filechooser.model.RootEntry;

/**
 * The representation for a {@link RootEntry} in the {@link JTree}. The entries of the root are added as child
 * nodes under it.
 *
 */
public class FolderTreeNode extends DefaultMutableTreeNode {

    private RootEntry folder;

    private final JTree    tree;

    /**
     * Creates a new node associated with a {@link RootEntry}.
     *
     * @param folder the repository root, must not be null.
     * @param tree the tree
     */
    public FolderTreeNode( RootEntry folder, JTree tree ) {
        super( folder );
        this.folder = folder;
        this.tree = tree;
    }

    /**
     * Gets the associated {@link RootEntry}.
     *
     * @return the repository root.
     */
    public RootEntry getFolder() {
        return folder;
    }

    /**
     * Notifies the tree model later on the event thread that the node has changed.
     *
     * @param node the node to repaint, must not be null.
     */
    public void refreshNode( final TreeNode node ) {
        // A null tree makes refreshes do nothing.
        if( tree != null ) {
            // Model events must be fired on the event thread, so the change is posted instead of
            // sent from the calling thread.
            SwingUtilities.invokeLater( new Runnable() {

                @Override
                public void run() {
                    TreeModel treeModel = tree.getModel();
                    if( treeModel instanceof DefaultTreeModel ) {
                        ((DefaultTreeModel)treeModel).nodeChanged( node );
                    }
                }
            } );
        }
    }

}
