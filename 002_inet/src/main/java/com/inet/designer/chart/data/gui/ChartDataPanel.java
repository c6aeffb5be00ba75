/*
 * A Swing panel that shows the entries of a DataFieldList as a four-column table: label, summary
 * text, a summarize icon and a delete icon. A hint strip below the table takes field drops. A drop
 * on a row replaces that entry's field, and a drop on the strip appends a new entry when the list
 * allows it. Clicks on the icon columns open the summary editor or delete the entry, after
 * checking the editor's groups. Changes to the list end in refresh(), which switches the drop
 * target and the hint, sizes the label column and fires "CHART_PROPERTY". The table model,
 * renderers and drop handling all read the shared model field at call time.
 */
package com.inet.designer.chart.data.gui;

import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.ActiveViews;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.ChartSelection;
import com.inet.designer.chart.data.model.DataFieldList;
import com.inet.designer.chart.data.model.DataFieldList.DataField;
import com.inet.designer.chart.data.model.GroupModel;
import com.inet.designer.chart.data.model.SortOrderModel;
import com.inet.designer.i18n.Messages;
import com.inet.report.Field;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The chart data panel shows the list of data fields of a chart model.
 */
public class ChartDataPanel extends JPanel
{

    /**
     * createTable also assigns this field, so the anonymous listeners built there can use it.
     */
    private JTable table; // the data table (get it with getTable())

    // the chart model
    private DataFieldList model;

    /**
     * Installed on the panel or removed by refresh(). The table gets its own instance from
     * createDropTarget, so drops on rows keep working while this one is removed.
     */
    private DropTarget fieldDropTarget; // the drop target for field assignments

    // the data assignment editor
    private ChartDataEditor dialog;

    /**
     * Its bounds decide whether a drop appends a new entry or replaces the field of a row.
     */
    private DropHintPanel hintPanel;

    /**
     * Create a new chart data panel.
     * 
     * @param dialog the data editor for this data panel
     */
    public ChartDataPanel( ChartDataEditor dialog )
    {
        super( new BorderLayout() );
        // An empty list keeps the table model callbacks and refresh() working on a non-null model
        // until setModel supplies the real one.
        this.model = new DataFieldList( 0, 0 );

        // The drop handler reads hintPanel and table only when a drop happens, so creating it
        // before them is fine.
        this.fieldDropTarget = createDropTarget();
        this.dialog = dialog;

        table = createTable();
        hintPanel = new DropHintPanel();

        JScrollPane pane = new JScrollPane( table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER )
        {
            // The height follows the table but is capped at 150 pixels: a table 80 pixels tall
            // gets 80, one 320 pixels tall gets 150 and scrolls.
            @Override
            public Dimension getPreferredSize()
            {
                Dimension size = super.getPreferredSize();
                return new Dimension( size.width, Math.min( 150, table.getPreferredSize().height ) );
            }

            @Override
            public Dimension getMaximumSize()
            {
                Dimension size = getPreferredSize();
                return new Dimension( size.width, Math.min( size.height, 150 ) );
            }
        };

        table.setName( "designer.chartdialog.sumtable" );

        add( pane, BorderLayout.CENTER );
        add( hintPanel, BorderLayout.SOUTH );
        // The table needs its own drop target because refresh() may set the panel's drop target to
        // null.
        table.setDropTarget( createDropTarget() );
        setDropTarget( fieldDropTarget );

        pane.setBorder( null );

        // Applies the drop target, hint and column width for the initial empty list.
        refresh();
    }

    /**
     * Create the data table component.
     * 
     * @return returns the data table component
     */
    protected JTable createTable()
    {
        // The model reports four columns but returns values only for columns 0 and 1. Columns 2
        // and 3 yield null and show icons through IconCellRenderer.
        table = new DataTable( new AbstractTableModel()
        {

            @Override
            public Object getValueAt( int rowIndex, int columnIndex )
            {
                DataField entry = model.getField( rowIndex );
                switch( columnIndex )
                {
                    case 0:
                        return entry.getLabel();
                    case 1:
                        return entry.getName();
                }
                return null;
            }

            @Override
            public void setValueAt( Object aValue, int rowIndex, int columnIndex )
            {
                // Only column 1 (the summary text) is written. fireTableDataChanged reaches the
                // listener below, which calls refresh().
                if( columnIndex == 1 )
                {
                    DataField entry = model.getField( rowIndex );
                    entry.setName( (String)aValue );
                    fireTableDataChanged();
                }
            }

            @Override
            public int getRowCount()
            {
                return model.getFieldCount();
            }

            @Override
            public int getColumnCount()
            {
                return 4;
            }

        } )
        {

            // Left empty so JTable does not install its header or border into the scroll pane, and
            // the table shows no column header.
            @Override
            protected void configureEnclosingScrollPane()
            {
                // use my own scroll pane
            }

            @Override
            public String getToolTipText( MouseEvent event )
            {
                String result = null;
                int row = rowAtPoint( event.getPoint() );
                int column = columnAtPoint( event.getPoint() );
                // Tooltips appear only over the summary column. An empty name becomes null, so no
                // tooltip is shown.
                if( row != -1 && column == 1 )
                {
                    DataField entry = model.getField( row );
                    result = entry.getName();
                    if( result != null && result.length() == 0 )
                    {
                        result = null;
                    }
                }
                return result;
            }
        };

        // Any data change event from the table model, including those from setModel, moveEntry and
        // refreshEntry, ends in refresh().
        table.getModel().addTableModelListener( new TableModelListener()
        {
            public void tableChanged( TableModelEvent e )
            {
                refresh();
            }
        } );

        table.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                final Point point = e.getPoint();
                int column = table.columnAtPoint( point );
                int row = table.rowAtPoint( point );

                if( row != -1 && column != -1 )
                {
                    DataField entry = model.getField( row );
                    if( column == 2 )
                    {
                        // The summary editor opens only for entries that have a field, matching
                        // the enabled state drawn by IconCellRenderer.
                        if( canSummarize( entry ) )
                        {
                            refreshEntry( entry );
                        }
                    }
                    else if( column == 3 )
                    {
                        if( canDelete( entry ) )
                        {
                            // The entry is checked against the first group, and against the second
                            // too when two rows are used. The first failure is logged and the
                            // click ends with nothing removed.
                            GroupModel[] groups = dialog.getGroups().getGroups();
                            int groupCount = dialog.getGroups().isTwoRows() ? 2 : 1;
                            for( int k = 0; k < groupCount; k++ )
                            {
                                ChartSelection error = model.checkEntry( entry, groups[k] );
                                if( !error.isEnabled() )
                                {
                                    DesignerMessages.logInfo( error.getName() );
                                    return;
                                }
                            }
                            // Summary sort orders that point past the deleted row move down by
                            // one. Deleting row 1 turns index 3 into 2, while an index equal to
                            // the row stays as it is.
                            for( int k = 0; k < groupCount; k++ )
                            {
                                SortOrderModel order = groups[k].getBySummaryOrder();
                                if( order != null && order.getSummaryIndex() > row )
                                {
                                    order.setSummaryIndex( order.getSummaryIndex() - 1 );
                                }
                            }
                            // The removal goes to the list and not through the table model, so
                            // refresh() is called directly to relayout and repaint.
                            model.removeEntry( entry );
                            refresh();
                        }
                    }
                }
            }
        } );

        TableColumnModel columnModel = table.getColumnModel();

        // The label column starts at 100 pixels. refresh() later sets it to 0 or 100 depending on
        // the data type.
        columnModel.getColumn( 0 ).setMinWidth( 100 );
        columnModel.getColumn( 0 ).setMaxWidth( 100 );
        columnModel.getColumn( 0 ).setPreferredWidth( 100 );

        // Both icon columns are capped at 20 pixels and drawn centred by IconCellRenderer.
        columnModel.getColumn( 2 ).setMaxWidth( 20 );
        columnModel.getColumn( 2 ).setCellRenderer( new IconCellRenderer( DesignerIcons.getIcon( "chdSumme.png" ) ) );

        columnModel.getColumn( 3 ).setMaxWidth( 20 );
        columnModel.getColumn( 3 ).setCellRenderer( new IconCellRenderer( DesignerIcons.getIcon( "chdTrash.png" ) ) );

        ChartDataEditor.styleTable( table );
        return table;
    }

    /**
     * Create the drop target for field panel.
     * 
     * @return the drop target for this data panel.
     */
    private DropTarget createDropTarget()
    {
        // The same handler serves the panel and the table, whose drop events arrive in different
        // component coordinates.
        DropTarget fieldDropTarget = new FieldDropTarget()
        {
            @Override
            public synchronized void dropField( Field field, DropTargetDropEvent dtde )
            {
                if( field != null )
                {
                    // The drop point is converted to panel coordinates so it can be compared with
                    // the hint panel's bounds.
                    Point location = SwingUtilities.convertPoint( dtde.getDropTargetContext().getComponent(),
                                                                  dtde.getLocation(), ChartDataPanel.this );
                    if( !hintPanel.getBounds().contains( location ) )
                    {
                        // rowAtPoint returns -1 below the last row. dropFieldAt ignores that case,
                        // so such a drop changes nothing.
                        int row = table.rowAtPoint( SwingUtilities.convertPoint( ChartDataPanel.this, location, table ) );
                        dropFieldAt( field, row );
                    }
                    else
                    {
                        // A drop on the hint strip appends a new entry.
                        addField( field );
                    }
                }
            }
        };

        return fieldDropTarget;
    }

    /**
     * Drop the given field in the entry specified by the given row index.
     * 
     * @param field the field that should be dropped
     * @param row the row index that specifies the entry
     */
    public void dropFieldAt( Field field, int row )
    {
        // Rows out of range, such as -1, are ignored.
        if( row >= 0 && row < model.getFieldCount() )
        {
            DataField entry = model.getField( row );
            // When validation fails, the message goes to the dialog status line and the entry
            // keeps its old field.
            ChartSelection error = DataFieldList.validateField( field, entry );
            if( !error.isEnabled() )
            {
                ChartPropertiesDialog.getInstance().setStatus( error.getName() );
                return;
            }

            // Clearing first drops the settings of the old field. The summary text is then built
            // again for the new field.
            entry.clear();
            entry.setField( field );
            entry.setName( DataFieldList.createSummary( entry ) );
            refresh();
        }
    }

    /**
     * Add a new field to the data chart model.
     * 
     * @param field the field that should be added to the model
     */
    public void addField( Field field )
    {
        // Does nothing when the list does not accept further fields.
        if( canAcceptFields() )
        {
            // DataField is an inner class, so each entry is created through the list that will own
            // it.
            DataFieldList.DataField entry = model.new DataField();
            ChartSelection error = DataFieldList.validateField( field, entry );
            if( !error.isEnabled() )
            {
                ChartPropertiesDialog.getInstance().setStatus( error.getName() );
                return;
            }
            entry.setField( field );
            entry.setName( DataFieldList.createSummary( entry ) );
            model.addEntry( entry );
            refresh();
            // Scrolls the new last row into view.
            table.scrollRectToVisible( table.getCellRect( table.getRowCount() - 1, 1, true ) );
        }
    }

    private void refresh()
    {
        // The panel drop target and the hint are active only when the list accepts fields and its
        // first entry already has a field. The table's own drop target stays in place either way.
        if( !canAcceptFields() || model.getField( 0 ).getField() == null )
        {
            setDropTarget( null );
            hintPanel.setHintActive( false );
        }
        else
        {
            setDropTarget( fieldDropTarget );
            hintPanel.setHintActive( true );
        }

        // Data type 0 hides the label column with width 0. Any other type shows it at 100 pixels.
        int width = model.getDataType() == 0 ? 0 : 100;
        TableColumn column = table.getColumnModel().getColumn( 0 );
        column.setMinWidth( width );
        column.setMaxWidth( width );
        column.setPreferredWidth( width );

        // The column widths may have changed, so the table is laid out again before repainting.
        table.doLayout();
        table.revalidate();
        table.repaint();

        // The old value is this and the new value is null. They always differ, so listeners are
        // notified on every refresh.
        firePropertyChange( "CHART_PROPERTY", this, null );
    }

    /**
     * Returns whether the drop hint below the table is shown.
     * 
     * @return true, if the drop hint is shown
     */
    public boolean isHintActive()
    {
        // Reads the inner panel's private flag directly.
        return hintPanel.hintActive;
    }

    private boolean canAcceptFields()
    {
        // Only data type 0 with a record type other than 1 accepts added fields.
        return model.getDataType() == 0 && model.getRecordType() != 1;
    }

    /**
     * Display the data chart summary editor for the given data field entry. If the user changes the summary, the model
     * of the table will be updated.
     * 
     * @param entry the entry to be updated
     * @see ChartSummaryPanel
     */
    public void refreshEntry( DataFieldList.DataField entry )
    {
        // showEditor returns true when the summary was changed. Only then is the table model
        // fired, which leads to refresh().
        if( ChartSummaryPanel.showEditor( ActiveViews.getActiveReportEditor( false ).getEngine(), entry ) )
        {
            ( (AbstractTableModel)table.getModel() ).fireTableDataChanged();
        }
    }

    /**
     * Move the given entry from the index specified to the given target index.
     * 
     * @param from the source index in the model
     * @param targetIndex the target index for the entry
     */
    public void moveEntry( int from, int targetIndex )
    {
        // The list is reordered first, then the table is told that all its data changed.
        model.reorder( from, targetIndex );
        ( (AbstractTableModel)table.getModel() ).fireTableDataChanged();
    }

    /**
     * Set the data chart model.
     * 
     * @param model the new model
     */
    public void setModel( DataFieldList model )
    {
        // A null model is ignored and the current list is kept.
        if( model != null )
        {
            this.model = model;
            ( (AbstractTableModel)table.getModel() ).fireTableDataChanged();
        }
    }

    /**
     * Get the data chart model.
     * 
     * @return the model
     */
    public DataFieldList getModel()
    {
        return model;
    }

    /**
     * Returns the underlying table component for this data panel.
     * 
     * @return the data table component
     */
    public DataTable getTable()
    {
        // Relies on createTable having built a DataTable.
        return (DataTable)table;
    }

    /**
     * Greys out the summarize and delete icons for rows where a click on them would do nothing.
     */
    private class IconCellRenderer extends DefaultTableCellRenderer
    {

        IconCellRenderer( Icon icon )
        {
            setIcon( icon );
            setHorizontalAlignment( JLabel.CENTER );
        }

        @Override
        public Component getTableCellRendererComponent( JTable t, Object value, boolean isSelected, boolean hasFocus,
                                                        int rowIndex, int column )
        {
            Component renderer = super.getTableCellRendererComponent( t, value, isSelected, hasFocus, rowIndex, column );

            // Uses the same canSummarize and canDelete checks as the click handler.
            if( rowIndex != -1 && ( column == 2 || column == 3 ) )
            {
                DataField entry = model.getField( rowIndex );
                if( column == 2 )
                {
                    renderer.setEnabled( canSummarize( entry ) );
                }
                else if( column == 3 )
                {
                    renderer.setEnabled( canDelete( entry ) );
                }
            }
            return renderer;
        }

    }

    /**
     * A strip the height of a 20 pixel strut below the table. When active, it draws an italic drop
     * hint in a white box.
     */
    private class DropHintPanel extends JPanel
    {
        private Component spacer; // a spacer component
        private boolean hintActive; // the type of the hint
        private String hintText; // the text for the hint

        private DropHintPanel()
        {
            this.spacer = Box.createVerticalStrut( 20 );
            this.hintActive = false;
            this.hintText = "<" + Messages.getMessage( "ChartDialog.FieldDrop" ) + ">";
        }

        @Override
        protected void paintComponent( Graphics g )
        {
            super.paintComponent( g );
            if( hintActive )
            {
                // One is subtracted so the border lines fall inside the component.
                int width = getWidth() - 1;
                int height = getHeight() - 1;

                g.setColor( Color.WHITE );
                g.fillRect( 0, 0, width, height );
                g.setColor( table.getGridColor() );
                // Left, bottom and right edges only, because the table sits directly above the
                // strip.
                g.drawLine( 0, 0, 0, height );
                g.drawLine( 0, height, width, height );
                g.drawLine( width, 0, width, height );

                g.setColor( Color.BLACK );
                Font f = table.getFont().deriveFont( Font.ITALIC );
                g.setFont( f );
                FontRenderContext context = ( (Graphics2D)g ).getFontRenderContext();
                LineMetrics metrics = f.getLineMetrics( hintText, context );

                // Centres the text vertically: with a height of 19, a line height of 15 and an
                // ascent of 12, the baseline is (19 - 15) / 2 + 12 = 14.
                float offset = ( height - metrics.getHeight() ) / 2 + metrics.getAscent();
                ( (Graphics2D)g ).drawString( hintText, 1, offset );
            }
        }

        /**
         * Activate or deactivate the hint panel.
         * 
         * @param active true for hint active
         */
        public void setHintActive( boolean active )
        {
            // Repaints only when the state actually changes.
            if( hintActive != active )
            {
                hintActive = active;
                repaint();
            }
        }

        @Override
        public Dimension getMinimumSize()
        {
            // All three sizes come from the strut, so layout gives the strip a fixed height of 20
            // pixels.
            return spacer.getMinimumSize();
        }

        @Override
        public Dimension getPreferredSize()
        {
            return spacer.getPreferredSize();
        }

        @Override
        public Dimension getMaximumSize()
        {
            return spacer.getMaximumSize();
        }
    }

    private boolean canDelete( DataField entry )
    {
        String summary = entry.getName();
        // An entry can be deleted if it is a series entry past position 1 while the list accepts
        // fields, or has summary text, or has a field. An entry with none of these has nothing to
        // remove.
        boolean series = canAcceptFields() && entry.getPosition() > 1;
        boolean summarized = summary != null && summary.length() > 0;
        boolean grouped = entry.getField() != null;
        return series || summarized || grouped;
    }

    private boolean canSummarize( DataField entry )
    {
        // Summaries need a field, so entries without one cannot be summarized.
        return entry.getField() != null;
    }

}
