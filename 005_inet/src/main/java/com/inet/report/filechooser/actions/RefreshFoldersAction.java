/*
 * Reloads a repository root chosen from the current selection and fires a folder-changed event for
 * it on the Structure. It is bound to F5 with no modifiers. With neither a folder nor a root
 * selected, nothing happens.
 */
package com.inet.report.filechooser.actions;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.model.RepositoryRoot;
import com.inet.report.filechooser.selection.Selection;
import com.inet.report.filechooser.structure.Structure;
import com.inet.report.filechooser.utils.ResourceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class RefreshFoldersAction extends AbstractAction
{
    private final Selection selection;

    private final Structure structure;

    public RefreshFoldersAction( Selection selection, Structure structure )
    {
        this.selection = selection;
        this.structure = structure;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue( String key )
    {
        // The properties come from Messages and ResourceUtils on each lookup; any other key falls
        // back to AbstractAction.
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.getMsg( "action.refreshfolders.tooltip" );
        }
        if( Action.NAME.equals( key ) )
        {
            return Messages.getMsg( "action.refreshfolders.name" );
        }
        if( Action.SMALL_ICON.equals( key ) )
        {
            return ResourceUtils.getIcon( "refresh_16.gif" );
        }
        if( Action.ACCELERATOR_KEY.equals( key ) )
        {
            return KeyStroke.getKeyStroke( KeyEvent.VK_F5, 0 );
        }
        return super.getValue( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        // Both values are read before either is used, so a non-null folder decides the root even
        // if getSelectedRoot returns a different one.
        final Folder folder = selection.getSelectedFolder();
        final RepositoryRoot root = selection.getSelectedRoot();
        // With a folder selected, its root is reloaded and a change event for that root is fired;
        // otherwise the selected root is reloaded.
        if( folder != null )
        {
            folder.getRoot().reload();
            // The event names the reloaded root, not the selected folder.
            structure.fireFolderChanged( this, folder.getRoot() );
        }
        else if( root != null )
        {
            root.reload();
            structure.fireFolderChanged( this, root );
        }
    }

}
