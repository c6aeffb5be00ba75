/*
 * Shows the formula editor's navigator as a JTree whose hidden root holds one bold category node
 * per formula kind, with formula items sorted by name beneath either the category or the report
 * component they belong to. In non-flat mode the base categories are built up front by reset; in
 * flat mode categories appear on demand through getOrAddTypeNode and are pruned again once they
 * hold no formulas. Items enter through getOrCreateItemNode or addTreeItem, which also registers
 * the tree as a property listener on each item so name and value changes repaint the selected row.
 * Inline renaming goes through NavigationTreeModel.valueForPathChanged, which validates the name
 * and re-sorts the node. Selection changes are forwarded to ChangeListeners, while the field
 * browser listener and a global FocusWatcher keep status icons fresh and end edits; both must be
 * released with cleanUp.
 */
package com.inet.designer.dialog.formulaeditor2.navigator;

import com.inet.designer.dialog.formulaeditor2.EditorMode;
import com.inet.designer.dialog.formulaeditor2.FormulaEditorCore;
import com.inet.designer.dialog.formulaeditor2.FormulaItem;
import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.StatusIcon;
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
 * Aktuelle Baumstruktur für das Navigationsfeld in unserem Formeleditor.
 */
public class NavigationTree extends JTree implements FormulaEditorCore.NavigatorHost, PropertyChangeListener, TreeSelectionListener {
    /**
     * Only repaints, so the validity status icons drawn by NodeRenderer and NodeEditor follow
     * changes reported by the field browser; it is attached in setReportEditor and detached in
     * cleanUp.
     */
    private FieldBrowser.BrowserListener repaintListener = new FieldBrowser.BrowserListener(){
        @Override
        public void browserChanged(FieldBrowser.BrowserEvent ev) {
            repaint();
        }
    };

    /**
     * Hidden root of the model; reset replaces it, which drops every node added earlier, so items
     * must be added again afterwards.
     */
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

    /**
     * One category node per kind. It is filled by reset in non-flat mode or lazily by
     * getOrAddTypeNode, and flat-mode pruning removes entries; findItemNode searches only the node
     * stored here for an item's kind.
     */
    private Hashtable<FormulaItem.FormulaKind,FormulaTypeNode> typeNodes = new Hashtable<FormulaItem.FormulaKind,FormulaTypeNode>();
    /**
     * Holds the ChangeListeners that valueChanged notifies on every selection change not
     * suppressed.
     */
    private EventListenerList listenerList = new EventListenerList();
    /**
     * Decides whether reset creates the base categories up front (false) or leaves them to be
     * created on demand and pruned when empty (true).
     */
    private boolean flatMode;
    /**
     * May be null; the renderer and editor then skip all validity lookups, and name validation
     * receives null.
     */
    private DesignerEditor reportEditor;
    private final FocusWatcher focusWatcher;
    /**
     * Taken from a fresh JLabel so plain nodes and the editor field use the look-and-feel label
     * font; the bold copy below marks category nodes.
     */
    private Font defaultFont = (new JLabel()).getFont();
    private Font boldFont = new Font( defaultFont.getName(), Font.BOLD, defaultFont.getSize() );

    /**
     * Verhindert das manuelle Zuklappen von Kategoriennodes
     */
    private TreeWillExpandListener expandGuard = new TreeWillExpandListener() {
        // Expansion is never vetoed; only collapsing is guarded.
        public void treeWillExpand( TreeExpansionEvent event ) throws ExpandVetoException {
        }

        public void treeWillCollapse( TreeExpansionEvent event ) throws ExpandVetoException {
            // Vetoing collapse only for FormulaTypeNode keeps categories open, while component
            // nodes below them can still be collapsed.
            if (event.getPath().getLastPathComponent() instanceof FormulaTypeNode) {
                throw new ExpandVetoException(event);
            }
        }
    };

    /**
     * Raised while a renamed node is removed and reinserted, so that valueChanged does not notify
     * ChangeListeners or the focus owner listener during that shuffle.
     */
    private boolean suppressEvents = false;

    /**
     * Mapping: Member der Crosstabs -> Crosstab selbst. Wird in
     * {@link #addTreeItem(FormulaEditorCore.NavigatorNode) addTreeItem} aufgebaut, damit Formelfelder
     * unter dem Crosstab-Knoten eingeordnet werden statt unter dessen
     * einzelnen Membern.
     */
    private Map<ReportComponent,ReportComponent> crossTabOfMember = new HashMap<ReportComponent,ReportComponent>();

    /**
     * Order matters: flatMode must be set before reset, and the custom selection model must be
     * installed before this tree is added as its listener, otherwise the listener would sit on the
     * discarded default model.
     */
    public NavigationTree( boolean flatMode ) {
        this.flatMode = flatMode;

        // Builds the root, the categories if not flat, and installs the NavigationTreeModel that
        // later code casts getModel() to.
        reset();

        setName( "NavigationTreeComponent" ); //$NON-NLS-1$
        setRootVisible( false );
        setAutoscrolls( true );
        
        setShowsRootHandles( false );
        // addVetoableChangeListener later casts the selection model to NavigationSelectionModel,
        // so it must not be replaced afterwards.
        setSelectionModel( new NavigationSelectionModel() );

        getSelectionModel().addTreeSelectionListener( this );

        NodeRenderer renderer = new NodeRenderer();
        setCellRenderer( renderer );
        // The editor shares the renderer so its icon gap and offsets match the rendered rows.
        setCellEditor( new NodeEditor( this, renderer ));
        setEditable( true );
        // JTree client property that ends editing when the editor field loses focus.
        putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );

        setBorder( new EmptyBorder( 3, 3, 3, 3 ) );
        addTreeWillExpandListener(expandGuard);

        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // When editing is interrupted, for example by a selection change, the edit is committed
        // through stopCellEditing instead of cancelled, so valueForPathChanged still runs.
        setInvokesStopCellEditing(true);

        // Needed for the tool tips that NodeRenderer sets per node to be shown.
        ToolTipManager.sharedInstance().registerComponent(this);

        focusWatcher = new FocusWatcher();
    }
    
    /**
     * Rebuild tree, e.g. when locale has changed
     */
    public void reset() {
        // A new root and an emptied map start from scratch; existing item nodes are not carried
        // over.
        rootNode = new DefaultMutableTreeNode();
        typeNodes.clear();

        if (!flatMode) {
            // Categories appear in the order of this list; SELECTIONFORMULA is not among them and
            // only appears via getOrAddTypeNode.
            ArrayList<FormulaItem.FormulaKind> formulaTypes = getBaseFormulaTypes();
            for (int i = 0; i < formulaTypes.size(); i++) {
                typeNodes.put(formulaTypes.get(i), new FormulaTypeNode(formulaTypes.get(i)));
                rootNode.add(typeNodes.get(formulaTypes.get(i)));
            }
        }

        // Installing a new model makes the tree display the new root.
        setModel(new NavigationTreeModel(rootNode));
    }

    /**
     * Only editable FormulaItemNode rows start an edit, and never while another edit runs;
     * category and component nodes are ignored without error.
     */
    public void startEditingAtPath(TreePath tp) {
        DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)tp.getLastPathComponent();
        if (dmtn instanceof FormulaItemNode && !isEditing() && ((FormulaItemNode)dmtn).isEditable()) {
            super.startEditingAtPath(tp);
        }
    }

    /**
     * Ranking used by getOrAddTypeNode to position categories created on demand; it differs from
     * the base order (SQL expressions rank second) and puts selection formulas last.
     */
    protected ArrayList<FormulaItem.FormulaKind> getAllFormulaTypes() {
        ArrayList<FormulaItem.FormulaKind> formulaTypes = new ArrayList<FormulaItem.FormulaKind>();
        formulaTypes.add(FormulaItem.FormulaKind.FORMULA); //0
        formulaTypes.add(FormulaItem.FormulaKind.SQLEXPRESSION); //1
        formulaTypes.add(FormulaItem.FormulaKind.PROPERTYFORMULA); //2
        formulaTypes.add(FormulaItem.FormulaKind.FIELDPROPERTIES);  //3
        formulaTypes.add(FormulaItem.FormulaKind.FUNCTION);  //4
        formulaTypes.add(FormulaItem.FormulaKind.SELECTIONFORMULA);
        return formulaTypes;
    }

    /**
     * Categories created up front in non-flat mode, inserted under the root in exactly this order.
     */
    protected ArrayList<FormulaItem.FormulaKind> getBaseFormulaTypes() {
        ArrayList<FormulaItem.FormulaKind> formulaTypes = new ArrayList<FormulaItem.FormulaKind>();
        formulaTypes.add(FormulaItem.FormulaKind.FORMULA); //0
        formulaTypes.add(FormulaItem.FormulaKind.PROPERTYFORMULA); //1
        formulaTypes.add(FormulaItem.FormulaKind.FIELDPROPERTIES); //2
        formulaTypes.add(FormulaItem.FormulaKind.SQLEXPRESSION); //3
        formulaTypes.add(FormulaItem.FormulaKind.FUNCTION); //4
        return formulaTypes;
    }

    /**
     * Moves the repaint listener from the old editor's field browser to the new one; passing null
     * only detaches, and passing the same editor again removes before adding, so it is not
     * registered twice.
     */
    public void setReportEditor( DesignerEditor editor ) {
        if (reportEditor != null) {
            reportEditor.getFieldBrowser().removeBrowserListener( repaintListener );
        }

        this.reportEditor = editor;

        if (reportEditor != null) {
            reportEditor.getFieldBrowser().addBrowserListener( repaintListener );
        }
    }

    /**
     * Alle Knoten unterhalb der Kategorienknoten aufklappen
     */
    public void expandTypeNodes() {
        // Walks every kind and skips those without a category node, which in flat mode may be most
        // of them.
        FormulaItem.FormulaKind[] formulaTypes = FormulaItem.FormulaKind.values();
        for (int i = 0; i < formulaTypes.length; i++) {
            FormulaTypeNode typeNode = typeNodes.get(formulaTypes[i]);
            if (typeNode != null)
                expandPath(new TreePath(typeNode.getPath()));
        }
    }

    /**
     * Gibt den Kategorienknoten für den gegebenen Formelfeld-Typ zurück und
     * legt ihn bei Bedarf an der passenden Position an.
     */
    private FormulaTypeNode getOrAddTypeNode(FormulaItem.FormulaKind type) {
        // A new category is stored in typeNodes before it is inserted, so later lookups find it
        // even while it is being placed.
        FormulaTypeNode typeNode = typeNodes.get(type);
        if (typeNode == null) {
            // Ranks come from the full list; a kind not listed there gets index -1 and therefore
            // lands before the first category.
            ArrayList<FormulaItem.FormulaKind> formulaTypes = getAllFormulaTypes();
            NavigationTreeModel dtm = (NavigationTreeModel)getModel();
            typeNode = new FormulaTypeNode(type);
            typeNodes.put(type, typeNode);
            int newIdx = formulaTypes.indexOf(type);

            // insert formula type node at the right position
            for (int i = 0; i < rootNode.getChildCount(); i++) {
                TreeNode node = rootNode.getChildAt(i);
                // Non-category children of the root are skipped and never decide the position.
                if (node instanceof FormulaTypeNode) {
                    int index = formulaTypes.indexOf(((FormulaTypeNode)node).getKind());
                    if (index > newIdx) {
                        dtm.insertNodeInto(typeNode, rootNode, i);
                        return typeNode;
                    }
                }
            }
            // Reached when no existing category ranks higher; the node is then placed by its
            // display text rather than by rank.
            dtm.insertSorted(typeNode, rootNode);
        }
        return typeNode;
    }

    /**
     * In die Navigationsliste einen neuen Knoten aufnehmen.
     * Entweder Property-Formel unter Feld oder Formelfeld unter "Property Formeln"
     * einordnen (siehe {@link #getOrAddTypeNode(FormulaItem.FormulaKind) getOrAddTypeNode})
     */
    public void addTreeItem(FormulaEditorCore.NavigatorNode node) {
        // Node types other than the three handled here are ignored.
        if (node instanceof FormulaItemNode) {
            FormulaItemNode itemNode = (FormulaItemNode)node;
            NavigationTreeModel dtm = (NavigationTreeModel)getModel();
            FormulaItem formulaItem = itemNode.getFormulaItem();

            // The category is the default parent; it is replaced below when a matching component
            // node exists inside it.
            FormulaBaseNode parent = getOrAddTypeNode(formulaItem.getKind());
            // The item's component takes precedence; the second field is used only when there is
            // no component.
            Object parentObj = formulaItem.getComponent();
            if (parentObj == null) {
                parentObj = formulaItem.getField2();
            }

            if (parentObj != null) {
                // Crosstab members are mapped to their crosstab, but only members indexed when the
                // report browser tree was merged; items added before that merge stay unmapped.
                parentObj = resolveCrossTab(parentObj);
                
                // Searches the category subtree by equals on the user objects, so the item lands
                // under the first matching component node in depth-first order.
                FormulaBaseNode formulaNode = findNodeByObject(parentObj, parent);

                // If the field is a section and it is the only one, then we map it
                // to the attached area node, like this there is only one formula category for both.
                if (formulaNode == null && parentObj instanceof Section) {
                    Object grandParent = ((Section)parentObj).getParent();
                    // Only an area with exactly one section stands in for it; with several
                    // sections the item stays under the category.
                    if (grandParent instanceof Area && ((Area)grandParent).getSectionCount() == 1) {
                        formulaNode = findNodeByObject(grandParent, parent);
                    }
                }

                if (formulaNode != null) {
                    parent = formulaNode;
                }
            }
            // Sorted insertion by display text, ignoring case, among the parent's existing
            // children.
            dtm.insertSorted(itemNode, parent);
        } else if (node instanceof FieldPropertiesNode) {
            // Field property nodes are appended at the end of their category with the node's own
            // add, not sorted.
            FormulaTypeNode typeNode = getOrAddTypeNode(FormulaItem.FormulaKind.FIELDPROPERTIES);
            typeNode.add((FieldPropertiesNode)node);
        } else if (node instanceof ReportTreeBuilder.ReportBrowserNode) {
            FormulaTypeNode typeNode = getOrAddTypeNode(FormulaItem.FormulaKind.PROPERTYFORMULA);

            // merge report browser tree
            ReportTreeBuilder.ReportBrowserNode rtNode = (ReportTreeBuilder.ReportBrowserNode)node;
            // Crosstab members are indexed before the children move, while the whole browser
            // subtree is still reachable from rtNode.
            collectCrossTabMembers(rtNode);
            // Each add detaches the child from rtNode, so index 0 always yields the next child and
            // the loop ends when rtNode is empty; the children keep their order.
            while (rtNode.getChildCount() > 0) {
                typeNode.add((DefaultMutableTreeNode)rtNode.getChildAt(0));
            }
        }
    }

    /**
     * Indiziert rekursiv alle Member der Crosstabs in {@link #crossTabOfMember}.
     */
    private void collectCrossTabMembers(DefaultMutableTreeNode root) {
        // Visits the whole subtree, so nested crosstabs are indexed too; a member found under two
        // crosstabs keeps the one visited last.
        Object userObject = root.getUserObject();
        if (userObject instanceof CrossTab) {
            CrossTab crossTab = (CrossTab)userObject;
            for (ReportComponent member : (List<ReportComponent>)(List)crossTab.getSubComponents()) {
                crossTabOfMember.put(member, crossTab);
            }
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            collectCrossTabMembers((DefaultMutableTreeNode)root.getChildAt(i));
        }
    }

    /**
     * Liefert für einen Crosstab-Member den Crosstab, sonst das Objekt selbst.
     */
    private Object resolveCrossTab(Object parentObj) {
        // Objects not recorded as crosstab members come back unchanged.
        if (crossTabOfMember.containsKey(parentObj)) {
            return crossTabOfMember.get(parentObj);
        }
        return parentObj;
    }

    /**
     * Sucht den Knoten, dessen UserObject gleich {@code object} ist, unterhalb
     * von {@code startNode} (einschließlich dieses Knotens selbst).
     */
    private FormulaBaseNode findNodeByObject(Object object, FormulaBaseNode startNode) {
        // The object must be non-null, and every descendant is cast to FormulaBaseNode, so a child
        // of another node type would throw ClassCastException.
        if (object.equals(startNode.getUserObject())) {
            return startNode;
        }
        for (int i = 0; i < startNode.getChildCount(); i++) {
            FormulaBaseNode result = findNodeByObject(object, (FormulaBaseNode)startNode.getChildAt(i));
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Holt einen existierenden oder neuen FormulaItemNode
     * (Fuehrt addTreeItem automatisch aus)
     *
     * PropertChangeListener auf FormulaItem registrieren
     */
    public FormulaItemNode getOrCreateItemNode(FormulaItem formulaItem) {
        // The listener is registered only when a new node is built, so repeated calls for the same
        // item neither duplicate the node nor the listener; removeFormulaItem unregisters it.
        FormulaItemNode itemNode = findItemNode(formulaItem);

        if (itemNode != null) {
            return itemNode;
        }

        itemNode = new FormulaItemNode(formulaItem);
        addTreeItem(itemNode);
        formulaItem.addPropertyChangeListener(this);

        return itemNode;
    }

    /**
     * Gegebene ItemNode in der Navigationsliste markieren
     * bzw. Markierung löschen, wenn kein Knoten gefunden wird
     */
    public void selectFormulaItem(FormulaItem formulaItem) {
        FormulaItemNode node = findItemNode(formulaItem);
        if (node != null) {
            // Scrolling is deferred with invokeLater so it runs after the events queued now, using
            // the selection path set here.
            setSelectionPath(new TreePath(node.getPath()));

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    scrollPathToVisible(getSelectionPath());
                }
            });

        } else {
            // Passed through this class's setSelectionInterval override, which skips the -1
            // indices and hands them on to JTree.
            setSelectionInterval(-1, -1);
        }
    }

    @Override
    public void selectNode( FormulaEditorCore.NavigatorNode node ) {
        // Nodes that are not FormulaBaseNode are ignored and leave the selection unchanged.
        if (node != null && node instanceof FormulaBaseNode) {
            FormulaBaseNode fbn = (FormulaBaseNode) node;
            setSelectionPath(new TreePath(fbn.getPath()));
        }
    }

    /**
     * Eine existierende FormulaItemNode suchen
     */
    private FormulaItemNode findItemNode(FormulaItem formulaItem) {
        // Searches only the category of the item's current kind; if no category exists for that
        // kind, the item counts as absent.
        FormulaTypeNode typeNode = typeNodes.get(formulaItem.getKind());
        if (typeNode == null) {
            return null;
        }
        return findItemNodeIn(formulaItem, typeNode);
    }

    /**
     * Recursion descends only into children that are not item nodes; matching uses equals on the
     * formula items, and the first match in depth-first order wins.
     */
    private FormulaItemNode findItemNodeIn(FormulaItem formulaItem, TreeNode typeNode) {
        if (typeNode != null) {
            for (int i = 0; i < typeNode.getChildCount(); i++) {
                TreeNode node = typeNode.getChildAt(i);
                if (node instanceof FormulaItemNode) {
                    FormulaItemNode itemNode = (FormulaItemNode)node;
                    if (itemNode.getFormulaItem().equals(formulaItem)) {
                        return itemNode;
                    }
                } else {
                    FormulaItemNode result = findItemNodeIn(formulaItem, node);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Gegebenes FormulaItem/Node löschen
     */
    public void removeFormulaItem(FormulaItem formulaItem) {
        // Taken before removal so the selection can move to the row above; example: row 5 removed
        // selects row 4, row 0 stays 0, and -1 (nothing selected) stays -1.
        int selectedRow = getMinSelectionRow();
        DefaultTreeModel dtm = (DefaultTreeModel)getModel();
        FormulaItemNode itemNode = findItemNode(formulaItem);

        if (itemNode != null) {
            // Captured before removeNodeFromParent, which clears the node's parent link.
            TreeNode typeNode = itemNode.getParent();
            dtm.removeNodeFromParent(itemNode);
            if (selectedRow > 0)
                selectedRow--;
            formulaItem.removePropertyChangeListener(this);
            setSelectionRow( selectedRow );

            // Pruning runs after reselecting, starting from the removed node's former parent.
            pruneEmptyTypeNodes(typeNode);
        }
    }

    /**
     * Remove empty type nodes if we are in flat mode.
     *
     * @param typeNode the node to start check.
     */
    private void pruneEmptyTypeNodes(TreeNode typeNode) {
        // In non-flat mode categories are permanent, even when empty.
        if (!flatMode) {
            return;
        }

        // Climbs from a component node up to the nearest category; a chain without one ends at
        // null and nothing is pruned.
        while (!(typeNode instanceof FormulaTypeNode) && typeNode != null) {
            typeNode = typeNode.getParent();
        }
        if (typeNode == null) {
            return;
        }

        // Only a category still attached to a parent is removed, and its kind leaves typeNodes so
        // getOrAddTypeNode builds a fresh one next time.
        if (countFormulas(typeNode) == 0 && typeNode.getParent() != null) {
            ((DefaultTreeModel)getModel()).removeNodeFromParent((MutableTreeNode)typeNode);
            typeNodes.remove(((FormulaTypeNode)typeNode).getKind());
        }
    }

    /**
     * Counts item nodes that carry a formula item, at any depth; other nodes count only through
     * their descendants.
     */
    private int countFormulas(TreeNode node) {
        if (node instanceof FormulaItemNode) {
            return ((FormulaItemNode)node).getFormulaItem() != null ? 1 : 0;
        }
        int count = 0;
        for (int i = 0; i < node.getChildCount(); i++) {
            count += countFormulas(node.getChildAt(i));
        }
        return count;
    }

    @Override
    public JComponent getNavigatorComponent() {
        return this;
    }

    /**
     * Yields the kind for an item or category node; component nodes and an empty selection give
     * null.
     */
    public FormulaItem.FormulaKind getSelectedFormulaType() {
        FormulaEditorCore.NavigatorNode node = getSelectedNode();
        if (node != null) {
            if (node instanceof FormulaItemNode) {
                return ((FormulaItemNode)node).getKind();
            } else if (node instanceof FormulaTypeNode) {
                return ((FormulaTypeNode)node).getKind();
            }
        }
        return null;
    }

    @Override
    public FormulaEditorCore.NavigatorNode getSelectedNode() {
        // With single selection the last selected component is the selected node; non-navigator
        // nodes give null.
        DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        if( lastNode instanceof FormulaEditorCore.NavigatorNode )
            return (FormulaEditorCore.NavigatorNode)lastNode;
        return null;
    }

    /**
     * Goes through the startEditingAtPath override, so only editable item nodes actually start an
     * edit.
     */
    public void startEditingSelected() {
        FormulaEditorCore.NavigatorNode node = getSelectedNode();
        if (node != null && node instanceof FormulaItemNode) {
            FormulaItemNode formulaNodeTemp = (FormulaItemNode)node;
            startEditingAtPath(new TreePath(formulaNodeTemp.getPath()));
        }
    }

    /**
     * Relies on the NavigationSelectionModel installed in the constructor; another selection model
     * would make this cast fail.
     */
    @Override
    public void addVetoableChangeListener( VetoableChangeListener cl ) {
        ((NavigationSelectionModel)getSelectionModel()).addVetoableChangeListener(cl);
    }

    @Override
    public void addChangeListener( ChangeListener listener ) {
        // These listeners get a ChangeEvent from valueChanged on each selection change outside a
        // rename re-sort.
        listenerList.add(ChangeListener.class,listener);
    }

    /**
     * For a real row, the formula item shown at the end row is marked modified before the
     * selection is set; -1 indices skip this and go straight to JTree.
     */
    public void setSelectionInterval( int index0, int index1 ) {
        if( index0 != -1 && index1 != -1 ) {
            TreePath path = getPathForRow( index1 );
            if( path != null ) {
                final Object obj = path.getLastPathComponent();
                if( obj instanceof FormulaItemNode ) 
                    ((FormulaItemNode)obj).getFormulaItem().markModified();
            }
        }
        super.setSelectionInterval( index0, index1 );
    }

    /**
     * Each ChangeListener receives its own new ChangeEvent with this tree as source.
     */
    public void valueChanged( TreeSelectionEvent e ) {
        if( !suppressEvents ) {
            ChangeListener[] changeListener = listenerList.getListeners( ChangeListener.class );
            for( int i=0; i<changeListener.length; i++ ) {
                changeListener[ i ].stateChanged(new ChangeEvent(this));
            }

            // den ersten focusOwner-Listener mit diesem Baum als Fokusbesitzer benachrichtigen
            PropertyChangeListener[] listener = 
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getPropertyChangeListeners( "focusOwner" );
            // Only the first registered focusOwner listener is called, with a synthetic event
            // whose old value is null and whose new value is this tree.
            if( listener.length>0 )
                listener[ 0 ].propertyChange(
                        new PropertyChangeEvent( this, "focusOwner", null, this ) );
        }
    }

    /**
     * Only name and value changes matter, and the node refreshed is the current selection, not
     * necessarily the node of the item that fired.
     */
    public void propertyChange( PropertyChangeEvent e ) {
        if (e.getPropertyName() == "name" || e.getPropertyName() == "value") { //$NON-NLS-1$
            DefaultMutableTreeNode selection = (DefaultMutableTreeNode)getLastSelectedPathComponent();
            NavigationTreeModel rdtm = (NavigationTreeModel)getModel();
            rdtm.nodeChanged( selection );
        }
    }

    @Override
    public void addNodeMouseListener( MouseListener mouseListener ) {
        // Mouse listeners are attached to the whole tree; getNodeAt turns their coordinates into
        // nodes.
        addMouseListener( mouseListener );
    }

    @Override
    public FormulaEditorCore.NavigatorNode getNodeAt( int x, int y ) {
        // Null when the point lies outside every row or on a node that is not a navigator node.
        TreePath path = getPathForLocation( x, y );
        if( path != null ) {
            Object obj = path.getLastPathComponent();
            if( obj instanceof FormulaEditorCore.NavigatorNode )
                return(FormulaEditorCore.NavigatorNode)obj;
        }
        return null;
    }

    /**
     * Adds name commits with validation and case-insensitive sorted insertion to the standard
     * model.
     */
    class NavigationTreeModel extends DefaultTreeModel {

        public NavigationTreeModel(TreeNode root) {
            super(root);
        }

        /**
         * Called by the cell editor on commit; only item nodes are renamed, other paths are
         * ignored.
         */
        public void valueForPathChanged(TreePath path, Object newValue) {
            if (path != null && path.getLastPathComponent() instanceof FormulaItemNode) {
                FormulaItemNode formulaNode = (FormulaItemNode)path.getLastPathComponent();
                // An unchanged name skips validation and re-sorting entirely.
                if (!newValue.toString().equals(formulaNode.getFormulaItem().getName())) {
                    // The name is set before validateName runs, so validation sees the new name;
                    // if it then fails, the item keeps the new name without applyName.
                    formulaNode.getFormulaItem().setName(newValue.toString());
                    // The result type is compared with 1; any other type applies the name and
                    // re-sorts, while 1 restarts editing on the same path so the name can be
                    // corrected.
                    if (EditorMode.validateName(formulaNode.getFormulaItem(), reportEditor,
                                                 SwingUtilities.getWindowAncestor(NavigationTree.this)).getType() != 1) {
                        formulaNode.getFormulaItem().applyName();
                        nodeChanged(formulaNode);
                        MutableTreeNode typeNode = (MutableTreeNode)formulaNode.getParent();
                        // Suppression keeps the remove, reinsert and reselect below from firing
                        // ChangeListeners and the focus owner notification.
                        suppressEvents = true;
                        // Removing and reinserting keeps alphabetical order; example: renaming
                        // "Zeta" to "Alpha" among "Beta" and "Gamma" moves it to the first
                        // position.
                        removeNodeFromParent(formulaNode);
                        insertSorted(formulaNode, typeNode);
                        NavigationTree.this.selectNode(formulaNode);
                        suppressEvents = false;
                    } else {
                        startEditingAtPath(path);
                    }
                }
            }
        }

        /**
         * Linear scan that inserts before the first child whose text compares greater ignoring
         * case; equal names go after existing ones. Example: children "apple" and "Cherry" with
         * new "banana" gives index 1.
         */
        public void insertSorted(MutableTreeNode newChild, MutableTreeNode root) {
            boolean inserted = false;
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i).toString().compareToIgnoreCase(newChild.toString()) > 0) {
                    insertNodeInto(newChild, root, i);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                insertNodeInto(newChild, root, root.getChildCount());
            }
        }
    }

    /**
     * Tell the tree to show own icons in the tree
     */
    class NodeRenderer extends DefaultTreeCellRenderer {

        /**
         * One StatusIcon is reused for every rendered cell; its base icon is reset per node before
         * any status is set.
         */
        private StatusIcon iconSet = new StatusIcon();

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean sel, boolean expanded, boolean leaf, int row, boolean hasfocus) {
            // The superclass configures text, colours and selection state; the font, colour and
            // icon are then adjusted per node type.
            final DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)super.getTreeCellRendererComponent(tree, value, sel,
                                                                                 expanded, leaf, row, hasfocus);

            if (value instanceof FormulaBaseNode) {
                FormulaBaseNode node = (FormulaBaseNode)value;
                // Category nodes are bold; other nodes use the plain font, and unselected nodes
                // that are neither categories nor items, such as component nodes, are drawn in
                // gray.
                if( node instanceof FormulaTypeNode )
                    renderer.setFont( boldFont );
                else {
                    renderer.setFont( defaultFont );
                    if( !sel && !(node instanceof FormulaItemNode) )
                        setForeground( Color.GRAY );
                }

                Icon icon = node.getIcon();

                // A node without an icon is drawn without one and gets no status overlay.
                if (icon == null)
                    renderer.setIcon(icon);
                else {
                    iconSet.setIcon(node.getIcon());
                    if (node instanceof FormulaItemNode) {
                        // Fields take their validity from the editor's field browser; other
                        // Validatable sources validate themselves; any other source and a missing
                        // editor give no status.
                        Serializable source = ((FormulaItemNode)node).getFormulaItem().getSource();
                        if (reportEditor != null) {
                            Validity validity = null;
                            if (source instanceof Field) {
                                Field field = (Field)source;
                                validity = reportEditor.getFieldBrowser().getValidity(field);
                            } else if (source instanceof Validatable) {
                                validity = ((Validatable)source).validate();
                            }
                            if (validity != null) {
                                // Only error, depending error and warning change the status; every
                                // other state falls to the default branch and sets nothing.
                                switch (validity.getState()) {
                                    case ERROR:
                                        iconSet.setStatus(StatusIcon.IconStatus.ERROR);
                                        break;
                                    case DEPENDING_ERROR:
                                        iconSet.setStatus(StatusIcon.IconStatus.DEPENDING_ERROR);
                                        break;
                                    case WARNING:
                                        iconSet.setStatus(StatusIcon.IconStatus.WARNING);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    renderer.setIcon(iconSet.getIcon());
                }
                // Shown only because the constructor registered the tree with the ToolTipManager.
                renderer.setToolTipText(node.getToolTipText());
            }

            return renderer;
        }
    }

    /**
     * Tell the tree to use OUR editor icon ;-)
     */
    class NodeEditor extends DefaultTreeCellEditor {

        /**
         * Separate StatusIcon so editing does not disturb the renderer's icon state.
         */
        private StatusIcon iconSet = new StatusIcon();

        public NodeEditor( JTree tree, NodeRenderer nodeRenderer ) {
            super( tree,nodeRenderer );
        }

        /**
         * Computes the icon and text offset for the editing field; value is cast to
         * FormulaBaseNode. Example: icon gap 4 and icon width 16 give an offset of 20. Unlike the
         * renderer, only Field sources get a status here.
         */
        protected void determineOffset( JTree tree, Object value,
                                         boolean isSelected, boolean expanded, boolean leaf, int row) {
            if( renderer != null ) {
                editingIcon = ((FormulaBaseNode)value).getIcon();
                if( editingIcon != null ) {
                    offset = renderer.getIconTextGap() + editingIcon.getIconWidth();
                    if( value instanceof FormulaItemNode ) {
                        FormulaItem formulaItem = ((FormulaItemNode)value).getFormulaItem();

                        iconSet.setIcon(editingIcon);
                        if (formulaItem.getSource() instanceof Field && reportEditor != null) {
                            Field field = (Field)formulaItem.getSource();
                            Validity validity = reportEditor.getFieldBrowser().getValidity(field);
                            if (validity != null) {
                                switch (validity.getState()) {
                                    case ERROR:
                                        iconSet.setStatus(StatusIcon.IconStatus.ERROR);
                                        break;
                                    case DEPENDING_ERROR:
                                        iconSet.setStatus(StatusIcon.IconStatus.DEPENDING_ERROR);
                                        break;
                                    case WARNING:
                                        iconSet.setStatus(StatusIcon.IconStatus.WARNING);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        editingIcon = iconSet.getIcon();
                    }
                } else {
                    offset = renderer.getIconTextGap();
                }
            } else {
                editingIcon = null;
                offset = 0;
            }
        }

        public Component getTreeCellEditorComponent( JTree tree, Object value,
                 boolean isSelected, boolean expanded, boolean leaf, int row) {
            Component editorComponent = super.getTreeCellEditorComponent( tree, value, isSelected, expanded,
        		leaf, row );
            // Keeps the edit field in the plain font even when the renderer had just set bold for
            // another row.
            editorComponent.setFont( defaultFont );
            return editorComponent;
        }

        /**
         * Decided from the current selection path rather than the event position; selection
         * formulas and non-editable items are refused, and otherwise the superclass rules for
         * clicks and timing apply.
         */
        public boolean isCellEditable( EventObject event ) {
            TreePath tp = tree.getSelectionPath();
            if (tp != null && tp.getLastPathComponent() instanceof FormulaItemNode) {
                FormulaItemNode node = (FormulaItemNode)tp.getLastPathComponent();
                if (node.getKind() != FormulaItem.FormulaKind.SELECTIONFORMULA && node.isEditable() ) {
                    return super.isCellEditable(event);
                }
            }
            return false;
        }

        /**
         * Stops the superclass's delayed-edit timer once editing is being prepared, so it cannot
         * trigger a second edit start.
         */
        protected void prepareForEditing() {
            super.prepareForEditing();
            if (timer != null && timer.isRunning()) {
                timer.stop();
            }
        }
    }

    /**
     * Beendet das Editieren, wenn der permanente Fokus außerhalb des Baumes
     * auf dessen Fenster übergeht.
     */
    class FocusWatcher implements PropertyChangeListener {

        /**
         * Registered with the global focus manager, which keeps a reference to this tree until
         * cleanUp removes it.
         */
        public FocusWatcher() {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener( "permanentFocusOwner", this );
        }

        /**
         * Walks up from the permanent focus owner: reaching this tree means focus stayed inside;
         * reaching a window or parentless applet that is this tree's root commits the edit, or
         * cancels it if the commit is refused; any other window leaves the edit alone.
         */
        public void propertyChange( PropertyChangeEvent ev ) {
            if( !isEditing() )
                return;

            // nur der PermanentFocusOwner zaehlt!
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            while( focusOwner != null ) {
                if( focusOwner == NavigationTree.this )
                    break;
                if( (focusOwner instanceof Window) ||
                    ((focusOwner instanceof Applet) && focusOwner.getParent()==null) ) {
                    if( focusOwner == SwingUtilities.getRoot( NavigationTree.this ) ) {
                        if( !getCellEditor().stopCellEditing() )
                            getCellEditor().cancelCellEditing();
                    }
                    break;
                }
                focusOwner = focusOwner.getParent();
            }
        }
    }

    /**
     * Must be called when the navigator is discarded, releasing the global focus listener and the
     * field browser listener.
     */
    public void cleanUp() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener( "permanentFocusOwner", focusWatcher );
        if (reportEditor != null) {
            reportEditor.getFieldBrowser().removeBrowserListener( repaintListener );
        }
        repaintListener = null;
    }

    /**
     * Registriert die Action unter ihrem Accelerator in diesem Baum
     */
    @Override
    public void registerAction( Action action ) {
        // These keys are the values of Action.ACCELERATOR_KEY and Action.NAME; actions without an
        // accelerator are not registered.
        KeyStroke ks = (KeyStroke)action.getValue( "AcceleratorKey" );
        String name = action.getValue( "Name" ).toString();
        if( ks == null || name == null )
            return;

        getActionMap().put( name, action );
        // WHEN_IN_FOCUSED_WINDOW makes the shortcut work while any component in the tree's window
        // has focus, not only the tree.
        getInputMap( WHEN_IN_FOCUSED_WINDOW ).put( (KeyStroke)action.getValue( "AcceleratorKey" ), name );
    }

    /**
     * Returns false when the editor refuses to commit, in which case editing continues.
     */
    public boolean stopCellEditing() {
        return getCellEditor().stopCellEditing();
    }
}
