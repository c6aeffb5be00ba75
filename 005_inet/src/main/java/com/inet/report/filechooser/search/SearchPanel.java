/*
 * Shows a strip with the hit count, two buttons that switch the search scope between the whole
 * repository and the selected folder, and a close button. It listens to SearchModel: each result
 * event refreshes the label and the scope buttons from the current selection and query. A scope
 * click edits the model's query in place by adding or removing a child query with a PATH
 * parameter. If a SearchFolder is selected, the click then hands it and the popup owner to the
 * search action to run again. The disabled scope button marks the scope in effect.
 */
package com.inet.report.filechooser.search;

import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.selection.Selection;
import com.inet.report.filechooser.utils.IconRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Panel that displays information about search and allows to search for the
 * current folder.
 */
public class SearchPanel extends JPanel implements SearchResultListener, ActionListener {

    /**
     * Source of the current query, which the scope buttons edit in place. This panel registers
     * itself on it as a result listener.
     */
    private final SearchModel searchModel;

    /**
     * Read on every result event and every scope click. A selected SearchFolder is unwrapped to
     * its base folder.
     */
    private final Selection selection;

    private JLabel resultLabel;

    /**
     * Enabled only while the search is limited to a folder. Clicking it widens the search to the
     * whole repository.
     */
    private JButton repositoryButton;

    /**
     * Enabled only while no PATH criterion is present. Clicking it limits the search to the
     * selected folder.
     */
    private JButton folderButton;

    private JLabel searchInLabel;
    
    /**
     * Supplies the search action that reruns a search after a scope change.
     */
    private final FileActions actions;

    /**
     * Create a new instance.
     * @param searchModel the model to display the results. Will be registered
     * as result listener.
     * @param selection used to get selected folder/file if search in folder is
     * triggered.
     * @param actions the file actions
     */
    public SearchPanel(SearchModel searchModel, Selection selection, FileActions actions) {
        super(new BorderLayout());
        this.actions = actions;
        setBorder(new EmptyBorder(5, 5, 5, 5));
        this.searchModel = searchModel;
        this.searchModel.addListener(this);
        this.selection = selection;
        buildUi();
        // Nothing in this class makes the panel visible again.
        setVisible(false);
    }

    private void buildUi() {
        resultLabel = new JLabel("");
        add(resultLabel, BorderLayout.WEST);

        // The scope label and both scope buttons sit right-aligned between the result count and
        // the close button.
        JPanel searchInPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        add(searchInPanel, BorderLayout.CENTER);

        searchInLabel = new JLabel(Messages.getMsg("gui.label.searchin")); //$NON-NLS-1$
        searchInPanel.add(searchInLabel);

        // search root folder
        repositoryButton = new JButton(new ImageIcon(getClass().getResource("/com/inet/report/filechooser/images/repository_16_disabled.gif"))); //$NON-NLS-1$
        // The enabled state shows the _disabled image and the disabled state shows the plain one.
        // This is because the button of the scope in effect is the one disabled (see
        // actionPerformed).
        repositoryButton.setDisabledIcon(new ImageIcon(getClass().getResource("/com/inet/report/filechooser/images/repository_16.png"))); //$NON-NLS-1$
        repositoryButton.addActionListener(this);
        searchInPanel.add(repositoryButton);

        // search selected folder
        folderButton = new JButton(new ImageIcon(getClass().getResource("/com/inet/report/filechooser/images/folder_16_disabled.gif"))); //$NON-NLS-1$
        // Same icon swap as for the repository button.
        folderButton.setDisabledIcon(new ImageIcon(getClass().getResource("/com/inet/report/filechooser/images/folder_16.gif"))); //$NON-NLS-1$
        folderButton.addActionListener(this);
        searchInPanel.add(folderButton);

        // close search button
        JButton close = new JButton(new ImageIcon(getClass().getResource("/com/inet/report/filechooser/images/close_16.gif"))); //$NON-NLS-1$
        close.setRolloverEnabled(true);
        close.setRolloverIcon(new ImageIcon(getClass().getResource("/com/inet/report/filechooser/images/close_16_hover.gif"))); //$NON-NLS-1$
        close.setToolTipText(Messages.getMsg("gui.label.closesearch")); //$NON-NLS-1$
        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Notifies every registered listener, including this panel, whose onSearchClosed
                // does nothing.
                searchModel.fireSearchClosed();
            }
        });
        add(close, BorderLayout.EAST);
    }

    @Override
    public void showResults(List<FileItem> results) {
        // A null result list counts as zero hits.
        int count = 0;
        if (results != null) {
            count = results.size();
        }
        // Exactly one hit selects the key with suffix One. So 1 uses gui.label.searchresultOne,
        // while 0 or 5 use gui.label.searchresult, each formatted with the count.
        resultLabel.setText(Messages.getMsgFormatted("gui.label.searchresult" + (count == 1 ? "One" : ""), count)); //$NON-NLS-1$ //$NON-NLS-2$

        // The selection may itself be a SearchFolder; its base folder is the one that was actually
        // searched.
        Folder folder = selection.getSelectedFolder();
        if (folder instanceof SearchFolder) {
            folder = ((SearchFolder) folder).getBaseFolder();
        }

        // With no folder, or with the root itself selected, there is no narrower folder to offer,
        // so the scope label and buttons are hidden and disabled. For a non-null folder, getRoot()
        // must not return null.
        if (folder == null || folder.getRoot().equals(folder)) {
            folderButton.setEnabled(false);
            folderButton.setVisible(false);
            repositoryButton.setEnabled(false);
            repositoryButton.setVisible(false);
            searchInLabel.setEnabled(false);
            searchInLabel.setVisible(false);
        } else {
            // Stays true only when no direct child of the query carries a PATH criterion, meaning
            // the search covers the whole repository. Nested grandchildren are not checked.
            boolean local = true;
            SearchQuery query = searchModel.getQuery();
            if (query != null) {
                List<SearchQuery> children = new ArrayList<SearchQuery>(query.getChildren());
                for (SearchQuery child : children) {
                    if (child.toQueryString().contains("PATH:")) { //$NON-NLS-1$
                        local = false;
                        break;
                    }
                }
            }
            // With the whole repository searched, the folder button is clickable and the
            // repository button is disabled. With a PATH child present it is the other way round,
            // which also keeps the folder button from adding a second PATH child.
            folderButton.setEnabled(local);
            folderButton.setVisible(true);
            String name; 
            // A folder with a parent is shown as .../name and a top folder as /name. For example,
            // a folder reports below another folder gives .../reports.
            if (folder.getParent() != null) {
                name = ".../" + folder.getName(); //$NON-NLS-1$
            } else {
                name = "/" + folder.getName(); //$NON-NLS-1$
            }
            
            folderButton.setText(name);
            // The repository button is labelled with the root folder's name.
            repositoryButton.setText(folder.getRoot().getName());
            repositoryButton.setEnabled(!local);
            repositoryButton.setVisible(true);
            searchInLabel.setEnabled(true);
            searchInLabel.setVisible(true);
        }
    }

    @Override
    public void onSearchClosed() {
        // nothing to do
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SearchQuery query = searchModel.getQuery();
        // Without a current query, a click changes neither the query nor the buttons.
        if (query == null) {
            return;
        }
        // The query object from the model is changed in place, so the model and any SearchFolder
        // holding that same object see the new scope at once.
        if (repositoryButton.equals(e.getSource())) {
            setPathCriterion(query, false);
        } else if (folderButton.equals(e.getSource())) {
            setPathCriterion(query, true);
        }
        // The search reruns only when the selection is a SearchFolder. The folder receives the
        // edited query and, wrapped with the popup owner in a SearchActionContext, becomes the
        // source of the event passed to the search action.
        if (selection.getSelectedFolder() instanceof SearchFolder) {
            SearchFolder selectedFolder = (SearchFolder) selection.getSelectedFolder();
            selectedFolder.setQuery(query);
            Component popupOwner = IconRegistry.findPopupOwner(e.getSource());
            actions.getSearchAction().actionPerformed(new ActionEvent(new SearchActionContext(selectedFolder, popupOwner), 0, null));
        }
        // Button states are toggled whatever the selection, marking the chosen scope as the
        // disabled button until showResults sets them again.
        if (repositoryButton.equals(e.getSource())) {
            repositoryButton.setEnabled(false);
            folderButton.setEnabled(true);
        } else if (folderButton.equals(e.getSource())) {
            folderButton.setEnabled(false);
            repositoryButton.setEnabled(true);
        }
    }

    /**
     * inFolder true adds one child query holding PATH set to the selected folder's path. False
     * removes every direct child whose query string contains PATH:, including a child that mixes
     * PATH with other parameters.
     */
    private void setPathCriterion(SearchQuery query, boolean inFolder) {
        if (query != null) {
            if (inFolder) {
                Folder folder = selection.getSelectedFolder();
                if (folder instanceof SearchFolder) {
                    folder = ((SearchFolder) folder).getBaseFolder();
                }
                if (folder != null) {
                    SearchQuery child = new SearchQuery();
                    // The path gets a leading and a trailing slash, so reports/sales becomes
                    // /reports/sales/ and an empty path becomes /. getPath must not return null.
                    String path = folder.getPath();
                    if (!path.startsWith("/")) { //$NON-NLS-1$
                        path = "/" + path; //$NON-NLS-1$
                    }
                    if (!path.endsWith("/")) { //$NON-NLS-1$
                        path = path + "/"; //$NON-NLS-1$
                    }
                    if (path.length() > 0) {
                        child.addParam("PATH", path); //$NON-NLS-1$
                        query.addChild(child);
                    }
                }

            } else {
                // Iterates over a copy because removeChild changes the live child list. Removing
                // from that list while iterating over it would throw
                // ConcurrentModificationException.
                List<SearchQuery> children = new ArrayList<SearchQuery>(query.getChildren());
                for (SearchQuery child : children) {
                    if (child.toQueryString().contains("PATH:")) { //$NON-NLS-1$
                        query.removeChild(child);
                    }
                }
            }
        }

    }

    /**
     * Action context object to convey the search folder and the popup owner to the action.
     */
    public static class SearchActionContext {
        /**
         * The SearchFolder whose query the search action reruns.
         */
        private final SearchFolder folder;

        private final Component component;

        /**
         * Create a new instance.
         * @param folder search folder
         * @param component popup owner
         */
        public SearchActionContext(SearchFolder folder, Component component) {
            this.folder = folder;
            this.component = component;
        }

        /**
         * @return search folder.
         */
        public SearchFolder getFolder() {
            return folder;
        }

        /**
         * @return popup owner
         */
        public Component getComponent() {
            return component;
        }
        
        
    }

}
