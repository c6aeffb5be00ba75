package com.inet.designer.fieldbrowser;

import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This class stores information about the tree in order to be able to restore this information later.
 *
 */
public class TreeStateSnapshot implements Cloneable {
    /**
     * Paths are restored by matching each node's string form, not by node identity, so a snapshot
     * still applies after the model has rebuilt its nodes.
     */
    private ArrayList<TreePath> expandedPaths = new ArrayList<TreePath>();

    /**
     * While true, all setters ignore their input, so calls made during restore cannot overwrite
     * the recorded state.
     */
    private boolean restoring = false;

    private int[] selectedRows;

    private TreePath[] selectedPaths;

    /**
     * Stores the paths of the selected nodes.
     *
     * @param selectedPaths The paths of the selected nodes.
     */
    public void setSelectedPaths(TreePath[] selectedPaths) {
        if (!restoring) {
            this.selectedPaths = selectedPaths;
        }
    }

    /**
     * Stores the selected rows.
     *
     * @param selectedRows The rows that were selected.
     */
    public void setSelectedRows(int[] selectedRows) {
        if (!restoring) {
            this.selectedRows = selectedRows;
        }
    }

    /**
     * Retrieves the paths of the selected nodes.
     *
     * @return the paths of the selected nodes.
     */
    private TreePath[] getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Stores a path that identifies a tree node that is expanded.
     *
     * @param path the path that identifies the expanded node.
     */
    private void addExpandedPath(TreePath path) {
        if (!restoring) {
            expandedPaths.add(path);
        }
    }

    /**
     * Retrieves all paths of the nodes that are expanded.
     *
     * @return All paths of the nodes that are expanded.
     */
    public ArrayList<TreePath> getExpandedPaths() {
        return expandedPaths;
    }

    /**
     * Sets if this object is in restore mode. If so no data is remembered.
     *
     * @param restoringTreeState true while a tree state is being restored, false otherwise.
     */
    public void setRestoring(boolean restoringTreeState) {
        restoring = restoringTreeState;
    }

    @Override
    public String toString() {
        String out = "";
        for (int i = 0; i < expandedPaths.size(); i++) {
            out += (expandedPaths.get(i)).toString() + "\n";
        }
        return out;
    }

    /**
     * Records how the tree is expanded and which nodes are selected.
     *
     * @param tree the tree to record
     * @return the recorded information
     */
    public static TreeStateSnapshot capture(JTree tree) {
        TreeStateSnapshot simulator = new TreeStateSnapshot();
        simulator.setSelectedRows(tree.getSelectionRows());
        simulator.setSelectedPaths(tree.getSelectionPaths());
        // Only visible rows are scanned, so an expanded node under a collapsed ancestor is not
        // recorded.
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (tree.isExpanded(i)) {
                simulator.addExpandedPath(tree.getPathForRow(i));
            }
        }
        return simulator;
    }

    /**
     * Restores the state of the tree based on previously recorded information.
     *
     * @param tree to restore
     * @param simulator information with the desired tree state
     */
    public static void restore(JTree tree, TreeStateSnapshot simulator) {
        if (simulator != null) {
            simulator.setRestoring(true);

            ArrayList list = simulator.getExpandedPaths();

            for (int i = 0; i < list.size(); i++) {
                Object[] names = ((TreePath)list.get(i)).getPath();
                // Element 0 of a recorded path is the root, which is taken from the current model
                // instead, so matching starts at element 1.
                TreeNode node = (TreeNode)tree.getModel().getRoot();
                TreePath currentPath = new TreePath(node);
                for (int j = 1; j < names.length; j++) {
                    node = findChild(node, names[j].toString());
                    // Expansion stops at the deepest ancestor whose name still exists.
                    if (node == null) {
                        break;
                    }
                    currentPath = currentPath.pathByAddingChild(node);

                    if (!tree.isExpanded(currentPath)) {
                        tree.expandPath(currentPath);
                    }
                }
            }

            TreePath[] selectedPaths = simulator.getSelectedPaths();
            // getSelectionPaths returns null when nothing was selected at capture.
            if (selectedPaths == null) {
                // Nothing selected -> deselect all
                tree.setSelectionPaths(null);
            } else {
                TreePath[] newSelection = new TreePath[selectedPaths.length];
                for (int i = 0; i < selectedPaths.length; i++) {
                    Object[] names = selectedPaths[i].getPath();
                    TreeNode node = (TreeNode)tree.getModel().getRoot();
                    TreePath currentPath = new TreePath(node);
                    for (int j = 1; j < names.length; j++) {
                        node = findChild(node, names[j].toString());
                        if (node == null) {
                            break;
                        }
                        currentPath = currentPath.pathByAddingChild(node);
                    }
                    // If a name is not found, the deepest matched ancestor is selected instead.
                    // Example: a removed field leaves its parent selected.
                    newSelection[i] = currentPath;
                }
                tree.setSelectionPaths(newSelection);
            }

            simulator.setRestoring(false);
        }
    }

    /**
     * Returns the first child whose String.valueOf equals the name. Children with duplicate names
     * cannot be told apart.
     */
    private static final TreeNode findChild(TreeNode parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            TreeNode child = parent.getChildAt(i);
            if (name.equals(String.valueOf(child))) {
                return child;
            }
        }
        return null;
    }

}
