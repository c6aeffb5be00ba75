package com.inet.designer.dialog.formulaeditor2.navigator;

import com.inet.designer.FieldIconModel;
import com.inet.designer.dialog.formulaeditor2.EditorContext;
import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.FormulaNavigatorPanel;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.reportbrowser.ReportTreeBuilder;
import com.inet.report.Area;
import com.inet.report.CrossTab;
import com.inet.report.Field;
import com.inet.report.ReportComponent;
import com.inet.report.Section;
import com.inet.report.Validatable;
import com.inet.report.Validity;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class provides a way to navigate through formula items selected from the
 * tree.
 */
public class NavigatorTree extends JTree implements FormulaNavigatorPanel.NavigatorView, PropertyChangeListener, TreeSelectionListener {

    private FieldBrowser.FieldBrowserListener repaintListener  = new FieldBrowser.FieldBrowserListener()
    {

        @Override
        public void onFieldsRefreshed( FieldBrowser.FieldBrowserEvent evt )
        {
            // Repainting makes the renderer recompute the status icons after the fields were
            // refreshed.
            NavigatorTree.this.repaint();
        }};
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    /**
     * Holds one node per kind; it must mirror the category nodes attached to rootNode.
     */
    private Hashtable<EditorItem.Kind, CategoryNode> categoryNodes =
        new Hashtable<EditorItem.Kind, CategoryNode>();
    private EventListenerList listenerList = new EventListenerList();
    private ReportEditor reportEditor;

    // Remember this so that we can remove it later
    private final PermanentFocusListener focusListener;

    // Fonts used in the tree
    private Font baseFont = new JLabel().getFont();
    /**
     * Derived from the default label font so categories match the regular text in size.
     */
    private Font boldFont = new Font( baseFont.getName(), Font.BOLD, baseFont.getSize() );

    // Prevents category nodes from being collapsed
    private TreeWillExpandListener expandListener = new TreeWillExpandListener() {

        @Override
        public void treeWillExpand(TreeExpansionEvent event)
            throws ExpandVetoException
        {
        }

        @Override
        public void treeWillCollapse( TreeExpansionEvent event )
            throws ExpandVetoException
        {
            // Vetoing collapse keeps every category permanently expanded; expansion is never
            // vetoed.
            if( event.getPath().getLastPathComponent() instanceof CategoryNode )
                throw new ExpandVetoException( event );
        }
    };

    // Avoid selection changing events (focus event) when removing
    // or renaming items in a tree.
    private boolean notifyingSelection = false;

    /**
     * Maps a cross tab sub component to its owning CrossTab; filled by indexCrossTabMembers.
     */
    private Map<ReportComponent, ReportComponent> crossTabMembers = new HashMap<ReportComponent, ReportComponent>();

    private boolean categoryMode;

    /**
     * Creates a new NavigatorTree. NavigatorTree will display two types of nodes:
     * Formula Item Node (or FormulaItemNode) and Category Node (or CategoryNode).
     * The categories are determined by the formula item kinds.
     */
    public NavigatorTree( boolean categoryMode ) {
        this.categoryMode = categoryMode;

        rebuildModel();

        // Set tree properties.
        setName("NavigationTreeComponent");
        setRootVisible(false);
        setAutoscrolls(true);
        setShowsRootHandles(false);
        // The selection model is replaced first, so the listener and the single selection mode
        // below must be applied to the new model, not the default one.
        setSelectionModel( new VetoableTreeSelectionModel() );
        getSelectionModel().addTreeSelectionListener( this );

        NavigatorCellRenderer renderer = new NavigatorCellRenderer();
        setCellRenderer( renderer );
        // The editor shares the renderer so its text offset is computed from the same icon gap as
        // the rendered cell.
        setCellEditor(new NavigatorCellEditor( this, renderer ));
        setEditable( true );
        setBorder( new EmptyBorder( 3, 3, 3, 3 ) );

        // Add the listeners.
        addTreeWillExpandListener(expandListener);

        // Terminate the edit when the tree loses focus.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        // When editing is interrupted, for example by selecting another node, the edit is stopped
        // and its value kept instead of being cancelled.
        setInvokesStopCellEditing( true );

        // Register the tool tip with the tool tip manager
        ToolTipManager.sharedInstance().registerComponent( this );

        // Keep track of losing focus of the whole application (by getting
        // the permanentFocusOwner), so that we can cancel editing when that
        // happens.
        focusListener = new PermanentFocusListener();
    }

    /**
     * Discards all nodes and installs a new model; items must be added again afterwards.
     */
    public void rebuildModel() {
        rootNode = new DefaultMutableTreeNode();
        categoryNodes.clear();
        // In category mode the root starts empty and categories appear through
        // findOrCreateCategory as items are added.
        if(!categoryMode) {
            // Create nodes for all root categories and add to root
            ArrayList<EditorItem.Kind> kinds = rootCategories();
            for( int i = 0; i < kinds.size(); i++) {
                categoryNodes.put(kinds.get(i), new CategoryNode(kinds.get(i)));
                rootNode.add( categoryNodes.get( kinds.get( i ) ) );
            }
        }

        setModel(new NavigatorTreeModel(rootNode));
    }


    /**
     * Overload that puts edit into current item. Also checks if item can
     * currently be renamed.
     */
    @Override
    public void startEditingAtPath( TreePath path ) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        // Ignored for non item nodes, for items that cannot be renamed and while another edit
        // runs.
        if(node instanceof FormulaItemNode && !isEditing() && ((FormulaItemNode)node).isRenamable()) {
            super.startEditingAtPath( path );
        }
    }


    /**
     * Returns an ArrayList of all categories possible in the NavigatorTree.
     *
     * @return list of all categories in display order
     */
    protected ArrayList<EditorItem.Kind> allCategories() {
        ArrayList<EditorItem.Kind> result = new ArrayList<EditorItem.Kind>();
        result.add(EditorItem.Kind.FORMULA);
        result.add(EditorItem.Kind.SQLEXPRESSION);
        result.add(EditorItem.Kind.PROPERTYFORMULA);
        result.add(EditorItem.Kind.FIELDPROPERTIES);
        result.add(EditorItem.Kind.FUNCTION);
        result.add(EditorItem.Kind.SELECTIONFORMULA);
        return result;
    }


    /**
     * Returns an ArrayList of root categories in the NavigatorTree.
     *
     * @return ArrayList of rootCategories.
     */
    protected ArrayList<EditorItem.Kind> rootCategories() {
        ArrayList<EditorItem.Kind> result = new ArrayList<EditorItem.Kind>();
        result.add(EditorItem.Kind.FORMULA);
        result.add(EditorItem.Kind.PROPERTYFORMULA);
        result.add(EditorItem.Kind.FIELDPROPERTIES);
        result.add(EditorItem.Kind.SQLEXPRESSION);
        result.add(EditorItem.Kind.FUNCTION);
        return result;
    }

    public void setReportEditor( ReportEditor model )
    {
        // The repaint listener is moved from the old editor to the new one, so only one action
        // handler notifies this tree.
        if( reportEditor != null )
        {
            reportEditor.getFieldRegistry().removeListener( repaintListener );
        }
        this.reportEditor = model;
        if( model != null )
        {
            reportEditor.getFieldRegistry().addListener( repaintListener );
        }
    }

    /**
     * Expands all category nodes on the tree.
     */
    public void expandCategories() {
        // Go through each category and expand
        for (EditorItem.Kind kind : EditorItem.Kind.values()) {
            // Only categories that currently exist are expanded.
            CategoryNode cnode = categoryNodes.get(kind);
            if (cnode != null)
                expandPath(new TreePath(cnode.getPath()));
        }
    }

    /**
     * Returns the category node for the given category. If the category node
     * does not exist in NavigatorTree, a new category will be created.
     *
     * @param kind the category
     * @return the category node
     */
    private CategoryNode findOrCreateCategory(EditorItem.Kind kind) {
        CategoryNode result = categoryNodes.get(kind);
        if (result == null) {
            ArrayList<EditorItem.Kind> cats = allCategories();
            // Category does not exist; must be created
            NavigatorTreeModel dtm = (NavigatorTreeModel)getModel();
            result = new CategoryNode(kind);
            categoryNodes.put(kind, result);
            // Insert before the first root category that comes later in the order
            // of all categories, otherwise insert sorted by name
            int pos = cats.indexOf(kind);
            boolean added = false;
            for (int i = 0 ; i < rootNode.getChildCount(); i++) {
                TreeNode child = rootNode.getChildAt(i);
                if (child instanceof CategoryNode && cats.indexOf(((CategoryNode)child).getCategory()) > pos) {
                    dtm.insertNodeInto(result, rootNode, i);
                    added = true;
                    break;
                }
            }
            if(!added) {
                // No later category exists, e.g. for SELECTIONFORMULA, the last one, so the node
                // is placed among the root children by name.
                dtm.insertNodeSorted(result, rootNode);
            }
        }
        return result;
    }


    /**
     * Adds a new node to the tree. Depending on the type (subclass)
     * of the node, the node will be inserted differently.
     */
    public void addNode( FormulaNavigatorPanel.NavigatorNode node ) {
        if (node instanceof FormulaItemNode) {
            // Insert the new formula item child into the category with
            // alphabetical order.
            FormulaItemNode fnode = (FormulaItemNode) node;
            NavigatorTreeModel treeModel = (NavigatorTreeModel)getModel();
            EditorItem c = fnode.getFormula();
            BaseFormulaNode cnode = findOrCreateCategory(c.getKind());

            // Items without a component are anchored by their field; with neither they go directly
            // under the category.
            Object model = c.getComponent();
            if( model == null )
            {
                // fall back to the field of the item
                model = c.getField();
            }
            if( model != null )
            {
                // A cross tab member is replaced by its CrossTab here, which relies on
                // indexCrossTabMembers having seen the component tree earlier.
                Object target = resolveCrossTabOwner( model );
                BaseFormulaNode anchor = findNodeFor( target, cnode );
                // A section without its own node is anchored under its Area, but only when that
                // area holds exactly one section; with two or more sections the formula stays
                // directly under the category.
                if( anchor == null && target instanceof Section )
                {
                    // a single section is represented by its owning area
                    Section section = (Section)target;
                    Object parent = section.getParent();
                    if( parent instanceof Area && ((Area)parent).getSectionCount() == 1 )
                    {
                        anchor = findNodeFor( parent, cnode );
                    }
                }
                if( anchor != null )
                {
                    cnode = anchor;
                }
            }
            treeModel.insertNodeSorted( fnode, cnode );
        } else if (node instanceof FieldNavigatorNode) {
            // Add node to the field category.
            findOrCreateCategory(EditorItem.Kind.FIELDPROPERTIES).add((FieldNavigatorNode)node);
        } else if( node instanceof ReportTreeBuilder.ComponentNode )
        {
            CategoryNode formulaNode = findOrCreateCategory(EditorItem.Kind.PROPERTYFORMULA);
            ReportTreeBuilder.ComponentNode componentNode = (ReportTreeBuilder.ComponentNode)node;

            // index the node to detect CrossTabs
            indexCrossTabMembers( (DefaultMutableTreeNode)componentNode );

            // move the child formulas
            while( componentNode.getChildCount() > 0 )
            {
                formulaNode.add( (DefaultMutableTreeNode)componentNode.getChildAt( 0 ) );
            }
        }
    }

    private void indexCrossTabMembers( DefaultMutableTreeNode node )
    {
        if( node.getUserObject() instanceof CrossTab )
        {
            CrossTab tab = (CrossTab)node.getUserObject();
            // Maps every sub component to its owning CrossTab, so that formulas of a cross tab
            // member are later anchored under the cross tab node rather than the member. The
            // nested cast only retypes the returned list.
            for( ReportComponent component : (List<ReportComponent>)(List)tab.getSubComponents() )
            {
                crossTabMembers.put( component, tab );
            }
        }
        for( int i = 0; i < node.getChildCount(); i++ )
        {
            indexCrossTabMembers( (DefaultMutableTreeNode)node.getChildAt( i ) );
        }
    }

    private Object resolveCrossTabOwner( Object model )
    {
        if( crossTabMembers.containsKey( model ) )
        {
            return crossTabMembers.get( model );
        }
        return model;
    }

    private BaseFormulaNode findNodeFor( Object model, BaseFormulaNode parent )
    {
        // Depth first in pre-order; the first node whose user object equals the model wins.
        if( model.equals( parent.getUserObject() ) )
        {
            return parent;
        }
        for( int i = 0; i < parent.getChildCount(); i++ )
        {
            BaseFormulaNode searched = findNodeFor( model, (BaseFormulaNode)parent.getChildAt( i ) );
            if( searched != null )
            {
                return searched;
            }
        }
        return null;
    }

    /**
     * Retrieve treenode for formula item. If the node does not
     * exist, a new node is created and inserted into the tree.
     */
    public FormulaItemNode getOrCreateItem(EditorItem item) {
        FormulaItemNode node = findItemNode(item);
        if (node == null) {
            node = new FormulaItemNode(item);
            addNode(node);
            // The listener is added only when the node is created, so each item is registered
            // once; removeItem removes it again.
            item.addPropertyChangeListener(this);
        }
        return node;
    }

    /**
     * Select a formula in the tree. Deselect item if the
     * formula does not occur.
     *
     * @param item
     */
    public void selectItem(EditorItem item) {
        final FormulaItemNode node = findItemNode(item);
        if (node != null) {
            // Scrolling is deferred until the selection path has been applied and the rows are
            // laid out.
            setSelectionPath(new TreePath(node.getPath()));
            // Defer scrolling until the selection path has been applied.
            SwingUtilities.invokeLater( new Runnable()
            {

                @Override
                public void run()
                {
                    scrollPathToVisible( getSelectionPath() );
                }
            } );
        } else {
            setSelectionInterval(-1, -1);
        }
    }

    /**
     * Select a formula in the tree.
     *
     * @param item
     */
    @Override
    public void select(FormulaNavigatorPanel.NavigatorNode item) {
        // Nodes that are not BaseFormulaNode are ignored and the selection stays unchanged.
        if (item != null && item instanceof BaseFormulaNode) {
            BaseFormulaNode node = (BaseFormulaNode) item;
            setSelectionPath(new TreePath(node.getPath()));
        }
    }

    /**
     * Find the tree node corresponding to an item.
     */
    private FormulaItemNode findItemNode(EditorItem item) {
        // Items are searched only under the category of their own kind; a missing category means
        // the item is not in the tree.
        CategoryNode cn = this.categoryNodes.get(item.getKind());
        if (cn == null) {
            return null; // no such category
        }
        return findItemUnder(item, cn);
    }

    /**
     * Find the tree node corresponding to an item.
     */
    private FormulaItemNode findItemUnder(EditorItem item, TreeNode tnode) {
        // Searches depth first through anchor nodes such as components, returning the first item
        // whose formula equals the given item.
        if (tnode != null) {
            for (int i = 0; i < tnode.getChildCount(); i++) {
                TreeNode cn = tnode.getChildAt(i);
                if (cn instanceof FormulaItemNode) {
                    FormulaItemNode in = (FormulaItemNode) cn;
                    if (in.getFormula().equals(item)) {
                        return in;
                    }
                } else {
                    FormulaItemNode in = findItemUnder(item, cn);
                    if (in != null) {
                        return in;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Remove the tree node linked to an item, delete that item from
     * the tree. Prioritize removal so that we attempt to restore selection
     * to the previous row.
     */
    public void removeItem(EditorItem item) {

        // Get current selection position. This is so that we can try to
        // restore the selection when we delete.
        int idx = getMinSelectionRow();
        DefaultTreeModel dtm = (DefaultTreeModel)getModel();

        FormulaItemNode inode = findItemNode(item);
        if (inode != null) {
            TreeNode parent = inode.getParent();
            dtm.removeNodeFromParent(inode);
            // Reselect one above, if possible
            if (idx > 0) {
                idx--;
            }
            item.removePropertyChangeListener(this);
            // Selects the row above the removed one; row 0 stays 0, which then selects the next
            // row.
            setSelectionRow(idx);
            pruneEmptyCategory(parent);
        }
    }

    private void pruneEmptyCategory(TreeNode parent) {
        // Only in category mode are categories created on demand, so only there are they pruned;
        // otherwise the fixed root categories stay even when empty.
        if(!categoryMode) {
            return;
        }
        // Walks up from the removed node's former parent, which may be an anchor node such as a
        // component, to its category.
        while(!(parent instanceof CategoryNode) && parent != null) {
            parent = parent.getParent();
        }
        if(parent == null) {
            return;
        }
        // The category is dropped only when no item below it is linked to a formula and it is
        // still attached; the map entry is removed as well, so findOrCreateCategory builds a fresh
        // node next time.
        if(countLinkedItems(parent) == 0 && parent.getParent() != null) {
            ((DefaultTreeModel)getModel()).removeNodeFromParent((MutableTreeNode)parent);
            categoryNodes.remove(((CategoryNode)parent).getCategory());
        }
    }

    private int countLinkedItems(TreeNode treeNode) {
        if(treeNode instanceof FormulaItemNode) {
            // An item node without a formula does not count as linked.
            return ((FormulaItemNode)treeNode).getFormula() != null ? 1 : 0;
        }
        int cnt = 0;
        for(int i = 0; i < treeNode.getChildCount(); i++) {
            cnt += countLinkedItems(treeNode.getChildAt(i));
        }
        return cnt;
    }

    /**
     *
     * @return the Component that contains the navigation tree
     */
    @Override
    public JComponent getContentComponent() {
        return this;
    }

    /**
     * Gets the current selected formula category. For a formula item node
     * this is the category of the formula item, for a category node the
     * category itself.
     *
     * @return Selected category. Returns null if no category is
     *         currently selected.
     */
    public EditorItem.Kind getSelectedCategory() {
        EditorItem.Kind result = null;
        FormulaNavigatorPanel.NavigatorNode node = getSelectedNode();
        if (node != null) {


            if (node instanceof FormulaItemNode) {
                FormulaItemNode itemNode = (FormulaItemNode) node;
                result = itemNode.getCategory();
            } else if (node instanceof CategoryNode) {
                CategoryNode catNode = (CategoryNode) node;
                result = catNode.getCategory();
            }

        }
        return result;
    }

    @Override
    public FormulaNavigatorPanel.NavigatorNode getSelectedNode() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        // Plain tree nodes that are not navigator nodes yield null.
        if( node instanceof FormulaNavigatorPanel.NavigatorNode)
            return ((FormulaNavigatorPanel.NavigatorNode) node);
        return null;
    }

    public void editSelectedItem() {
        FormulaNavigatorPanel.NavigatorNode node = getSelectedNode();
        if( node != null && node instanceof FormulaItemNode )
        {
            FormulaItemNode item = ((FormulaItemNode) node);
            startEditingAtPath( new TreePath( item.getPath() ) );
        }
    }

    /**
     * Add a VetoableChangeListener to the current selection.
     *
     * @param listener
     */
    @Override
    public void addVetoableChangeListener(VetoableChangeListener listener) {
        // This cast relies on the constructor having installed a VetoableTreeSelectionModel;
        // replacing the selection model elsewhere breaks it.
        VetoableTreeSelectionModel model = (VetoableTreeSelectionModel) getSelectionModel();
        model.addVetoListener(listener);
    }

    /**
     * Add a ChangeListener
     *
     * @param listener
     */
    @Override
    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }


    /**
     * Capture selection events when an item is about to be selected
     * and mark the formula of the selected item as dirty.
     */
    @Override
    public void setSelectionInterval( int index0, int index1 ) {
        // The pair -1, -1 clears the selection, as selectItem does; nothing is marked then.
        if ((index0 != -1)  &&  (index1 != -1)) {
          // Mark the newly selected item.
          TreePath tp = getPathForRow(index1);
          if (tp != null) {
            Object x = tp.getLastPathComponent();
            if (x instanceof FormulaItemNode) {
              FormulaItemNode fn = (FormulaItemNode)x;
              // Selecting an item marks its formula dirty.
              fn.getFormula().markDirty();
            }
          }
        }
        super.setSelectionInterval(index0, index1);
    }


    @Override
    public void valueChanged( TreeSelectionEvent e )
    {
        // Dispatch events from this object
        if (!notifyingSelection)
        {
            // Notify the change listeners
            ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
            for(int i = 0; i < listeners.length; i++) {
                listeners[i].stateChanged(new ChangeEvent(this));
            }

            // Trigger changes to other components
            PropertyChangeListener[] fl = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPropertyChangeListeners("focusOwner");
            if (fl.length > 0) {
                // Passes a synthetic focusOwner event, with this tree as new owner, to the first
                // registered focusOwner listener, so selection changes reach other components even
                // when focus did not move.
                fl[0].propertyChange(new PropertyChangeEvent(this, "focusOwner", null, this));
            }
        }
    }


    /**
     * Invokes an update on the current information in the NavigatorTree. This
     * is important when the formula or the name changes.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName() == "name" || e.getPropertyName() == "value") {
            DefaultMutableTreeNode selection = (DefaultMutableTreeNode) getLastSelectedPathComponent();
            ((NavigatorTreeModel)getModel()).nodeChanged(selection);
        }
    }

    @Override
    public void addPopupListener(MouseListener listener)
    {
        addMouseListener( listener );
    }

    @Override
    public FormulaNavigatorPanel.NavigatorNode getItemAt(int x, int y)
    {
        TreePath path = getPathForLocation(x, y);
        if( path != null )
        {
            Object last = path.getLastPathComponent();
            if( last instanceof FormulaNavigatorPanel.NavigatorNode)
                return ((FormulaNavigatorPanel.NavigatorNode) last);
        }
        return null;
    }

    /**
     * Extend the DefaultTreeModel to update the underlying formulas.
     */
    class NavigatorTreeModel extends DefaultTreeModel {

        public NavigatorTreeModel(TreeNode root) {
            super(root);
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue)
        {
            if (path != null && path.getLastPathComponent() instanceof FormulaItemNode)
            {
                FormulaItemNode fnode = (FormulaItemNode) path.getLastPathComponent();
                // ignore unchanged node names
                if (newValue.toString().equals( fnode.getFormula().getName()) )
                {
                    return;
                }
                fnode.getFormula().setName(newValue.toString());
                int state = EditorContext.verifyFormulaName(fnode.getFormula(), reportEditor, SwingUtilities.getWindowAncestor(NavigatorTree.this)).getType();
                // restart editing when the verification rejects the name
                if(state == 1) {
                    startEditingAtPath( path );
                } else {
                    fnode.getFormula().commit();
                    nodeChanged(fnode);

                    // Manually move the formula to the correct position in the parent node.
                    MutableTreeNode parent = (MutableTreeNode)fnode.getParent();
                    // While the node is removed and inserted again the selection changes briefly;
                    // this flag keeps valueChanged from firing change listeners and the focus
                    // notification for that transient state.
                    notifyingSelection = true;
                    removeNodeFromParent(fnode);
                    insertNodeSorted(fnode, parent);
                    // Reselect the moved node
                    select(fnode);
                    notifyingSelection = false;
                }
            }
        }

        /**
         * Inserts before the first child whose text is greater, ignoring case, and appends when
         * there is none. Example: children "alpha" and "Gamma", new "beta" goes to index 1. Equal
         * names go after the existing ones.
         */
        public void insertNodeSorted(MutableTreeNode child, MutableTreeNode parent) {
            boolean inserted = false;
            for(int i = 0; i < parent.getChildCount(); i++) {
                TreeNode ntn = parent.getChildAt(i);
                if(ntn.toString().compareToIgnoreCase(child.toString()) > 0) {
                    insertNodeInto(child, parent, i);
                    inserted = true;
                    break;
                }
            }
            if(!inserted) {
                insertNodeInto(child, parent, parent.getChildCount());
            }
        }
    }

    /**
     * Renders the node.
     */
    class NavigatorCellRenderer extends DefaultTreeCellRenderer
    {
        private FieldIconModel statusIcons = new FieldIconModel();

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel,
            boolean expanded,
            boolean leaf, int row,
            boolean hasfocus)
        {
            DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasfocus);
            if( value instanceof BaseFormulaNode )
            {
                BaseFormulaNode node = ((BaseFormulaNode) value);
                // Categories are bold; other non item nodes, such as anchors, are grayed unless
                // selected.
                if( node instanceof CategoryNode )
                {
                    renderer.setFont( boldFont );
                }
                else
                {
                    renderer.setFont( baseFont );
                    if( !sel && !(node instanceof FormulaItemNode) )
                    {
                        setForeground( Color.GRAY );
                    }
                }
                // set the correct state icon for formulas
                Icon icon = node.getIcon();
                // Without an icon of its own the node shows no icon at all instead of the default
                // leaf or folder icon.
                if( icon == null )
                {
                    renderer.setIcon( icon );
                }
                else
                {
                    statusIcons.setIcon( node.getIcon() );
                    if( node instanceof FormulaItemNode )
                    {
                        Serializable model = ((FormulaItemNode)node).getFormula().getModel();
                        if( reportEditor != null )
                        {
                            Validity valid = null;
                            // Field validity comes from the action handler, any other Validatable
                            // is validated directly; this runs on every paint of the cell.
                            if( model instanceof Field )
                            {
                                valid = reportEditor.getFieldRegistry().getValidity( (Field)model );
                            }
                            else if( model instanceof Validatable )
                            {
                                valid = ((Validatable)model).validate();
                            }
                            if( valid != null )
                            {
                                switch( valid.getState() )
                                {
                                    case ERROR:
                                        statusIcons.setStatus( FieldIconModel.FieldStatus.ERROR );
                                        break;
                                    case DEPENDING_ERROR:
                                        statusIcons.setStatus( FieldIconModel.FieldStatus.DEPENDING_ERROR );
                                        break;
                                    case WARNING:
                                        statusIcons.setStatus( FieldIconModel.FieldStatus.WARNING );
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    renderer.setIcon( statusIcons.getIcon() );
                }
                // Shown because the tree is registered with the ToolTipManager in the constructor.
                renderer.setToolTipText( node.getName() );
            }
            return renderer;
        }
    }


    class NavigatorCellEditor extends DefaultTreeCellEditor
    {
        private FieldIconModel statusIcons = new FieldIconModel();

        public NavigatorCellEditor( JTree tree, NavigatorCellRenderer renderer )
        {
            super( tree, renderer );
        }

        @Override
        protected void determineOffset( JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row )
        {
            if( renderer != null )
            {
                // Offset is the icon width plus the icon text gap so the edit field lines up with
                // the rendered text. Only Field models get a status overlay here.
                editingIcon = ((BaseFormulaNode)value).getIcon();
                if( editingIcon != null )
                {
                    offset = renderer.getIconTextGap() + editingIcon.getIconWidth();
                    if( value instanceof FormulaItemNode )
                    {
                        EditorItem editorItem = ((FormulaItemNode)value).getFormula();
                        statusIcons.setIcon( editingIcon );
                        Validity valid = null;
                        if( editorItem.getModel() instanceof Field && reportEditor != null )
                        {
                            valid = reportEditor.getFieldRegistry().getValidity( (Field)editorItem.getModel() );
                        }
                        if( valid != null )
                        {
                            switch( valid.getState() )
                            {
                                case ERROR:
                                    statusIcons.setStatus( FieldIconModel.FieldStatus.ERROR );
                                    break;
                                case DEPENDING_ERROR:
                                    statusIcons.setStatus( FieldIconModel.FieldStatus.DEPENDING_ERROR );
                                    break;
                                case WARNING:
                                    statusIcons.setStatus( FieldIconModel.FieldStatus.WARNING );
                                    break;
                                default:
                                    break;
                            }
                        }
                        editingIcon = statusIcons.getIcon();
                    }
                }
                else
                {
                    offset = renderer.getIconTextGap();
                }
            }
            else
            {
                editingIcon = null;
                offset = 0;
            }
        }

        @Override
        public Component getTreeCellEditorComponent( JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row )
        {
            Component result = super.getTreeCellEditorComponent( tree, value, isSelected, expanded, leaf, row );
            result.setFont(baseFont);
            return result;
        }

        /**
         * Check whether the cell is editable. Only renamable formula items
         * other than the selection formula can be edited.
         */
        @Override
        public boolean isCellEditable(EventObject event) {
            TreePath path = tree.getSelectionPath();
            if (path != null && path.getLastPathComponent() instanceof FormulaItemNode)
            {
                FormulaItemNode fnode = (FormulaItemNode) path.getLastPathComponent();
                // The selection formula is never editable, even when renamable.
                if (fnode.getCategory()!=EditorItem.Kind.SELECTIONFORMULA)
                    return fnode.isRenamable() && super.isCellEditable(event);
            }
            return false;
        }

        /**
         * The superclass may start a delayed edit timer; stopping it prevents a second edit from
         * starting after this one.
         */
        @Override
        protected void prepareForEditing()
        {
            // The DefaultTreeCellEditor employs a timer to start the edit.
            super.prepareForEditing();
            // stop the timer if some methods already started it.
            if((timer != null) && timer.isRunning())
            {
                timer.stop();
            }
        }
    }

    /**
     * Listen for permanent focus changes. Stop editing when the focus
     * moves from the tree to its window.
     */
    class PermanentFocusListener implements PropertyChangeListener {
        public PermanentFocusListener() {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent ev) {
            // Focus changes are ignored unless a cell is being edited.
            if(!isEditing())
                return;

            Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            // Walks up from the new permanent focus owner; focus anywhere inside the tree keeps
            // the edit going.
            while(c != null) {
                if(c == NavigatorTree.this) {
                    return;
                }
                if ((c instanceof Window) ||
                    (c instanceof Applet && c.getParent() == null))
                {
                    // Cancel or stop editing
                    if (c==SwingUtilities.getRoot(NavigatorTree.this))
                    {
                        if (!getCellEditor().stopCellEditing())
                            getCellEditor().cancelCellEditing();
                    }
                    break;
                }
                // Next parent
                c = c.getParent();
            }
        }
    }


    /**
     * Cleans up navigatorTree. Remove FocusListeners from the
     * KeyboardFocusManager. This should be called prior to removing
     * NavigatorTree.
     */
    public void cleanUp() {
        // The focus manager holds this listener globally, so without this call it keeps the tree
        // reachable after it is discarded.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", focusListener);
        if( reportEditor != null )
        {
            reportEditor.getFieldRegistry().removeListener( repaintListener );
        }
        repaintListener = null;
    }

    @Override
    public void addAction( Action action )
    {
        javax.swing.KeyStroke keyStroke = (javax.swing.KeyStroke)action.getValue( Action.ACCELERATOR_KEY );
        String id = action.getValue( Action.NAME ).toString();
        // Only actions with both an accelerator and a name are bound. WHEN_IN_FOCUSED_WINDOW fires
        // the key while any component of the window has focus.
        if( keyStroke != null && id != null )
        {
            getActionMap().put( id, action );
            getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( (javax.swing.KeyStroke)action.getValue( Action.ACCELERATOR_KEY ),
                                                                              id );
        }
    }

    public boolean stopCellEditing()
    {
        return getCellEditor().stopCellEditing();
    }

}
