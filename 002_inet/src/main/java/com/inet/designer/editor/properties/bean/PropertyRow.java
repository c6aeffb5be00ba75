package com.inet.designer.editor.properties.bean;

import com.inet.report.FormulaField;

import java.beans.PropertyEditor;

/**
 * Represents a single row in the PropertyTableModel.
 */
public class PropertyRow
{

    /**
     * The name of the property
     */
    public String name;

    /**
     * The description of the property
     */
    public String description;

    /**
     * The type/class of the value of the property
     */
    public Class type;

    /**
     * The value of the property.
     */
    public Object value;
    
    /**
     * The formula of the property.
     */
    public FormulaField formula;

    /**
     * The type code of the value
     */
    public int typeCode;

    /**
     * The editor of the value. If this is not null then the editor shows a combo box with the editor tags.
     */
    public PropertyEditor editor;

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append( "name=" );
        buffer.append( name );
        buffer.append( ", " );
        buffer.append( "class=" );
        // A null type is printed as "unknown" instead of throwing an exception.
        buffer.append( type == null ? "unknown" : type.getName() );
        buffer.append( ", " );
        buffer.append( "value=" );
        buffer.append( value );
        buffer.append( ", " );
        buffer.append( "editor=" );
        buffer.append( editor );

        return buffer.toString();
    }

}
