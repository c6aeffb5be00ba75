/*
 * Refreshes the file list of the selected folder and is bound to F5 with no modifiers. A
 * SearchFolder is refreshed by rerunning the search through the FileActions search action. Any
 * other folder is reloaded, and a files-changed event with its current files is fired on the
 * Structure. With no folder selected, nothing happens.
 */
package com.inet.report.filechooser.actions;

import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.search.SearchAction;
import com.inet.report.filechooser.search.SearchFolder;
import com.inet.report.filechooser.selection.Selection;
import com.inet.report.filechooser.structure.Structure;
import com.inet.report.filechooser.utils.ResourceUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class RefreshFilesAction extends AbstractAction
{
    private final Selection selection;

    private final Structure structure;

    private final FileActions searchHandler;

    public RefreshFilesAction( Selection selection, Structure structure, FileActions searchHandler )
    {
        this.selection = selection;
        this.structure = structure;
        this.searchHandler = searchHandler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue( String key )
    {
        // The properties are computed on each lookup; any other key falls back to AbstractAction's
        // stored values.
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.getMsg( "action.refreshfiles.tooltip" );
        }
        if( Action.NAME.equals( key ) )
        {
            return Messages.getMsg( "action.refreshfiles.name" );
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
        final Folder folder = selection.getSelectedFolder();
        if( folder instanceof SearchFolder )
        {
            SearchFolder searchFolder = (SearchFolder)folder;
            Component component = ResourceUtils.getComponent( e.getSource() );
            // The search event's source wraps the search folder and the component behind the
            // original event; the event id is 0 and there is no command string.
            searchHandler.getSearchAction().actionPerformed(
                                                new ActionEvent( new SearchAction.SearchEventSource( searchFolder, component ), 0, null ) );
        }
        else if( folder != null )
        {
            // The reload happens before getFiles is read for the event, so the event lists the
            // files after the reload.
            folder.reload();
            structure.fireFilesChanged( this, folder,
                                                  folder.getFiles().toArray( new FileItem[0] ) );
        }
    }

}
