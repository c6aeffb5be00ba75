/*
 * Shows a factur tree as a table whose rows can receive report fields by drag and drop.
 * bindTreeModel must run first: it builds a FacturTree over the given model, wraps both in a
 * FacturTableModel, shares one selection model between tree and table, and uses the tree to render
 * FacturRow cells. Tree model events and required-state changes become table row events. The
 * matching row is found by scanning column 2 for the row whose path equals the affected node's
 * path. Hovering selects the row under the pointer, and dropping fields onto column 2 sets that
 * row's field mapping.
 */
package com.inet.designer.dialog.factur;

import com.inet.designer.util.DesignerLog;
import com.inet.report.Field;
import com.inet.report.renderer.factur.model.FacturModelNode;
import com.inet.report.renderer.factur.model.FacturProfileModel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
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
 * A table with a {@link FacturTableModel} to aggregate the {@link FacturTree}.
 *
 */
public class FacturTable extends JTable implements FacturProfileModel.RequiredChangesListener
{
    /**
     * Set only by bindTreeModel; expandTreeRow throws a NullPointerException if it is called
     * before that.
     */
    private FacturTree tree;

    /**
     * Create the new table
     */
    public FacturTable()
    {
        super();

        // RowTransferHandler reports NONE as its source actions, so no drag can start from this
        // table even though drag is enabled; DropMode.ON targets existing rows rather than the
        // gaps between them.
        setDragEnabled( true );
        setDropMode( DropMode.ON );
        setTransferHandler( new RowTransferHandler() );

        this.addMouseMotionListener( new MouseMotionListener()
        {

            @Override
            public void mouseMoved( MouseEvent e )
            {
                // Moving the mouse selects the row under the pointer; positions off any row give
                // -1 and change nothing.
                Point pointMouseMove = e.getPoint();
                int rowIndex = rowAtPoint( pointMouseMove );
                if( rowIndex >= 0 && !isRowSelected( rowIndex ) )
                {
                    setRowSelectionInterval( rowIndex, rowIndex );
                }
            }

            @Override
            public void mouseDragged( MouseEvent e )
            {
            }
        } );
    }

    /**
     * Bind the JTree of the factur view with a configurable facturModel for it.
     * 
     * @param treeModel data model for the invoice tree
     */
    void bindTreeModel( @Nonnull AbstractFacturModel treeModel )
    {
        // The tree receives this table and the model, and the table model is built from the tree,
        // so the two are created together here.
        tree = new FacturTree( this, treeModel );
        tree.setRootVisible( false );
        tree.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 5 ) );

        TableModel tm = new FacturTableModel( treeModel, tree );
        super.setModel( tm );

        // selection model must be shared between tree and table
        FacturSelectionModel selectionModel = new FacturSelectionModel();
        tree.setSelectionModel( selectionModel );
        setSelectionModel( selectionModel.getRowSelectionModel() );
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        // The tree serves as the renderer for FacturRow cells and FacturCellEditor edits them;
        // removing grid lines and cell gaps lets neighbouring cells join without seams.
        this.setDefaultRenderer( FacturRow.class, tree );
        this.setDefaultEditor( FacturRow.class, new FacturCellEditor() );
        this.setShowGrid( false );
        this.setIntercellSpacing( new Dimension( 0, 0 ) );

        // The tree's model is cast to FacturRow, and the listener is registered on that object;
        // its events are mapped to table rows below.
        FacturRow rootNode = (FacturRow)tree.getModel();
        rootNode.addTreeModelListener( new TreeModelListener()
        {

            // Structure changes are not forwarded; only removals, insertions and updates, each for
            // a single row, are passed on.
            @Override
            public void treeStructureChanged( TreeModelEvent e )
            {
            }

            @Override
            public void treeNodesRemoved( TreeModelEvent e )
            {
                // findRow returns -1 when no row matches, so only events for shown rows are
                // forwarded.
                int row = findRow( e );
                if( row >= 0 )
                {
                    ( (AbstractTableModel)FacturTable.this.getModel() ).fireTableRowsDeleted( row, row );
                }
            }

            @Override
            public void treeNodesInserted( TreeModelEvent e )
            {
                int row = findRow( e );

                if( row >= 0 )
                {
                    ( (AbstractTableModel)FacturTable.this.getModel() ).fireTableRowsInserted( row, row );
                }
            }

            @Override
            public void treeNodesChanged( TreeModelEvent e )
            {
                int row = findRow( e );
                if( row >= 0 )
                {
                    ( (AbstractTableModel)FacturTable.this.getModel() ).fireTableRowsUpdated( row, row );
                }
            }

            // Linear scan over column 2, which holds the FacturRow, comparing model paths rather
            // than object identity. The first match wins, and -1 means no shown row has that path;
            // e.g. an event from the node shown in the third row returns 2.
            private int findRow( TreeModelEvent event )
            {
                int row = -1;
                FacturRow node = (FacturRow)event.getSource();
                int rowCount;
                TableModel tableModel;
                tableModel = FacturTable.this.getModel();
                rowCount = tableModel.getRowCount();
                for( int i = 0; i < rowCount; i++ )
                {
                    FacturRow row1 = (FacturRow)tableModel.getValueAt( i, 2 );
                    if( row1.getPath().equals( node.getPath() ) )
                    {
                        row = i;
                        break;
                    }
                }
                return row;
            }

        } );
    }

    /**
     * Expand a tree row of the connected tree.
     * 
     * @param row which should get expanded
     */
    void expandTreeRow( int row )
    {
        tree.expandRow( row );
    }

    @Override
    public void requiredStateChanged( @Nullable List<FacturModelNode> list )
    {
        // A null list is ignored. Each node updates at most one row, the first whose path matches
        // in the same column-2 scan as findRow; nodes with no shown row are skipped.
        if( list == null )
        {
            return;
        }
        for( FacturModelNode node : list )
        {
            if( getModel() instanceof FacturTableModel )
            {
                FacturTableModel m = (FacturTableModel)getModel();
                int rowCount;
                rowCount = m.getRowCount();
                for( int i = 0; i < rowCount; i++ )
                {
                    FacturRow row = (FacturRow)m.getValueAt( i, 2 );
                    if( row.getPath().equals( node.getPath() ) )
                    {
                        m.fireTableRowsUpdated( i, i );
                        break;
                    }
                }
            }
        }
    }

    /**
     * Accepts drops of report fields onto the FacturRow cells in column 2; export is disabled.
     */
    private class RowTransferHandler extends TransferHandler
    {
        @Override
        public int getSourceActions( @Nullable JComponent c )
        {
            return NONE;
        }

        @Override
        protected void exportDone( @Nullable JComponent source, @Nullable Transferable data, int action )
        {
            // Do nothing
        }

        @Override
        public boolean canImport( @Nonnull TransferSupport info )
        {
            if( info.getComponent() instanceof JTable )
            {
                JTable table = (JTable)info.getComponent();
                Point dropPoint = info.getDropLocation().getDropPoint();
                int moveToRow = table.rowAtPoint( dropPoint );
                // Drops outside any row are rejected. The row under the drag point is selected
                // before the column check, so hovering over other columns still highlights the
                // row.
                if( moveToRow < 0 )
                {
                    return false;
                }
                if( !isRowSelected( moveToRow ) )
                {
                    table.setRowSelectionInterval( moveToRow, moveToRow );
                }
                int moveToColumn = table.columnAtPoint( dropPoint );
                // Only column 2 holds the FacturRow, and only rows whose hasFieldType is true
                // accept a field.
                if( moveToColumn != 2 )
                {
                    return false;
                }
                FacturRow row = (FacturRow)table.getModel().getValueAt( moveToRow, moveToColumn );
                if( row.hasFieldType() )
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean importData( @Nonnull TransferSupport info )
        {
            boolean result = false;
            Object obj = null;

            try
            {
                if( info.getComponent() instanceof JTable )
                {
                    JTable table = (JTable)info.getComponent();
                    Point dropPoint = info.getDropLocation().getDropPoint();
                    int moveToColumn = table.columnAtPoint( dropPoint );
                    int moveToRow = table.rowAtPoint( dropPoint );

                    Transferable transferable = info.getTransferable();
                    // This flavor asks for the dragged object as a reference local to the same
                    // JVM; any exception from building the flavor or fetching the data is caught
                    // below, and the drop then reports false.
                    DataFlavor localsBeanDataFlavor = new DataFlavor( "application/x-java-jvm-local-objectref" );
                    obj = transferable.getTransferData( localsBeanDataFlavor );

                    if( obj instanceof Field[] )
                    {
                        // Only the first field of the array is mapped; an empty array throws, the
                        // error is logged, and the drop fails.
                        Field field = ( (Field[])obj )[0];
                        FacturRow facturRow = (FacturRow)table.getModel().getValueAt( moveToRow, moveToColumn );
                        FieldMapping fieldMapping =
                            new FieldMapping( field );
                        // The mapping is set on the row object itself, and that same object is
                        // then written back through setValueAt.
                        facturRow.setMapping( fieldMapping );
                        table.getModel().setValueAt( facturRow, moveToRow, moveToColumn );
                        result = true;
                    }
                }
            }
            catch( Exception e )
            {
                DesignerLog.logError( e );
            }

            return result;
        }
    }

}
