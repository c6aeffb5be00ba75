/*
 * Shows the help pages as a JTree and turns user selections into page requests on HelpView. The
 * tree switches between two models: the page hierarchy built once in the constructor and kept in
 * pageTreeModel, and a flat list of search results built fresh for each search. Each node holds a
 * HelpPage, a HelpSearchRecord, a placeholder string or a null root object, and getNodeKey and the
 * renderer branch on that type. Programmatic selection through selectPage detaches the selection
 * listener while it works, so only user selections reach showPage.
 */
package com.inet.help.swing;

import com.inet.plugin.help.HelpPage;
import com.inet.plugin.help.HelpSearchRecord;

import java.awt.Component;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A scroll pane with a tree as navigation tool. 
 */
public class HelpNavigationPanel extends JScrollPane {

    private HelpView helpView;
    private JTree tree;
    /**
     * Kept so showPageTree can restore the page hierarchy after search results have replaced it.
     */
    private PageTreeModel pageTreeModel;
    /**
     * Stored so selectPage can detach and reattach it.
     */
    private TreeSelectionListener selectionListener;

    /**
     * Creates a new navigation panel.
     * 
     * @param helpView the view callback.
     * @param topLevelPages the top level pages.
     */
    public HelpNavigationPanel(HelpView helpView, List<HelpPage> topLevelPages) {

        this.helpView = helpView;
        pageTreeModel = new PageTreeModel(topLevelPages);
        initTree();
        addSelectionListener();
    }

    private void initTree() {
        tree = new JTree();
        tree.setModel(pageTreeModel);
        tree.setCellRenderer(new HelpTreeCellRenderer());
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Row 0 is the root, so this expands it and shows the top-level pages.
        tree.expandRow(0);
        setViewportView(tree);
    }

    private void addSelectionListener() {
        // react on selection changes
        selectionListener = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Only added paths count, so deselecting loads nothing; nodes without a key, such
                // as the root or the no-result placeholder, are ignored.
                if (e.isAddedPath()) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
                    String key = getNodeKey(node);
                    if (key != null) {
                        helpView.showPage(key);
                    }
                }
            }
        };
        tree.getSelectionModel().addTreeSelectionListener(selectionListener);
    }

    /**
     * The model for the help pages.
     */
    private class PageTreeModel extends DefaultTreeModel {

        /**
         * Creates a new tree model.
         * @param topLevelPages the top level pages.
         */
        public PageTreeModel(List<HelpPage> topLevelPages) {
            // The root carries null, so it has no key and the renderer labels it with the generic
            // help title.
            super(new DefaultMutableTreeNode(null));
            addPageNodes((DefaultMutableTreeNode) getRoot(), topLevelPages);
        }

        /**
         * Recurses depth first, appending each page and then its children, so the tree mirrors
         * getChildPages at every level.
         */
        private void addPageNodes(DefaultMutableTreeNode parentNode, List<HelpPage> childPages) {
            for (HelpPage page : childPages) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(page);
                insertNodeInto(node, parentNode, parentNode.getChildCount());
                addPageNodes(node, page.getChildPages());
            }
        }
    }

    /**
     * The model for the search results.
     */
    private class SearchResultTreeModel extends DefaultTreeModel {

        /**
         * Creates a new tree model.
         * @param searchRecords the results.
         */
        public SearchResultTreeModel(List<HelpSearchRecord> searchRecords) {

            super(new DefaultMutableTreeNode(null));
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
            for (HelpSearchRecord record : searchRecords) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(record);
                insertNodeInto(node, root, root.getChildCount());
            }
            // An empty result still gets one child, a placeholder string that has no key and so
            // cannot open a page.
            if (searchRecords.isEmpty()) {
                insertNodeInto(new DefaultMutableTreeNode("no search result"), root, root.getChildCount());
            }
        }
    }

    /**
     * The cell renderer.
     */
    private class HelpTreeCellRenderer extends DefaultTreeCellRenderer {
        
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            
            // Both models build only DefaultMutableTreeNode instances, which this cast relies on.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Object userObject = node.getUserObject();
            String title;
            if (userObject instanceof HelpPage) {
                title = ((HelpPage)userObject).getTitle();
            } else if (userObject instanceof HelpSearchRecord) {
                title = ((HelpSearchRecord)userObject).getPageTitle();
            } else if (userObject == "no search result") {
                title = HelpView.MESSAGES.getMsg(helpView.getLocale(), "Help.NoSearchResults");
            } else {
                title = HelpView.MESSAGES.getMsg(helpView.getLocale(), "HelpActions.Help");
            }
            // The computed title is passed instead of the node, so the default label shows that
            // text.
            return super.getTreeCellRendererComponent(tree, title, sel, expanded, leaf, row, hasFocus);
        }
    }

    /**
     * Selects the page with the given key.
     * 
     * @param key the page key to select.
     * @return true if the given page could be found.
     */
    public boolean selectPage(String key) {

        // Without detaching, setSelectionPath would fire the listener and request the page again
        // through showPage.
        tree.getSelectionModel().removeTreeSelectionListener(selectionListener);
        // Searches whichever model is installed, so in search mode it looks among the result
        // records.
        boolean found = findAndSelect(key, (DefaultMutableTreeNode) tree.getModel().getRoot());
        if (!found) {
            // A missing key leaves nothing selected instead of an earlier, unrelated selection.
            tree.getSelectionModel().clearSelection();
        }
        tree.getSelectionModel().addTreeSelectionListener(selectionListener);
        return found;
    }

    private boolean findAndSelect(String key, DefaultMutableTreeNode parentNode) {

        // A node is checked before its children, so with duplicate keys the first match in
        // top-down order is selected and the search stops there.
        String currentKey = getNodeKey(parentNode);
        if (currentKey != null && currentKey.equals(key)) {
            tree.setSelectionPath(new TreePath(parentNode.getPath()));
            return true;
        }
        for (int index = 0; index < parentNode.getChildCount(); index++) {
            if (findAndSelect(key, (DefaultMutableTreeNode) parentNode.getChildAt(index))) {
                return true;
            }
        }
        return false;
    }

    private String getNodeKey(DefaultMutableTreeNode node) {
        
        Object userObject = node.getUserObject();
        if (userObject instanceof HelpPage) {
            return ((HelpPage)userObject).getKey();
        } else if (userObject instanceof HelpSearchRecord) {
            return ((HelpSearchRecord)userObject).getKey();
        }
        // The root and the placeholder string give null, which the callers treat as not
        // selectable.
        return null;
    }

    /**
     * Shows the given search results in the tree.
     * 
     * @param searchRecords the search results.
     */
    public void showSearchResults(List<HelpSearchRecord> searchRecords) {
        // The root is hidden so the results appear as a flat list without a parent entry.
        tree.setRootVisible(false);
        tree.setModel(new SearchResultTreeModel(searchRecords));
    }

    /**
     * Shows the page tree and selects the page with the given key.
     * 
     * @param key the page key to select.
     */
    public void showPageTree(String key) {
        tree.setRootVisible(true);
        // Reinstalls the same model instance, so the page tree is not rebuilt.
        tree.setModel(pageTreeModel);
        selectPage(key);
    }
}
