/*
 * Shows a single summary field in a one-row table: a fixed name label, the field's label, and a
 * trash icon that clears it. Dropping a field calls setField, which stores an engine reference
 * created by the current document rather than the Field itself, repaints and fires CHART_PROPERTY.
 * getField resolves that reference back to a Field; a null reference means no field is set, and
 * both the trash click and the icon's enabled look depend on it.
 */
package com.inet.designer.chart.data.gui;

import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.chart.ChartUtils;
import com.inet.designer.editor.EngineSource;
import com.inet.designer.i18n.Messages;
import com.inet.report.Field;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A JTable with one row used to display the summary field.
 */
public class SummaryFieldTable extends FieldTable
{
    /**
     * Null whenever no field is set.
     */
    private EngineSource<Field> summaryField;
    
	private String name = Messages.getMessage( "ChartDialog.Name" ); //$NON-NLS-1$
	
	/**
	 * Creates a SummaryFieldTable and initializes it.
	 */
	public SummaryFieldTable()
	{
		init();
		setDropTarget( createDropTarget() );
	}
	
	private void init()
	{
		// Column 2 returns null; its cell shows only the trash icon from the renderer set below.
		setModel( new AbstractTableModel(){

			public int getColumnCount()
			{
				return 3;
			}

			public int getRowCount()
			{
				return 1;
			}

			public Object getValueAt( int row, int column )
			{
				switch(column)
				{
					case 0:
						return name;
					case 1:
						// The label is read through the reference on every paint, so it follows
						// the referenced field.
						return summaryField == null ? null : ChartUtils.getFieldLabel( summaryField.getValue() );
					case 2:
						return null;
				}
				return null;
			}
			
		});

		addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent e )
			{
				Point p = e.getPoint();
				int row = rowAtPoint( p );
				int column = columnAtPoint( p );
				// Clearing happens only for a click on the trash cell while a field is set.
				if( row == 0 && column == 2 && summaryField != null )
					clearField();
			}

		} );

        TableColumnModel columnModel = getColumnModel();
        TableColumn column;
        column = columnModel.getColumn( 0 );
        column.setMaxWidth( 100 );
        column.setMinWidth( 100 );

        column = columnModel.getColumn( 2 );
        column.setMaxWidth( 20 );
        DefaultTableCellRenderer r = new DefaultTableCellRenderer() {
            @Override
        	public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
    				int row, int column) {
                Component cmp = super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
                // The trash icon is drawn disabled while no field is set.
                cmp.setEnabled(summaryField != null);
                return cmp;
        	}
        };
        r.setIcon( DesignerIcons.getIcon( "chdTrash.png" ) ); //$NON-NLS-1$
        r.setHorizontalAlignment(SwingConstants.CENTER);
        column.setCellRenderer(r);

		
        ChartDataEditor.styleTable( this );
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
            public synchronized void dropField( Field field, DropTargetDropEvent event )
            {
                if( field != null )
                {
                	// A null drop is ignored; otherwise the new field replaces any current one.
                	setField( field );
                }
            }

        };

        return dropTarget;
    }
    
	private void clearField()
	{
	    if(summaryField != null) {
	        setField(null);
	    }
		
	}

    public void setField( Field f )
    {
        if(f != null) {
            // Stores a reference made by the current document rather than the Field itself;
            // getField reads it back through getValue.
            summaryField = DesignerFrame.getCurrentDocument().<Field>createReference( f );
        } else {
            summaryField = null;
        }
        repaint();
        // The old value is this table and the new one null, so the change is always reported.
        this.firePropertyChange( "CHART_PROPERTY", this, null ); //$NON-NLS-1$
    }
    
    public Field getField()
    {
        if( summaryField != null )
            return summaryField.getValue();
        return null;
    }
	
    @Override
	public Dimension getPreferredSize()
	{
		// Exactly one row high and as wide as the layout allows.
		return new Dimension( Integer.MAX_VALUE, getRowHeight() );
	}
	
}
