/*
 * Wraps a report Field as a completion entry whose text is the field's display name for the given
 * query language and whose category is the name of the field's type. The matches method accepts a
 * prefix of that display text or of other names of the field, and the icon is looked up from the
 * field on every call rather than stored with setIcon.
 */
package com.inet.designer.dialog.formulaeditor2.completion;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.formulaeditor2.EditorMode;
import com.inet.designer.dialog.formulaeditor2.FieldNames;
import com.inet.designer.util.DesignerUtil;
import com.inet.designer.DesignerUtils;
import com.inet.report.DatabaseField;
import com.inet.report.Field;

import javax.swing.Icon;

public class FieldItem extends CompletionItem {

    private Field field;

    private String category;

    public FieldItem( Field field, EditorMode.QueryLanguage language )
    {
        super( FieldNames.getDisplayText( field, language ) );
        category = DesignerUtil.getTypeName( field.getType() );
        this.field = field;
    }

    @Override
    public Icon getIcon()
    {
        return DesignerIcons.getFieldIcon( field );
    }

    @Override
    public boolean matches( String str )
    {
        // The display text is tried first, case-insensitively; only when it fails are the other
        // names checked.
        String itemString = getText().toLowerCase();
        String matcher = str.toLowerCase();
        if( itemString.startsWith( matcher ) )
        {
            return true;
        }
        // The fallback name depends on the type code: type 12 uses the name of the field returned
        // by getField, other types besides 14 use the field's own name.
        int type = field.getType();
        itemString = "";
        if( type == 12 )
        {
            itemString = field.getField().getName();
        }
        else if( type == 14 )  // database field
        {
            itemString = field.getName();
            DatabaseField f = (DatabaseField)field;
            // With a column label both the label alone and alias plus label are tried, e.g. alias
            // A and label Total match both "tot" and "a.t".
            if( f.hasColumnLabel() )
            {
                itemString = f.getTableSource().getAlias() + "." + f.getColumnLabel();
                if( f.getColumnLabel().toLowerCase().startsWith( matcher ) )
                {
                    return true;
                }
            }
        }
        else
        {
            itemString = field.getName();
        }
        if( itemString.toLowerCase().startsWith( matcher ) )
        {
            return true;
        }
        return false;
    }

    @Override
    public String toDisplayString( boolean html )
    {
        StringBuilder sb = new StringBuilder();
        if( html )
        {
            sb.append( "<html><font color='#000000'> " );
            // Only the HTML form escapes the text, so field names with markup characters do not
            // break the rendered label.
            sb.append( DesignerUtils.escapeXml( getText() ) );
        }
        else
        {
            sb.append( getText() );
        }
        if( html )
        {
            sb.append( "</font><font color='#777777'> " );
        }
        // The category part is left out when the type name is null or empty.
        if( category != null && category.length() > 0 )
        {
            sb.append( " - " );
            sb.append( category );
        }
        if( html )
        {
            sb.append( "</font> </html> " );
        }
        return sb.toString();

    }
}
