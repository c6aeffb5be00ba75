/*
 * Displays the factur tree as table rows, with a tree view rendering the node column, and accepts
 * fields dragged onto that column. setTreeModel must be called before use: it builds the tree
 * view, wraps the tree model in a table model, installs the selection models, and relays tree node
 * events as table row events. A drop onto a column-2 cell whose node is a drop target stores the
 * first dropped field in that node. Changes to required flags arrive through requiredStateChanged
 * and repaint the matching rows.
 */
package com.inet.designer.dialog.factur;

import com.inet.designer.util.Log;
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
 * Table that shows the factur tree and accepts dropped fields.
 */
public class FacturTable extends JTable implements FacturProfileModel.RequiredChangesListener
{
    /**
     * Created in setTreeModel and null until then, so expandTreeRow depends on setTreeModel having
     * run.
     */
    private FacturTree treeView;


    public FacturTable ()
    {
        super ();
        setDragEnabled (true);
        setDropMode (DropMode.ON);
        setTransferHandler (new FieldTransferHandler ());
        // Hovering selects the row under the pointer, so the highlighted row follows the mouse
        // without a click.
        addMouseMotionListener (new MouseMotionListener ()
        {

            @Override
            public void mouseMoved (MouseEvent e)
            {
                Point p = e.getPoint ();
                int toSelectRow = rowAtPoint (p);
                // rowAtPoint returns -1 outside any row, and that case is skipped. A row that is
                // already selected is not selected again.
                if( toSelectRow >= 0 && !FacturTable.this.isRowSelected (toSelectRow) )
                {
                    FacturTable.this.setRowSelectionInterval (toSelectRow, toSelectRow);
                }
            }


            @Override
            public void mouseDragged (MouseEvent e)
            {

            }
        });
    }


    void setTreeModel (BaseTreeModel treeModel)
    {
        // build a tree view that renders the node column
        treeView = new FacturTree (this, treeModel);
        treeView.setRootVisible (false);
        treeView.setBorder (BorderFactory.createEmptyBorder (0, 5, 0, 5));

        FacturTableModel tableModel = new FacturTableModel (treeModel, treeView);

        super.setModel (tableModel);

        // The tree gets this selection model, and the table gets the list selection model it
        // provides.
        FacturSelectionModel selectionModel = new FacturSelectionModel ();
        treeView.setSelectionModel (selectionModel);
        setSelectionModel (selectionModel.getTableSelectionModel ());
        setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        // Cells of type FieldNode are drawn by the tree view and edited with FieldCellEditor.
        setDefaultRenderer (FieldNode.class, treeView);
        setDefaultEditor (FieldNode.class, new FieldCellEditor ());
        setShowGrid (false);
        setIntercellSpacing (new Dimension (0, 0));

        ((FieldNode)treeView.getModel ()).addTreeModelListener (new TreeModelListener ()
        {
            @Override
            public void treeStructureChanged (TreeModelEvent e)
            {
            }


            @Override
            public void treeNodesRemoved (TreeModelEvent e)
            {
                int row = findRow (e);

                // Only rows above 0 are announced, because findRow returns 0 both for the first
                // row and when no row matches.
                if( row > 0 )
                {
                    ((AbstractTableModel)getModel ()).fireTableRowsDeleted (row, row);
                }
            }


            @Override
            public void treeNodesInserted (TreeModelEvent e)
            {
                int row = findRow (e);

                if( row > 0 )
                {
                    ((AbstractTableModel)getModel ()).fireTableRowsInserted (row, row);
                }
            }


            @Override
            public void treeNodesChanged (TreeModelEvent e)
            {
                int row = findRow (e);

                if( row > 0 )
                {
                    ((AbstractTableModel)getModel ()).fireTableRowsUpdated (row, row);
                }
            }


            // Scans rows from the top, comparing the column-2 node's path with the path of the
            // event's source node. Returns the first matching row, or 0 when none matches.
            private int findRow (TreeModelEvent e)
            {
                int result = 0;
                FieldNode node = (FieldNode)e.getSource ();
                TableModel model = getModel ();
                for( int r = 0, count = model.getRowCount (); r < count; r++ )
                {
                    if( ((FieldNode)model.getValueAt (r, 2)).getPath ().equals (
                                                                                 node.getPath ()) )
                    {
                        result = r;
                        break;
                    }
                }
                return result;

            }
        });

    }


    /**
     * @param i the row to expand
     */
    void expandTreeRow (int i)
    {
        treeView.expandRow (i);

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void requiredStateChanged (List<FacturModelNode> changedNodes)
    {
        // Each changed node triggers a full scan of the rows, and only the first row with an equal
        // path is repainted.
        for( FacturModelNode modelNode : changedNodes )
        {
            // Other table models are skipped, since rows are matched only through
            // FacturTableModel.
            if( getModel () instanceof FacturTableModel )
            {
                FacturTableModel model = (FacturTableModel)getModel ();
                // find the row
                for( int i = 0, count = model.getRowCount (); i < count; i++ )
                {
                    if( ((FieldNode)model.getValueAt (i, 2)).getPath ().equals (
                                                                                 modelNode.getPath ()) )
                    {
                        // repaint
                        model.fireTableRowsUpdated (i, i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * TransferHandler for the TableRow
     */
    private class FieldTransferHandler extends TransferHandler
    {

        @Override
        public int getSourceActions (JComponent c)
        {
            // The table never offers its rows as drag data; this handler only imports.
            return TransferHandler.NONE;
        }


        @Override
        protected void exportDone (JComponent source, Transferable data, int action)
        {
        }


        @Override
        public boolean canImport (TransferHandler.TransferSupport support)
        {
            boolean result = false;

            if( support.getComponent () instanceof JTable )
            {
                JTable comp = (JTable)support.getComponent ();
                // The drop point is in table coordinates; a rowAtPoint result of -1 means the
                // pointer is outside any row.
                Point p = support.getDropLocation ().getDropPoint ();
                int modelRow = comp.rowAtPoint (p);
                if( modelRow < 0 )
                {
                    return false;
                }
                // Selecting the row under a drag shows where the field will land.
                if( !FacturTable.this.isRowSelected (modelRow) )
                {
                    comp.setRowSelectionInterval (modelRow, modelRow);
                }
                int modelCol = comp.columnAtPoint (p);

                // Only column 2, the node column, accepts drops, and only when its node reports
                // itself as a drop target.
                if( modelCol != 2 )
                {
                    return false;
                }
                else
                {
                    FieldNode node = (FieldNode)comp.getModel ().getValueAt (modelRow, modelCol);
                    if( node.isDropTarget () )
                    {
                        return true;
                    }
                }
            }
            return result;

        }


        @Override
        public boolean importData (TransferHandler.TransferSupport support)
        {
            boolean result = false;
            try
            {
                if( support.getComponent () instanceof JTable )
                {
                    JTable comp = (JTable)support.getComponent ();
                    Point p = support.getDropLocation ().getDropPoint ();

                    int modelCol = comp.columnAtPoint (p);
                    int modelRow = comp.rowAtPoint (p);

                    // The data is requested in the JVM-local object reference flavor, so the
                    // dragged objects are received as live objects.
                    Object transferData = support.getTransferable ().getTransferData (
                                                                                      new DataFlavor (
                                                                                                      "application/x-java-jvm-local-objectref"));
                    if( transferData instanceof Field[] )
                    {
                        // Only the first field of a multi-field drag is used.
                        Field f = ((Field[])transferData)[0];
                        FieldNode node = (FieldNode)comp.getModel ().getValueAt (modelRow, modelCol);
                        node.setFieldRef (new FieldRef (f));
                        // Writing the node back through setValueAt lets the table model handle and
                        // announce the change.
                        comp.getModel ().setValueAt (node, modelRow, modelCol);
                        result = true;
                    }
                }
            }
            catch( Exception e1 )
            {
                // Any failure while reading the transfer data is logged, and the drop then reports
                // false.
                Log.error (e1);
            }
            return result;
        }
    }

}
