/*
 * Builds one row object for each GUI property descriptor of a bean. Each row holds the name,
 * description, type, an optional PropertyEditor, the current value, the formula and a type code.
 * The rows are served as three columns: name, value and formula. Rows are filled once in the
 * constructor, and setValueAt changes only these row objects. Primitive types are replaced by
 * their wrappers so they match the per-class editors the table registers.
 */
package com.inet.designer.editor.properties.bean;

import com.inet.designer.i18n.Messages;
import com.inet.report.FormulaField;
import com.inet.report.JavaBean;
import com.inet.report.ReportException;

import java.awt.Color;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * Model that holds information all properties (name, value, type, editor)
 */
public class PropertyTableModel extends DefaultTableModel
{
    /**
     * Filled only by the constructor; row indexes used by the table are positions in this list.
     */
    private List<PropertyRow> rows = new ArrayList<PropertyRow>();

    /**
     * Constructor.
     * 
     * @param bean the bean to read the properties from
     * @throws ReportException if the properties cannot be read
     */
    public PropertyTableModel( JavaBean bean ) throws ReportException
    {
        if( bean == null )
        {
            // A null bean leaves the model with no rows.
            return;
        }

        PropertyDescriptor[] props = bean.getBeanPropertyDescriptorsForGUI();
        for( int i = 0; i < props.length; i++ )
        {
            PropertyRow row = new PropertyRow();
            row.name = props[i].getName();
            row.description = props[i].getShortDescription();
            row.type = props[i].getPropertyType();
            try
            {
                // Any failure here leaves editor null, so the table falls back to the default
                // editor for the type. That includes the NullPointerException when the descriptor
                // names no editor class.
                row.editor = (PropertyEditor)props[i].getPropertyEditorClass().newInstance();
            }
            catch( Exception e )
            {
                // intentionally blank
            }
            // use wrapper classes for primitive types
            if( row.type == byte.class )
            {
                row.type = Byte.class;
            }
            else if( row.type == char.class )
            {
                row.type = Character.class;
            }
            else if( row.type == short.class )
            {
                row.type = Short.class;
            }
            else if( row.type == int.class )
            {
                row.type = Integer.class;
            }
            else if( row.type == long.class )
            {
                row.type = Long.class;
            }
            else if( row.type == float.class )
            {
                row.type = Float.class;
            }
            else if( row.type == double.class )
            {
                row.type = Double.class;
            }
            else if( row.type == boolean.class )
            {
                row.type = Boolean.class;
            }

            // Value and formula are read from the bean by name; typeCode is computed after the
            // wrapper mapping, so it sees the wrapper class.
            row.value = bean.getBeanPropertyValue( row.name );
            row.formula = bean.getBeanPropertyFormula( row.name );
            row.typeCode = getTypeCode( row.type );
            rows.add( row );
        }
    }

    /**
     * Returns the type code for a class.
     * 
     * @param type the class
     * @return the type code for a class.
     */
    static int getTypeCode( Class< ? > type )
    {
        // Tests run in this order and the first match wins. Color is grouped with the numbers and
        // shares code 6 with them. The type must be non-null.
        if( Number.class.isAssignableFrom( type ) || byte.class.equals( type ) || short.class.equals( type )
            || int.class.equals( type ) || long.class.equals( type ) || float.class.equals( type )
            || double.class.equals( type ) || Color.class.equals( type ) )
        {
            return 6;
        }
        if( boolean.class.isAssignableFrom( type ) || Boolean.class.isAssignableFrom( type ) )
        {
            return 8;
        }
        if( String.class.isAssignableFrom( type ) || Character.class.equals( type ) || char.class.equals( type )
            || URL.class.equals( type ) )
        {
            return 11;
        }
        // Exact matches come before the subclass checks. Timestamp, a subclass of java.util.Date,
        // gets 15 here, and java.sql.Date gets 9 rather than the 15 of its superclass.
        if( type.equals( Date.class ) )
        {
            return 9;
        }
        if( type.equals( Time.class ) )
        {
            return 10;
        }
        if( type.equals( java.util.Date.class ) || type.equals( Timestamp.class ) )
        {
            return 15;
        }
        // Subclasses of Time or java.sql.Date reach these checks and get 10 or 9; any other
        // java.util.Date subclass gets 15.
        if( Time.class.isAssignableFrom( type ) )
        {
            return 10;
        }
        if( Date.class.isAssignableFrom( type ) )
        {
            return 9;
        }
        if( java.util.Date.class.isAssignableFrom( type ) )
        {
            return 15;
        }
        if( byte[].class.isAssignableFrom( type ) )
        {
            return 14;
        }
        // Unmatched types, such as arrays other than byte[] or arbitrary objects, give 0.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        return 3;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName( int column )
    {
        switch( column )
        {
            case 0:
                return Messages.get( "DPropertiesJB.property" );
            case 1:
                return Messages.get( "DPropertiesJB.value" );
            case 2:
                return Messages.get( "DPropertiesJB.formula" );
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        // rows is assigned only after the DefaultTableModel constructor returns, so a call made
        // during that constructor sees null and gets 0.
        if( rows == null )
        {
            return 0;
        }
        return rows.size();
    }

    /**
     * Returns the row object to a row index.
     * 
     * @param row the row index
     * @return the row object with all properties of the row
     */
    public PropertyRow getRow( int row )
    {
        // Throws IndexOutOfBoundsException for indexes outside the list, including -1.
        return rows.get( row );
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt( int row, int column )
    {
        PropertyRow propertyRow = getRow( row );

        switch( column )
        {
            case 0:
                return propertyRow.name;
            case 1:
                return propertyRow.value;
            case 2:
                return propertyRow.formula;
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable( int row, int column )
    {
        // The name column stays read-only.
        return column == 1 || column == 2;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt( Object aValue, int row, int column )
    {
        if( row < 0 )
        {
            // A negative index is ignored instead of reaching getRow, which would throw.
            return;
        }

        PropertyRow propertyRow = getRow( row );
        switch( column )
        {
            case 1:
                // Stored as given, with no conversion to the row's type.
                propertyRow.value = aValue;
                break;
            case 2:
                // Column 2 only accepts a FormulaField or null; anything else throws
                // ClassCastException.
                propertyRow.formula = (FormulaField)aValue;
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class< ? > getColumnClass( int column )
    {
        switch( column )
        {
            case 0:
                return String.class;
            case 1:
                // Object for the whole value column because rows differ in type; PropertyTable
                // picks editors and renderers per row instead.
                return Object.class;
            case 2:
                return FormulaField.class;
        }
        return null;
    }

}
