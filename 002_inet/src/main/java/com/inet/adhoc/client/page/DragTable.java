/*
 * Shows a RowListModel as a header-less, single-selection table whose rows change through drag and
 * drop and through clicks on a delete column. A drag may start only in the drag column. The
 * recognizer records the row in dragRow, and the drop handler of this table or of another
 * DragTable reads that row, through getDraggedItem, to move or copy the item. Fields dragged from
 * a FieldList or another DragTable are converted by the model's toRowValue and inserted, or they
 * replace a row when the model is locked. dragRow, dropRow and the hover cell drive the markers
 * drawn in paintComponent, and every row change fires a model update and calls the owner's
 * notifyPageChanged.
 */
package com.inet.adhoc.client.page;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.client.ClientIcons;

/**
 * A table of fields.<br>
 * This table supports drag & drop from a field list and from other tables of this kind.
 */
public class DragTable extends JTable implements FieldDropTarget
{

    /**
     * Painted into the hovered cell when the model marks that cell as hoverable.
     */
    private Icon arrowIcon = ClientIcons.loadIcon( "navi_down.gif" );

    /**
     * Column where drags start and tooltips show; it stays -1 until setDragColumn is called.
     */
    private int dragColumn = -1;

    /**
     * Row being dragged out of this table, or -1. The gesture recognizer sets it and reset clears
     * it.
     */
    private int dragRow = -1;

    /**
     * Insertion index under the pointer while a drag passes over this table, or -1; used only for
     * painting.
     */
    private int dropRow = -1;

    /**
     * Coordinates of the hovered cell; both are -1 when no hoverable cell is under the mouse.
     */
    private int hoverRow = -1;

    private int hoverColumn = -1;

    /**
     * The single listener told when a drag enters or leaves this table; setDragListener replaces
     * it.
     */
    private ActionListener dragListener;

    /**
     * Page notified after every row change.
     */
    private final BasePage owner;

    /**
     * @param model the model
     * @param owner the page that is notified about changes
     */
    public DragTable( RowListModel model, BasePage owner )
    {
        // JTable's constructor passes the model through the overridden setModel, which accepts it
        // because it is a RowListModel.
        super( model );
        this.owner = owner;
        // set a dummy tooltip text (necessary to call the getTooltipText())
        setToolTipText( "" );

        init();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTipText( MouseEvent event )
    {
        // A tooltip appears only over the drag column. A String value is shown as it is and a
        // ReportField by its display name; any other value, or a point outside the cells, shows
        // none.
        int column = columnAtPoint( event.getPoint() );
        int row = rowAtPoint( event.getPoint() );

        if( column != -1 && row != -1 && column == dragColumn )
        {
            Object val = getRowModel().getValueAt( row, column );
            if( val instanceof String )
            {
                return val.toString();
            }
            if( val instanceof ReportField )
            {
                return ( (ReportField)val ).getDisplayName();
            }
        }
        return null;
    }

    /**
     * @param model The model must be a {@link RowListModel} else nothing is done.
     * @see JTable#setModel(TableModel)
     */
    @Override
    public void setModel( TableModel model )
    {
        // Any other model is ignored silently, so the cast in getRowModel holds for every model
        // installed through this method.
        if( model instanceof RowListModel )
        {
            super.setModel( model );
        }
    }

    /**
     * Casts the JTable model; getModel returns the same object.
     */
    public RowListModel getRowModel()
    {
        return (RowListModel)super.getModel();
    }

    @Override
    public boolean acceptField( ReportField field )
    {
        return true;
    }

    @Override
    public void addField( ReportField field )
    {
        // A disabled table or a refused field leaves the rows unchanged and notifies nobody.
        if( !isEnabled() || !acceptField( field ) )
        {
            return;
        }
        RowListModel rowModel = getRowModel();
        // A null row value means the model does not support this field, and nothing changes.
        Object row = rowModel.toRowValue( field );
        if( row != null )
        {
            // A locked model keeps its row count. insertDropped at the row count replaces the last
            // row: with 3 rows, row 2 is replaced, and with no rows nothing is inserted.
            if( rowModel.isLocked() )
            {
                rowModel.insertDropped( getRowCount(), row );
            }
            else
            {
                rowModel.insertRow( getRowCount(), row );
            }
            // After the model update, the view scrolls to the bottom, where the field landed, and
            // the owner is told.
            rowModel.fireTableDataChanged();
            scrollToEnd();
            owner.notifyPageChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        // mark the row that is dragged
        if( dragRow >= 0 )
        {
            // The outline runs from the left of the first cell to the right edge of the last cell,
            // one pixel inside so it stays visible.
            Rectangle rect = getCellRect( dragRow, 0, true );
            Rectangle rect2 = getCellRect( dragRow, getColumnCount() - 1, true );
            g.setColor( Color.BLACK );
            g.drawRect( rect.x, rect.y, rect2.x + rect2.width - rect.x - 1, rect2.height - 1 );
        }
        // mark the row that the dragged field would be inserted
        if( dropRow >= 0 && dropRow != dragRow )
        {
            Rectangle rect = getCellRect( dropRow, 0, true );
            Rectangle rect2 = getCellRect( dropRow, getColumnCount() - 1, true );
            g.setColor( Color.BLACK );
            // The line normally sits on the top edge of dropRow. When dropRow equals the row
            // count, the target lies past the last row, and the offset comes from that cell
            // rectangle's height instead.
            int offset = dropRow < getRowCount() ? 0 : rect.height - 1;
            g.drawLine( rect.x, rect.y + offset, rect2.x + rect2.width, rect2.y + offset );
            // The prefix decrement takes effect before both y values are read, so the second line
            // lies one pixel above the first and the marker is two pixels thick.
            g.drawLine( rect.x, rect.y + --offset, rect2.x + rect2.width, rect2.y + offset );
        }

        // mark the hovered row that shows an insert arrow
        if( hoverRow != -1 && hoverColumn != -1 )
        {
            // The arrow is drawn 13 pixels left of the cell's right edge and 3 pixels below its
            // top.
            Rectangle rect = getCellRect( hoverRow, hoverColumn, true );
            arrowIcon.paintIcon( this, g, rect.x + rect.width - 13, rect.y + 3 );
        }
    }

    private void init()
    {
        // With no header, single selection, no cell selection and no focus, the table acts as a
        // list whose rows change only through drag and drop and clicks.
        setTableHeader( null );
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        setCellSelectionEnabled( false );
        setFocusable( false );
        setDragEnabled( true );

        // prepare the dragging
        setTransferHandler( new TransferHandler()
        {
            @Override
            protected Transferable createTransferable( JComponent c )
            {
                // The Swing drag path transfers a reference to the component itself rather than
                // its data, so the drop side can read the component's state.
                return new DragUtil.TransferableRef( c );
            }
        } );
        // A separate DragSource starts link drags from the drag column only; the end handler
        // registered on it clears the markers.
        final DragSource dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer( DragTable.this, DnDConstants.ACTION_LINK,
                                                       new DragGestureListener()
                                                       {
                                                           @Override
                                                           public void dragGestureRecognized( DragGestureEvent ev )
                                                           {
                                                               // A disabled table starts no drag.
                                                               if( !isEnabled() )
                                                               {
                                                                   return;
                                                               }
                                                               if( ev.getComponent() instanceof DragTable )
                                                               {
                                                                   // Only a press in the drag column on an existing row
                                                                   // starts a drag.
                                                                   int draggedColumn =
                                                                                     columnAtPoint( ev.getDragOrigin() );
                                                                   int row = rowAtPoint( ev.getDragOrigin() );
                                                                   if( draggedColumn == dragColumn && row != -1 )
                                                                   {
                                                                       // dragRow must be set before startDrag. Drop
                                                                       // handlers here and in other DragTables read it
                                                                       // through getDraggedItem, and a move within this
                                                                       // table uses it as the source index.
                                                                       dragRow = row;
                                                                       dragSource.startDrag( ev, null,
                                                                                             new DragUtil.TransferableRef( DragTable.this ),
                                                                                             null );
                                                                   }
                                                               }
                                                           }
                                                       } );

        dragSource.addDragSourceListener( new DragSourceAdapter()
        {
            @Override
            public void dragDropEnd( DragSourceDropEvent dsde )
            {
                // Runs when the drag ends, whether dropped or cancelled, so the outline and
                // insertion line disappear.
                reset();
            }
        } );

        // listen for drop on the table
        setDropTarget( new DropTarget( this, DnDConstants.ACTION_LINK, new DropTargetAdapter()
        {
            @Override
            public void drop( DropTargetDropEvent dtde )
            {
                // A disabled table ignores the drop entirely, including the reset at the end.
                if( !isEnabled() )
                {
                    return;
                }
                // get the dragged field
                try
                {
                    Point dropLocation = dtde.getLocation();
                    // Returns whatever the transferable carries, normally this table, another
                    // DragTable or a FieldList, or null if it cannot be read.
                    Object dragged = DragUtil.getDropData( dtde );
                    if( dragged instanceof FieldList )
                    {
                        // Only the list's selected item is taken; a selection that is not a
                        // ReportField throws ClassCastException, which rejects the drop.
                        ReportField field = (ReportField)( (FieldList)dragged ).getSelectedValue();
                        if( field != null )
                        {
                            // Insertion index derived from the pointer; see dropRowAt.
                            int row = dropRowAt( dropLocation );
                            RowListModel rowModel = getRowModel();
                            Object rowValue = rowModel.toRowValue( field );
                            if( rowValue != null )
                            {
                                if( rowModel.isLocked() )
                                {
                                    rowModel.insertDropped( row, rowValue );
                                }
                                else
                                {
                                    rowModel.insertRow( row, rowValue );
                                }
                                rowModel.fireTableDataChanged();
                                owner.notifyPageChanged();
                                scrollToEnd();
                            }
                        }
                    }
                    else
                    {
                        if( dragged == DragTable.this )
                        {
                            // move a row from this table to another row
                            int row = dropRowAt( dropLocation );
                            // Move within this table. For example, dragRow 1 dropped in the lower
                            // half of row 3 gives row 4; moveRow removes row 1 and inserts at 3,
                            // after the item that was row 3. Equal or negative indices leave the
                            // rows unchanged.
                            getRowModel().moveRow( dragRow, row );
                            getRowModel().fireTableDataChanged();
                            owner.notifyPageChanged();
                        }
                        else
                            if( dragged instanceof DragTable )
                            {
                                // move a row from another table to this row
                                int row = dropRowAt( dropLocation );
                                // The other table's dragged item is copied in; this handler does
                                // not remove it from the source table.
                                ReportField field = ( (DragTable)dragged ).getDraggedItem();
                                if( !acceptField( field ) )
                                {
                                    // Thrown so the catch block below rejects the drop.
                                    throw new Exception( "drop is not allowed" );
                                }
                                if( field != null )
                                {
                                    RowListModel rowModel = getRowModel();
                                    Object rowValue = rowModel.toRowValue( field );
                                    if( rowValue != null )
                                    {
                                        if( rowModel.isLocked() )
                                        {
                                            rowModel.insertDropped( row, rowValue );
                                        }
                                        else
                                        {
                                            rowModel.insertRow( row, rowValue );
                                        }
                                        rowModel.fireTableDataChanged();
                                        owner.notifyPageChanged();
                                    }
                                }
                            }
                    }
                    // Any exception above goes to rejectDrop instead; in both cases reset clears
                    // the markers afterwards.
                    dtde.dropComplete( true );
                }
                catch( Exception e )
                {
                    dtde.rejectDrop();
                }
                reset();
            }

            // Recomputes the insertion index on every pointer move so paintComponent shows where
            // the drop would land.
            @Override
            public void dragOver( DropTargetDragEvent dtde )
            {
                if( !isEnabled() )
                {
                    return;
                }
                // calculate the drop row
                dropRow = dropRowAt( dtde.getLocation() );
                // and repaint the table
                repaint();
            }

            @Override
            public void dragExit( DropTargetEvent dte )
            {
                if( !isEnabled() )
                {
                    return;
                }
                // The listener gets an ActionEvent from this table with id 0 and command
                // DRAG_EXIT.
                if( dragListener != null )
                {
                    dragListener.actionPerformed( new ActionEvent( DragTable.this, 0, "DRAG_EXIT" ) );
                }
                dropRow = -1;
                repaint();
            }

            // Notifies the listener with DRAG_ENTER, then asks DragUtil whether this table accepts
            // the dragged field. A refused drag is rejected and the markers are cleared, which
            // also clears this table's dragRow.
            @Override
            public void dragEnter( DropTargetDragEvent dtde )
            {
                if( !isEnabled() )
                {
                    return;
                }
                if( dragListener != null )
                {
                    dragListener.actionPerformed( new ActionEvent( DragTable.this, 0, "DRAG_ENTER" ) );
                }
                if( !DragUtil.acceptsDrag( DragTable.this, dtde ) )
                {
                    dtde.rejectDrag();
                    reset();
                }
            }
        } ) );

        // Tracks the hovered cell for the insert arrow; only cells the model marks as hoverable
        // count.
        addMouseMotionListener( new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved( MouseEvent e )
            {
                int row = rowAtPoint( e.getPoint() );
                int col = columnAtPoint( e.getPoint() );
                if( row == -1 || col == -1 || !getRowModel().isHoverable( row, col ) )
                {
                    row = col = -1;
                }
                // repaint only if the hovered cell has changed
                if( hoverRow != row || hoverColumn != col )
                {
                    hoverRow = row;
                    hoverColumn = col;
                    repaint();
                }
            }
        } );
        // Leaving the table clears the hover arrow.
        addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseExited( MouseEvent e )
            {
                if( hoverRow != -1 || hoverColumn != -1 )
                {
                    hoverRow = hoverColumn = -1;
                    repaint();
                }
            }
        } );
    }

    /**
     * scrolls the table to the last row
     */
    protected void scrollToEnd()
    {
        // Acts only when the table sits directly in a scroll pane's viewport; otherwise it does
        // nothing. The scroll bar's model clamps Integer.MAX_VALUE to its largest allowed value,
        // which is the bottom.
        Container viewport = getParent();
        if( viewport instanceof JViewport )
        {
            Container scrollPane = viewport.getParent();
            if( scrollPane instanceof JScrollPane )
            {
                ( (JScrollPane)scrollPane ).getVerticalScrollBar().setValue( Integer.MAX_VALUE );
            }
        }
    }

    /**
     * @return the dragged field
     */
    public ReportField getDraggedItem()
    {
        // Reads the model item at dragRow. When no drag is running, dragRow is -1, and the base
        // RowListModel returns null for every row.
        return getRowModel().getItemAt( dragRow );
    }

    /**
     * @param point the drop location
     * @return the drop row index
     */
    private int dropRowAt( Point point )
    {
        // rowAtPoint gives -1 when the point lies outside all rows, and that -1 is returned
        // unchanged.
        int row = rowAtPoint( point );
        if( row >= 0 )
        {
            // calculate the drop position
            Rectangle rect = getCellRect( row, 0, true );
            // if the point is in the lower half of the row, move it one down
            if( point.y >= rect.y + rect.height / 2 )
            {
                // For example, row 2 at y 32 with height 16: a y of 41 is at or past 32 + 8 = 40,
                // so the result is 3 and the field goes after row 2.
                row++;
            }
        }
        return row;
    }

    /**
     * Set the column that should handle the dragging
     *
     * @param column the column
     */
    public void setDragColumn( int column )
    {
        // Installs no renderer or listener; installDragColumn sets up the delete column
        // separately.
        dragColumn = column;
    }

    /**
     * Set the column that shows the delete icon and removes the clicked row from the table
     *
     * @param column the column
     */
    public void installDragColumn( final int column )
    {
        // Each call adds another renderer and another click listener for the given column; it does
        // not change dragColumn.
        TableColumn col = getColumnModel().getColumn( column );

        // change the cell renderer of the delete column
        col.setCellRenderer( new DefaultTableCellRenderer()
        {
            {
                setHorizontalAlignment( SwingConstants.CENTER );
                setIcon( PageIcons.trashIcon );
            }

            @Override
            public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                            boolean hasFocus, int row, int col )
            {
                // Grays out the trash icon while the model is locked, matching the click handler,
                // which then refuses to remove rows.
                setEnabled( !getRowModel().isLocked() );
                return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, col );
            }
        } );
        // Caps the delete column at 20 pixels wide.
        col.setMaxWidth( 20 );

        // listen for mouse clicks on the delete column
        addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if( !isEnabled() )
                {
                    return;
                }
                int col = columnAtPoint( e.getPoint() );
                int row = rowAtPoint( e.getPoint() );
                // Clicks on other columns or below the last row do nothing, and a locked model
                // keeps all its rows.
                if( col == column && row >= 0 )
                {
                    if( !getRowModel().isLocked() )
                    {
                        getRowModel().removeRow( row );
                        getRowModel().fireTableDataChanged();
                        owner.notifyPageChanged();
                    }
                }
            }
        } );
    }

    private void reset()
    {
        // Clears the drag outline and insertion line; the hover state is left alone.
        dragRow = -1;
        dropRow = -1;
        repaint();
    }

    /**
     * @param actionListener the listener that is notified when a drag enters or exits the table
     */
    public void setDragListener( ActionListener actionListener )
    {
        // Only one listener is kept; a new one replaces the previous one.
        dragListener = actionListener;
    }

    /**
     * @return the dragRow
     */
    public int getDragRow()
    {
        // Returns -1 when no drag from this table is running.
        return dragRow;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TableModel getModel()
    {
        // Returns the same model cast to RowListModel, so callers of getModel see the row model.
        return getRowModel();
    }
}
