/*
 * Shows one row per bean property in three columns: name, value and formula. The value column
 * picks its editor and renderer per row, because the model reports Object for that whole column. A
 * row with a PropertyEditor gets a combo box over that editor's tags; any other row gets the
 * default registered for its type. setBean replaces the model and reinstalls the formula editor
 * and renderer on column 2.
 */
package com.inet.designer.editor.properties.bean;

import com.inet.report.FormulaField;
import com.inet.report.JavaBean;
import com.inet.report.ReportException;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table for editing properties.
 */
public class PropertyTable extends JTable
{

    /**
     * Shared by every bean shown; setBean updates the element it passes to the formula dialog.
     */
    private FormulaCellEditor formulaEditor = new FormulaCellEditor( new JCheckBox(), this );

    private TableCellRenderer formulaRenderer = new FormulaCellRenderer();

    /**
     * Default Constructor.
     */
    public PropertyTable()
    {
        super();
        init();
    }

    private void init()
    {
        // make the rows a little bit higher
        setRowHeight( 19 );

        // set the type editors
        setDefaultEditor( Boolean.class, new BooleanCellEditor() );
        setDefaultRenderer( Boolean.class, new DefaultTableCellRenderer() );

        setDefaultEditor( Color.class, new ColorCellEditor() );
        setDefaultRenderer( Color.class, new ColorCellEditor() );

        // Plain dates and java.sql.Date get separate editors; the second one converts its result
        // to java.sql.Date.
        setDefaultEditor( Date.class, new DateCellEditor( this ) );
        setDefaultEditor( java.sql.Date.class, new DateCellEditor( this, true ) );
        setDefaultRenderer( Date.class, new DateCellRenderer() );

        // Each class gets its own NumberCellEditor, so the typed text is converted back to that
        // class; the model maps primitive row types to these wrappers.
        Class[] allNumbers = new Class[]{ Byte.class, Short.class, Integer.class, Long.class, Float.class,
                                         Double.class, Character.class, BigDecimal.class };
        for( int i = 0; i < allNumbers.length; i++ )
        {
            setDefaultEditor( allNumbers[i], new NumberCellEditor( allNumbers[i] ) );
            setDefaultRenderer( allNumbers[i], new DefaultTableCellRenderer() );
        }

        // Keeps view columns equal to model columns, which hasFormula and setBean rely on when
        // they use index 2.
        getTableHeader().setReorderingAllowed( false );
    }

    /**
     * Set the bean to edit the properties of.
     * 
     * @param bean the bean
     * @throws ReportException if the data cannot be provided
     */
    public void setBean( JavaBean bean ) throws ReportException
    {
        // setModel rebuilds the column model from the new model, so the column 2 editor and
        // renderer must be set again afterwards.
        setModel( new PropertyTableModel( bean ) );

        formulaEditor.setElement( bean );
        getColumnModel().getColumn( 2 ).setCellEditor( formulaEditor );
        getColumnModel().getColumn( 2 ).setCellRenderer( formulaRenderer );
    }

    /**
     * Returns the model that shows the properties.
     * 
     * @return the model that shows the properties.
     */
    public PropertyTableModel getPropertyModel()
    {
        try
        {
            return (PropertyTableModel)getModel();
        }
        catch( ClassCastException e )
        {
            // Null while the table holds some other model, such as before the first setBean.
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JTable#getCellEditor(int, int)
     */
    public TableCellEditor getCellEditor( int row, int column )
    {
        PropertyTableModel model = getPropertyModel();
        if( column == 1 && model != null )
        {
            PropertyRow propertyRow = model.getRow( row );

            if( propertyRow.editor != null )
            {
                // A new combo editor is created on each call, backed by the row's own
                // PropertyEditor.
                return new PropertyComboCellEditor( propertyRow.editor );
            }

            if( getColumnModel().getColumn( column ).getCellEditor() == null )
            {
                // Looked up by the row's type, which JTable resolves through superclasses when the
                // exact class has no editor.
                return getDefaultEditor( propertyRow.type );
            }
        }

        return super.getCellEditor( row, column );
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JTable#getCellRenderer(int, int)
     */
    public TableCellRenderer getCellRenderer( int row, int column )
    {
        PropertyTableModel model = getPropertyModel();
        switch( column )
        {
            case 1:
                if( model != null )
                {

                    PropertyRow propertyRow = model.getRow( row );

                    if( propertyRow.editor != null )
                    {
                        return new PropertyCellRenderer( propertyRow.editor );
                    }
                    else
                    {
                        TableCellRenderer renderer = super.getDefaultRenderer( propertyRow.type );
                        if( renderer != null )
                        {
                            return renderer;
                        }
                    }

                }
        }
        return super.getCellRenderer( row, column );
    }

    public String getToolTipText( MouseEvent event )
    {
        int row = rowAtPoint( event.getPoint() );
        // rowAtPoint gives -1 below the last row, and then there is no tooltip.
        if( row < 0 )
        {
            return null;
        }
        return getPropertyModel().getRow( row ).description;
    }

    /**
     * Returns true if the property at this row has a formula set.
     * 
     * @param row the row
     * @return true if the property at this row has a formula set.
     */
    public boolean hasFormula( int row )
    {
        boolean hasFormula = false;
        // A negative row, as when nothing is selected, yields false.
        if( row >= 0 )
        {
            Object val = getValueAt( row, 2 );
            // True only for a non-empty FormulaField; a null formula counts as none.
            hasFormula = val instanceof FormulaField && !( (FormulaField)val ).isEmpty();
        }
        return hasFormula;
    }

}
