package com.inet.designer.dialog.factur;

import javax.swing.tree.TreeModel;

/**
 * General interface for factur model trees.
 */
public interface FacturTreeTableModel extends TreeModel
{

    /**
     * @return the number of columns.
     */
    public int getColumnCount();

    /**
     * @param column the column index
     * @return the name of the given column.
     */
    public String getColumnName( int column );

    /**
     * @param column the column index
     * @return get the class of the column.
     */
    public Class<?> getColumnClass( int column );

    /**
     * @param node the tree node of the model
     * @param column the column index
     * @return get the value of the node at a given column
     */
    public Object getCellValue( Object node, int column );

    /**
     * @param node the tree node of the model
     * @param column the column index
     * @return true, if the cell is editable
     */
    public boolean isCellEditable( Object node, int column );

    /**
     * Sets the value of a model node.
     *
     * @param value the new value
     * @param node the model node
     * @param column the column index
     */
    public void setCellValue( Object value, Object node, int column );

}
