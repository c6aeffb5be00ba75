package com.inet.report.filechooser.actions;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.utils.FileChooserIcons;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Refreshes the folder tree, starting from the selected folder's root or, with no folder selected,
 * from the selected root.
 */
public class RefreshFoldersAction extends AbstractAction
{

    private final FileSelection selection;

    private final TreeStructure treeStructure;

    /**
     * Creates a new instance of RefreshFoldersAction.
     *
     * @param selection the file selection
     * @param treeStructure the folder tree structure
     */
    public RefreshFoldersAction( FileSelection selection, TreeStructure treeStructure )
    {
        this.selection = selection;
        this.treeStructure = treeStructure;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.AbstractAction#getValue(java.lang.String)
     */
    @Override
    public Object getValue( String key )
    {
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.get( "action.refreshfolders.tooltip" ); //$NON-NLS-1$
        }
        if( Action.NAME.equals( key ) )
        {
            return Messages.get( "action.refreshfolders.name" ); //$NON-NLS-1$
        }
        if( Action.SMALL_ICON.equals( key ) )
        {
            return FileChooserIcons.loadIcon( "refresh_16.gif" ); //$NON-NLS-1$
        }
        if( Action.ACCELERATOR_KEY.equals( key ) )
        {
            return KeyStroke.getKeyStroke( KeyEvent.VK_F5, 0 );
        }
        return super.getValue( key );
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent evt )
    {

        FolderEntry dir = selection.getNode();
        RootEntry root = selection.getFolder();
        // With a folder selected, its root is reloaded and the whole root subtree is reported as
        // changed, and the selected folder is read anew, so that the view shows its files as they
        // are now.
        if( dir != null )
        {
            dir.getRepository().refresh();
            treeStructure.fireFolderChanged( this, dir.getRepository() );
            treeStructure.fireNodeChanged( this, dir );
            return;
        }
        if( root != null )
        {
            // With no folder selected, the selected root is reloaded before the change is
            // reported.
            root.refresh();
            treeStructure.fireFolderChanged( this, root );
        }
    }

}
