package com.inet.designer.fieldbrowser;

import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerUtils;
import com.inet.report.Field;
import com.inet.report.PromptField;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree node for the field browser; kind holds either a category code from getCategoryName or 5020
 * for a plain folder, 7004 for a field shown by its display name, 7003 for a field with an
 * explicit label.
 */
public class FieldTreeNode extends DefaultMutableTreeNode implements Comparable
{

    private int kind;

    private Field field;

    private boolean enabled = true;

    private String label;

    /**
     * Creates a folder node with the given name.
     * 
     * @param userObject the name of the folder
     */
    FieldTreeNode( String userObject )
    {
        super( userObject, true );
        this.kind = 5020;
        this.field = null;
    }

    /**
     * Creates a category folder node of the given kind.
     * 
     * @param kind the kind of the folder
     */
    FieldTreeNode( int kind )
    {
        super( FieldTreeNode.getCategoryName( kind ), true );
        this.kind = kind;
        this.field = null;
    }

    FieldTreeNode( Field userObject )
    {
        super( DesignerUtils.getFieldDisplayName( userObject ), false );
        this.field = userObject;
        kind = 7004;
    }

    FieldTreeNode( Field userObject, String label )
    {
        super( label, false );
        this.field = userObject;
        kind = 7003;
    }

    /**
     * @return the label
     */
    public String getLabel()
    {
        if( field instanceof PromptField)
        {
            // Prompt fields always report "prompt" plus their index, ignoring any label set with
            // setLabel; e.g. index 2 gives "prompt2".
            return "prompt" + ((PromptField)field).indexOf();
        }
        return label;
    }

    /**
     * @param label the label to set
     */
    public void setLabel( String label )
    {
        this.label = label;
    }

    /**
     * Checks if the node represents a field.
     * 
     * @return true for field nodes
     */
    public boolean isFieldEntry()
    {
        return kind == 7004 || kind == 7003;
    }

    /**
     * Returns whether the node is a field with the type code 13, 16, 17 or 11.
     */
    public boolean isTyped()
    {
        if( isFieldEntry() )
        {
            return getTypeCode() == 13 || getTypeCode() == 16
                || getTypeCode() == 17 || getTypeCode() == 11;
        }
        return false;
    }

    public boolean isFormulaOrSpecial()
    {
        // Unlike isTyped, this also accepts type code 12 and does not require a field entry, so
        // category folders of these kinds qualify too.
        return getKind() == 5002 || getKind() == 5004
            || getKind() == 5006 || getKind() == 5005 || getKind() == 5003
            || getTypeCode() == 13 || getTypeCode() == 12
            || getTypeCode() == 16 || getTypeCode() == 17
            || getTypeCode() == 11;
    }

    public boolean isSelectableField()
    {
        if( isFieldEntry() )
        {
            int type = getTypeCode();
            // Nodes with no resolved type (-1) and fields of type 14, 12 or 10 are not selectable.
            return type != -1 && type != 14 && type != 12
                && type != 10;
        }
        return false;
    }

    @Override
    public void add( MutableTreeNode child )
    {
        if( child instanceof FieldTreeNode )
        {
            insertSorted( (FieldTreeNode)child );
            return;
        }
        // Only FieldTreeNode children are accepted; anything else is rejected with
        // IllegalArgumentException.
        throw new IllegalArgumentException();
    }

    public void insertSorted( FieldTreeNode child )
    {
        // folders and fields of type 14 or 16 are appended, all other fields are inserted alphabetically
        if( child.field == null || child.getTypeCode() == 14 || child.getTypeCode() == 16 )
        {
            super.add( child );
        }
        else
        {
            int i = 0;
            String childName = String.valueOf( child );
            // Linear scan for the first child whose text is not smaller, ignoring case; e.g.
            // "beta" goes before "Gamma" and after "alpha".
            for( ; i < getChildCount(); i++ )
            {
                String pos = String.valueOf( getChildAt( i ) );
                if( childName.compareToIgnoreCase( pos ) > 0 )
                {
                    continue;
                }
                break;
            }
            // This goes through the overridden insert, which then re-sorts all children by kind,
            // so the alphabetical position holds only among children of equal kind.
            super.insert( child, i );
        }
    }

    /**
     * @return the field
     */
    public Field getField()
    {
        return field;
    }

    /**
     * set the enable mode
     * 
     * @param enabled
     */
    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    /**
     * return the enable mode
     * 
     * @return Returns the enable
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /* returns the correct type code for the 'special' fields code to correctly display them */
    public int getTypeCode()
    {
        switch( kind )
        {
            case 5001:
            case 5020:
                return kind;
            case 5002:
                return 13;
            case 5003:
                return 12;
            case 5004:
                return 16;
            case 5005:
                return 11;
            case 5006:
                return 17;
            case 5007:
                return 10;
            case 7000:
            case 7001:
            case 7002:
            case 7003:
                return 14;
            case 7004:
                // Field nodes with the display-name constructor take their type from the field;
                // 7003 nodes always answer 14 instead.
                return field != null ? field.getType() : -1;
        }
        // in any other case
        return -1;
    }

    public int getKind()
    {
        return kind;
    }

    private static final String getCategoryName( int kind )
    {
        String key = null;
        switch( kind )
        {
            case 5000:
                key = "Report_Fields_";
                break;
            case 5001:
                key = "Database_Fields";
                break;
            case 5002:
                key = "Formula_Fields";
                break;
            case 5003:
                key = "Group_Name_Fields";
                break;
            case 5004:
                key = "Parameter_Fields";
                break;
            case 5005:
                key = "Summary_Fields";
                break;
            case 5006:
                key = "SQL_Expression_Fields";
                break;
            case 5007:
                key = "Special_Fields";
                break;
            case 7000:
                key = "User";
                break;
            case 7001:
                key = "Document_Properties";
                break;
            case 7002:
                key = "Print_State";
                break;
            default:
                break;
        }
        if( key != null )
        {
            return Messages.getString( key );
        }
        // Kinds without a message key, such as 5020 or field kinds, get an empty name.
        return "";
    }

    /**
     * Compares two treenodes for their field kind and sorts accordingly, the summary fields folder at the end
     */
    public int compareKind( FieldTreeNode other )
    {
        Integer ownindex = this.getKind();
        Integer otherindex = other.getKind();

        if( this.getKind() == 5005 )
        {
            // The summary folder (5005) sorts after any other node; two 5005 nodes still give
            // MAX_VALUE, so the order is not symmetric for them.
            return Integer.MAX_VALUE;
        }
        if( other.getKind() == 5005 )
        {
            return Integer.MIN_VALUE;
        }
        return ownindex.compareTo( otherindex );
    }

    @Override
    public void insert( MutableTreeNode newChild, int childIndex )
    {
        super.insert( newChild, childIndex );
        // Collections.sort is stable, so nodes of equal kind keep the order the insertion gave
        // them.
        Collections.sort( children, new Comparator<Object>()
        {

            /**
             * compares two treenodes for their field kind and sorts accordingly
             */
            public int compareNodes( TreeNode obj1, TreeNode obj2 )
            {
                return ((FieldTreeNode)obj1).compareKind( (FieldTreeNode)obj2 );
            }

            @Override
            public int compare( Object obj1, Object obj2 )
            {
                return compareNodes( (TreeNode)obj1, (TreeNode)obj2 );
            }
        } );
    }

    /**
     * compares two treenodes for their field kind and sorts them accordingly
     */
    @Override
    public int compareTo( Object another )
    {
        return compareKind( (FieldTreeNode)another );
    }

}
