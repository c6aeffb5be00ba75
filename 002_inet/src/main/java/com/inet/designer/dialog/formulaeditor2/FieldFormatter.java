package com.inet.designer.dialog.formulaeditor2;

import com.inet.report.DatabaseField;
import com.inet.report.Field;

/**
 * A formatter for a field to format them for basic and crystal syntax.
 */

public class FieldFormatter
{
    /**
     * Format a databasefield correctly for the given syntax kind.
     * 
     * @param dbField
     *            the field to format
     * @param syntax
     *            the syntax
     * @return the field as a string.
     */
    public static String formatFieldReference( Field dbField, EditorContext.ContextKind syntax )
    {
        // This is returned when the type matches none of the branches below.
        String refValue = "{ }";
        String alias = "";
        int type = dbField.getType();
        String name = dbField.getName();
        // In SQL, a parameter keeps the {?name} form. Any other name is returned bare, but the
        // part after its first dot is quoted, so "tab.col" becomes tab."col".
        if( syntax == EditorContext.ContextKind.SQL )
        {
            if( type == 16 ) // parameter field
                refValue = "{?" + name + "} "; //$NON-NLS-1$ //$NON-NLS-2$
            else
            {
                refValue = name;
                int pos = name.indexOf( "." );
                if( pos != -1 )
                {
                    refValue = name.substring( 0, pos + 1 ) + "\"" + name.substring( pos + 1 ) + "\"";
                }
            }
            return refValue;
        }
        if( type == 14 ) // database field
        {
            DatabaseField field = ((DatabaseField)dbField);
            if( field.hasColumnLabel() )
                name = field.getTableSource().getAlias() + "." + field.getColumnLabel();
            refValue = "{" + name + "} ";
        }
        else if( type == 16 ) // parameter field
        {
            refValue = "{?" + name + "} ";
        }
        else if( type == 13 ) // formula field
        {
            refValue = "{@" + name + "} ";
        }
        else if( type == 17 )
        {
            refValue = "{%" + name + "} ";
        }
        else if( type == 12 ) // group name field
        {
            // This recurses on the wrapped field with the same syntax, so the inner reference
            // brings its own trailing space.
            refValue = "GroupName (" + formatFieldReference( dbField.getField(), syntax ) + ") ";
        }
        else if( type == 11 ) // running total field
        {
            refValue = "{#" + name + "} ";
        }
        return refValue;
    }
}
