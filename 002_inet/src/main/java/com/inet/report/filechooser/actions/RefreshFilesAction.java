/*
 * Reloads the file list of the selected folder, or runs the search again when the selected folder
 * is a search result. The search path goes through the shared search action with an event whose
 * source carries the search result and the owning component. A plain folder is refreshed and then
 * announced to the tree structure together with its reports. Nothing happens when no folder is
 * selected.
 */
package com.inet.report.filechooser.actions;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.search.SearchPanel.SearchResultSource;
import com.inet.report.filechooser.search.SearchResult2;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.utils.FileChooserIcons;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class RefreshFilesAction extends AbstractAction
{

    private final FileSelection selection;

    private final TreeStructure treeStructure;

    /**
     * Provides the search action that is used to repeat a search for a selected search result.
     */
    private final FileActions searchAction;

    /**
     * Creates a new instance of RefreshFilesAction.
     *
     * @param selection the file selection
     * @param treeStructure the folder tree structure
     * @param searchAction search action model to refresh search results
     */
    public RefreshFilesAction( FileSelection selection, TreeStructure treeStructure, FileActions searchAction )
    {
        this.selection = selection;
        this.treeStructure = treeStructure;
        this.searchAction = searchAction;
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
            return Messages.get( "action.refreshfiles.tooltip" ); //$NON-NLS-1$
        }
        if( Action.NAME.equals( key ) )
        {
            return Messages.get( "action.refreshfiles.name" ); //$NON-NLS-1$
        }
        if( Action.SMALL_ICON.equals( key ) )
        {
            return FileChooserIcons.loadIcon( "refresh_16.gif" ); //$NON-NLS-1$
        }
        if( Action.ACCELERATOR_KEY.equals( key ) )
        {
            // F5 with no modifiers.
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
        FolderEntry entry = selection.getNode();
        // A search result is itself a folder entry, so it is tested before the plain-folder
        // branch.
        if( entry instanceof SearchResult2 )
        {
            SearchResult2 sr = ( (SearchResult2)entry );
            Component parent = FileChooserIcons.resolveOwner( evt.getSource() );
            searchAction.getSearchAction().actionPerformed( new ActionEvent( new SearchResultSource( sr, parent ), 0, null ) );
        }
        else if( entry != null )
        {
            // The folder is refreshed first, so getReports below returns the list as read again
            // and the change event carries that list.
            entry.refresh();
            treeStructure.fireNodeChanged( this, entry, entry.getReports().toArray( new FileEntry[0] ) );
        }
    }

}
