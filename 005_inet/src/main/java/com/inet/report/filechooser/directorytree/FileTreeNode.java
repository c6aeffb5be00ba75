package com.inet.report.filechooser.directorytree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.model.RefreshListener;
import com.inet.report.filechooser.model.local.LocalFileEntry;

/**
 * The representation node for a {@link Folder}.
 *
 */
public class FileTreeNode extends DefaultMutableTreeNode implements RefreshListener {

    /**
     * the associated entry
     */
    private Folder entry;

    /**
     * Creates a new node associated to this {@link Folder}.
     *
     * @param Folder the entry, must not be null.
     */
    public FileTreeNode( Folder Folder ) {
        super( Folder );
        entry = Folder;

        // The node registers itself with its folder, so refreshes of the folder repaint this node
        // through propagateChange.
        Folder.addRefreshListener( this );
    }

    /**
     * The associated {@link Folder}.
     *
     * @return the Folder.
     */
    public Folder getEntry() {
        return entry;
    }

    /**
     * Propagates a change in a tree node to upper nodes that the paint calls will be handled correctly.
     *
     * @param treeNode node to and also repainted after calling that method
     */
    public void propagateChange( TreeNode treeNode ) {
        // Walks up through file nodes until the repository root node, which posts the repaint to
        // the tree model; nodes outside such a root are never repainted.
        TreeNode parent = getParent();
        if( parent instanceof FolderTreeNode ) {
            ((FolderTreeNode)parent).refreshNode( treeNode );
        } else if( parent instanceof FileTreeNode ) {
            ((FileTreeNode)parent).propagateChange( treeNode );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        propagateChange( this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getChildCount() {
        int childCount = super.getChildCount();
        // A folder with no children yet and depth value 5 reports one placeholder child, so the
        // tree draws an expand handle before loading; local entries need type 5 as well.
        if( childCount == 0 && entry instanceof LocalFileEntry && ((LocalFileEntry)entry).getType() == 5
            && entry.getDepth() == 5 ) {
            return 1;
        }
        if( childCount == 0 && !(entry instanceof LocalFileEntry) && entry.getDepth() == 5 ) {
            return 1;
        }
        return childCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TreeNode getChildAt( int index ) {
        // Must match the conditions in getChildCount: such nodes without children return a fresh
        // empty placeholder for any index.
        if( super.getChildCount() == 0 && entry instanceof LocalFileEntry && ((LocalFileEntry)entry).getType() == 5 && entry.getDepth() == 5 ) {
            return new DefaultMutableTreeNode();
        }
        if( super.getChildCount() == 0 && !(entry instanceof LocalFileEntry) && entry.getDepth() == 5 ) {
            return new DefaultMutableTreeNode();
        }
        return super.getChildAt( index );
    }
}
