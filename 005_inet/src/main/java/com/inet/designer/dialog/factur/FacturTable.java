/*
 * Shows the Factur profile tree as a table, with a tree renderer in the cells and one row per
 * visible tree node, and accepts report fields dropped onto the source column. The table works as
 * intended only after bindTreeModel, which creates the FacturTreeRenderer, wraps the tree model in
 * a FacturTreeTableAdapter, shares one selection between tree and table and installs the renderer
 * and editor. A drop links the first dropped field to the target row's node through setValueAt.
 * Tree model events and required-state changes are turned back into single-row table updates by
 * matching node paths.
 */
package com.inet.designer.dialog.factur;

import com.inet.designer.util.DesignerLog;
import com.inet.report.Field;
import com.inet.report.renderer.factur.model.FacturModelNode;
import com.inet.report.renderer.factur.model.FacturProfileModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * The table that contains the model nodes of the factur profil model.
 */
public class FacturTable extends JTable implements FacturProfileModel.RequiredChangesListener
{

    /**
     * Created by bindTreeModel; expandRow and the cell rendering depend on it.
     */
    private FacturTreeRenderer tree;

    // for drag & drop functionality we need to make sure, that row selection
    // is based on cursor position, not click position.
    // otherwise, dragging the table would not work.
    public FacturTable()
    {
        setDragEnabled( true );
        setDropMode( DropMode.ON );
        setTransferHandler( new FacturTransferHandler() );

        addMouseMotionListener( new MouseMotionListener()
        {
            @Override
            public void mouseMoved( MouseEvent e )
            {
                Point p = e.getPoint();
                // rowAtPoint returns -1 outside any row, and the check skips that case.
                int row = rowAtPoint( p );

                if( row >= 0 && !isRowSelected( row ) )
                {
                    setRowSelectionInterval( row, row );
                }
            }

            @Override
            public void mouseDragged( MouseEvent e )
            {
                // nothing to do
            }
        } );
    }

    /**
     * Makes the table a drop target only: getSourceActions returns NONE, so no drag can start from
     * it.
     */
    private class FacturTransferHandler extends TransferHandler
    {

        @Override
        public int getSourceActions( JComponent jc )
        {
            return TransferHandler.NONE;
        }

        @Override
        protected void exportDone( JComponent jc, Transferable t, int i )
        {
            // nothing to do
        }

        @Override
        public boolean canImport( TransferHandler.TransferSupport ts )
        {
            // Selects the row under the drop point as a side effect, so the target row is
            // highlighted while dragging.
            Component c = ts.getComponent();

            if( c instanceof JTable )
            {
                JTable table = (JTable)c;
                Point p = ts.getDropLocation().getDropPoint();
                int row = table.rowAtPoint( p );
                if( row < 0 )
                {
                    return false;
                }

                if( !isRowSelected( row ) )
                {
                    table.setRowSelectionInterval( row, row );
                }

                int column = table.columnAtPoint( p );

                // reject if not dropped in the source column
                if( column != 2 )
                {
                    return false;
                }

                FacturTableNode tableNode = (FacturTableNode)table.getModel().getValueAt( row, column );

                // Untyped nodes cannot take a field, which matches isCellEditable in
                // FacturTableNode.
                if( tableNode.hasType() )
                {
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean importData( TransferHandler.TransferSupport ts )
        {
            boolean accept = false;

            try
            {
                Component c = ts.getComponent();

                if( c instanceof JTable )
                {
                    JTable table = (JTable)c;
                    Point p = ts.getDropLocation().getDropPoint();
                    int column = table.columnAtPoint( p );
                    int row = table.rowAtPoint( p );
                    // Uses the JVM-local object reference MIME type. Only a Field[] payload is
                    // accepted, and only its first element is used, so dragging three fields links
                    // just the first.
                    DataFlavor fieldRefDf = new DataFlavor( "application/x-java-jvm-local-objectref" );
                    Object data = ts.getTransferable().getTransferData( fieldRefDf );

                    if( data instanceof Field[] )
                    {
                        Field field = ((Field[])data)[0];
                        // The value is a new FacturTableNode over the row's FacturNode, so
                        // setFieldRef writes the link into that FacturNode. The following
                        // setValueAt reaches FacturTableNode.setCellValue, which finds the link
                        // already set and fires a change event.
                        FacturTableNode tableNode = (FacturTableNode)table.getModel().getValueAt( row, column );
                        tableNode.setFieldRef( new FieldSelection( field ) );
                        table.getModel().setValueAt( tableNode, row, column );
                        accept = true;
                    }
                }
            }
            catch( Exception e )
            {
                // Any failure, such as an unsupported flavor or an empty array, is logged and the
                // drop is reported as not accepted.
                DesignerLog.printStackTrace( e );
            }

            return accept;
        }
    }

    void bindTreeModel( AbstractFacturTreeModel treeModel )
    {
        // The renderer is a JTree over the tree model, and its visible rows become the table rows
        // through the adapter.
        tree = new FacturTreeRenderer( this, treeModel );

        tree.setRootVisible( false );
        tree.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 5 ) );

        super.setModel( new FacturTreeTableAdapter( treeModel, tree ) );

        // Tree and table share one list selection model, so selecting a table row selects the same
        // tree row; single selection limits this to one node.
        FacturSelectionModel selectionModel = new FacturSelectionModel();

        tree.setSelectionModel( selectionModel );
        setSelectionModel( selectionModel.getListSelectionModel() );
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        // Every column reports FacturTableNode as its class, so this renderer and editor serve all
        // cells.
        setDefaultRenderer( FacturTableNode.class, tree );
        setDefaultEditor( FacturTableNode.class, new FacturCellEditor() );

        setShowGrid( false );
        setIntercellSpacing( new Dimension( 0, 0 ) );

        ((FacturTableNode)tree.getModel()).addTreeModelListener( new TreeModelListener()
        {
            @Override
            public void treeStructureChanged( TreeModelEvent e )
            {
                // nothing to do
            }

            @Override
            public void treeNodesRemoved( TreeModelEvent e )
            {
                // findRow yields 0 when no row matches, and events are forwarded only for rows
                // above 0.
                int r = findRow( e );
                if( r > 0 )
                {
                    AbstractTableModel tableModel = (AbstractTableModel)getModel();
                    tableModel.fireTableRowsDeleted( r, r );
                }
            }

            @Override
            public void treeNodesInserted( TreeModelEvent e )
            {
                int r = findRow( e );
                if( r > 0 )
                {
                    AbstractTableModel tableModel = (AbstractTableModel)getModel();
                    tableModel.fireTableRowsInserted( r, r );
                }
            }

            @Override
            public void treeNodesChanged( TreeModelEvent e )
            {
                int r = findRow( e );
                if( r > 0 )
                {
                    AbstractTableModel tableModel = (AbstractTableModel)getModel();
                    tableModel.fireTableRowsUpdated( r, r );
                }
            }

            // Column 2 values are new wrappers made on each getValueAt call, so rows are matched
            // by model path rather than identity, and the first match wins. The firing side passes
            // a null path, so only the event source is used.
            private int findRow( TreeModelEvent e )
            {
                int r = 0;
                FacturTableNode source = (FacturTableNode)e.getSource();
                TableModel tableModel = getModel();
                int rowCount = tableModel.getRowCount();
                for( int i = 0; i < rowCount; i++ )
                {
                    FacturTableNode tableNode2 = (FacturTableNode)tableModel.getValueAt( i, 2 );
                    if( tableNode2.getPath().equals( source.getPath() ) )
                    {
                        r = i;
                        break;
                    }
                }
                return r;
            }
        } );
    }

    void expandRow( int row )
    {
        // Needs bindTreeModel to have run, since tree is set only there.
        tree.expandRow( row );
    }

    @Override
    public void requiredStateChanged( List<FacturModelNode> nodes )
    {
        // Each listed model node triggers an update of the first row whose path matches, so the
        // scan costs rows times nodes. Nothing happens until bindTreeModel installs the adapter.
        for( FacturModelNode node : nodes )
        {
            TableModel tableModel = getModel();
            if( tableModel instanceof FacturTreeTableAdapter )
            {
                FacturTreeTableAdapter facturModel = (FacturTreeTableAdapter)tableModel;
                int rowCount = facturModel.getRowCount();
                for( int row = 0; row < rowCount; row++ )
                {
                    FacturTableNode tableNode = (FacturTableNode)facturModel.getValueAt( row, 2 );
                    if( tableNode.getPath().equals( node.getPath() ) )
                    {
                        facturModel.fireTableRowsUpdated( row, row );
                        break;
                    }
                }
            }
        }
    }
}
