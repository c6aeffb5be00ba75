/*
 * Builds a tree node for one report field in the formula navigator. The field's type code picks
 * the icon, and the field itself is passed on as the node's object. The label is either the field
 * name or a given text, and group nodes also show the name of their group's field.
 */
package com.inet.designer.dialog.formulaeditor2.navigator;

import com.inet.designer.DesignerIcons;
import com.inet.designer.reportbrowser.ReportTreeBuilder.ComponentNode;
import com.inet.report.Field;
import com.inet.report.Group;

import javax.swing.Icon;

/**
 * Field node.
 */
public class FieldNavigatorNode extends ComponentNode
{

    /**
     * @param field the field of this node, its name is used as display name
     */
    public FieldNavigatorNode( Field field )
    {
        super( field.getName(), fieldIcon( field ), field );
    }
    
    /**
     * Shows the given text instead of the field name. The navigator uses this for group nodes,
     * whose labels look like "# 2 :" followed by the group name field's name.
     */
    public FieldNavigatorNode( Field field, String name )
    {
        super( name, fieldIcon( field ), field );
    }

    /**
     * Returns the icon for the type of the field, <code>null</code> for unknown types.
     */
    private static Icon fieldIcon( Field field )
    {
        Icon icon;
        // Each type code from 10 to 17 maps to exactly one icon file. Any other code falls to the
        // default, which returns null, so the node has no icon.
        switch( field.getType() )
        {
            case 10 :
                icon = DesignerIcons.getIcon( "f_special_16.png" );
                break;
            case 11 :
                icon = DesignerIcons.getIcon( "f_sum_16.png" );
                break;
            case 12 :
                icon = DesignerIcons.getIcon( "f_group_16.png" );
                break;
            case 13 :
                icon = DesignerIcons.getIcon( "f_formula_16.png" );
                break;
            case 14 :
                icon = DesignerIcons.getIcon( "db_16.png" );
                break;
            case 15 :
                icon = DesignerIcons.getIcon( "Sort_16.png" );
                break;
            case 16 :
                icon = DesignerIcons.getIcon( "f_prompt_16.png" );
                break;
            case 17 :
                icon = DesignerIcons.getIcon( "f_sql_16.png" );
                break;
            default :
                icon = null;
        }
        return icon;
    }
    
    @Override
    public String toString()
    {
        // When the user object is a Group, the label gains the name of that group's field: a label
        // L becomes L, then a comma and a space, then that name.
        if( getUserObject() instanceof Group )
        {
            return super.toString() + ", " + ((Group)getUserObject()).getField().getName();
        }
        return super.toString();
    }

}
