/*
 * Tree node for the Factur dialog. It wraps a FacturModelNode together with its parent, its child
 * list and a required flag fixed at construction. It also carries the public fieldRef, the report
 * field linked to the node, which FacturTableNode reads and writes directly.
 */
package com.inet.designer.dialog.factur;

import com.inet.lib.util.StringFunctions;
import com.inet.report.renderer.factur.model.FacturModelNode;
import com.inet.report.renderer.factur.model.ModelPath;

import java.util.ArrayList;
import java.util.List;

/**
 * The model node of the Factur table.
 */
public class FacturNode
{
    private FacturModelNode modelNode;

    private FacturNode parent;

    private List<FacturNode> children;

    private boolean required = false;

    /** The field of the current report linked to the node. */
    public FieldSelection fieldRef;

    public FacturNode( FacturModelNode modelNode, FacturNode parent, List<FacturNode> children, boolean required )
    {
        this.modelNode = modelNode;
        this.children = children;
        this.parent = parent;
        this.required = required;
        // A null child list is replaced by an empty one, so addChild and getChildren never see
        // null.
        if( this.children == null )
        {
            this.children = new ArrayList<FacturNode>();
        }
    }

    String getLabel()
    {
        // Falls back to the model path text when the display name is empty.
        if( StringFunctions.isEmpty( modelNode.getDisplayName() ) )
        {
            return modelNode.getPath().toString();
        }

        return modelNode.getDisplayName();
    }

    ModelPath getPath()
    {
        return modelNode.getPath();
    }

    FacturNode getParent()
    {
        return parent;
    }

    FacturModelNode getNode()
    {
        return modelNode;
    }

    boolean isRequired()
    {
        return required;
    }

    void addChild( FacturNode child )
    {
        children.add( child );
    }

    /**
     * Returns the live list, so changes made through it alter this node's children.
     */
    List<FacturNode> getChildren()
    {
        return children;
    }

    @Override
    public String toString()
    {
        return getLabel();
    }
}
