/*
 * Keeps a Swing tree of report fields, with one category node under the root for each bit set in a
 * visibility mask. setVisibleFlags and setFieldSource rebuild every category through
 * refreshCategory. That method either refills a category from the FieldVerifierRegistry or
 * detaches it and clears its slot in categoryNodes. Each refill inserts fresh nodes, records them
 * in the shared liveNodes set, then sweeps out any child not recorded and empties the set.
 * ChangeHandler is registered on the current field source and turns its events into targeted
 * category rebuilds on the Swing event thread, then asks the owning FieldBrowser to rebuild its
 * filtered model and state.
 */
package com.inet.designer.fieldbrowser;

import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.FieldVerifierRegistry;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.report.DatabaseField;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.GroupField;
import com.inet.report.ReportException;
import com.inet.report.SummaryField;
import com.inet.report.TableSource;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class FieldBrowserModel extends DefaultTreeModel {

    /**
     * Attached to the field source by setFieldSource and detached when the source is replaced, so
     * at most one source at a time drives this model.
     */
    private class ChangeHandler implements FieldBrowser.FieldBrowserListener {

        @Override
        public void onFieldsRefreshed(final FieldBrowser.FieldBrowserEvent event) {
            // Tree model changes and panel updates are bundled so they run together on the event
            // dispatch thread. The panel's filtered model is rebuilt only after applyChange has
            // finished updating this tree.
            final Runnable runner = new Runnable() {

                @Override
                public void run() {
                    applyChange(event);
                    panel.rebuildFilteredModel();
                    panel.refreshState();
                }
            };
            // Called on the event thread, the change is applied at once, so the tree is current
            // when the call returns; from any other thread it is queued.
            if (SwingUtilities.isEventDispatchThread()) {
                runner.run();
            } else {
                SwingUtilities.invokeLater(runner);
            }
        }

        /**
         * Turns an event cause into the minimum rebuild. Causes 0 and 1 rebuild the one category
         * matching the field's type, cause 2 relabels a single node, cause 3 rebuilds the flag 1,
         * 32 and 8 categories, and other causes are ignored.
         */
        private void applyChange(final FieldBrowser.FieldBrowserEvent event) {
            switch (event.getCause()) {
                case 0:
                    //$FALL-THROUGH$
                case 1:
                    // Events of cause 0 or 1 with no field do nothing at all.
                    if (event.getField() != null) {
                        // Maps the field type to a category flag for refreshCategory, for example
                        // type 11 to flag 16 and type 14 to flag 1; a type with no mapping needs
                        // no structural change, so only a repaint follows.
                        switch (event.getField().getType()) {
                            case 11:
                                refreshCategory(16);
                                break;
                            case 12:
                                refreshCategory(32);
                                break;
                            case 13:
                                refreshCategory(2);
                                break;
                            case 14:
                                refreshCategory(1);
                                break;
                            case 16:
                                refreshCategory(8);
                                break;
                            case 17:
                                refreshCategory(4);
                                break;
                            default:
                                panel.repaint();
                                break;
                        }
                        // Cause 0 also selects the field, after its category has been rebuilt so
                        // the node to select exists.
                        if (event.getCause() == 0) {
                            panel.selectField(event.getField());
                        }
                    }
                    break;
                case 2:
                    {
                        // Searches the whole tree by field identity; if the field is not shown
                        // anywhere, only the repaint below runs.
                        FieldTreeNode treeNode = findNodeByField(getRootNode(), event.getField());
                        if (treeNode != null) {
                            if (treeNode.getKind() == 7004) {
                                String newName = DesignerUtils.getFieldDisplayName(treeNode.getField());
                                String oldName = treeNode.getUserObject().toString();
                                // The formula category, the leaves and the panel state are
                                // refreshed only when the shown name really differs, which avoids
                                // a rebuild on every change event.
                                if (!newName.equals(oldName)) {
                                    // the display name of the field changed, update the node
                                    treeNode.setUserObject(DesignerUtils.getFieldDisplayName(treeNode.getField()));
                                    nodeChanged(treeNode.getParent());
                                    refreshCategory(2);
                                    refreshAllNodes();
                                    panel.refreshState();
                                }
                            }
                            if (treeNode.getKind() == 7003) {
                                // Nodes of kind 7003 are relabelled with the column label, the
                                // same text rebuildDatabaseFields gives them.
                                treeNode.setUserObject(((DatabaseField)treeNode.getField()).getColumnLabel());
                            }
                            // Fires a change event so the tree view re-renders this row with its
                            // new text.
                            nodeChanged(treeNode);
                        }
                        panel.repaint();
                    }
                    break;
                case 3:
                    refreshCategory(1);
                    refreshCategory(32);
                    refreshCategory(8);
                    refreshAllNodes();
                    panel.refreshState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The registry that supplies all fields and the listener source; it may be null, in which case
     * every category is rebuilt empty.
     */
    private FieldVerifierRegistry fieldSource;

    /**
     * Case-insensitive order of column labels, so "amount" sorts before "Branch" even though
     * uppercase letters come first in plain string order.
     */
    private Comparator<DatabaseField> labelComparator = new Comparator<DatabaseField>() {
        @Override
        public int compare(DatabaseField field1, DatabaseField field2) {
            return field1.getColumnLabel().compareToIgnoreCase(field2.getColumnLabel());
        }
    };

    /**
     * Special field ids that getSpecialField resolves into the primary group node;
     * rebuildSpecialGroups inserts them in this array order.
     */
    private static final int[] primaryFieldKinds = new int[] { 25, 4, 5, 24, 2, 3, 0, 1, 23, 15, 11, 16, 14, 10, 26, 20 };

    /**
     * Special field ids for the secondary group node.
     */
    private static final int[] secondaryFieldKinds = new int[] { 8, 13, 17, 7, 18, 6, 12, 9 };

    /**
     * Seven slots, where slot k holds the category node for flag 1 << k (slot 0 for flag 1, up to
     * slot 6 for flag 64). A slot is null while its category is hidden.
     */
    private FieldTreeNode[] categoryNodes;

    /**
     * Child of the special category node; set to null together with slot 6 when that category is
     * hidden.
     */
    private FieldTreeNode primaryGroupNode;

    private FieldTreeNode secondaryGroupNode;

    /**
     * Bit mask of visible categories; only the bits 1, 2, 4, 8, 16, 32 and 64 are acted on.
     */
    private int visibleFlags;

    private ChangeHandler listener;

    /**
     * Static, so the preference is read once when the class loads and shared by every model
     * instance.
     */
    private static boolean sortDbFields = DesignerPrefs.getUserBoolean("FieldsBrowser",
                                                                       "FieldsBrowserIsSortDBFields",
                                                                       false);

    /**
     * Scratch set for one rebuild pass. It holds the nodes created in that pass and is emptied at
     * the end of every database or field-category rebuild.
     */
    private Set<FieldTreeNode> liveNodes;

    private FieldBrowser panel;

    /**
     * No field source is set yet, so setVisibleFlags creates empty category nodes for the
     * requested bits; the listener exists before any source can be attached.
     */
    FieldBrowserModel(FieldBrowser panel, int visibleFlags) {
        super(new FieldTreeNode(5000));
        this.panel = panel;
        this.liveNodes = new HashSet<FieldTreeNode>();
        this.listener = new ChangeHandler();
        this.categoryNodes = new FieldTreeNode[7];
        setVisibleFlags(visibleFlags);
    }

    public FieldTreeNode getRootNode() {
        return (FieldTreeNode)getRoot();
    }

    /**
     * The index is read after insertSorted has placed the child, so the insert event reports where
     * the node actually landed.
     */
    private void addChildNode(FieldTreeNode nParent, FieldTreeNode nChild) {
        nParent.insertSorted(nChild);
        nodesWereInserted(nParent, new int[] {nParent.getIndex(nChild)});
    }

    private void removeChildNode(FieldTreeNode nParent, FieldTreeNode nChild) {
        // The index has to be taken before removal, since the child can no longer be found in its
        // parent afterwards.
        int idx = nParent.getIndex(nChild);
        nParent.remove(nChild);
        nodesWereRemoved(nParent, new int[] {idx}, new Object[] {nChild});
    }

    public void setFieldSource(FieldVerifierRegistry fieldSource) {
        // Detaching first keeps events from a previous source from reaching this model.
        if (this.fieldSource != null) {
            this.fieldSource.removeListener(this.listener);
        }
        this.fieldSource = fieldSource;

        if (this.fieldSource != null) {
            this.fieldSource.addListener(listener);
        }

        // A new source means every visible category must be rebuilt from scratch.
        setVisibleFlags(visibleFlags);
    }

    FieldVerifierRegistry getFieldSource() {
        return fieldSource;
    }

    public int getVisibleFlags() {
        return visibleFlags;
    }

    /**
     * A set bit rebuilds or creates its category. A cleared bit removes the node and empties the
     * slot, so a later rebuild creates a new one. Any value other than a single known bit is
     * ignored.
     */
    private void refreshCategory(int visibleFlag) {
        try {
            switch (visibleFlag) {
                case 1:
                    if ((1 & visibleFlags) > 0) {
                        rebuildDatabaseFields();
                    } else {
                        if (categoryNodes[0] != null) {
                            removeChildNode(getRootNode(), categoryNodes[0]);
                            categoryNodes[0] = null;
                        }
                    }
                    break;
                case 2:
                    if ((2 & visibleFlags) > 0) {
                        rebuildFieldCategory(1, 5002);
                    } else {
                        if (categoryNodes[1] != null) {
                            removeChildNode(getRootNode(), categoryNodes[1]);
                            categoryNodes[1] = null;
                        }
                    }
                    break;
                case 4:
                    if ((4 & visibleFlags) > 0) {
                        rebuildFieldCategory(2, 5006);
                    } else {
                        if (categoryNodes[2] != null) {
                            removeChildNode(getRootNode(), categoryNodes[2]);
                            categoryNodes[2] = null;
                        }
                    }
                    break;
                case 8:
                    if ((8 & visibleFlags) > 0) {
                        rebuildFieldCategory(3, 5004);
                    } else {
                        if (categoryNodes[3] != null) {
                            removeChildNode(getRootNode(), categoryNodes[3]);
                            categoryNodes[3] = null;
                        }
                    }
                    break;
                case 16:
                    if ((16 & visibleFlags) > 0) {
                        rebuildFieldCategory(4, 5005);
                    } else {
                        if (categoryNodes[4] != null) {
                            removeChildNode(getRootNode(), categoryNodes[4]);
                            categoryNodes[4] = null;
                        }
                    }
                    break;
                case 32:
                    if ((32 & visibleFlags) > 0) {
                        rebuildFieldCategory(5, 5003);
                    } else {
                        if (categoryNodes[5] != null) {
                            removeChildNode(getRootNode(), categoryNodes[5]);
                            categoryNodes[5] = null;
                        }
                    }
                    break;
                case 64:
                    if ((64 & visibleFlags) > 0) {
                        rebuildSpecialGroups();
                    } else {
                        if (categoryNodes[6] != null) {
                            removeChildNode(getRootNode(), categoryNodes[6]);
                            categoryNodes[6] = null;
                            // The group nodes belong to the removed special category, so they are
                            // dropped with it and recreated the next time flag 64 is shown.
                            primaryGroupNode = null;
                            secondaryGroupNode = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (ReportException e1) {
            // Report errors raised while reading fields are shown to the user, and the category
            // keeps whatever nodes were added before the failure.
            DesignerMessages.showError(e1);
        }
    }

    public void setVisibleFlags(int flags) {
        visibleFlags = flags;
        refreshCategory(1);
        refreshCategory(2);
        refreshCategory(32);
        refreshCategory(8);
        refreshCategory(4);
        refreshCategory(64);
        refreshCategory(16);
        // reload fires a structure change for the whole tree, so views drop their cached rows
        // after all categories are rebuilt.
        reload();
    }

    /**
     * Sets the sort order of database fields to label ascending
     *
     * @param sortDbFields true if database fields should be sorted on label ascending.
     */
    public void setSortDbFields(boolean sortDbFields) {
        // The choice is stored in the user preferences so it still applies in later sessions.
        DesignerPrefs.putUserBoolean("FieldsBrowser",
                                     "FieldsBrowserIsSortDBFields",
                                     sortDbFields);
        FieldBrowserModel.sortDbFields = sortDbFields;
        // Only this instance's database category is rebuilt; other instances pick up the shared
        // flag on their next rebuild.
        refreshCategory(1);
    }

    /**
     * Gets the sort order of database fields.
     *
     * @return true if database fields are sorted on label ascending.
     */
    public boolean isSortDbFields() {
        return FieldBrowserModel.sortDbFields;
    }

    /**
     * Adds a fresh node for each table source that has a field array, with one child per column
     * labelled by its column label. Table sources whose field array is null get no node, so their
     * old table node is removed by the sweep.
     */
    private void rebuildDatabaseFields() {
        if (categoryNodes[0] == null) {
            categoryNodes[0] = new FieldTreeNode(5001);
            addChildNode(getRootNode(), categoryNodes[0]);
        }

        if (fieldSource != null) {
            ArrayList tableSources = fieldSource.getTableSources();
            for (int i = 0; i < tableSources.size(); i++) {
                TableSource ts = (TableSource)tableSources.get(i);
                DatabaseField[] fields = ts.getDatabaseFields();

                if (fields != null) {
                    // do the table node
                    FieldTreeNode tableNode = new FieldTreeNode(ts.getAlias());
                    addChildNode(categoryNodes[0], tableNode);
                    liveNodes.add(tableNode);

                    // do the field nodes
                    if (sortDbFields) {
                        // Without the preference the columns keep the order in which the table
                        // source returned them.
                        Arrays.sort(fields, labelComparator);
                    }
                    for (int j = 0; j < fields.length; j++) {
                        FieldTreeNode subNode = new FieldTreeNode(fields[j], fields[j].getColumnLabel());
                        addChildNode(tableNode, subNode);
                    }
                }
            }
        }

        // remove the table nodes that were not rebuilt
        for (int i = 0; i < categoryNodes[0].getChildCount(); i++) {
            FieldTreeNode n = (FieldTreeNode)categoryNodes[0].getChildAt(i);
            if (!liveNodes.contains(n)) {
                removeChildNode(categoryNodes[0], n);
                i--;
            }
        }
        liveNodes.clear();
    }

    /**
     * The category slot sourceFieldKind maps to the registry flag 1 << sourceFieldKind, e.g. slot
     * 5 maps to flag 32 and is read through the group name getters of countFields and getFieldAt.
     */
    private void rebuildFieldCategory(int sourceFieldKind, int displayFieldKind) throws ReportException {
        if (categoryNodes[sourceFieldKind] == null) {
            categoryNodes[sourceFieldKind] = new FieldTreeNode(displayFieldKind);
            addChildNode(getRootNode(), categoryNodes[sourceFieldKind]);
        }

        // do the field nodes
        if (fieldSource != null) {
            int sourceFlag = 1 << sourceFieldKind;
            // An unknown flag makes countFields return -1, so the loop below runs zero times.
            int c = countFields(sourceFlag, fieldSource);
            for (int i = 0; i < c; i++) {
                Field f = getFieldAt(sourceFlag, fieldSource, i);
                // Group fields are listed only with group type 0 and formula fields only with
                // formula type 0; a field with no display name is left out as well.
                if (!(f instanceof GroupField) || ((GroupField)f).getGroupType() == 0) {
                    if (!(f instanceof FormulaField) || ((FormulaField)f).getFormulaType() == 0) {
                        if (DesignerUtils.getFieldDisplayName(f) != null) {
                            FieldTreeNode n2 = new FieldTreeNode(f);
                            addChildNode(categoryNodes[sourceFieldKind], n2);
                            liveNodes.add(n2);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < categoryNodes[sourceFieldKind].getChildCount(); i++) {
            FieldTreeNode n = (FieldTreeNode)categoryNodes[sourceFieldKind].getChildAt(i);
            if (!liveNodes.contains(n)) {
                // Removing off the event thread is logged with a fresh Throwable to record the
                // calling stack, and the removal still goes ahead.
                if (!EventQueue.isDispatchThread()) {
                    DesignerLog.logError(new Throwable());
                }
                removeChildNode(categoryNodes[sourceFieldKind], n);
                i--;
            }
        }
        liveNodes.clear();
    }

    /**
     * On the first call it creates the category and both group nodes. After that it detaches and
     * re-inserts the same group nodes and empties them before refilling them with the special
     * fields for the id arrays.
     */
    private void rebuildSpecialGroups() throws ReportException {
        int i;

        if (categoryNodes[6] == null) {
            categoryNodes[6] = new FieldTreeNode(5007);
            primaryGroupNode = new FieldTreeNode(7001);
            secondaryGroupNode = new FieldTreeNode(7002);

            addChildNode(getRootNode(), categoryNodes[6]);
            addChildNode(categoryNodes[6], primaryGroupNode);
            addChildNode(categoryNodes[6], secondaryGroupNode);
        } else {
            categoryNodes[6].removeAllChildren();

            addChildNode(categoryNodes[6], primaryGroupNode);
            addChildNode(categoryNodes[6], secondaryGroupNode);

            primaryGroupNode.removeAllChildren();
            secondaryGroupNode.removeAllChildren();
        }

        if (fieldSource != null) {
            for (i = 0; i < primaryFieldKinds.length; i++) {
                FieldTreeNode n = new FieldTreeNode(fieldSource.getSpecialField(primaryFieldKinds[i]));
                addChildNode(primaryGroupNode, n);
            }

            for (i = 0; i < secondaryFieldKinds.length; i++) {
                FieldTreeNode n = new FieldTreeNode(fieldSource.getSpecialField(secondaryFieldKinds[i]));
                addChildNode(secondaryGroupNode, n);
            }
        }
    }

    private Field getFieldAt(int fieldKind, FieldVerifierRegistry fvs, int index) throws ReportException {
        switch (fieldKind) {

            // --- 'SQL Expression Fields'
            case 4:
                return fvs.getSQLExpressionField(index);

            // --- 'Formula Fields'
            case 2:
                return fvs.getFormulaField(index);

            // --- 'Group Name Fields'
            case 32:
                return fvs.getGroupNameField(index);

            // --- 'Summary Fields', internal fields are skipped
            case 16:
                {
                    // Counts only non-internal summary fields, so index selects the index-th
                    // visible one. For example, with [internal, X, internal, Y] and index 1, tmp
                    // reaches 0 at X and 1 at Y, so Y is returned.
                    int i, tmp = -1;
                    for (i = 0; i < fvs.getSummaryFieldsCount(); i++) {
                        SummaryField sf = (SummaryField)fvs.getSummaryField(i);
                        if (!sf.isInternalField()) {
                            tmp++;
                        }
                        if (tmp == index) {
                            return sf;
                        }
                    }
                    // Reached only when there are fewer non-internal summary fields than index +
                    // 1; the raw index is then used instead.
                    return fvs.getSummaryField(index);
                }

            // --- 'Prompt Fields'
            case 8:
                return fvs.getPromptField(index);

            // --- 'Special Fields'
            case 64:
                return fvs.getSpecialField(index);

            default:
                break;
        }

        return null;
    }

    private int countFields(int fieldKind, FieldVerifierRegistry fvs) throws ReportException {
        switch (fieldKind) {

            // --- 'SQL Expression Fields'
            case 4:
                return fvs.getSQLExpressionFieldsCount();

            // --- 'Formula Fields'
            case 2:
                return fvs.getFormulaFieldsCount();

            // --- 'Group Name Fields'
            case 32:
                return fvs.getGroupNameFieldsCount();

            // --- 'Summary Fields', internal fields are not counted
            case 16:
                {
                    // Skips internal summary fields with the same test getFieldAt uses, so every
                    // index below this count is matched inside getFieldAt's loop.
                    int counter = 0;
                    SummaryField sf;
                    for (int i = 0; i < fvs.getSummaryFieldsCount(); i++) {
                        sf = (SummaryField)fvs.getSummaryField(i);
                        if (!sf.isInternalField()) {
                            counter++;
                        }
                    }
                    return counter;
                }

            // --- 'Prompt Fields'
            case 8:
                return fvs.getPromptFieldsCount();

            // --- 'Special Fields'
            case 64:
                return fvs.getSpecialFieldsCount();

            default:
                break;
        }

        return -1;
    }

    /**
     * Depth-first pre-order search by object identity, not equality, returning the first match;
     * the start node itself is never compared.
     */
    FieldTreeNode findNodeByField(FieldTreeNode start, Field field) {
        FieldTreeNode vs = null;
        FieldTreeNode ts = null;
        for (int i = 0; i < start.getChildCount(); i++) {
            vs = (FieldTreeNode)start.getChildAt(i);
            if (vs.getField() == field) {
                return (vs);
            }
            if ((ts = findNodeByField(vs, field)) != null) {
                return (ts);
            }
        }
        return (null);
    }

    /**
     * Fires a node-changed event for every leaf so the tree re-renders each row's display text
     * without changing the structure.
     */
    private void refreshAllNodes() {
        List l = new ArrayList();
        collectLeaves(l, (TreeNode)getRoot());
        for (int i = 0; i < l.size(); i++) {
            nodeChanged((TreeNode)l.get(i));
        }
    }

    private void collectLeaves(List list, TreeNode parent) {
        // Any node without children counts as a leaf, including an empty category node or an empty
        // root.
        if (parent.isLeaf()) {
            list.add(parent);
        } else {
            for (int i = 0; i < parent.getChildCount(); i++) {
                collectLeaves(list, parent.getChildAt(i));
            }
        }
    }

}
