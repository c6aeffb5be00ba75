package com.inet.designer.dialog.factur;

import com.inet.lib.util.StringFunctions;
import com.inet.report.renderer.factur.model.FacturModelNode;
import com.inet.report.renderer.factur.model.ModelPath;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wrapper for a {@link FacturModelNode}, it is used for a {@link FacturTreeModel} and holds a {@link FieldMapping}
 * and a list of child nodes. Beside that the {@link FacturModelNode} as {@link FacturTreeNode#modelNode}
 */
public class FacturTreeNode
{

    /**
     * Never null after construction, because a null argument is replaced by an empty list.
     */
    private List<FacturTreeNode> children;

    private FacturModelNode modelNode;

    private FacturTreeNode parentNode;

    private boolean required = false;

    public FieldMapping fieldRef;

    /**
     * A nodeNumber of 0 means the number is inherited from the nearest numbered ancestor.
     * lastNodeNumber is this node's own counter for nextNodeNumber().
     */
    private int nodeNumber = 0;
    private int lastNodeNumber = 0;

    /**
     * Create a new {@link FacturTreeNode} with the given informations
     * 
     * @param node initial model data
     * @param parentNode the parent node, <code>null</code> for the root node
     * @param children the list of child nodes, <code>null</code> for a new empty list
     * @param required <code>true</code> if the node is required and <code>false</code> else
     */
    public FacturTreeNode( @Nonnull FacturModelNode node, @Nullable FacturTreeNode parentNode,
                           @Nullable List<FacturTreeNode> children, boolean required )
    {
        super();
        this.modelNode = node;
        this.children = children;
        this.parentNode = parentNode; // may be null in case of root node.
        this.required = required;
        // A child starts with its parent's own number, not the inherited one, and starts counting
        // from it.
        if( parentNode != null )
        {
            this.nodeNumber = parentNode.nodeNumber;
            this.lastNodeNumber = this.nodeNumber;
        }
        if( this.children == null )
        {
            this.children = new ArrayList<>();
        }
    }

    // TreeModel funktions

    /**
     * Read the display text of the factur tree
     * 
     * @return the display name of the {@link FacturModelNode} or its {@link ModelPath} as string, not <code>null</code>
     */
    @Nonnull
    String getDisplayText()
    {
        // Falls back to the model path when the display name is null or empty.
        if( StringFunctions.isEmpty( modelNode.getDisplayName() ) )
        {
            return modelNode.getPath().toString();
        }
        return modelNode.getDisplayName();
    }

    /**
     * The path in the model of the underlying {@link FacturModelNode}.
     * 
     * @return the {@link ModelPath} of the {@link FacturModelNode}.
     */
    @Nonnull
    ModelPath getPath()
    {
        return modelNode.getPath();
    }

    /**
     * Set the current node number of the used {@link FacturModelNode}.
     * 
     * @param nodeNumber the new node number, >0
     */
    void setNodeNumber( int nodeNumber )
    {
        // Keeps the local number, the counter and the wrapped model node in step.
        this.nodeNumber = nodeNumber;
        this.lastNodeNumber = this.nodeNumber;
        this.modelNode.setNodeNumber( nodeNumber );
    }

    /**
     * Read the node number of this {@link FacturTreeNode}.
     * 
     * @return the node number if greater then 0 and node number of the parent if this one is 0
     */
    int getNodeNumber()
    {
        // Walks up to the first ancestor with a positive number. Returns 0 when no node on the
        // path has one.
        if( nodeNumber > 0 )
        {
            return nodeNumber;
        }
        else if( getParentNode() != null )
        {
            return getParentNode().getNodeNumber();
        }
        return nodeNumber;
    }

    /**
     * Increment and read the highest node number.
     * 
     * @return a not yet used node number, >0
     */
    int nextNodeNumber()
    {
        // The counter is per node and starts at the node's own number. With nodeNumber 3, calls
        // return 4, 5, and so on.
        lastNodeNumber++;
        return lastNodeNumber;
    }

    // --------------------------------------------------------------------- getter / setter methods --------//

    @Nullable
    FacturTreeNode getParentNode()
    {
        return parentNode;
    }

    @Nonnull
    FacturModelNode getModelNode()
    {
        return modelNode;
    }

    /**
     * Check if this node or one of its children has a field mapping.
     * 
     * @return <code>true</code> if a mapping is set in this subtree
     */
    boolean isUsed()
    {
        if( fieldRef != null )
        {
            return true;
        }
        for( FacturTreeNode child : children )
        {
            if( child.isUsed() )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if this nodes field mapping is required.
     * 
     * @return <code>true</code> if its required, <code>false</code> if not
     */
    boolean isRequired()
    {
        return required;
    }

    /**
     * Add a child node to the underlying node.
     * 
     * @param node not <code>null</code>
     */
    void addChild( @Nonnull FacturTreeNode node )
    {
        children.add( node );
    }

    /**
     * Insert a child node at the given index.
     * 
     * @param index the position of the new child
     * @param node not <code>null</code>
     */
    void addChild( int index, @Nonnull FacturTreeNode node )
    {
        children.add( index, node );
    }

    /**
     * remove a child node from the underlying node.
     * 
     * @param node not <code>null</code>
     */
    void removeChild( @Nonnull FacturTreeNode node )
    {
        children.remove( node );
    }

    /**
     * Creates a new instance of this FacturTreeNode without copying the child elements.
     * 
     * @return a new {@link FacturTreeNode} instance
     */
    public FacturTreeNode copy()
    {
        // The copy points to this node's parent but is not added to its children. The caller has
        // to insert it.
        return copyNode( this, getParentNode(), false );
    }

    /**
     * Creates a new instance of this FacturTreeNode and a deep copy of all child elements.
     * 
     * @return a new {@link FacturTreeNode} instance with all childs copied
     */
    public FacturTreeNode deepCopy()
    {
        return copyNodeWithChildren( this, getParentNode(), false );
    }

    /**
     * Copies a node without their children and links it to the given parent.
     * 
     * @param node the current model node as basis
     * @param parentNode the copied parent for the new model node
     * @param keepNodeNumber <code>true</code> to keep the node number even if it is 0
     * @return the new copy of the model node
     */
    private FacturTreeNode copyNode( FacturTreeNode node, FacturTreeNode parentNode, boolean keepNodeNumber )
    {
        List<FacturTreeNode> children = new ArrayList<>();
        FacturModelNode copyModelNode = node.getModelNode().copy();
        // The copy is linked to parentNode but not registered in that parent's child list.
        FacturTreeNode copy = new FacturTreeNode( copyModelNode, parentNode, children, node.isRequired() );
        int nodeNumber = node.getNodeNumber();
        // An unnumbered source gives the copy a fresh number from the source's counter. If the
        // source and its ancestors are all 0, successive copies get 1, 2, and so on.
        if( nodeNumber == 0 && !keepNodeNumber )
        {
            copy.setNodeNumber( node.nextNodeNumber() );
        }
        else
        {
            copy.setNodeNumber( nodeNumber );
        }
        if( node.fieldRef != null )
        {
            // The mapping copy registers the field in the current document's Factur-X settings.
            copy.fieldRef = new FieldMapping( node.fieldRef, copy );
        }

        return copy;
    }

    /**
     * Copies a node and their children and links it to the given parent.
     * 
     * @param node the current model node as basis
     * @param parentNode the copied parent for the new model node
     * @param keepNodeNumber <code>true</code> to keep the node number even if it is 0
     * @return the new copy of the model node
     */
    private FacturTreeNode copyNodeWithChildren( FacturTreeNode node, FacturTreeNode parentNode, boolean keepNodeNumber )
    {
        List<FacturTreeNode> children = new ArrayList<>();
        FacturModelNode copyModelNode = node.getModelNode().copy();
        FacturTreeNode copy = new FacturTreeNode( copyModelNode, parentNode, children, node.isRequired() );
        int nodeNumber = node.getNodeNumber();
        if( nodeNumber == 0 && !keepNodeNumber )
        {
            copy.setNodeNumber( node.nextNodeNumber() );
        }
        else
        {
            copy.setNodeNumber( nodeNumber );
        }

        for( FacturTreeNode child : node.getChildren() )
        {
            // Children keep their (possibly inherited) numbers and are appended in their original
            // order.
            copy.addChild( node.copyNodeWithChildren( child, copy, true ) );
        }
        if( node.fieldRef != null )
        {
            copy.fieldRef = new FieldMapping( node.fieldRef, copy );
        }

        return copy;
    }

    @Nonnull
    List<FacturTreeNode> getChildren()
    {
        // Returns the live list, so changes made through it change this node.
        return children;
    }

    @Override
    public @Nonnull String toString()
    {
        return getDisplayText();
    }
}
