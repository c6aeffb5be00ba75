/*
 * Shows a strip above the search results with a result count, a "search in" label and button, and
 * a close button. The constructor registers the panel with the SearchModel, so the model's
 * notifyResults reaches onResults, which writes the count and hides the search-in controls. The
 * close button calls the model's notifyClose, which reaches every registered listener. A click on
 * the search-in button removes the PATH child criteria from the model's criteria. It then hands
 * that criteria object to the selected SearchResult2 and fires the search action with a
 * SearchResultSource as the event source.
 */
package com.inet.report.filechooser.search;

import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.utils.FileChooserIcons;
import com.inet.swing.image.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Panel to show the search result and show a option to close the search result.
 */
public class SearchPanel extends JPanel implements SearchListener, ActionListener
{

    private JLabel resultLabel;

    private final SearchModel searchModel;

    private final FileSelection selection;

    private JButton searchInButton;

    private JLabel searchInLabel;

    private final FileActions actions;

    /**
     * Create a new SearchPanel.
     * 
     * @param searchModel the model with the search result.
     * @param selection the selection on which the search is performed.
     * @param actions the actions to perform a search.
     */
    public SearchPanel( SearchModel searchModel, FileSelection selection, FileActions actions )
    {
        // BorderLayout puts the result label WEST, the search-in controls CENTER and the close
        // button EAST.
        super( new BorderLayout() );
        this.actions = actions;
        setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
        this.searchModel = searchModel;
        // This runs before initUi, so the model holds this listener before the labels and buttons
        // exist.
        searchModel.addListener( this );
        this.selection = selection;
        initUi();
        // The panel starts hidden, and this class never calls setVisible(true) on itself.
        setVisible( false );
    }

    private void initUi()
    {
        resultLabel = new JLabel( "" );
        add( resultLabel, BorderLayout.WEST );
        // Right-aligned flow with a 5 pixel horizontal gap and no vertical gap.
        JPanel searchPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 5, 0 ) );
        add( searchPanel, BorderLayout.CENTER );

        searchInLabel = new JLabel( Messages.get( "gui.label.searchin" ) );
        searchPanel.add( searchInLabel );

        // The button gets a normal and a disabled icon, and its clicks go to this panel's
        // actionPerformed.
        searchInButton = new JButton(
                ImageUtils.getImageIcon( getClass().getResource( "/com/inet/report/filechooser/images/repository_16_disabled.gif" ) ) );
        searchInButton.setDisabledIcon( ImageUtils
                .getImageIcon( getClass().getResource( "/com/inet/report/filechooser/images/repository_16.png" ) ) );
        searchInButton.addActionListener( this );
        searchPanel.add( searchInButton );

        JButton closeButton = new JButton(
                ImageUtils.getImageIcon( getClass().getResource( "/com/inet/report/filechooser/images/close_16.gif" ) ) );
        closeButton.setRolloverEnabled( true );
        closeButton.setRolloverIcon( ImageUtils
                .getImageIcon( getClass().getResource( "/com/inet/report/filechooser/images/close_16_hover.gif" ) ) );
        closeButton.setToolTipText( Messages.get( "gui.label.closesearch" ) );
        // The close button does not hide the panel itself; it only asks the model to call onClose
        // on each listener in the order they were added.
        closeButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                searchModel.notifyClose();
            }
        } );
        add( closeButton, BorderLayout.EAST );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResults( List<FileEntry> reports )
    {
        int resultsCount = 0;
        // A null list is shown as zero results.
        if( reports != null )
        {
            resultsCount = reports.size();
        }
        // The key gets the suffix "One" only for exactly one result: 1 uses
        // "gui.label.searchresultOne", while 0 or 5 use "gui.label.searchresult", with the count
        // passed to formatSingle.
        resultLabel.setText( Messages.formatSingle( "gui.label.searchresult" + ( resultsCount == 1 ? "One" : "" ), //$NON-NLS-1$ //$NON-NLS-2$
                                                    resultsCount ) );
        // Once a result is shown, the search-in controls are disabled and hidden, and nothing in
        // this class shows them again.
        searchInButton.setEnabled( false );
        searchInButton.setVisible( false );
        searchInLabel.setEnabled( false );
        searchInLabel.setVisible( false );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClose()
    {
        // unused
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        SearchCriteria criteria = searchModel.getCriteria();
        // Without criteria in the model, the click does nothing.
        if( criteria != null )
        {
            if( searchInButton.equals( e.getSource() ) )
            {
                // Passing false removes the folder restriction, so the search covers more than the
                // selected folder.
                updatePathFilter( criteria, false );
            }

            // The path children have already been removed from the shared criteria at this point,
            // even when the selected node is not a search result.
            if( selection.getNode() instanceof SearchResult2 )
            {
                // perform new search operation in search result
                SearchResult2 searchResult = (SearchResult2)selection.getNode();
                // The result now refers to the same criteria object as the model, not to a copy
                // made here.
                searchResult.setCriteria( criteria );

                // call search action with new search result
                Component component = FileChooserIcons.resolveOwner( e.getSource() );
                // The search action receives the result and its owner component through the event
                // source, with id 0 and no command string.
                actions.getSearchAction().actionPerformed( new ActionEvent( new SearchResultSource( searchResult, component ), 0, null ) );
            }
        }
    }

    /**
     * With true, adds a child whose only param is PATH set to the selected folder's title. With
     * false, removes every direct child whose built query contains "PATH:".
     */
    private void updatePathFilter( SearchCriteria criteria, boolean addFolderCriteria )
    {
        if( criteria != null )
        {
            if( addFolderCriteria )
            {
                FolderEntry node = selection.getNode();
                if( node instanceof SearchResult2 )
                {
                    SearchResult2 searchResult = (SearchResult2)node;
                    // A SearchResult2 returns null from getTitle, so the folder it was searched
                    // from is used instead.
                    node = searchResult.getParent2();
                }
                if( node != null )
                {
                    SearchCriteria searchCriteria = new SearchCriteria();
                    String path = node.getTitle();
                    // Gives the path a slash at both ends, for example "reports/sales" becomes
                    // "/reports/sales/"; a title of "/" stays "/".
                    if( !path.startsWith( "/" ) )
                    {
                        path = "/" + path;
                    }
                    if( !path.endsWith( "/" ) )
                    {
                        path += "/";
                    }
                    if( path.length() > 0 )
                    {
                        searchCriteria.addParam( "PATH", path );
                        criteria.addChild( searchCriteria );
                    }
                }
            }
            else
            {
                // Iterates over a copy, so that removeChild does not change the list being looped
                // over.
                List<SearchCriteria> children = new ArrayList<SearchCriteria>( criteria.getChildren() );
                for( SearchCriteria child : children )
                {
                    // The child's query includes its own children, so a child is removed whole
                    // when any of its descendants carries a PATH param.
                    if( child.buildQuery().contains( "PATH:" ) )
                    {
                        criteria.removeChild( child );
                    }
                }
            }
        }
    }

    /**
     * Object with source information about the search.
     */
    public static class SearchResultSource
    {

        /**
         * Result node to search again, together with the component that started the action.
         */
        private final SearchResult2 search;

        private final Component component;

        /**
         * Create a SearchResultSource with the given {@link SearchResult2}.
         * 
         * @param search the {@link SearchResult2}.
         * @param component the owner of the source.
         */
        public SearchResultSource( SearchResult2 search, Component component )
        {
            this.search = search;
            this.component = component;
        }

        /**
         * @return the {@link SearchResult2} source.
         */
        public SearchResult2 getSearch()
        {
            return search;
        }

        /**
         * @return the component that triggered the search action.
         */
        public Component getComponent()
        {
            return component;
        }
    }
}
