package com.inet.designer.dialog.factur;

import com.inet.lib.util.StringFunctions;
import com.inet.report.renderer.factur.model.FacturModelNode;
import com.inet.report.renderer.factur.model.ModelPath;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the factur tree that wraps a {@link FacturModelNode}.
 */
public class FacturNode
{

    private FacturModelNode modelNode;
    private List<FacturNode> children;
    private FacturNode parent;
    private boolean required = false;
    public FieldRef field;
    /**
     * nodeNumber 0 means "inherit from the parent" (see getNodeNumber). lastNodeNumber is the
     * counter used by nextNodeNumber.
     */
    private int nodeNumber = 0;
    private int lastNodeNumber = 0;


    public FacturNode (FacturModelNode modelNode, FacturNode parent, List<FacturNode> children, boolean required)
    {
        this.modelNode = modelNode;
        this.children = children;
        this.parent = parent;
        this.required = required;
        // A child starts with its parent's own number and uses it as its counter.
        if( parent != null )
        {
            nodeNumber = parent.nodeNumber;
            lastNodeNumber = nodeNumber;
        }
        // A null list becomes an empty one, so add and remove never meet null.
        if( this.children == null )
        {
            this.children = new ArrayList<FacturNode> ();
        }
    }


    /**
     * Gets the label
     * 
     * @return the label
     */
    String getLabel ()
    {
        // An empty display name falls back to the model path.
        if( StringFunctions.isEmpty (modelNode.getDisplayName ()) )
        {
            return modelNode.getPath ().toString ();
        }
        return modelNode.getDisplayName ();
    }


    /**
     * Gets the path
     * 
     * @return the path
     */
    ModelPath getPath ()
    {
        return modelNode.getPath ();
    }


    /**
     * Sets the node index.
     * 
     * @param nodeNumber the node number
     */
    void setNodeNumber (int nodeNumber)
    {
        this.nodeNumber = nodeNumber;
        this.lastNodeNumber = nodeNumber;
        // Also resets the counter and passes the number on to the model node.
        modelNode.setNodeNumber (nodeNumber);
    }


    /**
     * Gets the node index
     * 
     * @return the node index
     */
    int getNodeNumber ()
    {
        // Walks up the parents until a positive number is found, e.g. own 0 with parent 3 gives 3.
        // Returns 0 only if no ancestor has one.
        if( nodeNumber > 0 )
        {
            return nodeNumber;
        }
        if( getParent () != null )
        {
            return getParent ().getNodeNumber ();
        }
        return nodeNumber;
    }


    int nextNodeNumber ()
    {
        // Pre-increments, e.g. counter 2 returns 3. Repeated copies of one node get consecutive
        // numbers.
        lastNodeNumber++;
        return lastNodeNumber;
    }


    /**
     * Gets the parent
     * 
     * @return the parent
     */
    FacturNode getParent ()
    {
        return parent;
    }


    /**
     * Gets the modelNode
     * 
     * @return the modelNode
     */
    FacturModelNode getModelNode ()
    {
        return modelNode;
    }


    /**
     * @return the required flag
     */
    boolean isRequired ()
    {
        return required;
    }


    void addChild (FacturNode child)
    {
        children.add (child);
    }


    void addChild (int position, FacturNode child)
    {
        children.add (position, child);
    }


    void removeChild (FacturNode child)
    {
        children.remove (child);
    }


    /**
     * Gets a copy of this node without its children.
     * 
     * @return the copied node
     */
    public FacturNode copy ()
    {
        // The copy refers to the parent but is not added to the parent's child list here.
        return copyNode (this, getParent (), false);
    }


    /**
     * Gets a copy of this node with copies of all its children.
     * 
     * @return the copied tree
     */
    public FacturNode deepCopy ()
    {
        return deepCopyNode (this, getParent (), false);
    }


    /**
     * Copies a node add the current location of {@code child}.
     * 
     * @param child the node
     */
    private FacturNode copyNode (FacturNode child, FacturNode parent, boolean required)
    {
        List<FacturNode> children = new ArrayList<FacturNode> ();

        FacturNode newNode = new FacturNode (child.getModelNode ().copy (), parent, children, child.isRequired ());

        // set the same number, unless CreateNumber was set.
        int number = child.getNodeNumber ();
        // The number is the inherited one, so it is 0 only with no numbered ancestor. Top-level
        // copies pass required false; copied children pass true and so always keep their number.
        if( number == 0 && !required )
        {
            newNode.setNodeNumber (child.nextNodeNumber ());
        }
        else
        {
            newNode.setNodeNumber (number);
        }

        // Update field reference
        if( child.field != null )
        {
            // Gives the copy its own FieldRef built from the source one.
            newNode.field = new FieldRef (child.field, newNode);
        }
        return newNode;
    }


    /**
     * Copies a node add the current location of {@code child}.
     * 
     * @param child the node
     */
    private FacturNode deepCopyNode (FacturNode child, FacturNode parent, boolean required)
    {
        List<FacturNode> children = new ArrayList<FacturNode> ();

        FacturNode newNode = new FacturNode (child.getModelNode ().copy (), parent, children, child.isRequired ());

        // set the same number, unless CreateNumber was set.
        int number = child.getNodeNumber ();
        if( number == 0 && !required )
        {
            newNode.setNodeNumber (child.nextNodeNumber ());
        }
        else
        {
            newNode.setNodeNumber (number);
        }

        // deep copy of all children
        for( FacturNode c : child.getChildren () )
        {
            // required is true here, so children keep their effective number instead of drawing a
            // new one.
            newNode.addChild (child.deepCopyNode (c, newNode, true));
        }

        // Update field reference
        if( child.field != null )
        {
            newNode.field = new FieldRef (child.field, newNode);
        }
        return newNode;
    }


    /**
     * Gets the children
     * 
     * @return the children
     */
    List<FacturNode> getChildren ()
    {
        return children;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString ()
    {
        return getLabel ();
    }

}
