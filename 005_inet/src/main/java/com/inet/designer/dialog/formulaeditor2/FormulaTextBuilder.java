package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.dialog.formulaeditor2.EditorContext.ContextKind;
import com.inet.report.DatabaseField;
import com.inet.report.Field;

/**
 * This builds a specific text for a Field. This is the central transparent point for converting a field to text.
 * 
 */
public class FormulaTextBuilder {

    /**
     * This formats the name of a field with brackets. The bracket type depends on the field type.
     * <ul>
     * <li>for SQL, parameter fields are formatted as {?name}, other names get the part after the first dot quoted
     * <li>{@link DatabaseField} uses the table alias and the column label if a column label exists
     * <li>group name fields wrap the formatted inner field
     * <li>default "{ }" for other field types
     * </ul>
     * 
     * @param field the field to format
     * @param language the language for the formatted string
     * @return the formatted text
     */
    public static String formatField( Field field, ContextKind language ) {

        // The type code decides the bracket form. An unmatched type keeps "{ }".
        String fieldName = "{ }";

        int type = field.getType();
        String name = field.getName();
        if( language == ContextKind.SQL ) {
            // In SQL only type 16 is bracketed. Every other type is treated as a possibly
            // qualified name.
            if( type == 16 ) {
                fieldName = "{?" + name + "} ";
            } else {
                fieldName = name;
                int index = name.indexOf( "." );
                if( index != -1 ) {
                    // Only the first dot splits the name: "Orders.Amount" becomes Orders."Amount"
                    // and "a.b.c" becomes a."b.c". The alias keeps its dot, and a name without a
                    // dot is returned unchanged.
                    String alias = name.substring( 0, index + 1 );
                    name = name.substring( index + 1 );
                    fieldName = alias + '"' + name + '"';
                }
            }
        } else if( type == 14 ) {
            // A field of type 14 must be a DatabaseField or this cast fails.
            DatabaseField f = (DatabaseField)field;
            if( f.hasColumnLabel() ) {
                name = f.getTableSource().getAlias() + "." + f.getColumnLabel();
            }
            fieldName = "{" + name + "} ";
        } else if( type == 16 ) {
            fieldName = "{?" + name + "} ";
        } else if( type == 13 ) {
            fieldName = "{@" + name + "} ";
        } else if( type == 17 ) {
            fieldName = "{%" + name + "} ";
        } else if( type == 12 ) {
            // This recurses on the inner field with the same language. Bracketed forms end with a
            // space, so the output looks like "GroupName ({@x} ) ".
            fieldName = "GroupName (" + formatField( field.getField(), language ) + ") ";
        } else if( type == 11 ) {
            fieldName = "{#" + name + "} ";
        }
        return fieldName;
    }
}
