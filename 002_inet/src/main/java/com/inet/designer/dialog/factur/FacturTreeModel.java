/*
 * Tree model that also describes table columns: their count, names and classes, plus per-node cell
 * values, whether a cell may be edited and how a new value is written.
 */
package com.inet.designer.dialog.factur;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.tree.TreeModel;

public interface FacturTreeModel extends TreeModel {

    int getColumnCount();


    public abstract @Nonnull String getColumnName( int columnIndex );

    public abstract @Nonnull Class<?> getColumnClass( int columnIndex );

    public abstract @Nullable Object getCellValue( Object node, int columnIndex );

    public abstract boolean isCellEditableAt( @Nonnull Object node, int columnIndex );

    public abstract void setCellValue( @Nullable Object aValue, @Nonnull Object node, int columnIndex );
}
