/*
 * Presents the visible rows of a JTree as table rows. Each cell query maps the row to its tree
 * node and delegates to the AbstractFacturTreeModel, and the column definitions come straight from
 * that model. Expanding or collapsing the tree therefore changes the table's row count.
 */
package com.inet.designer.dialog.factur;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Custom AbstractTableModel for factur model trees.
 */
public class FacturTreeTableAdapter extends AbstractTableModel
{
    JTree tree;

    AbstractFacturTreeModel treeModel;

    /**
     * @param treeModel the custom model for the factur model tree.
     * @param tree the custom tree for the factur model.
     */
    public FacturTreeTableAdapter( AbstractFacturTreeModel treeModel, JTree tree )
    {
        this.tree = tree;
        this.treeModel = treeModel;
    }

    @Override
    public int getColumnCount()
    {
        return treeModel.getColumnCount();
    }

    @Override
    public String getColumnName( int column )
    {
        return treeModel.getColumnName( column );
    }

    @Override
    public Class<?> getColumnClass( int column )
    {
        return treeModel.getColumnClass( column );
    }

    @Override
    public int getRowCount()
    {
        // Counts only the rows currently shown, so children of a collapsed node are not rows.
        return tree.getRowCount();
    }

    protected Object getNodeAtRow( int row )
    {
        // The row must lie in 0 to getRowCount() - 1, since getPathForRow gives null outside that
        // range.
        TreePath treePath = tree.getPathForRow( row );
        return treePath.getLastPathComponent();
    }

    @Override
    public Object getValueAt( int row, int column )
    {
        return treeModel.getCellValue( getNodeAtRow( row ), column );
    }

    @Override
    public boolean isCellEditable( int row, int column )
    {
        return treeModel.isCellEditable( getNodeAtRow( row ), column );
    }

    @Override
    public void setValueAt( Object aValue, int row, int column )
    {
        // Edits go to setCellValue together with the node, so the tree model decides which event
        // to fire.
        treeModel.setCellValue( aValue, getNodeAtRow( row ), column );
    }
}
