/*
 * Presents the visible rows of a JTree as table rows, so each row index maps to the node that the
 * tree shows at that row, and every column question, cell read, edit check and cell write is
 * passed to the wrapped AbstractFacturModel together with that node. Structural edits (duplicating
 * or removing a node) change the FacturTreeNode children directly, fire tree events through the
 * affected row and then revalidate and repaint the tree. Both the tree and the model are kept in
 * package fields and shared by all methods.
 */
package com.inet.designer.dialog.factur;

import com.inet.report.renderer.factur.model.FacturModelNode;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class FacturTableModel extends AbstractTableModel {

    JTree tree;

    AbstractFacturModel model;

    public FacturTableModel( @Nonnull AbstractFacturModel model, @Nonnull JTree tree ) {
        this.tree = tree;
        this.model = model;
    }

    /**
     * Duplicates the given table row into a new row as a sibling of this row. The row must represent a document node.
     *
     * @param row the row which should be duplicated
     */
    public void duplicateNode( @Nonnull FacturRow row ) {

        // The duplicate is inserted as a sibling, so the parent is needed both for the copy and
        // for the insert.
        final FacturTreeNode treeNode = row.getNode();
        final FacturTreeNode parent = treeNode.getParentNode();
        final FacturTreeNode newChild = copyNode(treeNode, parent, false);

        // A node not found in its parent's list falls back to the end index.
        int idx = parent.getChildren().indexOf( treeNode );
        if( idx == -1 ) {
            idx = parent.getChildren().size();
        }

        parent.addChild( idx + 1, newChild );


        // The event path runs from the root down to the parent, as built by getAncestors.
        final TreePath path = new TreePath( getAncestors( parent ) );

        // The event is fired after the child is added, so listeners see the new node at index idx
        // + 1.
        row.fireTreeNodesInserted( row, path, new int[]{idx + 1}, new Object[]{newChild} );

        TreePath subTree = path.pathByAddingChild( newChild );

        expandAll( tree, subTree );

        tree.revalidate();
        tree.repaint();
    }

    /**
     * Depth-first walk over the tree's own model that expands each path only after all its
     * descendants.
     */
    private void expandAll( @Nonnull final JTree tree, @Nonnull TreePath parent ) {
        // Traverse children
        Object node = parent.getLastPathComponent();
        TreeModel model= tree.getModel();

        int childCount = model.getChildCount(node);
        for (int n=0; n < childCount; n++) {
            TreePath path = parent.pathByAddingChild(model.getChild(node, n));
            expandAll(tree, path);
        }
        // Expansion or collapse must be done bottom-up
        tree.expandPath( parent );
    }

    /**
     * Copies a subtree recursively; biddingNode is false only for the top node, so only that node
     * can get a fresh number.
     */
    private FacturTreeNode copyNode( FacturTreeNode treeNode, FacturTreeNode parent, boolean biddingNode ) {

        List<FacturTreeNode> children = new ArrayList<>();

        FacturModelNode copy = treeNode.getModelNode().copy();

        FacturTreeNode newChild = new FacturTreeNode( copy, parent, children, treeNode.isUsed() );
        // A top node with number 0 gets nextNodeNumber(); any other node keeps its number, for
        // example a child numbered 2 stays 2 in the copy.
        int count = treeNode.getNodeNumber();
        if (count==0 && !biddingNode) {
            newChild.setNodeNumber( treeNode.nextNodeNumber() );
        } else {
            newChild.setNodeNumber( count );
        }
        // The model node copy is given the same number as its tree node.
        newChild.getModelNode().setNodeNumber( newChild.getNodeNumber() );
        if (treeNode.fieldRef!=null) {
            // An existing mapping is copied and bound to the new node rather than shared.
            newChild.fieldRef = new FieldMapping( treeNode.fieldRef, newChild );
        }
        for (FacturTreeNode child: treeNode.getChildren()) {
            // Children are added to the list handed to the constructor after the new node exists,
            // because each copied child needs it as parent.
            children.add( copyNode( child, newChild, true ) );
        }

        return newChild;
    }

    /**
     * Removes the node for the given table row from this model and from the tree structure.
     *
     * @param row the row to delete
     */
    public void removeNode( @Nonnull FacturRow row ) {

        final FacturTreeNode treeNode = row.getNode();
        final FacturTreeNode parent = treeNode.getParentNode();

        int idx = parent.getChildren().indexOf( treeNode );

        final TreePath path = new TreePath( getAncestors( parent ) );
        // The removal event is fired before removeChild, while idx still points at the node in the
        // parent's list.
        row.fireTreeNodesRemoved( row, path, new int[]{idx}, new Object[]{treeNode} );

        parent.removeChild( treeNode );

        tree.revalidate();
        tree.repaint();
    }

    /**
     * Returns the chain from the root down to the given node, for example root, A, B for node B
     * under A.
     */
    protected @Nonnull Object[] getAncestors( @Nonnull FacturTreeNode node ) {
        List<FacturTreeNode> ancestors = new ArrayList<>();
        while( node != null ) {
            ancestors.add( 0, node );
            node = node.getParentNode();
        }
        return ancestors.toArray();
    }

    @Override
    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName( int columnIndex ) {
        return model.getColumnName( columnIndex );
    }

    @Override
    public Class<?> getColumnClass( int columnIndex ) {
        return model.getColumnClass( columnIndex );
    }

    @Override
    public int getRowCount() {
        return tree.getRowCount();
    }

    protected Object getNodeAtRow( int rowIndex ) {
        // rowIndex must be a visible tree row; the tree's current expansion decides which node it
        // is.
        return tree.getPathForRow( rowIndex ).getLastPathComponent();
    }

    @Override
    public @Nullable Object getValueAt( int rowIndex, int columnIndex ) {

        return model.getCellValue( getNodeAtRow( rowIndex ), columnIndex );
    }

    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex ) {

        return model.isCellEditableAt( getNodeAtRow( rowIndex ), columnIndex );
    }

    @Override
    public void setValueAt( @Nullable Object aValue, int rowIndex, int columnIndex ) {
        model.setCellValue( aValue, getNodeAtRow( rowIndex ), columnIndex );
    }
}
