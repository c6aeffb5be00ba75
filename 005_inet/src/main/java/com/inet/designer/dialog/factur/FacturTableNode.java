/*
 * Serves as the tree-table model for the Factur table: an AbstractFacturTreeModel rooted at a
 * FacturNode, and also a wrapper that exposes one node's path, type, label and business terms. The
 * table adapter asks it for children, three column names and cell values, and columns 1 and 2 get
 * a new FacturTableNode per call over the same FacturNode. Linking a field goes through
 * setFieldRef or setCellValue. These update the FacturNode's fieldRef or this wrapper's own copy
 * and fire insert, change or remove events, which FacturTable maps back to table rows.
 */
package com.inet.designer.dialog.factur;

import com.inet.designer.i18n.LanguageMessages;
import com.inet.report.renderer.factur.model.FacturModelNode;
import com.inet.report.renderer.factur.model.ModelPath;

import javax.annotation.Nullable;

/**
 * Custom table factur model node.
 */
public class FacturTableNode extends AbstractFacturTreeModel
{

    private FacturNode node;

    /**
     * A link kept apart from the wrapped node's public fieldRef. getCellValue copies it into new
     * wrappers and setCellValue sets it, while getFieldRef reads the FacturNode's link instead.
     */
    private FieldSelection fieldRef;

    /**
     * @param root the root node
     */
    public FacturTableNode( FacturNode root )
    {
        super( root );
        this.node = root;
    }

    ModelPath getPath()
    {
        return node.getPath();
    }

    boolean hasType()
    {
        // Only typed nodes can take a field; FacturCellEditor, isCellEditable and the drop check
        // all test this.
        return node.getNode().getType() != null;
    }

    boolean isRequired2()
    {
        return node.getNode().isRequired();
    }

    String getLabel()
    {
        return node.getLabel();
    }

    FacturModelNode getNode()
    {
        return node.getNode();
    }

    /**
     * Joins the terms with a comma and a space, so terms A and B give "A, B".
     */
    String getBusinessTermsText()
    {
        return String.join( ", ", node.getNode().getBusinessTerms() );
    }

    @Override
    public int getColumnCount()
    {
        return 3;
    }

    @Override
    public String getColumnName( int column )
    {
        switch( column )
        {
            case 0 :
                return LanguageMessages.getMessage( "FacturDialog.factur_field_column_name" ); //NON-NLS
            case 1 :
                return LanguageMessages.getMessage( "FacturDialog.business_column_name" ); //NON-NLS
            default :
                return LanguageMessages.getMessage( "FacturDialog.source_column_name" ); //NON-NLS
        }

    }

    @Override
    public Class<?> getColumnClass( int column )
    {
        return FacturTableNode.class;
    }

    @Override
    public Object getCellValue( Object node, int column )
    {
        // Column 0 returns the FacturNode itself, columns 1 and 2 return a new wrapper carrying
        // this model's fieldRef, and other columns give null. A new wrapper has its own empty
        // listener list, so events fired on it reach no listener of this model.
        switch( column )
        {
            case 0 :
                return node;
            case 1 :
            case 2 :
                FacturTableNode sn = new FacturTableNode( (FacturNode)node );
                sn.fieldRef = fieldRef;
                return sn;
        }

        return null;
    }

    @Override
    public boolean isCellEditable( Object node, int column )
    {
        // With three columns, only column 2 of a typed node is editable.
        if( column > 1 && ((FacturNode)node).getNode().getType() != null )
        {
            return true;
        }

        return false;
    }

    @Override
    public void setCellValue( Object value, Object node, int column )
    {
        // The link held before the edit decides which event type fires.
        FieldSelection fieldRef = ((FacturNode)node).fieldRef;
        if( column == 2 && value instanceof FacturTableNode )
        {
            this.fieldRef = ((FacturTableNode)value).fieldRef;
            // With no earlier link an insert event fires, otherwise a change event. Path, indices
            // and children are null, so listeners find the row from the event source alone.
            if( fieldRef == null )
            {
                fireNodesInserted( value, null, null, null );
            }
            else
            {
                fireNodesChanged( value, null, null, null );
            }
        }
        else if( column == 2 && value == null )
        {
            ((FacturNode)node).fieldRef = null;
            this.fieldRef = null;
            // A null value, which FacturCellEditor returns when no field is linked, clears both
            // links. A remove event fires only if a field was linked before.
            if( fieldRef != null && fieldRef.getField() != null )
            {
                fireNodesRemoved( new FacturTableNode( (FacturNode)node ), null, null, null );
            }
        }
    }

    @Override
    public Object getChild( Object parent, int index )
    {
        // Parents that are not FacturNode have no children, so isLeaf reports them as leaves.
        if( parent instanceof FacturNode )
        {
            return ((FacturNode)parent).getChildren().get( index );
        }
        return null;
    }

    @Override
    public int getChildCount( Object parent )
    {
        if( parent instanceof FacturNode )
        {
            return ((FacturNode)parent).getChildren().size();
        }
        return 0;
    }

    public FieldSelection getFieldRef()
    {
        return node.fieldRef;
    }

    public void setFieldRef( @Nullable FieldSelection fieldRef )
    {
        FieldSelection oldField = node.fieldRef;
        // Marks the model node used exactly when a field is linked.
        node.getNode().setUsed( fieldRef != null );
        node.fieldRef = fieldRef;
        // The event follows the transition: no field to a field inserts, a field to another field
        // changes, a field to no field removes, and no field to no field fires nothing.
        if( oldField == null && fieldRef != null )
        {
            fireNodesInserted( this, null, null, null );
        }
        else if( oldField != null && fieldRef != null )
        {
            fireNodesChanged( this, null, null, null );
        }
        else if( oldField != null && fieldRef == null )
        {
            fireNodesRemoved( this, null, null, null );
        }
    }

}
