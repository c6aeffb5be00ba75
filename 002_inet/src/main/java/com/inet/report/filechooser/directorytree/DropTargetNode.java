package com.inet.report.filechooser.directorytree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import com.inet.report.filechooser.model.ChangeListener2;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.local.LocalFolder;

/**
 * Tree node of the folder structure that wraps a {@link FolderEntry}.
 */
public class DropTargetNode extends DefaultMutableTreeNode implements ChangeListener2
{

    /**
     * The wrapped entry, also passed to super as the user object, so the tree renders the entry
     * itself.
     */
    private FolderEntry fileItem;

    /**
     * Wrapper for a {@link FolderEntry} and the TreeTableNode
     * 
     * @param fileItem
     *            the {@link FolderEntry}
     */
    public DropTargetNode( FolderEntry fileItem )
    {
        super( fileItem );
        this.fileItem = fileItem;
        // Registers this node with its entry so entry changes reach the tree through onChanged;
        // from then on the entry holds a reference to this node.
        fileItem.addChangeListener( this );
    }

    /**
     * @return the file item of this node
     */
    public FolderEntry getFileItem()
    {
        return fileItem;
    }

    /**
     * Should delegate change events to the DirectoryTree
     * 
     * @param node
     *            {@link TreeNode} that changed
     */
    public void notifyChanged( TreeNode node )
    {
        // Walks up through DropTargetNode ancestors until a DirectoryNode is reached, which fires
        // the model event. A node with no parent, or with a parent of another type, drops the
        // event.
        TreeNode parent = getParent();

        if( parent instanceof DirectoryNode )
        {
            DirectoryNode rootParent = (DirectoryNode)parent;
            rootParent.fireNodeChanged( node );
        }
        else if( parent instanceof DropTargetNode )
        {
            DropTargetNode dropParent = (DropTargetNode)parent;
            dropParent.notifyChanged( node );
        }
    }

    @Override
    public void onChanged()
    {
        notifyChanged( this );
    }

    /**
     * if the state of the {@link FolderEntry} is 5, fake a child count of 1 (to show the expand
     * button in the tree)
     *
     * @see javax.swing.tree.DefaultMutableTreeNode#getChildCount()
     */
    @Override
    public int getChildCount()
    {
        // When there are no real children and the state is 5 (a LocalFolder must also have
        // mark 5), one child is reported so the tree shows an expand handle.
        int children = super.getChildCount();
        if( children == 0 && fileItem instanceof LocalFolder && ( (LocalFolder)fileItem ).getMark() == 5
            && fileItem.getState() == 5 )
        {
            return 1;
        }
        if( children == 0 && !( fileItem instanceof LocalFolder ) && fileItem.getState() == 5 )
        {
            return 1;
        }
        return children;
    }

    /**
     * if the state of the {@link FolderEntry} is 5, create a dummy node to hold the expand
     * GUI-Symbol
     * 
     * @see javax.swing.tree.DefaultMutableTreeNode#getChildAt(int)
     */
    @Override
    public TreeNode getChildAt( int index )
    {
        // Uses the same condition as getChildCount, so the reported child at index 0 can be
        // fetched.
        if( super.getChildCount() == 0 && fileItem instanceof LocalFolder && ( (LocalFolder)fileItem ).getMark() == 5
            && fileItem.getState() == 5 )
        {
            return new DefaultMutableTreeNode();
        }
        if( super.getChildCount() == 0 && !( fileItem instanceof LocalFolder ) && fileItem.getState() == 5 )
        {
            return new DefaultMutableTreeNode();
        }
        return super.getChildAt( index );
    }
}
