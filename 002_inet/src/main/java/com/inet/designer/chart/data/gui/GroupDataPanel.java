/*
 * Shows the chart's one or two grouping levels as a small table and lets the user change them.
 * Dropping a field on a row assigns it to that level after a validity check, clicking the sort
 * icon opens ChartGroupPanel for that row's group, and clicking the trash icon replaces it with an
 * empty group. setGroup routes a model into firstGroup or secondGroup by isCategory and tells the
 * table model to refresh; each refresh fires a CHART_PROPERTY change on this panel. setTwoRows
 * decides whether the second row is shown.
 */
package com.inet.designer.chart.data.gui;

import com.inet.designer.DesignerIcons;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.ChartSelection;
import com.inet.designer.chart.data.model.GroupModel;
import com.inet.report.Field;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table showing the groups and fields that control them.
 *
 * @see ChartDataEditor
 */
public class GroupDataPanel extends JPanel
{

    /**
     * Row 0's model; replaced, never mutated, by setGroup and resetFirstGroup.
     */
    private GroupModel     firstGroup     = new GroupModel( 0 );

    /**
     * Row 1's model; kept even while only one row is shown.
     */
    private GroupModel     secondGroup    = new GroupModel( 1 );

    /**
     * Starts false, so the table shows one row until setTwoRows(true).
     */
    private boolean        twoRowsEnabled;

    private JTable         table;

    /**
     * Supplies the data field list passed to ChartGroupPanel.
     */
    private ChartDataEditor host;

    /**
     * Creates a new GroupDataPanel that is attached to the ChartDataEditor
     * specified.
     *
     * @param charteditor the editor that hosts this panel
     */
    public GroupDataPanel( ChartDataEditor charteditor )
    {
        super( new BorderLayout() );
        host = charteditor;
        table = createTable();
        this.add( table, BorderLayout.NORTH );
        // The drop target sits on the table, so row positions in drop events are table
        // coordinates.
        table.setDropTarget( createDropTarget() );
    }

    /**
     * Creates the table showing the groups.
     *
     * @return the table
     */
    protected JTable createTable()
    {
        // Four columns, but only columns 0 and 1 return values; columns 2 and 3 return null and
        // show only the icons set by their renderers. The row count follows isTwoRows on every
        // call, so changing it needs only a revalidate and repaint.
        table = new FieldTable( new AbstractTableModel()
        {
            public int getRowCount()
            {
                return isTwoRows() ? 2 : 1;

            }

            public int getColumnCount()
            {
                return 4;
            }

            public Object getValueAt( int row, int col )
            {
                // Any row other than 0 reads the second group.
                GroupModel gm = (row == 0) ? firstGroup : secondGroup;
                switch( col )
                {
                    case 0:
                        return  gm.getTypeLabel();
                    case 1:
                        return gm.getFieldName();
                }
                return null;
            }

        } );

        table.setName( "designer.chartdialog.groupdatatable" ); //$NON-NLS-1$
        table.getModel().addTableModelListener( new TableModelListener()
        {
            public void tableChanged( TableModelEvent e )
            {
                // The old value is the listener and the new value null, so they always differ and
                // every table change is reported.
                firePropertyChange( "CHART_PROPERTY", this, null ); //$NON-NLS-1$
            }
        } );
        table.addMouseListener( new MouseAdapter()
        {
            public void mouseClicked( MouseEvent e )
            {
                Point p = e.getPoint();
                int column = table.columnAtPoint( p );
                int row = table.rowAtPoint( p );
                // rowAtPoint returns -1 for clicks below the last row.
                if( row == -1 )
                    return;
                // Both icon columns act only on rows with a field, matching the disabled look
                // drawn by IconCellRenderer.
                if( column == 2 )
                {
                    if( hasValueInRow( row ) )
                        applyGroup( row == 0 ? firstGroup : secondGroup );
                }
                else if( column == 3 )
                {
                    if( hasValueInRow( row ) )
                    {
                        if( row == 0 )
                            resetFirstGroup();
                        else
                            resetSecondGroup();
                    }
                }
            }
        } );
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn column;
        column = columnModel.getColumn( 0 );
        column.setMaxWidth( 100 );
        column.setMinWidth( 100 );

        column = columnModel.getColumn( 2 );
        column.setMaxWidth( 20 );
        column.setCellRenderer( new IconCellRenderer( DesignerIcons.getIcon( "chdSort.png" ) ) ); //$NON-NLS-1$

        column = columnModel.getColumn( 3 );
        column.setMaxWidth( 20 );
        column.setCellRenderer( new IconCellRenderer( DesignerIcons.getIcon( "chdTrash.png" ) ) ); //$NON-NLS-1$

        ChartDataEditor.styleTable( table );
        return table;
    }

    private class IconCellRenderer extends DefaultTableCellRenderer
    {

        /**
         * The icon is fixed; the cell value is always null, so no text is drawn next to it.
         */
        IconCellRenderer( Icon i )
        {
            setIcon( i );
            setHorizontalAlignment( CENTER );
        }

        /**
         * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
         *      java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent( JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int row,
                                                        int column )
        {
            Component component = super.getTableCellRendererComponent( table, value, isSelected, hasFocus,
                                                                       row, column );
            // Greys the icon out for rows without a field.
            component.setEnabled( hasValueInRow( row ) );
            return component;
        }

    }

    /**
     * Returns a DropTarget for this table that allows fields to be dragged
     * and dropped upon it.
     * 
     * @return the DropTarget.
     */
    private DropTarget createDropTarget()
    {
        FieldDropTarget dropTarget = new FieldDropTarget()
        {

            @Override
            public void dropField( Field field, DropTargetDropEvent event )
            {
                if( field != null )
                {
                    Point p = event.getLocation();
                    int row = table.rowAtPoint( p );
                    // Drops outside rows 0 and 1 are ignored.
                    if( row == 0 )
                        assignField( field, 0 );
                    else if( row == 1 )
                        assignField( field, 1 );
                }
            }

        };
        return dropTarget;
    }

    /**
     * Assigns a new field to the specified type of group.
     */
    public void assignField( Field f, int type )
    {
        // The type is the row index: 0 for the first group, 1 for the second.
        if( type != 0 && type != 1 )
            throw new IllegalArgumentException( "'type' is not legal argument!" ); //$NON-NLS-1$

        int level = (type == 0) ? 0 : 1;
        // A disabled ChartSelection rejects the field for this chart style and level; its name is
        // shown as the status message and the group stays unchanged.
        ChartSelection errMsg = GroupModel.checkField( f,
                                                       ChartPropertiesDialog.getInstance().getChartStyle(),
                                                       ChartPropertiesDialog.getInstance().getChart(),
                                                       level );
        if( !errMsg.isEnabled() )
        {
            ChartPropertiesDialog.getInstance().setStatus( errMsg.getName() );
            return;
        }
        // A new GroupModel is built rather than updating the current one, so the level's earlier
        // sort, interval and name settings are not carried over.
        GroupModel gm = new GroupModel( type );
        gm.setField( f );
        setGroup( gm );
    }

    public void refresh()
    {
        table.repaint();
    }

    /**
     * Refreshes the table using the specified GroupModel
     * 
     * @param gm the new set of group fields and their conditions.
     */
    public void applyGroup( GroupModel gm )
    {
        // The dialog edits gm in place; the table is told to refresh only when the dialog was
        // accepted.
        if( ChartGroupPanel.showDialog( gm, host.getDataPanel().getModel() ) )
        {
            ((AbstractTableModel)table.getModel()).fireTableDataChanged();
        }
    }

    /**
     * Sets an array of the group models to the table.
     */
    public void setGroups( GroupModel[] models )
    {
        // Null is ignored; each model goes through setGroup, so a later model of the same kind
        // replaces an earlier one.
        if( models != null )
        {
            for( int i = 0; i < models.length; i++ )
            {
                setGroup( models[ i ] );
            }
        }
    }

    /**
     * Returns an array of the GroupModels.
     */
    public GroupModel[] getGroups()
    {
        return new GroupModel[]{firstGroup, secondGroup};
    }

    /**
     * Sets the specified GroupModel to the table.
     */
    public void setGroup( GroupModel gm )
    {
        if( gm == null )
            return;

        // Category models fill the first row, all others the second.
        if( gm.isCategory() )
        {
            firstGroup = gm;
        }
        else
        {
            secondGroup = gm;
        }
        ((AbstractTableModel)table.getModel()).fireTableDataChanged();
    }

    /**
     * Sets two rows of group-data specification in table.
     */
    public void setTwoRows( boolean twoRows )
    {
        // Does nothing when the value is unchanged, so no property change is fired twice.
        if( twoRowsEnabled != twoRows )
        {
            twoRowsEnabled = twoRows;
            revalidate();
            repaint();
            firePropertyChange( "CHART_PROPERTY", this, null ); //$NON-NLS-1$
        }
    }

    /**
     * Checks if there is a second row for grouping.
     */
    public boolean isTwoRows()
    {
        return twoRowsEnabled;
    }

    /**
     * @return the GroupModel for the first group.
     */
    public GroupModel getFirstGroup()
    {
        return firstGroup;
    }

    /**
     * @return the GroupModel for the second group.
     */
    public GroupModel getSecondGroup()
    {
        return secondGroup;
    }

    /**
     * Removes the first group from the table.
     */
    public void resetFirstGroup()
    {
        setGroup( new GroupModel( 0 ) );
    }

    /**
     * Removes the second group from the table.
     */
    public void resetSecondGroup()
    {
        setGroup( new GroupModel( 1 ) );
    }

    /**
     * @return the JTable
     */
    public FieldTable getTable()
    {
        return (FieldTable)table;
    }

    @Override
    public Dimension getPreferredSize()
    {
        // Always asks for two rows of height, even when only one is shown, and the widest possible
        // width so the panel stretches.
        return new Dimension( Integer.MAX_VALUE, 2 * table.getRowHeight() );
    }

    private boolean hasValueInRow( int row )
    {
        // Reads the field-name column; null or an empty string means the row has no field.
        String field = (String)table.getValueAt( row, 1 );
        return field != null && field.length() > 0;
    }
}
