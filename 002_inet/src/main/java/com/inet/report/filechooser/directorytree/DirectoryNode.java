package com.inet.report.filechooser.directorytree;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import com.inet.report.filechooser.model.RootEntry;

/**
 * Root node of the directory tree
 */
public class DirectoryNode extends DefaultMutableTreeNode
{

    private RootEntry folderItem;

    /**
     * May be null; fireNodeChanged then does nothing.
     */
    private final JTree tree;

    /**
     * Root node of the directory tree
     * 
     * @param fileItem
     *            the item
     * @param tree
     *            the tree
     */
    public DirectoryNode( RootEntry fileItem, JTree tree )
    {
        super( fileItem );
        this.folderItem = fileItem;
        this.tree = tree;
    }

    /**
     * @return the current folder item
     */
    public RootEntry getFolderItem()
    {
        return folderItem;
    }

    /**
     * Update tree node
     * 
     * @param changedNode
     *            the node that changed
     */
    public void fireNodeChanged( final TreeNode changedNode )
    {
        if( tree != null )
        {
            // Change notifications can arrive from loader threads, so the event is posted to the
            // event dispatch thread. The model is read when the task runs, not when it is posted,
            // and models other than DefaultTreeModel get no event.
            SwingUtilities.invokeLater( new Runnable()
            {

                public void run()
                {
                    if( tree.getModel() instanceof DefaultTreeModel )
                    {
                        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
                        // fire node changed in the UI loop (not in their own threads)
                        model.nodeChanged( changedNode );
                    }
                }
            } );
        }
    }

}
