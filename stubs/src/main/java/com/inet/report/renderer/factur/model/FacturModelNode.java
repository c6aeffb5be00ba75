/*
 * Stand-in for the Factur-X renderer's node of the invoice data model: an element or attribute
 * with its type, business terms and occurrence, in a tree. Whether an element is required follows
 * from the elements that are used: the mandatory children of a used optional group become required.
 */
package com.inet.report.renderer.factur.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An element of the invoice data model.
 */
public class FacturModelNode
{
    private final String name;

    private final String displayName;

    private final ContentType type;

    private final boolean attribute;

    private final int minOccurrence;

    private final int maxOccurrence;

    private final List<String> businessTerms;

    private final List<FacturModelNode> children = new ArrayList<>();

    private FacturModelNode parent;

    private FacturProfileModel model;

    private int nodeNumber;

    private boolean used;

    /**
     * Creates a node.
     * @param name the element name
     * @param displayName the name shown, may be empty
     * @param type the type of the content, null for a group
     * @param attribute whether it is an attribute of its parent element
     * @param minOccurrence the minimum count, above 0 for mandatory elements
     * @param maxOccurrence the maximum count
     * @param businessTerms the business terms of the standard, like "BT-1" or "BG-2"
     */
    public FacturModelNode( String name, String displayName, ContentType type, boolean attribute, int minOccurrence, int maxOccurrence,
                            List<String> businessTerms )
    {
        this.name = name;
        this.displayName = displayName;
        this.type = type;
        this.attribute = attribute;
        this.minOccurrence = minOccurrence;
        this.maxOccurrence = maxOccurrence;
        this.businessTerms = businessTerms == null ? Collections.<String> emptyList() : new ArrayList<>( businessTerms );
    }

    /**
     * Adds a child.
     * @param child the child
     */
    public void addChild( FacturModelNode child )
    {
        child.parent = this;
        child.setModel( model );
        children.add( child );
    }

    /**
     * Sets the model of this node and its children.
     * @param model the model
     */
    void setModel( FacturProfileModel model )
    {
        this.model = model;
        for( FacturModelNode child : children )
        {
            child.setModel( model );
        }
    }

    /**
     * Returns a copy of this node and its children, with the same parent; the copy is not a child of it.
     * @return the copy
     */
    public FacturModelNode copy()
    {
        FacturModelNode copy = new FacturModelNode( name, displayName, type, attribute, minOccurrence, maxOccurrence, businessTerms );
        copy.parent = parent;
        copy.model = model;
        copy.nodeNumber = nodeNumber;
        for( FacturModelNode child : children )
        {
            FacturModelNode childCopy = child.copy();
            childCopy.parent = copy;
            copy.children.add( childCopy );
        }
        return copy;
    }

    /**
     * Returns the element name.
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the name shown.
     * @return the display name, may be empty
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Returns the type of the content.
     * @return the type, null for a group
     */
    public ContentType getType()
    {
        return type;
    }

    /**
     * Whether this is an attribute of its parent element.
     * @return true for an attribute
     */
    public boolean isAttribute()
    {
        return attribute;
    }

    /**
     * Returns how often the element may occur.
     * @return the maximum count
     */
    public int getMaxOccurrence()
    {
        return maxOccurrence;
    }

    /**
     * Returns the business terms of the standard.
     * @return the business terms
     */
    public List<String> getBusinessTerms()
    {
        return businessTerms;
    }

    /**
     * Returns the children.
     * @return the children
     */
    public List<FacturModelNode> getChildren()
    {
        return children;
    }

    /**
     * Returns the parent.
     * @return the parent, null for the root
     */
    public FacturModelNode getParent()
    {
        return parent;
    }

    /**
     * Returns the number of the copy of a repeated element.
     * @return the number, 0 for the first
     */
    public int getNodeNumber()
    {
        return nodeNumber;
    }

    /**
     * Sets the number of the copy of a repeated element.
     * @param nodeNumber the number, 0 for the first
     */
    public void setNodeNumber( int nodeNumber )
    {
        this.nodeNumber = nodeNumber;
    }

    /**
     * Returns the path of the element, with the copy number of the repeated group it is in.
     * @return the path
     */
    public ModelPath getPath()
    {
        int number = 0;
        for( FacturModelNode node = this; node != null && number == 0; node = node.parent )
        {
            number = node.nodeNumber;
        }
        return new ModelPath( names(), number );
    }

    private String names()
    {
        return (parent == null ? "" : parent.names()) + "/" + name;
    }

    /**
     * Whether the element or one of its children has a value.
     * @return true if used
     */
    boolean isUsed()
    {
        if( used )
        {
            return true;
        }
        for( FacturModelNode child : children )
        {
            if( child.isUsed() )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the element must have a value: it is mandatory and its parent is required or used.
     * @return true if required
     */
    public boolean isRequired()
    {
        return minOccurrence > 0 && (parent == null || parent.isRequired() || parent.isUsed());
    }

    /**
     * Sets whether the element has a value; the model tells its listeners which elements became
     * required or optional by this.
     * @param used true if the element has a value
     */
    public void setUsed( boolean used )
    {
        if( this.used == used )
        {
            return;
        }
        FacturModelNode root = this;
        while( root.parent != null )
        {
            root = root.parent;
        }
        List<FacturModelNode> nodes = new ArrayList<>();
        root.collect( nodes );
        boolean[] before = new boolean[nodes.size()];
        for( int i = 0; i < before.length; i++ )
        {
            before[i] = nodes.get( i ).isRequired();
        }
        this.used = used;
        List<FacturModelNode> changed = new ArrayList<>();
        for( int i = 0; i < before.length; i++ )
        {
            if( nodes.get( i ).isRequired() != before[i] )
            {
                changed.add( nodes.get( i ) );
            }
        }
        if( model != null && !changed.isEmpty() )
        {
            model.fireRequiredStateChanged( changed );
        }
    }

    private void collect( List<FacturModelNode> nodes )
    {
        nodes.add( this );
        for( FacturModelNode child : children )
        {
            child.collect( nodes );
        }
    }
}
