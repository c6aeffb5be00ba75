package com.inet.report.filechooser.actions;

import com.inet.report.BaseUtils;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.manage.InputValidator;
import com.inet.report.filechooser.manage.SearchDialog;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.search.SearchCriteria;
import com.inet.report.filechooser.search.SearchModel;
import com.inet.report.filechooser.search.SearchResult2;
import com.inet.report.filechooser.search.SearchWorker;
import com.inet.report.filechooser.search.SearchPanel.SearchResultSource;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.utils.FileChooserIcons;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Action to search the <code>FolderEntry</code> structure. A search dialog is shown to get the search condition and the search is done in
 * background.
 *
 */
public class SearchAction extends AbstractAction
{
    private final FileSelection selection;

    private final SearchModel searchResults;

    private FolderEntry folder;

    private SearchCriteria criteria;

    private SearchDialog searchDialog;

    /**
     * Create a new Action with the given {@code FileSelection}.
     *
     * @param selection FileSelection to call for updates with the found data
     * @param searchResults SearchModel to call with the results
     */
    public SearchAction( FileSelection selection, SearchModel searchResults )
    {
        this.selection = selection;
        this.searchResults = searchResults;
    }

    /**
     * Return name and icon form this action.
     *
     * @param key key of the value
     * @return value
     */
    @Override
    public Object getValue( String key )
    {
        if( Action.SHORT_DESCRIPTION.equals( key ) )
        {
            return Messages.get( "action.search.tooltip" );
        }
        if( Action.NAME.equals( key ) )
        {
            return Messages.get( "action.search.name" );
        }
        if( Action.SMALL_ICON.equals( key ) )
        {
            return FileChooserIcons.loadIcon( "search_16.gif" );
        }
        if( Action.ACCELERATOR_KEY.equals( key ) )
        {
            return KeyStroke.getKeyStroke( KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
        }
        return super.getValue( key );
    }

    /**
     * Create the dialog ui component to set the search parameters. After this elements from action have to be selected and the result is
     * shown.
     *
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        // Cleared on every run so criteria from an earlier search are reused only when this event
        // supplies them; non-null criteria skip the dialog further down.
        criteria = null;
        if( e.getSource() instanceof SearchResultSource )
        {
            // An event from a SearchResultSource repeats that stored search with its own criteria.
            folder = ( ( SearchResultSource )e.getSource() ).getSearch();
            criteria = ( ( SearchResult2 )folder ).getCriteria();
        }
        else
        {
            folder = selection.getNode();
        }
        // A search result is not searched again; the search moves to getParent2 of that result.
        if( folder instanceof SearchResult2 )
        {
            folder = ( ( SearchResult2 )folder ).getParent2();
        }
        // Does nothing when no folder is selected or its repository cannot be searched.
        if( folder == null || !folder.getRepository().isRemote() )
        {
            return;
        }
        // search in root node
        final FolderEntry node = folder.getRootFolder();
        Object source = e.getSource();
        // The SearchResultSource may name its own component as owner; otherwise the event source
        // is used.
        if( e.getSource() instanceof SearchResultSource && ( ( SearchResultSource )e.getSource() ).getComponent() != null )
        {
            source = ( ( SearchResultSource )e.getSource() ).getComponent();
        }
        final Component component = FileChooserIcons.resolveOwner( source );
        if( criteria != null )
        {
            runSearch( component, node, criteria );
            return;
        }
        InputValidator validator = new InputValidator()
        {
            @Override
            public String compute() throws Exception
            {
                // Returns null when the input is valid and an error text otherwise. A blank query
                // is rejected, and an exception from buildQuery becomes the message shown.
                if( getValue() instanceof SearchCriteria )
                {
                    try
                    {
                        SearchCriteria criteria = ( SearchCriteria )getValue();
                        String query = criteria.buildQuery();
                        if( query.trim().length() == 0 )
                        {
                            return Messages.get( "action.search.error.noValue" );
                        }
                        return null; // no result, go on...
                    }
                    catch( Throwable t )
                    {
                        return t.getMessage();
                    }
                }
                return Messages.get( "action.search.error.noValue" );
            }

            @Override
            public void showResult( String msg )
            {
                super.showResult( msg );
                // Only a null message, meaning valid input, starts the search.
                if( msg == null )
                {
                    runSearch( component, node, ( SearchCriteria )getValue() );
                }
            }

            @Override
            public void onSuccess( Object result )
            {
                showResult( ( String )result );
            }

            @Override
            public Object call() throws Exception
            {
                return compute();
            }
        };

        // searchDialog is non-null only while this call runs, so onFailure can attach its error
        // message to the open dialog.
        searchDialog = new SearchDialog( Messages.get( "action.search.head" ), Messages.get( "action.search.text" ), component, validator,
                                         selection, searchResults );
        searchDialog.getDialog().setVisible( true );
        searchDialog = null;

    }

    /**
     * Do the search in a different thread and call handleResults when the result is available. Handle any error too.
     *
     * @param owner Component that started the request
     * @param node FolderEntry to use as root for the search
     * @param criteria SearchCriteria to search for
     */
    private void runSearch( final Component owner, final FolderEntry node, final SearchCriteria criteria )
    {
        // The query is built before the worker starts, so an exception from buildQuery reaches the
        // caller of runSearch, not onFailure.
        FileChooserIcons.runWithLock( owner, new SearchWorker( criteria.buildQuery(), node )
        {
            public void handleResults( List<FileEntry> matches )
            {
                searchResults.notifyResults( matches );
                // The result is parented to the folder field, not the root node that was searched,
                // and keeps the criteria so the search can be repeated.
                selection.fireNodeChanged( this, new SearchResult2( matches, folder, criteria ) );
            }

            @Override
            public void onFailure( Throwable ex )
            {
                BaseUtils.error( ex );
                String msg = ex.getMessage();
                // Long messages are cut to 100 characters plus "...", so a 250 character message
                // shows as 103. A null message falls back to the generic error label.
                if( msg != null && msg.length() > 100 )
                {
                    msg = msg.substring( 0, 100 ) + "...";
                }
                if( msg == null )
                {
                    msg = Messages.get( "gui.label.error" );
                }
                // The parent is the open search dialog if there is one, else the owner's window,
                // else the owner itself.
                Component parent = owner;
                if( searchDialog != null && searchDialog.getDialog() != null )
                {
                    parent = searchDialog.getDialog();
                }
                else
                {
                    Window window = SwingUtilities.getWindowAncestor( owner );
                    if( window != null )
                    {
                        parent = window;
                    }
                }
                JOptionPane.showMessageDialog( parent, msg, Messages.get( "gui.label.error" ), JOptionPane.ERROR_MESSAGE );
            }

            @Override
            public void onSuccess( List<FileEntry> result )
            {
                handleResults( ( List )result );
            }
        } );
    }
}
